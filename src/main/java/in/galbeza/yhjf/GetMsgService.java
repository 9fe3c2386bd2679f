/*
 * Keeps a background service running that polls the server every 30 seconds for notifications, but
 * only while this app's task is on top and the keyguard is not showing. It stores each
 * notification as a MessageLogProvider row with a unique timestamp, raises unread counters and
 * broadcasts Constants.ACTION so screens refresh. Network location fixes are saved through
 * SharePreferenceUtil and re-broadcast to the service's own receiver, which posts them at most
 * once an hour. The same receiver handles push bind responses by saving the returned ids and
 * uploading user_id as the push token. onCreate must set util and imageTask before startSocket
 * runs, and onDestroy restarts the service unless a logout broadcast came first.
 */
package in.galbeza.yhjf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.DSysTime;
import in.galbeza.yhjf.dto.DToken;
import in.galbeza.yhjf.dto.NearBy;
import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.dto.noti.DNotis;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgService extends Service {
	/**
	 * Static, so other classes can see whether polling has started. startSocket sets it and
	 * onDestroy clears it.
	 */
	public static boolean isStart=false;
	private static double latitude = 0.0;
	private static double longitude = 0.0;
	// wifi
	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	private SharePreferenceUtil util;
	public  Thread mCheckThread;
	/**
	 * Stops startSocket from launching a second loop and keeps the polling thread alive. It is
	 * volatile so the false written by onDestroy reaches that thread.
	 */
	public volatile boolean isCheck = false;
	/**
	 * Set only by the logout broadcast. onDestroy reads it to decide whether to start the service
	 * again.
	 */
	public boolean isDestory = false;
	private AsyncImageTask imageTask;
    /**
     * Time of the last location post the server accepted. It starts at zero, so the first fix
     * after creation passes the hourly check.
     */
    private long lastTime=0;
	/**
	 * Receives the three actions registered in onCreate. Anything other than logout or location
	 * goes to handleIntent, which acts only on push responses.
	 */
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();
			if (Constants.LOGINOUT_ACTION.equals(ac)) {
				isDestory = true;

				stopSelf();
			}
			else if ("in.galbeza.yhjf.location".equals(ac)) {
				postLocation();
			} else {
			
				handleIntent(intent);
			}

		}
	};
	// 位置更新：保存经纬度并通知上报
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			util.setLat(location.getLatitude());
			util.setLon(location.getLongitude());
			// The fix is only stored here. The broadcast sends it on to postLocation through
			// serviceReceiver.
			sendBroadcast(new Intent("in.galbeza.yhjf.location"));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
    public void postLocation(){
    	// Posts at most once an hour. lastTime moves only when the server confirms, so a failed
    	// post is retried on the next fix. Example: after a success at t, fixes before t +
    	// 3,600,000 ms are dropped.
    	if((System.currentTimeMillis()-lastTime) > 60*60*1000){
    		// While util.getYin() is true, nothing is sent and lastTime stays unchanged.
    		if(!util.getYin()){
			    NearBy n=new NearBy();
			    n.setLat(util.getLat());
			    n.setLon(util.getLon());
			    Net.backPost(JsonAction.ACTION_POST_LOCATION, this, n, locationCallBack,
					DResponse.class,null);	
    		}
    	}
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		imageTask = new AsyncImageTask(this);

		// 初始化广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.LOGINOUT_ACTION);
		intentFilter.addAction("bccsclient.action.RESPONSE");
		intentFilter.addAction("in.galbeza.yhjf.location");
		// From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED stops other apps
		// from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(serviceReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(serviceReceiver, intentFilter);
		}

		// 初始化wifi
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("hdgy");
		// Held until onDestroy releases it, for the whole life of the service.
		wifiLock.acquire();

		// util must exist before location updates are requested, because onLocationChanged and
		// postLocation both use it.
		util = new SharePreferenceUtil(this);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for network fixes at least 60,000 ms apart and only after 100 m of movement.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100, locationListener);
		// Runs before polling starts, so posts left in the posting state are already marked failed
		// when new rows arrive.
		updatePostStatus();
		// 开启线程
		startSocket();
	}
    /**
     * Returns a time greater than the stored maximum and persists it, so rows get distinct dates.
     * The stored maximum is first capped at now. Example: stored 1000, date 1000 returns and
     * stores 1001; date 2000 returns and stores 2000.
     */
    private long getDate(long date){
		long max=util.getMaxTime();
		if(max>System.currentTimeMillis()){
			max=System.currentTimeMillis();
		}
		if(max>=date){
			util.setMaxTime(max+1);
			date=max+1;
		}else{
			util.setMaxTime(date);
		}
		return date;
	}
	/**
	 * Scans my_post and send_photo rows. Only my_post rows whose DMyPost is still STATUS_POSTING
	 * are rewritten, as STATUS_FAIL.
	 */
	private void updatePostStatus() {
		Cursor cursor = getContentResolver().query(MessageLogProvider.URI_CONTENT, null,
				"type = ? or type = ?", new String[] { "my_post","send_photo"},
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String obj = (cursor.getString(cursor
						.getColumnIndex("content")));
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				DNoti d = Net.gson.fromJson(obj, DNoti.class);
				// The type is taken from the parsed JSON, not the type column, so send_photo rows
				// are read but never changed.
				if("my_post".equals(d.getType())){
					if (d.getdMyPost() != null
							&& d.getdMyPost().getStatus() == DMyPost.STATUS_POSTING) {
						DMyPost dmypost = d.getdMyPost();
						dmypost.setStatus(DMyPost.STATUS_FAIL);
						d.setdMyPost(dmypost);
						ContentValues values = new ContentValues();
						values.put("content", Net.gson
								.toJson(d));
						getContentResolver().update(
								MessageLogProvider.URI_CONTENT, values,
								"_id = ?",
								new String[] { id + "" });
					}
				}
			}
			cursor.close();
			// Sent only when the query returned a cursor. The type extra is left empty.
			Intent broadCast = new Intent();
			broadCast.setAction(Constants.ACTION);
			broadCast.putExtra("type", "");
			sendBroadcast(broadCast);
		}
	}

	// 通知回调
	private JsonCallBack messageCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(final Object obj) {
			// Moves inserts, counter updates and photo downloads onto a new thread, away from the
			// thread the callback arrives on.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DNotis d = (DNotis) obj;
					if(d.getNotifications()==null || d.getNotifications().size()==0){
						return;
					}
					// Locking on SharePreferenceUtil.class keeps overlapping polls apart. Counter
					// updates and getDate's stored maximum are then never interleaved.
					synchronized (SharePreferenceUtil.class) {
						for (int i = 0; i < d.getNotifications().size(); i++) {
							ContentValues values = new ContentValues();
							values.put("type", d
									.getNotifications().get(i).getType());
						
							values.put("owner_id", util
									.getUserId());
						    // Shifts the creation time by the offset from serverTimeCallBack, caps
						    // it at now, then makes it unique through getDate. The result is
						    // written back so the stored JSON and the date column agree.
						    long date=d.getNotifications().get(i).getCeatedAt().getTime()+util.getServerTime();
	                        if(date>System.currentTimeMillis()){
	                        	date=System.currentTimeMillis();
	                        }
	                        date= getDate(date);
	                        d.getNotifications().get(i).setCeatedAt(new Date(date));
							values.put("date", date);
							values.put("content", Net.gson
									.toJson(d.getNotifications().get(i)));
							Uri uri = getContentResolver().insert(
									MessageLogProvider.URI_CONTENT, values);
							String type = d.getNotifications().get(i).getType();
							// Friend requests and friend additions raise the friend counter; every
							// other type raises the message counter.
							if("friend_propose".equals(type)||"friend_added".equals(type)){
								util.setFriendCount(util.getFriendCount()+1);
							}else{
								util.setMessageCount(util.getMessageCount()+1);
							}
							if("send_photo".equals(type)){
								try {
									// The new row id is the last segment of the inserted URI and
									// is handed to the photo download. Any parse or download
									// exception is swallowed.
									String smid = uri.toString().substring(uri.toString().lastIndexOf("/")+1);
									int mid =  Integer.parseInt(smid);
									imageTask.downloadPhoto(d.getNotifications().get(i), mid);
								} catch (Exception e) {
								}

							}
							// One broadcast per notification, carrying its type so listeners can
							// pick what to refresh.
							Intent broadCast = new Intent();
							broadCast.setAction(Constants.ACTION);
							broadCast.putExtra("type", type);
							sendBroadcast(broadCast);
						}
					}
				}
			}).start();

		}

		@Override
		public void onFail(int failCode, Object obj) {

		}

		@Override
		public void onError(int errorCode) {

		}
	};
	
	private JsonCallBack locationCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object obj) {
			// Only success moves lastTime. fail and error leave it as it is, so the next fix tries
			// again.
			lastTime=System.currentTimeMillis();
		}

		@Override
		public void onFail(int failCode, Object obj) {

		}

		@Override
		public void onError(int errorCode) {

		}
	};
	private JsonCallBack serverTimeCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object obj) {
			final DSysTime d=(DSysTime)obj;
			// Read later as the offset added to notification creation times.
			util.setServerTime(d.getTimeMillis());
		}

		@Override
		public void onFail(int failCode, Object obj) {

		}

		@Override
		public void onError(int errorCode) {

		}
	};

	/*
	 * 上报推送token回调
	 */
	private JsonCallBack tokenCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object obj) {

		}

		@Override
		public void onFail(int failCode, Object obj) {

		}

		@Override
		public void onError(int errorCode) {

		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Runs on every start. The isCheck guard makes repeat calls do nothing.
		startSocket();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, which is where startSocket runs.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ("bccsclient.action.RESPONSE".equals(action)) {
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				// The default is 0, so a response without errcode counts as success.
				int errorCode = intent.getIntExtra("errcode", 0);

				if (errorCode == 0) {
					// The ids come from content's response_params and are saved to the default
					// shared preferences. user_id is then uploaded as an android push token.
					String content = intent.getStringExtra("content");
					String appid = "";
					String channelid = "";
					String userid = "";
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
					} catch (JSONException e) {
					}

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("appid", appid);
					editor.putString("channel_id", channelid);
					editor.putString("user_id", userid);
					editor.commit();
					DToken dt = new DToken();
					dt.setType("android");
					dt.setToken(userid);
					Net.backPost(JsonAction.ACTION_PUT_TOKEN, this, dt,
							tokenCallBack, DResponse.class,null);
				}
			}
		} 
	}
	 
	

	/**
	 * Starts the work once per instance: it fetches server time, starts ContactsService, launches
	 * the polling loop and starts push work. Both callers, onCreate and onStart, run on the main
	 * thread, so the check and later set of isCheck do not race.
	 */
	public void startSocket() {
		if (isCheck) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Net.getMessage(JsonAction.ACTION_GET_SERVER_TIME, GetMsgService.this, serverTimeCallBack,
						DSysTime.class);			
				
			}
		}).start();
        startService(new Intent(this,ContactsService.class));
		isCheck = true;
		isStart = true;

		
		mCheckThread = new Thread(new Runnable() {
			public void run() {
				// Ends once onDestroy clears isCheck, after at most the current 30-second sleep.
				while (isCheck) {
					
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					// Recent platforms list only this app's own tasks, none while it is not open.
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					// An empty task list becomes a blank ComponentName, so the package comparison
					// needs no null handling.
					ComponentName topActivity = tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
					String topPackageName = topActivity.getPackageName();
				    // Polls only when this app's task is on top and the keyguard is not showing.
				    // Otherwise the loop just sleeps.
				    if(topPackageName.equals(getPackageName())){
					KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE); 
					if(!mKeyguardManager.inKeyguardRestrictedInputMode()){

					try {
						// Exceptions are swallowed so one failed request does not end the loop.
						Net.getMessage(JsonAction.ACTION_ACTIVITY, GetMsgService.this, messageCallBack, DNotis.class);
					} catch (Exception e) {
					}
					}}
		
	    	
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		});
		mCheckThread.start();

		// Push work starts with the api_key meta-data value. Its bind response comes back through
		// serviceReceiver to handleIntent.
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCheck = false;
		isStart = false;
		wifiLock.release();
		unregisterReceiver(serviceReceiver);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		// Unless a logout broadcast set isDestory first, destruction starts a new instance at
		// once.
		if (!isDestory) {
			Intent localIntent = new Intent();
			localIntent.setClass(this, GetMsgService.class); // 销毁时重新启动Service
			this.startService(localIntent);
		}
	}

}
