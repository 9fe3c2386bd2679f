/*
 * Settings screen for a sex choice of man, woman or all and a yin checkbox; each change is saved
 * through SharePreferenceUtil as soon as it happens. onCreate reads the saved values, wires the
 * three image views as one exclusive group, then restores their selection. Checking the box also
 * posts ACTION_CLEAR_LOCATION through Net, and clearCallBack reports some failures. The right
 * header view and the back key both close the screen with a slide-down animation.
 */
package in.galbeza.yhjf;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class NearBySettingActivity extends TDActivity {

    private ImageView manCheck;
    private ImageView womanCheck;
    private ImageView allCheck;
    private View rightView;
    private CheckBox yinCheck;
    private SharePreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.nearbysetting);

        preferenceUtil = new SharePreferenceUtil(this);

        // The saved values are read before the views are wired, so they can be applied once every
        // listener is in place.
        String sex = preferenceUtil.getSex();
        boolean yin = preferenceUtil.getYin();


        manCheck = (ImageView) findViewById(R.id.manCheck);
        manCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the view that is already selected does nothing, so the preference is
                // written only on a real change.
                if (!manCheck.isSelected()) {
                    manCheck.setSelected(true);
                    allCheck.setSelected(false);
                    womanCheck.setSelected(false);
                    preferenceUtil.setSex("m");
                }
            }
        });
        womanCheck = (ImageView) findViewById(R.id.womanCheck);
        womanCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!womanCheck.isSelected()) {
                    manCheck.setSelected(false);
                    allCheck.setSelected(false);
                    womanCheck.setSelected(true);
                    preferenceUtil.setSex("f");
                }
            }
        });
        allCheck = (ImageView) findViewById(R.id.allCheck);
        allCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!allCheck.isSelected()) {
                    allCheck.setSelected(true);
                    manCheck.setSelected(false);
                    womanCheck.setSelected(false);
                    // An empty string marks the all option, and the restore below maps anything
                    // other than m or f back to it.
                    preferenceUtil.setSex("");
                }
            }
        });
        yinCheck = (CheckBox) findViewById(R.id.yinCheck);
        yinCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferenceUtil.setYin(b);
                if (b) {
                    // Only a change to checked posts the request; unchecking just saves false.
                    Net.post(true, JsonAction.ACTION_CLEAR_LOCATION, NearBySettingActivity.this, null, clearCallBack, DResponse.class, null);
                }
            }
        });
        // The listener is already attached, so restoring a saved true here fires it too, saving
        // the value again and posting another clear-location request.
        if (yin) {
            yinCheck.setChecked(true);
        }

        // Calling equals on the constant keeps a null saved sex from throwing, and null falls
        // through to the all case.
        if ("f".equals(sex)) {
            manCheck.setSelected(false);
            womanCheck.setSelected(true);
            allCheck.setSelected(false);
        }
        else if ("m".equals(sex)) {
            manCheck.setSelected(true);
            womanCheck.setSelected(false);
            allCheck.setSelected(false);
        }
        else {
            manCheck.setSelected(false);
            womanCheck.setSelected(false);
            allCheck.setSelected(true);
        }

        rightView = findViewById(R.id.rightLayout);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onBackPressed, this path sets no result before finishing.
                NearBySettingActivity.this.finish();
                NearBySettingActivity.this.overridePendingTransition(R.anim.slide, R.anim.slide_out_down);
            }
        });
    }

    /**
     * The field is set when the instance is built, so it is ready before onCreate passes it to
     * Net.post.
     */
    private JsonCallBack clearCallBack = new JsonCallBack() {
        @Override
        public void onSuccess(Object responseObject) {
        }

        @Override
        public void onFail(int errcode, Object responseObject) {
            // Only codes 500 and 404 produce a message; other codes, success and onError are
            // ignored.
            if (errcode == 500 || errcode == 404) {
                // The Toast is posted through runOnUiThread so it is shown on the main thread
                // whatever thread delivers the failure, and any exception from showing it is
                // swallowed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 处理UI相关的代码
                        try {
                            Toast.makeText(NearBySettingActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
                        }catch (Exception e) {
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int wrCode) {
        }

    };

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller gets RESULT_OK, and the transition
        // override follows finish so the exit uses the slide-down animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide, R.anim.slide_out_down);
    }
}
