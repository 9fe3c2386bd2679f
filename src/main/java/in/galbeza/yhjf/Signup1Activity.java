/*
 * First signup step: the user enters a phone number and the right button posts it with the device
 * id to request an SMS. On success Signup2Activity opens with that number, and this screen
 * finishes once it returns RESULT_OK. A 400 failure toasts the server's message.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DBindPhone;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

public class Signup1Activity extends ClosedActivity {
	private View leftView, rightView;
	private EditText phoneEdit;
	
	private JsonCallBack jsonCallBack = new JsonCallBack(){
		@Override
		public void onSuccess(Object responseObject) {
			// The number is read from the field when the response arrives, not when the request
			// was sent.
			Intent intent = new Intent(Signup1Activity.this, Signup2Activity.class);
			intent.putExtra("phone", phoneEdit.getText().toString());
			startActivityForResult(intent, 10);	
		}
		
		@Override
		public void onFail(int code, final Object responseObject) {
			// Only 400 shows a message; a failed cast or toast is swallowed.
			if(code==400){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
						DResponse dResponse = (DResponse) responseObject;			
						Toast.makeText(Signup1Activity.this, dResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}catch(Exception e){}
					}
				});
				
				
			}
				
		}
		
		@Override
		public void onError(int code) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup1);
		leftView =  findViewById(R.id.leftLayout);
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightView =  findViewById(R.id.rightLayout);
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input does nothing; the number's format is not checked.
				if(!TextUtils.isEmpty(phoneEdit.getText().toString())){
					DBindPhone bindPhone = new DBindPhone();
					TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// getDeviceId needs the READ_PHONE_STATE permission.
					bindPhone.setDeviceId(telManager.getDeviceId());
					bindPhone.setPhone(phoneEdit.getText().toString());
					Net.post(true, JsonAction.ACTION_SEND_SMS, Signup1Activity.this, bindPhone, jsonCallBack, DResponse.class, null);
				}
				
				
			}
		});
		
		// Assigned after the listeners but before any click can reach them.
		phoneEdit = (EditText)findViewById(R.id.inputPhoneEdit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result keeps this screen open to retry.
		if(resultCode==RESULT_OK){
			finish();
		}
	}
}
