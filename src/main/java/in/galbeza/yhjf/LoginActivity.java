/*
 * Shows the login form, checks that both fields are filled, and posts the user name with an MD5
 * hash of the salted password to the login action through Net.post. jsonCallBack handles the
 * reply. On a token it stores the token and user id in shared preferences, starts GetMsgService
 * and MainActivity, broadcasts Constants.ACTION_CLOSED and finishes. On failure it shows a toast
 * chosen by status. Every toast goes through runOnUiThread, so the callbacks may be delivered on
 * any thread.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DLogin;
import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.MD5Util;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class LoginActivity extends ClosedActivity {
	private View backImage;
	private View rightImage;
	private EditText username;
	private EditText password;
	private InputMethodManager imm;
	private TextView textForget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		TextView text = (TextView) findViewById(R.id.forget);
		text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		backImage = findViewById(R.id.leftLayout);

		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightImage = findViewById(R.id.right_image);
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// login() sets field errors and returns false when a field is empty, so nothing is
				// posted in that case.
				if (login()) {
					DLogin entity = new DLogin();
					entity.setLogin(username.getText().toString());
					// The password is sent only as the MD5 of its text followed by a fixed suffix,
					// never as typed.
					entity.setPassword(MD5Util.getMD5String(password.getText()
							.toString() + "PASSWORD_SALT_PLACEHOLDER"));
					Net.post(true, JsonAction.ACTION_LOGIN, LoginActivity.this, entity,
							jsonCallBack, DResponse.class, null);
				}
			}
		});
		this.textForget = (TextView) findViewById(R.id.forget);
		this.textForget.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent localIntent = new Intent(LoginActivity.this,
						ForgetPws1Activity.class);
				LoginActivity.this.startActivity(localIntent);
			}
		});

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		username = (EditText) findViewById(R.id.username_ed);
		password = (EditText) findViewById(R.id.password_ed);
		password.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	private JsonCallBack jsonCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			DResponse dResponse = (DResponse) responseObject;
			// A reply without a token is ignored: no toast and no navigation.
			if (dResponse.getAuthToken() != null) {
				SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(
						LoginActivity.this);
				sharePreferenceUtil.setAuthToken(dResponse.getAuthToken());
				sharePreferenceUtil.setUserId(dResponse.getId());
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_success),
								Toast.LENGTH_SHORT).show();
					}
				});

				// The message service and main screen are started before the close broadcast and
				// finish.
				Intent i = new Intent(LoginActivity.this, GetMsgService.class);
				startService(i);
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				LoginActivity.this.sendBroadcast(new Intent(Constants.ACTION_CLOSED));
				LoginActivity.this.finish();
			}
		}

		@Override
		public void onError(int responseStatus) {

		}

		@Override
		public void onFail(int responseStatus, final Object responseObject) {
			// The three status checks are independent, but their ranges do not overlap, so at most
			// one toast is shown. A 400 appends the server's message to the bad-request text, and
			// the try/catch drops the toast if the reply is not a DResponse.
			if (responseStatus == 400) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(LoginActivity.this,
									getString(R.string.login_bad_request)
											+ "\n" + dResponse.getMessage(),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
			}
			if (responseStatus == 500 || responseStatus == 404) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(LoginActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {

						}
					}
				});
			}
			// Statuses of 3 or less get a check-your-network message.
			if (responseStatus <= 3) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(LoginActivity.this, "登录失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {

						}
					}
				});
			}
		}
	};

	/**
	 * Returns true only when both fields are non-empty. For example, an empty name with a typed
	 * password marks only the name field and returns false.
	 */
	boolean login() {
		boolean status = false;
		String userName = username.getText().toString();
		String userPassword = password.getText().toString();

		Resources res = getResources();
		if (userName.length() == 0 && userPassword.length() == 0) {
			username.setError(res.getText(R.string.user_name_error));
			password.setError(res.getText(R.string.pass_error));
		} else if (userName.length() == 0) {
			username.setError(res.getText(R.string.user_name_error));
		} else if (userPassword.length() == 0) {
			password.setError(res.getText(R.string.pass_error));
		} else {
			status = true;
		}
		return status;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard for touches that reach the activity itself while neither field is
		// selected.
		if (!(password.isSelected()) && !(username.isSelected())) {
			imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
