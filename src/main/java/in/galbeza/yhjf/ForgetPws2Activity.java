/*
 * Second step of password recovery. It shows the SMS prompt for the number passed in the "phone"
 * extra, keeps the resend button locked during a 60-second countdown, and submits the SMS code
 * together with a new password. The countdown runs on a background SmsRunnable thread that shares
 * sec and isFinish with the activity and updates the button through runOnUiThread; onDestroy sets
 * isFinish to end it. A successful reset stores the returned token and user id, starts
 * GetMsgService, opens MainActivity and broadcasts Constants.ACTION_CLOSED before finishing.
 */
package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.phone.DBindPhone;
import in.galbeza.yhjf.dto.phone.DForget;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.MD5Util;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class ForgetPws2Activity extends ClosedActivity{

    
    private TextView textView;
    private TextView titletextView;
    private EditText phoneEdit;
    private EditText editText;
    private Button resendBtn;
    
    private View leftView;
    private View rightView;
    /**
     * Number received from ForgetPws1Activity. It is used for the SMS prompt, the resend request
     * and the reset request, and is never read from a field on this screen.
     */
    private String phoneNumber = "";
    
    /**
     * Set only in onDestroy. The countdown loop checks it once per tick, so a running thread stops
     * within about a second of the screen going away.
     */
    private boolean isFinish = false;
    /**
     * Seconds left before resend is allowed. The countdown thread decrements it, and the resend
     * button puts it back to 60.
     */
    private int sec = 60;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.forget_pws);

        titletextView = (TextView)findViewById(R.id.main_title_text);
        editText = (EditText)findViewById(R.id.inputPwdEdit);

        titletextView.setText("找回密码");
        phoneNumber = getIntent().getStringExtra("phone");
        
        leftView = this.findViewById(R.id.leftLayout);
        leftView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                ForgetPws2Activity.this.finish();
            }
        });
        
        rightView = this.findViewById(R.id.rightLayout);
        rightView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // Both the SMS code and the new password must be non-empty, or the click is
                // ignored. phoneEdit is bound here to the inputSmsEdit field, so its text is what
                // goes out as the captcha.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(editText.getText().toString())) { 
                   return;
                }                
                DForget dForget = new DForget();
                dForget.setCaptcha(phoneEdit.getText().toString());
                dForget.setPhone(phoneNumber);   
                // The value sent is not the typed password but the MD5 of the typed text with a
                // fixed suffix appended.
                dForget.setPassword(MD5Util.getMD5String(editText.getText().toString() + "PASSWORD_SALT_PLACEHOLDER"));
                Net.put(JsonAction.ACTION_FORGET_PWD_PUT, ForgetPws2Activity.this, dForget, resetCallBack, DResponse.class, null);
            }
        });
        
        phoneEdit = (EditText)this.findViewById(R.id.inputSmsEdit);
        textView = (TextView)this.findViewById(R.id.smsText);
        textView.setText(getString(R.string.smss, phoneNumber));
        
        resendBtn = (Button)this.findViewById(R.id.resend);
        // Resend starts disabled because a code was just requested in step one; SmsRunnable
        // enables it when the count reaches zero.
        resendBtn.setEnabled(false);
        
        resendBtn.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // The button disables itself first so a second tap cannot fire another request. It
                // only becomes enabled after the previous countdown thread has left its loop, so
                // resetting sec to 60 and starting a new thread keeps a single countdown running.
                resendBtn.setEnabled(false);
                DBindPhone dBindPhone = new DBindPhone();
                TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String deviceId = phoneMgr.getDeviceId();
                dBindPhone.setDeviceId(deviceId);
                dBindPhone.setPhone(phoneNumber);
                Net.post(true, JsonAction.ACTION_FORGET_PWD, ForgetPws2Activity.this, dBindPhone, resendCallBack, DResponse.class, null);
                sec = 60;
                Thread mThread = new Thread(new SmsRunnable());
                mThread.start();
            }
        });
        // Starts the first countdown as soon as the screen is built.
        Thread mThread = new Thread(new SmsRunnable());
        mThread.start();
    }
    
    
    /**
     * Each pass of the loop shows "重新发送(n)" with the current sec, sleeps one second, then
     * decrements. Starting from 60, after about 60 passes sec reaches 0; the loop then enables the
     * button with the plain label and breaks. An interrupt only prints a stack trace, and the
     * count carries on.
     */
    class SmsRunnable implements Runnable{
        public void run() {
            while (!isFinish) {
                if (sec <= 0) {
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
                        resendBtn.setText("重新发送(" + sec + ")");
                    }
                });
                
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sec--;
            }
        }
        
    }
    
    
    
    
    
    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so the countdown thread stops at its next check
        // instead of posting further button updates.
        isFinish = true;
        super.onDestroy();
    }


    /**
     * Handles the reset reply. A success with no auth token in the response does nothing. With a
     * token, the token and id are saved to shared preferences first. Then GetMsgService and
     * MainActivity are started, ACTION_CLOSED is broadcast and this screen finishes.
     */
    private JsonCallBack resetCallBack = new JsonCallBack()
    {

        @Override
        public void onSuccess(final Object responseObject)
        {
            DResponse response = (DResponse)responseObject;
            if (response.getAuthToken() != null) {
                SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(ForgetPws2Activity.this);
                sharePreferenceUtil.setAuthToken(response.getAuthToken());
                sharePreferenceUtil.setUserId(response.getId());
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(ForgetPws2Activity.this, "重置成功", 0).show();
                    }
                });
                Intent intent = new Intent(ForgetPws2Activity.this, GetMsgService.class);
                startService(intent);
                Intent intent2 = new Intent(ForgetPws2Activity.this, MainActivity.class);
                startActivity(intent2);
                sendBroadcast(new Intent(Constants.ACTION_CLOSED));
                ForgetPws2Activity.this.finish();
            }
        }

        @Override
        public void onError(final int errorCode)
        {
        }

        @Override
        public void onFail(final int errorCode, final Object responseObject)
        {
            // Same failure handling as step one: 400 shows the server's message, 500 or 404 show
            // the generic register_error text, and other codes stay silent.
            if (errorCode == 400) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                            try {
                                DResponse response = (DResponse)responseObject;
                                Toast.makeText(ForgetPws2Activity.this, response.getMessage(), 0).show();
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
                                Toast.makeText(ForgetPws2Activity.this, getString(R.string.register_error), 0).show();
                            } catch (Exception e) {
                            }
                    }
                });
            }
        }
        
    };
    
    /**
     * Handles the reply to a resend request. Success needs no action because the countdown has
     * already restarted; failures get the same toasts as resetCallBack.
     */
    private JsonCallBack resendCallBack = new JsonCallBack()
    {

        @Override
        public void onSuccess(final Object responseObject)
        {
             
        }

        @Override
        public void onError(final int errorCode)
        {
        }

        @Override
        public void onFail(final int errorCode, final Object responseObject)
        {
            if (errorCode == 400) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                            try {
                                DResponse response = (DResponse)responseObject;
                                Toast.makeText(ForgetPws2Activity.this, response.getMessage(), 0).show();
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
                                Toast.makeText(ForgetPws2Activity.this, getString(R.string.register_error), 0).show();
                            } catch (Exception e) {
                            }
                    }
                });
            }
        }
        
    };

}
