/*
 * Static helpers for Android UI and device tasks: view ids, backgrounds across API levels, a SIM
 * check, proportional bitmap scaling, a device-info header map, great-circle distance, a themed
 * popup tip, date parsing, FileProvider URIs, location permission and last known location. Two
 * pieces of static state are shared by all callers: an atomic id counter and a single PopupWindow
 * that popUpWindow replaces on each call. Several helpers swallow failures and return a partial
 * map or null instead of throwing.
 */
package com.cyrobex.track.commons;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidUtils {

    /**
     * Returns the current counter value and advances it with compare-and-set, retrying if another
     * thread changed it in between. Ids stay in 1..0x00FFFFFF; when the counter holds 16777215,
     * that value is returned and 1 is stored.
     */
    public static int generateViewId() {

        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static void setBackground(View view, Context context, int drawable) {
        // Before Jelly Bean, the drawable is loaded explicitly and set with the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(context.getResources().getDrawable(drawable));
        } else {
            view.setBackgroundResource(drawable);
        }
    }

    /**
     * Reports true unless there is no TelephonyManager or the SIM is absent or network-locked.
     * Other states, such as unknown or PIN required, count as available.
     */
    public static boolean showCallButton(Context context) {
        boolean isSIMAvailable = false;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int simState = manager.getSimState();
            if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
                isSIMAvailable = true;
            }
        }
        return isSIMAvailable;
    }

    /**
     * Keeps the aspect ratio using integer arithmetic, so the height truncates: 400x300 scaled to
     * width 200 gives 150, and 333x100 scaled to width 100 gives 30. A source width of 0 throws
     * ArithmeticException. Passing false disables filtering.
     */
    public static Bitmap scaleImage(Bitmap drawable, int width) {
        int reqwidth = width;
        int originalWidth;
        Bitmap scaledBitmap;
        originalWidth = drawable.getWidth();
        int height = drawable.getHeight();
        scaledBitmap = Bitmap.createScaledBitmap(drawable, reqwidth, height * reqwidth / originalWidth, false);
        return scaledBitmap;
    }

    /**
     * Any exception stops filling and returns the entries added so far. For example, if the
     * package lookup fails, only locale, brand, device, model and manufacturer are present.
     */
    public static Map<String, String> buildDeviceHeader(Context ctx) {
        Map<String, String> headerMap = new HashMap<String, String>();
        try {
            headerMap.put("locale", TrackApplication.getLocale());
            headerMap.put("brand", Build.BRAND);
            headerMap.put("device", Build.DEVICE);
            headerMap.put("model", Build.MODEL);
            headerMap.put("manufacturer", Build.MANUFACTURER);
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            headerMap.put("vname", pi.versionName);
            headerMap.put("vcode", String.valueOf(pi.versionCode));

            headerMap.put("os", Build.VERSION.RELEASE);
            DisplayMetrics metrics = new DisplayMetrics();


            ConnectivityManager connectivityManager
                    = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // WIFI for Wi-Fi and 3G only for the UMTS mobile subtype; every other network
                // stays UNKNOWN. The roaming and network keys are present only when there is an
                // active network.
                String nwCode = "UNKNOWN";
                int type = networkInfo.getType();
                int subType = networkInfo.getSubtype();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    nwCode = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    if (subType == TelephonyManager.NETWORK_TYPE_UMTS) {
                        nwCode = "3G";
                    }
                }

                headerMap.put("roaming", String.valueOf(networkInfo.isRoaming()));
                headerMap.put("network", nwCode);
            }

            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            headerMap.put("carrier", manager.getNetworkOperatorName());

            // Both large and xlarge screen sizes are reported as a tablet; everything else counts
            // as a phone.
            if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                headerMap.put("platform", "ANDROID_TABLET");
            } else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                headerMap.put("platform", "ANDROID_TABLET");
            } else {
                headerMap.put("platform", "ANDROID_PHONE");
            }

        } catch (Exception e) {
        }
        return headerMap;
    }

    /**
     * Haversine distance in metres on a sphere with the equatorial radius, with DEG_TO_RAD equal
     * to pi/180. Example: (0,0) to (0,1) gives z of about 7.615e-5, a central angle of 0.017453
     * rad, and about 111319 m.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        final double EQUATORIAL_EARTH_RADIUS = 6378.1370D;
        final double DEG_TO_RAD = 0.017453292519943295D;
        double x = Math.sin((lat2 - lat1) * DEG_TO_RAD / 2);
        double y = Math.sin((lon2 - lon1) * DEG_TO_RAD / 2);

        double z = x * x + Math.cos(lat1 * DEG_TO_RAD) * Math.cos(lat2 * DEG_TO_RAD) * y * y;
        double distance = 2 * Math.atan2(Math.sqrt(z), Math.sqrt(1 - z)) * EQUATORIAL_EARTH_RADIUS * 1000;
        Log.d("Distance", "" + distance);
        return distance;
    }

    /**
     * Shared by every popUpWindow call, so at most one tip popup is held at a time.
     */
    private static PopupWindow popupWindow;

    /**
     * A full-screen transparent dialog sits behind the popup. Tapping the dialog's ll_reff view
     * dismisses it, and its dismiss listener then dismisses and clears the popup.
     */
    public static void popUpWindow(View anchorView, String textContent, Context context,
                                   TrackApplication application, int screenHeight) {

        final Dialog dialog = new Dialog(context, R.style.search_places_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.fake_dialog);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        View rl_anywhere = dialog.findViewById(R.id.ll_reff);

        rl_anywhere.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        });

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dilaog_pop_up, null);

        RelativeLayout title = customView.findViewById(R.id.rl_reff_popup);
        LinearLayout ll_boarder = customView.findViewById(R.id.ll_reff_boarder);
        TextView tv_msg = customView.findViewById(R.id.tv_pop_up);

        tv_msg.setText(textContent);

        // Closes any popup left from a previous call before the shared field is replaced.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // screenHeight is only tested for zero: 0 shifts the popup up 30 px, any other value
        // shifts it up 180 px, and both shift it right 50 px.
        if (screenHeight == 0) {
            popupWindow.showAsDropDown(anchorView, 50, -30);
        } else {
            popupWindow.showAsDropDown(anchorView, 50, -180);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The border and text use the header background colour and the title strip uses the header
        // title colour, all from the app config.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), ll_boarder);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_msg);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // Dismiss the popup when its content is touched
        customView.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed, so it still reaches the content view
            // after the popup is dismissed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss the popup window
                popupWindow.dismiss();
                return false;
            }
        });
    }

    /**
     * Returns null when either argument is null or parsing fails. The formatter uses the default
     * locale and time zone and is lenient, so out-of-range fields roll over rather than fail. A
     * malformed pattern throws IllegalArgumentException, which is not caught here.
     */
    public static Calendar convertStringToCalendar(String dateValue, String format) {
        if (format == null || dateValue == null) {
            return null;
        }

        Date asDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            asDate = simpleDateFormat.parse(dateValue);
        } catch (ParseException e) {
            e.printStackTrace();
            asDate = null;
        }
        Calendar calendar = null;
        if (asDate != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(asDate);
        }
        return calendar;
    }

    /**
     * The authority must match a FileProvider declared in the app manifest, and the file must lie
     * under one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
     */
    public static Uri getURIFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context,
                "com.trackolap.trackolap.provider",
                file);
    }

    /**
     * Both fine and coarse location must be granted; either one alone gives false.
     */
    public static boolean checkPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks enabled providers in the order returned and keeps the first non-null fix, not the
     * newest one. Returns null without permission, when no provider has a fix, or when any
     * exception occurs.
     */
    public static Location getLastKnownLocation(Context context) {
        Location location = null;
        try {
            if (checkPermission(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    location = locationManager.getLastKnownLocation(provider);
                    if (location != null)
                        break;
                }
            }
        } catch (Exception ignore) {
        }
        return location;
    }

    /**
     * Appends a space and an asterisk, so Name becomes Name * and a null value becomes null *.
     */
    public static String getMandatoryString(String value) {
        return value + " *";
    }
}
