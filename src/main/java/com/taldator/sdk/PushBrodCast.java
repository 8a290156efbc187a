/*
 * Handles incoming push broadcasts. A chat-detail push only clears notifications, and only when
 * that chat is the one currently open. Every other push clears all notifications, and an in-app
 * push with a title and message is shown as a PushDialog and reported through sninapp.
 */
package com.taldator.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cyrobex.track.BaseActivity;
import com.taldator.commons.Push;
import com.taldator.push.PushDialog;

public class PushBrodCast extends BroadcastReceiver {
	/**
	 * The dialog this receiver instance showed last; a newer in-app push dismisses it before
	 * showing its own.
	 */
	PushDialog dialog = null;
    
	InAppPushReceiver activity;

	/**
	 * Handed to each new dialog; stays null if never set.
	 */
	public void setActivity(InAppPushReceiver activity) {
		this.activity = activity;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
 
    	
    	Push push = new Push(intent);
    	
    	if (push.getPushType() != null && push.getPushType().equalsIgnoreCase("chatDetail")) {
			if (push.getDetailId().equalsIgnoreCase(
					BaseActivity.currentChatUserId)) {
				clearAllNotifications(context);
			}
			return;
		}
    	
    	clearAllNotifications(context);
    	TaldatorSDK sdk = TaldatorSDK.getInstance(context);
    	Bitmap largeIcon = null;
    	
    	if(Utils.isNotEmpty(push.getTitle()) && Utils.isNotEmpty(push.getMessage()) && "true".equals(push.getIa())){
    		largeIcon = (Bitmap) intent.getParcelableExtra(Push.IMAGE_LARGE_BITMAP);
    		if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = new PushDialog(context, push, sdk.getIcon(), largeIcon,
					activity);
			
			dialog.show();
    		sdk.sninapp(push.getId());
    		}
   	
    }

	private void clearAllNotifications(Context context) {
		NotificationManager mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifManager.cancelAll();
	}


}
