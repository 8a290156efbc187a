package com.cyrobex.track.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.util.Utils;

/**
 * Shows the notice the server sends with a customer (CustomerResponse.getNotification) before the
 * user goes on; OK continues where the activity would have gone without a notice.
 */
public class NotificationDialogHelper {

    private final Activity activity;
    private final CustomerResponse customer;
    private final Intent nextIntent;
    private final String customerId;
    private final AlertDialog dialog;

    /**
     * nextIntent: the screen to open after OK (the splash passes it); customerId: the customer
     * active before a user switch, or null when the notice comes with a login.
     */
    public NotificationDialogHelper(Activity activity, CustomerResponse customer, Intent nextIntent, String customerId) {
        this.activity = activity;
        this.customer = customer;
        this.nextIntent = nextIntent;
        this.customerId = customerId;
        String notice = customer.getNotification() != null ? customer.getNotification() : "";
        dialog = new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(notice))
                .setCancelable(false)
                .setPositiveButton(Utils.getLocaleValue(activity, activity.getString(android.R.string.ok)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                proceed();
                            }
                        })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Opens the next screen: the given intent, or the main screen from login; refreshes the main screen. */
    private void proceed() {
        dialog.dismiss();
        if (nextIntent != null) {
            activity.startActivity(nextIntent);
            activity.finish();
        } else if (activity instanceof LoginActivity) {
            if (customerId != null) {
                ((LoginActivity) activity).updateCustomerData(customer);
            }
            activity.startActivity(new Intent(activity, BaseActivity.class));
            activity.finish();
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).notificationShow(customer);
        }
    }
}
