/*
 * Handles a broadcast carrying a JSON message. It starts a server fetch of pending notifications,
 * then may post a status-bar notification. When the fetch succeeds, each notification is stored
 * through MessageLogProvider, a preference counter is raised and its type is rebroadcast.
 * onReceive fills the context, preference and image-task fields before handleIntent runs, and the
 * callback's worker thread reads those same fields later. getDate rewrites dates so stored rows
 * keep a strictly increasing time order across receives, with the latest value kept in
 * preferences.
 */
package in.galbeza.yhjf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import in.galbeza.yhjf.dto.noti.DNotis;
import in.galbeza.yhjf.dto.push.DAps;
import in.galbeza.yhjf.dto.push.DPlayLoad;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageReceive extends BroadcastReceiver{
	/**
	 * These three fields are reassigned on every receive, and the fetch callback reads whichever
	 * values are current when it runs.
	 */
	private Context mContext;
	private SharePreferenceUtil util;
	private AsyncImageTask imageTask;
	@Override
	public void onReceive(Context context, Intent intent) {
		util = new SharePreferenceUtil(context);
		mContext = context;
		imageTask = new AsyncImageTask(context);
		handleIntent(intent, context);
	}
	
	/**
	 * Keeps message dates strictly increasing and not in the future.
	 */
	private long getDate(long temp) {
		// Example: stored max 1000, now 5000, temp 900: since 1000 >= 900, 1001 is stored and
		// returned. With temp 2000 instead, 2000 is returned unchanged and becomes the new max.
		long max = util.getMaxTime();
		// A stored max ahead of the clock is pulled back to now, so it cannot keep pushing every
		// later date past the current time.
		if (max > System.currentTimeMillis()) {
			max = System.currentTimeMillis();
		}
		if (max < temp) {
			util.setMaxTime(temp);
		} else {
			util.setMaxTime(max + 1);
			temp = max + 1;
		}
		return temp;
	}
	
	private JsonCallBack jsonCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(final Object responseObject) {
			// The provider inserts and preference writes run on a new thread rather than on the
			// thread that delivers the callback.
			new Thread(new Runnable() {

				@Override
				public void run() {
					DNotis result = (DNotis) responseObject;
					if(result.getNotifications()==null||result.getNotifications().size()==0)
						return;
					// Locking on the SharePreferenceUtil class serializes the getDate
					// read-modify-write and the counter increments with any other block holding
					// that lock. As a result, two overlapping deliveries cannot give two rows the
					// same date.
					synchronized (SharePreferenceUtil.class) {
						for (int i = 0; i < result.getNotifications().size(); i++) {
							ContentValues values = new ContentValues();
							values.put(MessageLogProvider.TYPE, result.getNotifications().get(i).getType());
							values.put(MessageLogProvider.OWNER_ID, util.getUserId());
							// The server creation time plus util.getServerTime() is capped at now,
							// and getDate then makes it unique.
							long date = result.getNotifications().get(i).getCeatedAt().getTime()+util.getServerTime();
							if(date>System.currentTimeMillis()){
								date = System.currentTimeMillis();
							}
							date = getDate(date);
							// The adjusted date is written back into the object before
							// serialization, so the CONTENT JSON and the DATE column agree.
							result.getNotifications().get(i).setCeatedAt(new Date(date));
							values.put(MessageLogProvider.DATE, date);
							values.put(MessageLogProvider.CONTENT, Net.gson.toJson(result.getNotifications().get(i)));
						
							Uri uri = mContext.getContentResolver().insert(
									MessageLogProvider.URI_CONTENT, values);
						
							// Friend proposals and friend additions raise the friend counter, and
							// every other type raises the message counter.
							boolean isFriend = false;
							String s = result.getNotifications().get(i).getType();
							if ("friend_propose".equals(s)) {
								isFriend = true;
								util.setFriendCount(util.getFriendCount()+1);
							} else if ("friend_added".equals(s)) {
								isFriend = true;
								util.setFriendCount(util.getFriendCount()+1);
							}
							if(!isFriend){
								util.setMessageCount(util.getMessageCount()+1);
							}
							if("send_photo".equals(s)){
								try {
									// The row id is read from the end of the URI that insert
									// returned. Any failure here, including a null URI, is
									// swallowed and only the photo download is skipped.
									String id = uri.toString().substring(uri.toString().lastIndexOf("/")+1);
									int get_id = Integer.parseInt(id);
								
									imageTask.downloadPhoto(result.getNotifications().get(i), get_id);
								}catch (Exception e) {
								}
							}
						
							// One broadcast goes out per stored notification, carrying its type.
							Intent m = new Intent();
							m.setAction(Constants.ACTION);
							m.putExtra("type", s);
							mContext.sendBroadcast(m);

						}
					}
				}
			}).start();

		}

		@Override
		public void onFail(int statusCode, Object errorResponse) {
			
		}

		@Override
		public void onError(int type) {
			
		}
	};
	
	
	/**
	 * 处理Intent
	 */
	private void handleIntent(Intent intent, Context context) {
		String action = intent.getAction();
		
		// Any other action is ignored entirely.
		if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
			String message = intent.getStringExtra("message");
			String jsonString = "";
			try {
				// The message must parse as a JSON object, or handling ends with no fetch and no
				// notification. Re-serializing with an indent of 4 only reformats the text before
				// Gson reads it.
				JSONObject object = new JSONObject(message);
				jsonString = object.toString(4);
			} catch (Exception e) {
				return;
			}
			DPlayLoad payload = Net.gson.fromJson(jsonString, DPlayLoad.class);
			
			try {
				// The fetch starts before the notification decision, and its result arrives later
				// in jsonCallBack. Exceptions thrown while starting it are ignored.
				Net.getMessage(JsonAction.ACTION_ACTIVITY, mContext, jsonCallBack, DNotis.class);
			} catch (Exception e) {
			}
			
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is checked. The notification shows when another package is in
			// front or the screen is locked.
			// Recent platforms list only this app's own tasks, none while it is not open.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			// An empty task list gives an empty package name, which cannot equal this app's
			// package, so the notification is shown.
			ComponentName component = taskList.isEmpty() ? new ComponentName("", "") : taskList.get(0).topActivity;
			if (!component.getPackageName().equals(context.getPackageName())) {
				setMsgNotification(payload.getAps(), context);
			} else {
				KeyguardManager mKeyguardManager = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);// 得到键盘锁管理器对象
				// When this app is on top, a notification appears only if the keyguard is
				// restricting input.
				if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
					setMsgNotification(payload.getAps(), context);
				}
			}
		}
	}
	
    /**
     * Builds an auto-cancelling notification with lights, a custom layout showing the app icon,
     * the app name and the payload's alert text, and a tap action that starts WelcomeActivity in a
     * new task.
     */
    private void setMsgNotification(DAps aps,Context context) {
        // 创建 Notication ，并设置相关参数
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "";
        long when = System.currentTimeMillis();
        Notification myNotication = new Notification(icon, tickerText, when);
        myNotication.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
        // Sound and vibration defaults are added only when the payload has a sound; the sound
        // value is used only for this null check.
        if (aps.getSound() != null) { 
            myNotication.defaults |= Notification.DEFAULT_SOUND |
                                     Notification.DEFAULT_VIBRATE;
        }
        
        // 更新 Notication 的View 并发送 Notication
        
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notify_view);
        contentView.setImageViewResource(R.id.notify_imageLog, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.notify_name, context.getString(R.string.app_name));
        contentView.setTextViewText(R.id.notify_msg, aps.getAlert());
        myNotication.contentView = contentView;
		Intent intent_main = new Intent(context, WelcomeActivity.class);
		intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications
		// and refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent_main, PendingIntent.FLAG_UPDATE_CURRENT);
		myNotication.contentIntent = contentIntent;
        
        NotificationManager managers = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed Constants.NOTIFY_ID replaces any earlier notification instead of
        // adding another.
        managers.notify(Constants.NOTIFY_ID, myNotication);
    }
    
    
}
