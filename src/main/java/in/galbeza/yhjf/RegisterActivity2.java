/*
 * First signup step: asks for a phone number, confirms it in a dialog and opens RegisterActivity1
 * with request code 10. The values that screen returns on back are kept in sex, nick and password.
 * They are passed along the next time it opens, so its form is refilled.
 */
package in.galbeza.yhjf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class RegisterActivity2 extends ClosedActivity {
	String sex;
	String nick;
	String password;
	private View nextBtn;
	private EditText phoneEdit;
	private AlertDialog alertDialog;
	private View backImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register2);
		nextBtn = findViewById(R.id.rightLayout);
		backImage = findViewById(R.id.leftLayout);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored. The dialog built in onCreate is reused, with its message
				// replaced on each tap.
				if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
					alertDialog.setMessage("手机号码对吗:"
							+ phoneEdit.getText().toString());
					try {
						alertDialog.show();
					} catch (Exception e) {
					}

				}

			}
		});
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		alertDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(RegisterActivity2.this,
								RegisterActivity1.class);
						intent.putExtra("phoneNumber", phoneEdit.getText()
								.toString());
						// Only non-empty remembered values are forwarded, so the first launch
						// sends the phone number alone.
						if (!TextUtils.isEmpty(sex)) {
							intent.putExtra("sex", sex);
						}
						if (!TextUtils.isEmpty(nick)) {
							intent.putExtra("nick", nick);
						}
						if (!TextUtils.isEmpty(password)) {
							intent.putExtra("password", password);
						}
						startActivityForResult(intent, 10);
					}
				}).setNegativeButton("修改", null).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked because 10 is the only one started. RegisterActivity1
		// returns RESULT_OK even when the user backs out.
		if (resultCode == RESULT_OK) {
			sex = data.getStringExtra("sex");
			nick = data.getStringExtra("nick");
			password = data.getStringExtra("password");
		}
	}

}
