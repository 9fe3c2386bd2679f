/*
 * Lets the user replace their password. Two text fields decide whether the submit control is
 * enabled. Submitting hashes both entries and sends them as a PUT request, and the shared
 * jsonCallBack handles the reply. On success it stores any auth token the reply carries, shows a
 * toast and closes the screen. A 400 shows the server's message, and a 500 or 404 shows a generic
 * error string; every UI reaction is posted through runOnUiThread.
 */
package in.galbeza.yhjf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DChangePassword;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.MD5Util;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class ChangePassWordActivity extends TDActivity {

	private View backLayout;
	private EditText oldEdit, newEdit;
	/**
	 * The submit control starts disabled and is enabled only while both password fields hold text.
	 */
	private View rightImage;

	private JsonCallBack jsonCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(final Object responseObject) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					DResponse dResponse=(DResponse) responseObject;
					// The stored token is replaced only when the reply carries one; otherwise the
					// previously saved token stays in place.
					if(dResponse.getAuthToken()!=null){
						SharePreferenceUtil util=new SharePreferenceUtil(ChangePassWordActivity.this);
						util.setAuthToken(dResponse.getAuthToken());
					}
					Toast.makeText(ChangePassWordActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			// Failure codes other than 400, 404 and 500, like onError, produce no feedback at all.
			if (reason == 400) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The cast and message lookup sit inside the try, so a reply that is not a
						// DResponse shows nothing instead of throwing on the UI thread.
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(ChangePassWordActivity.this, dResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ChangePassWordActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT)
									.show();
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_pass);

		backLayout = findViewById(R.id.leftLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightImage = findViewById(R.id.rightLayout);
		// It stays disabled until one of the text watchers below sees text in both fields.
		rightImage.setEnabled(false);
		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// passwords are sent salted and hashed as at login and sign-up
				DChangePassword dChangePassword=new DChangePassword();
				// The old and new entries get the same fixed suffix before hashing, so the server
				// can compare them with its stored digest; only digests are sent from here.
				dChangePassword.setOldPwd(MD5Util.getMD5String(ChangePassWordActivity.this.oldEdit.getText().toString()+"PASSWORD_SALT_PLACEHOLDER"));
				dChangePassword.setNewPwd(MD5Util.getMD5String(ChangePassWordActivity.this.newEdit.getText().toString()+"PASSWORD_SALT_PLACEHOLDER"));
				// The request uses PUT, unlike the POSTs on the phone-binding screens, and the
				// reply is parsed as DResponse into jsonCallBack.
				Net.put(JsonAction.ACTION_CHANGE_PASSWORD, ChangePassWordActivity.this, dChangePassword, jsonCallBack, DResponse.class, null);
			}
		});

		// Each watcher reads both fields. This is safe because watchers only fire on typing, and
		// onCreate has assigned both fields by then.
		oldEdit = (EditText) findViewById(R.id.oldPassEdit);
		oldEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editer) {
				// An empty field in either box disables submit. For example, old "abc" with new ""
				// stays disabled, while "abc" with "x" enables it.
				if (TextUtils.isEmpty(oldEdit.getText()) || TextUtils.isEmpty(newEdit.getText())) {
					rightImage.setEnabled(false);
				} else {
					rightImage.setEnabled(true);
				}
			}
		});

		newEdit = (EditText) findViewById(R.id.newPassEdit);
		newEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editer) {
				// This is the same rule as the old-password watcher, so editing either field
				// re-evaluates the button.
				if (TextUtils.isEmpty(oldEdit.getText()) || TextUtils.isEmpty(newEdit.getText())) {
					rightImage.setEnabled(false);
				} else {
					rightImage.setEnabled(true);
				}
			}
		});
	}

}
