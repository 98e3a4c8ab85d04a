package com.mingle.justsayhi.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mingle.global.utils.ContextUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.SplashScreenActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */

public class GcmIntentService extends IntentService {
	/**
	 * Created when the service is constructed, which Android does on the main thread, so runnables
	 * posted to it run on the main looper and not on the IntentService worker thread.
	 */
	Handler handler = new Handler();

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			// The getMessageType() intent parameter must be the intent you
			// received in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) // has effect of unparcelling Bundle
			{
				/**
				 * Filter messages based on message type; any message types
				 * other than regular messages are ignored.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					// The runnable below fires about 1000 ms later, after onHandleIntent has
					// returned and the wake lock has been released, so that lock does not cover
					// it.
					Log.i("[JustSayHi] [GCM]", "Completed work @ " + SystemClock.elapsedRealtime());
					//check app in foreground or not, delay 1s for waiting go to the next activity
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (extras != null)
								new ForegroundCheckTask().execute(extras);
						}
					}, 1000);
					Log.i("[JustSayHi] [GCM]", "Received: " + extras.toString());
				}
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), 0);

		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.hi_app_icon);

		// Sound and vibration are left off here because playSound() plays the default notification
		// tone separately. The lights are orange, on for 1000 ms and off for 300 ms.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.hi_app_icon_small).setLargeIcon(bm).setContentTitle(getString(R.string.app_name)).setContentText(msg).setSound(null).setVibrate(null).setLights(Color.rgb(255, 140, 0), 1000, 300);

		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// Because the ID is fixed, each new message replaces the previous notification instead of
		// adding another one.
		mNotificationManager.notify(NOTIFICATION_ID, notification);

		playSound();
	}
	
	private void playSound(){
		// getRingtone can return null when no tone resolves. The catch absorbs that and any
		// playback error, so at worst the notification is silent.
		try {

			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reads the "message" extra and checks foreground state off the main thread. onPostExecute
	 * then runs on the main thread and posts only when the app is not in the foreground. If the
	 * key is missing, the text is null.
	 */
	class ForegroundCheckTask extends AsyncTask<Bundle, Void, Boolean> {

		String message;

		@Override
		protected Boolean doInBackground(Bundle... params) {
			message = params[0].getString("message");
			return ContextUtil.isAppOnForeground(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Boolean isForer) {
			super.onPostExecute(isForer);
			if (!isForer) {
				sendNotification(message);
			}
		}
	}
}
