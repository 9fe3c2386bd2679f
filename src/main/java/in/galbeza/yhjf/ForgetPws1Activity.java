/*
 * First step of password recovery. The user types a phone number, and the right-hand title button
 * posts it with the handset's device ID to ACTION_FORGET_PWD. A successful reply opens
 * ForgetPws2Activity with the number in the "phone" extra. Failures come back through jsonCallBack
 * and are shown as toasts. When the second step returns RESULT_OK, this screen passes that result
 * on to its own caller and closes too.
 */
package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DBindPhone;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

public class ForgetPws1Activity extends ClosedActivity{
    private TextView textView;
    private View leftView;
    private View rightView;
    private EditText phoneEdit;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.signup1);

        textView = (TextView)findViewById(R.id.main_title_text);
        textView.setText("找回密码");
        
        leftView = this.findViewById(R.id.leftLayout);
        // The left title area acts as a back button and closes this screen without setting a
        // result.
        leftView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                ForgetPws1Activity.this.finish();
            }
        });
        
        rightView = this.findViewById(R.id.rightLayout);
        rightView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // An empty phone field makes the click do nothing. phoneEdit is only assigned
                // further down in onCreate, which works because this listener can only run after
                // onCreate has returned.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) { 
                    DBindPhone dBindPhone = new DBindPhone();
                    dBindPhone.setPhone(phoneEdit.getText().toString());
                    TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String deviceId = phoneMgr.getDeviceId();
                    dBindPhone.setDeviceId(deviceId);
                    Net.post(true, JsonAction.ACTION_FORGET_PWD, ForgetPws1Activity.this, dBindPhone, jsonCallBack, DResponse.class, null);
                }
            }
        });
        
        phoneEdit = (EditText)this.findViewById(R.id.inputPhoneEdit);
    }
    
    /**
     * Receives the reply to the recovery request. onSuccess reads phoneEdit when the reply
     * arrives, not when the button was tapped, so editing the field in between changes the number
     * step two receives.
     */
    private JsonCallBack jsonCallBack = new JsonCallBack()
    {

        @Override
        public void onSuccess(final Object responseObject)
        {
            Intent intent = new Intent(ForgetPws1Activity.this, ForgetPws2Activity.class);
            intent.putExtra("phone", phoneEdit.getText().toString());
            startActivityForResult(intent, 10);
        }

        @Override
        public void onError(final int errorCode)
        {
        }

        @Override
        public void onFail(final int errorCode, final Object responseObject)
        {
            // Code 400 toasts the message from the DResponse body, and 500 or 404 toast the
            // generic register_error string; any other code shows nothing. Both toasts are posted
            // through runOnUiThread, and a failed cast or a null body is swallowed by the empty
            // catch.
            if (errorCode == 400) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                            try {
                                DResponse response = (DResponse)responseObject;
                                Toast.makeText(ForgetPws1Activity.this, response.getMessage(), 0).show();
                            } catch (Exception e) {
                            }
                    }
                });
            }
            
            if (errorCode == 500 || errorCode == 404) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                            try {
                                Toast.makeText(ForgetPws1Activity.this, getString(R.string.register_error), 0).show();
                            } catch (Exception e) {
                            }
                    }
                });
            }
        }
        
    };
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // The request code is not checked, so any RESULT_OK coming back is forwarded to this
        // screen's own caller before it finishes, closing the recovery chain together.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }
}
