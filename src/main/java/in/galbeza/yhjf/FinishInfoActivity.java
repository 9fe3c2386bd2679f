package in.galbeza.yhjf;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DPutNick;
import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

/**
 * Asks a user whose profile has no gender to choose one, and saves it.
 */
public class FinishInfoActivity extends TDActivity {
	private View manImage, womanImage;
	private String sex;

	private JsonCallBack jsonCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			finish();
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(FinishInfoActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(int errorCode) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.finishinfo);
		manImage = findViewById(R.id.man);
		womanImage = findViewById(R.id.woman);
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = v == manImage ? "m" : "f";
				manImage.setSelected(v == manImage);
				womanImage.setSelected(v == womanImage);
			}
		};
		manImage.setOnClickListener(choose);
		womanImage.setOnClickListener(choose);
		findViewById(R.id.finish_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sex == null) {
					Toast.makeText(FinishInfoActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
					return;
				}
				DPutNick putNick = new DPutNick();
				putNick.setGender(sex);
				Net.put(JsonAction.ACTION_SELF, FinishInfoActivity.this, putNick, jsonCallBack, DResponse.class, null);
			}
		});
	}
}
