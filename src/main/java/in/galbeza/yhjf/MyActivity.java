package in.galbeza.yhjf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import in.galbeza.yhjf.util.Constants;

/**
 * While alive, hands every "com.hdgy.message" broadcast to getMessage with its "type" extra, and
 * finishes on "com.hdgy.loginout".
 */
public abstract class MyActivity extends TDActivity {
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.LOGINOUT_ACTION.equals(intent.getAction())) {
				finish();
			} else {
				getMessage(intent.getStringExtra("type"));
			}
		}
	};

	public abstract void getMessage(String type);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION);
		intentFilter.addAction(Constants.LOGINOUT_ACTION);
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
}
