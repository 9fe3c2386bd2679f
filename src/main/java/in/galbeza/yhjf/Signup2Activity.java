/*
 * Runs the SMS-code step of signup for the phone number passed in the "phone" extra. The
 * right-hand button posts the typed code and phone to the validate action, and on success opens
 * RegisterActivity1. The resend button starts disabled while a background SmsRunnable counts the
 * shared field sec down from 60 once a second. Each tick posts the label update to the UI thread,
 * and when sec reaches zero the button is enabled. Resending posts the device id and phone to the
 * send-SMS action, resets sec and starts a new countdown. onDestroy sets isFinish so the loop
 * stops.
 */
package in.galbeza.yhjf;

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

/**
 *  短信验证码
 *
 */
public class Signup2Activity extends ClosedActivity {
    /**
     * Disabled except after a countdown reaches zero, so it can only start one countdown thread at
     * a time.
     */
    private Button resendBtn;
    /**
     * Shown in the prompt text and sent with both the validate and resend requests.
     */
    private String phoneNumber = "";
    private EditText phoneEdit;
    private TextView textView;
    private View leftView;
    private View rightView;
    /**
     * Read by the countdown loop at the top of each iteration; once true the thread exits after at
     * most one more sleep.
     */
    private boolean isFinish = false;
    /**
     * Seconds left before resend is allowed; decremented by the countdown thread and reset to 60
     * by the resend click.
     */
    private int sec = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup2);

        // getStringExtra gives null when the extra is absent, and that null is then sent as the
        // phone.
        phoneNumber = this.getIntent().getStringExtra("phone");

        leftView = this.findViewById(R.id.leftLayout);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Signup2Activity.this.finish();
            }
        });
        rightView = this.findViewById(R.id.rightLayout);
        // Submits the typed code; with an empty field nothing is sent and nothing is shown.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    DValidatePhone dp = new DValidatePhone();
                    dp.setCaptcha(phoneEdit.getText().toString());
                    dp.setPhone(phoneNumber);
                    // The reply goes to jsonCallBack, which moves on to the next signup screen on
                    // success.
                    Net.post(true, JsonAction.ACTION_VALIDATE_SMS, Signup2Activity.this, dp, jsonCallBack, DResponse.class,
                            null);
                }
            }
        });

        phoneEdit = (EditText) findViewById(R.id.inputSmsEdit);

        textView = (TextView) findViewById(R.id.smsText);
        // The smss resource is a format string with one argument, filled with the phone number.
        textView.setText(getString(R.string.smss, phoneNumber));

        resendBtn = (Button) findViewById(R.id.resend);
        // Starts disabled because the first countdown is started at the end of onCreate.
        resendBtn.setEnabled(false);
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled again before the request so a second tap cannot start a parallel
                // countdown.
                resendBtn.setEnabled(false);
                DBindPhone dp = new DBindPhone();
                TelephonyManager tm = (TelephonyManager) Signup2Activity.this.getSystemService(TELEPHONY_SERVICE);
                dp.setDeviceId(tm.getDeviceId());
                dp.setPhone(phoneNumber);
                Net.post(true, JsonAction.ACTION_SEND_SMS, Signup2Activity.this, dp, bindCallBack, DResponse.class,
                        null);
                // Safe to reset here because the button is only enabled after the previous loop
                // has broken out.
                sec = 60;
                Thread mThread = new Thread(new SmsRunnable());
                mThread.start();
            }
        });
        // First countdown, started as soon as the screen opens.
        Thread mThread = new Thread(new SmsRunnable());
        mThread.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown thread so it no longer posts label updates to this activity.
        isFinish = true;
        super.onDestroy();
    }

    /**
     * Handles the code-validation reply.
     */
    private JsonCallBack jsonCallBack = new JsonCallBack() {

        @Override
        public void onSuccess(Object responseObject) {
            //注册第二步
            Intent i3 = new Intent(Signup2Activity.this, RegisterActivity1.class);
            // The next screen reads the number under the key "phoneNumber", not the "phone" key
            // this screen reads.
            i3.putExtra("phoneNumber", phoneNumber);
            Signup2Activity.this.startActivity(i3);

        }

        @Override
        public void onFail(int reason, final Object responseObject) {
            // Only a 400 failure shows the server message; other failure codes and onError do
            // nothing.
            if (reason == 400) {
                // The Toast is posted to the UI thread, whichever thread runs the callback.
                Signup2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The catch swallows a failed cast or a null message, so no toast appears
                        // in those cases.
                        try {
                            DResponse response = (DResponse) responseObject;
                            // 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(Signup2Activity.this, response.getMessage(), 0).show();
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
     * Handles the resend reply; success needs no action because the countdown already restarted.
     */
    private JsonCallBack bindCallBack = new JsonCallBack() {

        @Override
        public void onSuccess(Object responseObject) {
        }

        @Override
        public void onFail(int reason, final Object responseObject) {
            if (reason == 400) {
                Signup2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DResponse response = (DResponse) responseObject;
                            Toast.makeText(Signup2Activity.this, response.getMessage(), 0).show();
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
     * Loop trace: with sec = 60 it shows "重新发送(60)", sleeps a second and decrements. After 60
     * passes sec is 0, the button is enabled with the plain label, and the loop breaks.
     */
    class SmsRunnable implements Runnable {
        @Override
        public void run() {
            while (!isFinish) {
                // Checked before the label update so a zero value is never shown in the label.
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
                // Decremented after the sleep, so each number stays on the label for about one
                // second.
                sec--;
            }
        }
    }

}
