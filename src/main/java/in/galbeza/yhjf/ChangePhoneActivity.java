/*
 * Shows the currently bound phone number from the "phone" extra and opens the binding flow to
 * change it. Both the on-screen back control and the system back button finish with RESULT_OK and
 * the displayed number. The caller therefore always receives a number, whether or not it changed.
 */
package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ChangePhoneActivity extends TDActivity {
	private TextView phoneText;
	private View backLayout;
	private Button changePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_phone);
		phoneText = (TextView) findViewById(R.id.phoneText);
		phoneText.setText(getIntent().getStringExtra("phone"));
		backLayout = findViewById(R.id.leftLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("phone",phoneText.getText().toString());
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		changePhone = (Button)findViewById(R.id.changePhone);
		changePhone.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChangePhoneActivity.this,ChangePhone1Activity.class);
				// ChangePhone1Activity relays the result of the code screen back here under
				// request code 10.
				startActivityForResult(intent,10);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("phone",phoneText.getText().toString());
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the newly bound number replaces the displayed one, and back later returns
		// it. Any other result keeps the old number.
		if(resultCode==RESULT_OK){
			String phone=data.getStringExtra("phone");
			phoneText.setText(phone);
		}
	}
}
