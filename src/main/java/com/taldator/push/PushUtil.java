/*
 * Posts a system notification for a Push, then broadcasts the same push data to the app's own
 * package. send() runs a CreateNotification task on the thread pool. In the background it creates
 * a high-importance channel on Android O and later, picks a plain, big-text or big-picture layout
 * from the push style, and falls back to plain when the needed text or image is missing or fails
 * to load. Each style method fills a NotificationCompat builder and hands it to build, which adds
 * a PendingIntent opening TaldatorPushActivity on top of the parent activity's back stack.
 * buildSound maps the push's sound number to a bundled raw ring resource.
 */
package com.taldator.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigPictureStyle;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;

import com.cyrobex.track.R;
import com.taldator.commons.Push;
import com.taldator.sdk.TaldatorPushActivity;
import com.taldator.sdk.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PushUtil {

	private static final int NORMAL = 0;
	private static final int BIG_TEXT_STYLE = 1;
	private static final int BIG_PICTURE_STYLE = 2;
	/**
	 * Each CreateNotification takes the next value, so notifications posted in one process get
	 * distinct ids and do not replace one another. The seed is the clock cast to int, so it can be
	 * negative, and counting past Integer.MAX_VALUE wraps.
	 */
	private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger((int) System.currentTimeMillis());
	private final NotificationManager mNotificationManager;
	private final Context context;
	final int smallIcon;
	private final Push push;
	/**
	 * Activity whose manifest-declared parents are placed on the back stack below
	 * TaldatorPushActivity when the notification is tapped.
	 */
	private final Class<?> activtyParent;
	
	public PushUtil(Context context, int smallIcon, Push push,
			Class<?> activtyParent) {
		this.context = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.smallIcon = smallIcon;
		this.push = push;
		this.activtyParent = activtyParent;
	}

		public void send() {
			execute(new CreateNotification());
			
		}

	private <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
		// noinspection unchecked
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, plain execute runs tasks one at a time. The thread pool lets
			// several notifications build and download images in parallel.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}

	private Uri  buildSound() {
		// ring1 is used when the push or its sound is null, or when the sound is 0 or outside 1 to
		// 8. For example, sound 3 selects ring4.
		int ring = R.raw.ring1;
		if (push != null && push.getSound()!=null) {
			switch (push.getSound()) {
			case 1:
				ring = R.raw.ring2;
				break;
			case 2:
				ring = R.raw.ring3;
				break;
			case 3:
				ring = R.raw.ring4;
				break;
			case 4:
				ring = R.raw.ring5;
				break;
			case 5:
				ring = R.raw.ring6;
				break;
			case 6:
				ring = R.raw.ring7;
				break;
			case 7:
				ring = R.raw.ring8;
				break;
			case 8:
				ring = R.raw.ring9;
				break;
			default:
				
			}
		}

		return Uri.parse("android.resource://"+context.getPackageName()+"/" + ring);
	}

	public class CreateNotification extends AsyncTask<Void, Void, Void> {
		int style = 0;
		/**
		 * The id is fixed when the task is constructed on the calling thread. build also uses it
		 * as the PendingIntent request code.
		 */
		final int notificationId = NOTIFICATION_IDS.getAndIncrement();

		public CreateNotification() {
			// Style values other than 0, 1 and 2 fall to the switch's default and produce a plain
			// notification.
			style = push.getStyle();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Id and name both come from the worker thread's CPU time in milliseconds, so the
			// channel id changes from run to run. The name is read separately and can differ from
			// the id.
			String channelId = String.valueOf( (int) SystemClock.currentThreadTimeMillis());
			String channelName = String.valueOf( (int) SystemClock.currentThreadTimeMillis());

			// Channels exist only from API 26. On older versions the builders still receive
			// channelId, but no channel is registered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(channelId,  channelName, importance);
				mNotificationManager.createNotificationChannel(mChannel);
			}


			Notification notification = new Notification();
			Bitmap bitmap = null;

			// Before API 16 the style is ignored and every push is shown as a plain notification.
			if (Build.VERSION.SDK_INT > 15) {
				switch (style) {
				case NORMAL:
					notification = setNormalNotification(channelId);

					break;
				case BIG_TEXT_STYLE:
					if (Utils.isNotEmpty(push.getMessageL())) {
						notification = setBigTextStyleNotification(channelId);
					} else {
						notification = setNormalNotification(channelId);
					}

					break;
				case BIG_PICTURE_STYLE:
					if (Utils.isNotEmpty(push.getImageL())) {
						// The image is fetched synchronously on this background thread. Any
						// failure, such as a bad URL or a network error, posts a plain
						// notification, and the break skips the big-picture attempt.
						try {
							bitmap = BitmapFactory
									.decodeStream((InputStream) new URL(push
											.getImageL()).getContent());
						} catch (Exception e) {
							bitmap = null;
							notification = setNormalNotification(channelId);
							break;
						}
						try {

							notification = setBigPictureStyleNotification(
									bitmap, channelId);

						} catch (Exception e) {
							notification = setNormalNotification(channelId);
						}

					} else {
						notification = setNormalNotification(channelId);
					}

					break;

				default:
					notification = setNormalNotification(channelId);
					break;
				}

			} else {
				notification = setNormalNotification(channelId);
			}
			// Lights, vibration and the default sound are added to whatever the builder set.
			// Auto-cancel removes the notification once it is tapped.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(notificationId, notification);

			// The action is the package name, and setPackage limits delivery to this app's
			// receivers. The bitmap is non-null only when a big picture was downloaded.
			Intent broadcast = new Intent(context.getPackageName());
			broadcast.setPackage(context.getPackageName());
			push.putValuesBroadcast(broadcast,bitmap,true);

			context.sendBroadcast(broadcast);
			return null;
		}

		@SuppressLint("NewApi")
		private Notification setNormalNotification(String channelId) {
			// Plain layout: small icon, title, short message and the push's ring sound.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context, channelId);
			mBuilder.setSmallIcon(smallIcon);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentText(push.getMessage());
			mBuilder.setContentTitle(push.getTitle());
			mBuilder.setSound(buildSound());
			return build(mBuilder);
		}

		@SuppressLint("NewApi")
		private Notification setBigTextStyleNotification(String channelId) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context, channelId);
			mBuilder.setSmallIcon(smallIcon);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentTitle(push.getTitle());
			mBuilder.setContentText(push.getMessage());
			mBuilder.setSound(buildSound());
			// When expanded, the long message replaces the short one, which moves to the summary
			// line.
			BigTextStyle bTextStyle = new BigTextStyle();
			mBuilder.setStyle(bTextStyle);
			bTextStyle.setBigContentTitle(push.getTitle());

			bTextStyle.bigText(push.getMessageL());

			bTextStyle.setSummaryText(push.getMessage());
			// The optional large icon is downloaded on the same thread. If it fails to load, the
			// notification is posted without it.
			if (Utils.isNotEmpty(push.getImage())) {
				try {
					mBuilder.setLargeIcon(BitmapFactory
							.decodeStream((InputStream) new URL(push.getImage())
									.getContent()));
				} catch (Exception e) {

				}
			}
			return build(mBuilder);
		}

		@SuppressLint("NewApi")
		private Notification build(Builder mBuilder) {
			Intent resultIntent = new Intent(context, TaldatorPushActivity.class);


			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Add the intent, which inflates the back stack

			stackBuilder.addParentStack(activtyParent);

			stackBuilder.addNextIntent(resultIntent);

			// The analytics extras are added to the intent before the PendingIntent is created
			// from the stack.
			push.putValuesAnaltics(resultIntent);

			// Get the PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent = stackBuilder
					.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
			// The notification id as request code gives each notification its own
			// PendingIntent, so its extras are kept when a newer one is posted.
			mBuilder.setContentIntent(resultPendingIntent);


			return mBuilder.build();
		}

		@SuppressLint("NewApi")
		private Notification setBigPictureStyleNotification(Bitmap bitmap,
														   String channelId) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context, channelId);
			mBuilder.setSmallIcon(smallIcon);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentTitle(push.getTitle());
			mBuilder.setSound(buildSound());
			mBuilder.setContentText(push.getMessage());

			BigPictureStyle bPictureStyle = new BigPictureStyle();

			bPictureStyle.setBigContentTitle(push.getTitle());
			bPictureStyle.setSummaryText(push.getMessage());
			// The downloaded bitmap is shown when the notification is expanded. Title and summary
			// repeat the collapsed text.
			bPictureStyle.bigPicture(bitmap);
			if (Utils.isNotEmpty(push.getImage())) {
				try {
					mBuilder.setLargeIcon(BitmapFactory
							.decodeStream((InputStream) new URL(push.getImage())
									.getContent()));
				} catch (Exception e) {

				}
			}
			return build(mBuilder);
		}
	}
}
