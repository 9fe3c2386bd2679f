/*
 * Base class for screens that close together. Each instance registers for Constants.ACTION_CLOSED
 * in onCreate, finishes when that broadcast arrives, and unregisters in onDestroy. Calling close()
 * sends the broadcast and finishes the caller, so every registered subclass screen shuts down with
 * it.
 */
package in.galbeza.yhjf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import in.galbeza.yhjf.util.Constants;

public abstract class ClosedActivity extends TDActivity {
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * The broadcast is delivered asynchronously, so other screens finish shortly after this one,
	 * not during the call.
	 */
	public void close(){
		 Intent i=new Intent();
		    i.setAction(Constants.ACTION_CLOSED);
		    sendBroadcast(i);
			finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_CLOSED);
		registerReceiver(closeReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
	
	
}
