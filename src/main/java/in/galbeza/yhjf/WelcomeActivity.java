package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import in.galbeza.yhjf.util.SharePreferenceUtil;

/**
 * Launcher: with a stored token it goes straight to the camera, otherwise it offers sign-up and
 * login. Login and sign-up close it through "com.hdgy.closed".
 */
public class WelcomeActivity extends ClosedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!TextUtils.isEmpty(new SharePreferenceUtil(this).getAuthToken())) {
			startActivity(new Intent(this, CameraActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, Signup1Activity.class));
			}
		});
		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			}
		});
	}
}
