// Stand-in for the Baidu mobile statistics SDK (not served by any registry): it only logs the
// event, nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void onEvent(Context context, String id, String label) {
		Log.d("StatService", id + "/" + label);
	}
}
