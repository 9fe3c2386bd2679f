/*
 * This is the first step of binding a phone number. The user enters a number, and submit posts it
 * with the device ID to request an SMS code. On success it opens ChangePhone2Activity with the
 * number in the "phone" extra. When that screen returns RESULT_OK, this one forwards the same
 * result data and closes, so the original caller receives the bound number. As a ClosedActivity,
 * it also finishes on the close broadcast.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DBindPhone;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

public class ChangePhone1Activity extends ClosedActivity {
	private TextView textView;
	private View leftView;
	private View rightView;
	private EditText phoneEdit;


	private JsonCallBack jsonCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {


			Intent intent=new Intent(ChangePhone1Activity.this,ChangePhone2Activity.class);
			intent.putExtra("phone",phoneEdit.getText().toString());

			// Request code 10 is never checked in onActivityResult; only the result code decides
			// what happens.
			startActivityForResult(intent,10);
		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			if (reason == 400) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(ChangePhone1Activity.this, dResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ChangePhone1Activity.this, getString(R.string.register_error), Toast.LENGTH_SHORT)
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
		setContentView(R.layout.signup1);
		textView = (TextView) findViewById(R.id.main_title_text);
		textView.setText("绑定手机");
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
				// An empty field sends nothing; the number is not otherwise checked on the device.
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {

					DBindPhone bindPhone=new DBindPhone();
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

					// TelephonyManager.getDeviceId needs the phone-state permission at runtime.
					bindPhone.setDeviceId(tm.getDeviceId());
					bindPhone.setPhone(phoneEdit.getText().toString());
					Net.post(true, JsonAction.ACTION_SEND_SMS, ChangePhone1Activity.this, bindPhone, jsonCallBack, DResponse.class, null);


				}
			}
		});
		// The click listener reads phoneEdit only when tapped, after onCreate has assigned it
		// here.
		phoneEdit = (EditText) findViewById(R.id.inputPhoneEdit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as backing out of the code screen, leaves this screen open so the
		// number can be retyped.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK,data);
			finish();
		}
	}
}
