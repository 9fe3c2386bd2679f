package in.galbeza.yhjf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Edits the nickname given as extra "name" and returns it the same way with RESULT_OK.
 */
public class ChangeNameActivity extends TDActivity {
	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_name);
		nameEdit = (EditText) findViewById(R.id.emailEdit);
		nameEdit.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.leftLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rightLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					nameEdit.setError(getString(R.string.error_input_nickname));
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
