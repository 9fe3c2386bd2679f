// Stand-in for the TalkingData analytics SDK (not served by any registry): it only logs what the
// app reports, nothing is sent anywhere.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String id, String label) {
		Log.d(TAG, id + "/" + label);
	}

	public static void onEvent(Context context, String id, String label, Map<String, Object> map) {
		Log.d(TAG, id + "/" + label + " " + map);
	}
}
