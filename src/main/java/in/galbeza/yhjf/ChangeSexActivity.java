/*
 * Lets the user pick between two options stored in sex as "m" or "f", marking the chosen view
 * selected. Leaving through the back control or the system back button always returns RESULT_OK
 * with the current value in the "sex" extra.
 */
package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ChangeSexActivity extends TDActivity {

	private View backLayout;
	private View manImage, womanImage;
	private String sex="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_sex);
		// sex is null when the caller passes no "sex" extra.
		sex=getIntent().getStringExtra("sex");
		backLayout = findViewById(R.id.leftLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("sex",sex);
				setResult(RESULT_OK,intent);
				finish();
			}
		});

		manImage = findViewById(R.id.man);
		manImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex="m";
				manImage.setSelected(true);
				womanImage.setSelected(false);
			}
		});
		womanImage = findViewById(R.id.woman);
		womanImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex="f";
				manImage.setSelected(false);
				womanImage.setSelected(true);
			}
		});

		// Any value other than "f", including null or empty, preselects the man view. sex itself
		// is left unchanged until a tap, so an unset value is returned as it came.
		if("f".equals(sex)){
			womanImage.setSelected(true);
		}else{
			manImage.setSelected(true);
		}
	}


	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("sex",sex);
		setResult(RESULT_OK,intent);
		finish();
	}
}
