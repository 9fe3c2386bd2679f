package in.galbeza.yhjf;

import android.app.Activity;

import com.tendcloud.tenddata.TCAgent;

/**
 * Base of every screen: reports each resume and pause to TalkingData.
 */
public abstract class TDActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
