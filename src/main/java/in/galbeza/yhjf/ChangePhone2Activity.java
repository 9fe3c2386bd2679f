/*
 * This is the second step of binding a phone. The user types the SMS code sent to the number from
 * the "phone" extra, and submit posts code and number to the bind action. On success the number is
 * returned as RESULT_OK in a "phone" extra and the screen closes. A background SmsRunnable counts
 * sec down once a second, relabels the resend button on the UI thread, and enables it at zero.
 * Resend requests a new SMS, resets sec to 60 and starts another countdown; isFinish, set in
 * onDestroy, ends the loop.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DBindPhone;
import in.galbeza.yhjf.dto.phone.DValidatePhone;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

public class ChangePhone2Activity  extends ClosedActivity{
	private TextView textView;
	private TextView titletextView;
	private View leftView;
	private View rightView;
	private EditText phoneEdit;
	private String phoneNumber = "";
	private Button resendBtn;
	/**
	 * isFinish is read by the countdown thread on every pass; setting it stops the loop after at
	 * most one more sleep.
	 */
	private boolean isFinish = false;
	/**
	 * sec holds the seconds left before resend is allowed. The countdown thread decrements it and
	 * the resend click resets it to 60.
	 */
	private int sec = 60;
	private JsonCallBack bindCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {


			Intent intent=new Intent();
			intent.putExtra("phone",phoneNumber);
			setResult(RESULT_OK,intent);
			finish();

		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			if (reason == 400) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(ChangePhone2Activity.this, dResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ChangePhone2Activity.this, getString(R.string.register_error), Toast.LENGTH_SHORT)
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
	/**
	 * Success needs no action here, because the resend click already disabled the button and
	 * restarted the countdown.
	 */
	private JsonCallBack resendCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {

		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			if (reason == 400) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(ChangePhone2Activity.this, dResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ChangePhone2Activity.this, getString(R.string.register_error), Toast.LENGTH_SHORT)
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
		setContentView(R.layout.signup2);
		titletextView = (TextView) findViewById(R.id.main_title_text);
		titletextView.setText("绑定手机");

		phoneNumber = getIntent().getStringExtra("phone");
		leftView = findViewById(R.id.leftLayout);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightView = findViewById(R.id.rightLayout);
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Despite its name, phoneEdit holds the SMS code here. An empty code sends
				// nothing.
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {


					DValidatePhone dValidatePhone=new DValidatePhone();
					dValidatePhone.setCaptcha(phoneEdit.getText().toString());
					dValidatePhone.setPhone(phoneNumber);




					Net.post(true, JsonAction.ACTION_BIND_PHONE, ChangePhone2Activity.this, dValidatePhone, bindCallBack, DResponse.class, null);

				}
			}
		});
		phoneEdit = (EditText)findViewById(R.id.inputSmsEdit);

		textView = (TextView) findViewById(R.id.smsText);
		// The smss format string receives the number the code was sent to.
		textView.setText(getString(R.string.smss, phoneNumber));

		resendBtn = (Button)findViewById(R.id.resend);
		// The button starts disabled because the previous screen has just requested a code, and
		// the countdown below must finish first.
		resendBtn.setEnabled(false);
		resendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling at once blocks repeated taps until the new countdown reaches zero.
				resendBtn.setEnabled(false);

				DBindPhone bindPhone=new DBindPhone();
				bindPhone.setPhone(phoneNumber);
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				bindPhone.setDeviceId(tm.getDeviceId());
				Net.post(true, JsonAction.ACTION_SEND_SMS, ChangePhone2Activity.this, bindPhone, resendCallBack, DResponse.class, null);

				// sec is reset before the new thread starts, so its first label reads 60.
				ChangePhone2Activity.this.sec = 60;
				Thread mThread = new Thread(new SmsRunnable());
				mThread.start();
			}
		});
		// This first countdown starts as soon as the screen opens.
		Thread mThread = new Thread(new SmsRunnable());
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before super.onDestroy so the background loop stops touching this
		// destroyed screen's button.
		isFinish = true;
		super.onDestroy();
	}

	// counts down once per second, then re-enables the resend button
	class SmsRunnable implements Runnable {

		@Override
		public void run() {
			while (!ChangePhone2Activity.this.isFinish) {
				// From 60, the label shows 60, 59, …, 1, one per second. After the last sleep sec
				// becomes 0, the button is enabled with the plain label, and the loop exits after
				// about 60 seconds.
				if (ChangePhone2Activity.this.sec <= 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							resendBtn.setEnabled(true);
							resendBtn.setText("重新发送");
						}
					});
					break;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						resendBtn.setText("重新发送(" + ChangePhone2Activity.this.sec + ")");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The decrement comes after the sleep, so each displayed value stays visible for a
				// full second.
				ChangePhone2Activity.this.sec--;
			}
		}
	}
}
