/*
 * Receives Firebase data messages, copies known fields of the data map into a JSONObject and
 * decides how to present them. onMessageReceived fills pushData, may store a pending menu move in
 * preferences, and then calls sendPushNotification. That method checks whether the app's task is
 * on top and whether the screen is on. From those two answers it broadcasts the data locally,
 * posts a notification through showPushNotification, and may start the Push activity to show the
 * message over the lock screen. The application object, cast to Singleton, is shared for logging
 * and preferences, and new FCM tokens are stored there too.
 */
package push_group;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import login_group.Intro;

import main_group.MainFragmentActivity;

import net.lanritra.korchampass.R;

import org.json.JSONException;
import org.json.JSONObject;

import teltalio.Singleton;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	/**
	 * Set by onMessageReceived and read again by sendPushNotification for the local broadcast, so
	 * it holds the most recent message received.
	 */
	JSONObject pushData;
	/**
	 * The application object cast to Singleton. It is set in onCreate and again for each message,
	 * and every helper needs it for logging and preferences.
	 */
	Singleton appSingleton;

	/**
	 * 노티피케이션을 관리.
	 */
	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 앱이 실행중인지 확인한다.
	 */
	private boolean isAppForeground() {
		try {
			// getRunningTasks(1) asks for at most the top task. The app counts as foreground when
			// that task's top activity has a package name that starts with this app's package
			// name.
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
			for (ActivityManager.RunningTaskInfo rti : runningTaskInfo) {
				appSingleton.logCat("runningTaskInfo topActivity: " + rti.topActivity.getPackageName());
				if (rti.topActivity.getPackageName().startsWith(getPackageName())) {
					return true;
				}
			}
			// An empty task list also ends here, as not foreground.
			return false;
		} catch (SecurityException exception) {
			// If the system refuses the task query, the app is treated as not in the foreground.
			appSingleton.elogCat(exception);
			return false;
		}
	}

	/**
	 * 화면이 켜져 있는지 확인한다.
	 */
	@SuppressWarnings("deprecation")
	private boolean isScreenOn() {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				// A null PowerManager or any exception yields false. sendPushNotification treats
				// that as screen off, so it wakes the device with the Push activity.
				return pm.isScreenOn();
			}
			return false;
		} catch (Exception error) {
			appSingleton.elogCat(error);
		}
		return false;
	}

	/**
	 * 푸시 알림을 표시한다.
	 *
	 * @param active
	 *            true 이면 높은 우선순위로 표시
	 */
	private void showPushNotification(boolean active, JSONObject ojData) {
		try {
			// optString gives an empty string when ETC1 is absent, so pushURL is never null.
			String pushURL = ojData.optString("ETC1");
			
			Intent intent = new Intent(this, MainFragmentActivity.class);
			try {
				// This branch only logs. What matters is that an exception here forces APP_STATUS
				// to 12 below.
				if (appSingleton.isReturnedForground()) {
					appSingleton.logCat ("ForeGround!!");
				} else {
					appSingleton.logCat ("BackGround!!");
				}
			} catch (Exception e) {
				appSingleton.setPreference("APP_STATUS", 12);
			}
			// APP_STATUS 12 sends the tap to Intro instead of MainFragmentActivity. Since 12 is
			// also the default, an unset preference opens Intro.
			if (appSingleton.getPreference("APP_STATUS", 12) == 12) {
				intent = new Intent(this, Intro.class);
			}
			Bundle extras = new Bundle();
			extras.putString("pushURL", pushURL);
			intent.setAction("pushAction");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(extras);
			// Request code 21 with FLAG_UPDATE_CURRENT reuses one pending intent, so a newer push
			// replaces the pushURL extra of an older notification still shown.
			PendingIntent contentIntent =  PendingIntent.getActivity(this,21, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Singleton.ChannelNormal_ID);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSmallIcon(R.drawable.push_icon);
			if (active) {
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			}

			//큰아이콘 가져오기
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
			// getString throws JSONException when TITLE or MESSAGE is missing, because a null
			// value from the data map leaves the key unset. In that case no notification is
			// posted.
			builder.setContentTitle(ojData.getString("TITLE"));
			builder.setContentText(ojData.getString("MESSAGE"));
			builder.setVibrate(new long[] { 1000, 1000, 200, 200 }); // 대기, 진동, 대기, 진동
			builder.setAutoCancel(true); // 당겨서 실행시 메시지 표시 -- 터치시 자동으로 없어짐..
			builder.setSound(soundUri);
			// Light pattern: on for 500 ms, off for 2000 ms.
			builder.setLights(173, 500, 2000);
			builder.setContentIntent(contentIntent);

			// On Samsung devices the large icon is set again from the drawable's bitmap, replacing
			// the decoded resource set above.
			if (android.os.Build.MANUFACTURER.equals("samsung")) {
				builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap());
			}
			
			Notification notification2 = new NotificationCompat.BigTextStyle(builder).bigText(ojData.getString("MESSAGE")).build();
			// Notification id 0 is fixed, so each push replaces the previous one instead of
			// stacking.
			getNotificationManager().notify(0, notification2);
		} catch (JSONException e) {
			appSingleton.elogCat(e);
		}
	}

	//푸시 알림
	public void notificationShow(boolean active, JSONObject ojData){
		// Unlike showPushNotification, no pushURL is attached, and any exception, including a
		// missing TITLE, is only logged.
		try {
			// Opens the app's launcher activity rather than MainFragmentActivity. It uses the
			// normal channel and shares id 0, so it replaces the other notification.
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			NotificationManager manager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);

			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Singleton.ChannelNormal_ID);
			builder.setSmallIcon(R.drawable.push_icon);
			if (active) {
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			}
			//큰아이콘 가져오기
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
			builder.setContentTitle(ojData.getString("TITLE"));
			builder.setContentText(ojData.getString("MESSAGE"));
			builder.setVibrate(new long[] { 1000, 1000, 200, 200 });
			builder.setAutoCancel(true); // 당겨서 실행시 메시지 표시 -- 터치시 자동으로 없어짐..
			builder.setSound(soundUri);
			builder.setLights(173, 500, 2000);
			builder.setContentIntent(contentIntent);
			Notification notification = new NotificationCompat.BigTextStyle(builder).bigText(ojData.getString("MESSAGE")).build();
			//NotificationManager에 Notification을 담아서 알림을 구동시킨다
			manager.notify(0, notification);
		}catch (Exception e)
		{
			appSingleton.elogCat(e);

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any message callback, so later methods can rely on appSingleton. The cast
		// throws ClassCastException unless the application class is Singleton.
		appSingleton = (Singleton) getApplicationContext();
		appSingleton.logCat("FCM onCreate()");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		appSingleton = (Singleton) getApplication();
		// A fresh object for each message; the field keeps it for the broadcast in
		// sendPushNotification.
		pushData = new JSONObject();
		try {
			appSingleton.logCat("remoteMessage: " + remoteMessage.getData().toString());
			// BODY is stored under MESSAGE, the key that the notification and the Push activity
			// read.
			pushData.put("TITLE", remoteMessage.getData().get("TITLE"));
			pushData.put("MESSAGE", remoteMessage.getData().get("BODY"));
			pushData.put("BADGE", remoteMessage.getData().get("BADGE"));
			pushData.put("MSG_TYPE", remoteMessage.getData().get("MSG_TYPE"));
			pushData.put("PUSH_NO", remoteMessage.getData().get("PUSH_NO"));
			pushData.put("ETC1", remoteMessage.getData().get("ETC1"));
			pushData.put("ETC2", remoteMessage.getData().get("ETC2"));
			pushData.put("ETC3", remoteMessage.getData().get("ETC3"));
			pushData.put("ETC4", remoteMessage.getData().get("ETC4"));

			appSingleton.logCat("push: " + pushData.toString());
			// A push that names a menu (ETC2) asks the screens to move there (handler 10007 → 10008).
			if (pushData.optString("ETC2").length() > 0) {
				appSingleton.setPreference("MoveMenu", true);
				// MoveMenuParam is a JSON string. For ETC2 "3", PUSH_NO "15" and no ETC3 it is
				// {"menuNo":"3","pushNo":"15","devNo":""}.
				appSingleton.setPreference("MoveMenuParam", new JSONObject().put("menuNo", pushData.getString("ETC2"))
						.put("pushNo", pushData.optString("PUSH_NO")).put("devNo", pushData.optString("ETC3")).toString());
				appSingleton.setPreference("MoveMenuMsg", pushData.optString("MESSAGE"));
			}
		} catch (Exception e) {
			// Errors are only logged; the notification step below still runs with whatever fields
			// were copied.
			appSingleton.logCat("FirebaseMessagingService onMessageReceived [ERROR] : "+e.toString());
		}
		sendPushNotification(pushData);
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		// The token is stored under FCM_TOKEN for later reads.
		appSingleton.setPreference("FCM_TOKEN", s);
		appSingleton.logCat("newToken : "+s);
	}

	public void sendPushNotification(JSONObject ojData) {
		try {
			appSingleton.logCat("sendPushNotification");
			// There are four cases. Foreground with the screen on only broadcasts. Foreground or
			// background with the screen off posts a normal-priority notification and starts Push.
			// Background with the screen on posts a high-priority notification.
			if (isAppForeground()) { // 앱 실행중
				appSingleton.logCat("isRunning");
				Intent intent = new Intent("action.push");
				// Sends the pushData field, not the ojData parameter; the two are the same object
				// when called from onMessageReceived.
				intent.putExtra("PUSH_DATA", pushData.toString());
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				if (!isScreenOn()) { // 화면 OFF
					appSingleton.logCat("앱실행중 푸시 화면OFF");

					showPushNotification(false, ojData);

					Intent newIntent = new Intent(this, Push.class);
					// NEW_TASK is required to start an activity from a Service context.
					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The Push dialog shows the app name as its title, not the push TITLE.
					newIntent.putExtra("TITLE", getString(R.string.app_name));
					newIntent.putExtra("MSG", ojData.getString("MESSAGE"));
					startActivity(newIntent);
				} else { // 화면 ON
					appSingleton.logCat("앱실행중 푸시 화면ON");
				}
			} else { // 앱 미실행 시
				if (isScreenOn()) { // 화면 ON
					appSingleton.logCat("앱실행중아님 푸시 화면ON");
					showPushNotification(true, ojData);
				} else { // 화면 OFF
					appSingleton.logCat("앱실행중아님 푸시 화면OFF");
					showPushNotification(false, ojData);

					Intent newIntent = new Intent(this, Push.class);

					newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newIntent.putExtra("TITLE", getString(R.string.app_name));
					newIntent.putExtra("MSG", ojData.getString("MESSAGE"));
					startActivity(newIntent);
				}
			}
		}
		catch(Exception e){
			// A missing MESSAGE makes getString throw after the notification was already posted,
			// so Push is not started.
			appSingleton.elogCat("FirebaseMessagingService sendPushNotification [ERROR] : ", e);
		}
	}
}
