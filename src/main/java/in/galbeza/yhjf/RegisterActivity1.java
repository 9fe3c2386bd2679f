/*
 * Signup form that collects nickname, password and gender for the phone number passed in by
 * RegisterActivity2. checkInput validates the fields and builds a DSignup with a hashed password.
 * The next button adds the phone number and posts the DSignup, and signupCallBack stores the
 * returned token and id and moves on to RegisterActivity. Going back returns RESULT_OK with the
 * current gender, nickname and typed password, so the previous screen can refill this form next
 * time; that is why onCreate reads those extras.
 */
package in.galbeza.yhjf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.flurry.android.FlurryAgent;
import com.tendcloud.tenddata.TCAgent;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.DSignup;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.MD5Util;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class RegisterActivity1 extends ClosedActivity {

	private EditText nicknameEdit;
	private EditText passwordEdit;
	private View nextBtn;
	private String phoneNumber;
	private View backImage;
	private String sex;
	private View manImage, womanImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register1);
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		nextBtn = findViewById(R.id.nextBtn);
		backImage = findViewById(R.id.leftLayout);
		// The layout's back control and the system back key both return the typed values with
		// RESULT_OK, never RESULT_CANCELED.
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intnet = new Intent();
				intnet.putExtra("sex", sex);
				intnet.putExtra("nick", nicknameEdit.getText().toString());
				intnet.putExtra("password", passwordEdit.getText().toString());
				setResult(RESULT_OK, intnet);
				finish();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkInput shows its own error and returns null, so nothing is sent until all
				// three fields pass.
				DSignup signup = checkInput();
				if (signup != null) {
					signup.setPhone(phoneNumber);
					Net.post(true, JsonAction.ACTION_SIGNUP, RegisterActivity1.this,
							signup, signupCallBack, DResponse.class, null);
				}

			}
		});
		manImage = findViewById(R.id.man);
		// These listeners use womanImage and nicknameEdit before those fields are assigned further
		// down. This works because clicks only arrive after onCreate has set them.
		manImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gender is kept as "m" or "f", and the two views act as a radio pair through
				// their selected state.
				sex = "m";
				manImage.setSelected(true);
				womanImage.setSelected(false);

			}
		});
		womanImage = findViewById(R.id.woman);
		womanImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "f";
				manImage.setSelected(false);
				womanImage.setSelected(true);

			}
		});
		nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		// Any non-empty value other than "f" selects the man view. A null or empty value selects
		// neither view.
		sex = getIntent().getStringExtra("sex");
		if (!TextUtils.isEmpty(sex)) {
			if ("f".equals(sex)) {
				manImage.setSelected(false);
				womanImage.setSelected(true);
			} else {
				manImage.setSelected(true);
				womanImage.setSelected(false);
			}
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("nick"))) {
			nicknameEdit.setText(getIntent().getStringExtra("nick"));
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("password"))) {
			passwordEdit.setText(getIntent().getStringExtra("password"));
		}

	}

	@Override
	public void onBackPressed() {
		Intent intnet = new Intent();
		intnet.putExtra("sex", sex);
		intnet.putExtra("nick", nicknameEdit.getText().toString());
		intnet.putExtra("password", passwordEdit.getText().toString());
		setResult(RESULT_OK, intnet);
		finish();
	}

	private JsonCallBack signupCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			DResponse dResponse = (DResponse) responseObject;
			// A success without a token does nothing and leaves the user on the form.
			if (dResponse.getAuthToken() != null) {
				FlurryAgent.logEvent("注册成功");
				TCAgent.onEvent(RegisterActivity1.this, "注册成功", "注册成功");
				StatService.onEvent(RegisterActivity1.this, "注册成功", "注册成功");
				// Token and id are saved before leaving, so they are already stored when the
				// following screens start.
				SharePreferenceUtil spu = new SharePreferenceUtil(
						RegisterActivity1.this);
				spu.setAuthToken(dResponse.getAuthToken());
				spu.setUserId(dResponse.getId());
				regFinish();
			}
		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			// A 400 puts the bad-request text before the server's message, a 500 or 404 shows a
			// generic error, and other reasons show nothing. Exceptions inside the toast
			// runnables, such as a failed cast, are swallowed.
			if (reason == 400) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(
									RegisterActivity1.this,
									getString(R.string.register_bad_request)
											+ "\n" + dResponse.getMessage(),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
			}

			if (reason == 500 || reason == 404) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(RegisterActivity1.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
			}
		}

		@Override
		public void onError(int errorCode) {

		}

	};

	private void regFinish() {
		// Opens the avatar step, broadcasts ACTION_CLOSED and finishes, so back from
		// RegisterActivity does not land on this form.
		Intent intent4 = new Intent(this, RegisterActivity.class);
		startActivity(intent4);
		Intent intent3 = new Intent(Constants.ACTION_CLOSED);
		sendBroadcast(intent3);
		finish();
	}

	public DSignup checkInput() {

		Drawable drawable = getResources().getDrawable(R.drawable.error);
		// setError with a drawable needs its bounds already set; 25x25 fixes the icon size.
		drawable.setBounds(0, 0, 25, 25);
		DSignup signup = new DSignup();
		// Checks run in the order nickname, password, gender. The first failure marks its field or
		// shows a toast and returns null.
		if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {

			nicknameEdit.setError(getString(R.string.error_input_nickname),
					drawable);
			nicknameEdit.requestFocus();

			return null;
		} else {
			signup.setNickName(nicknameEdit.getText().toString());
		}
		if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			passwordEdit.setError(getString(R.string.error_input_password),
					drawable);
			passwordEdit.requestFocus();

			return null;
		} else {
			// the password is sent as MD5 of the input plus a fixed salt
			signup.setPassword(MD5Util.getMD5String(passwordEdit.getText()
					.toString() + "PASSWORD_SALT_PLACEHOLDER"));
		}
		// sex stays null until a gender view is tapped or a value arrives in the starting intent.
		if (sex == null) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
			return null;
		}
		signup.setGender(sex);
		return signup;
	}

}
