// Stand-in for the Baidu push service client (not served by any registry). startWork answers the
// bind the way the service does, with a bccsclient.action.RESPONSE broadcast carrying the
// channel and user ids; stopWork has nothing to end here.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind ids come from a local hash, not Baidu's servers, and errcode is always 0, so binding never
 * fails here.
 */
public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userId = Integer.toHexString((context.getPackageName() + apiKey + device).hashCode());
		Intent intent = new Intent("bccsclient.action.RESPONSE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("errcode", 0);
		try {
			JSONObject params = new JSONObject().put("appid", apiKey).put("channel_id", "ch" + userId)
					.put("user_id", userId);
			intent.putExtra("content", new JSONObject().put("response_params", params).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		android.util.Log.d("PushManager", "stopWork " + context.getPackageName());
	}
}
