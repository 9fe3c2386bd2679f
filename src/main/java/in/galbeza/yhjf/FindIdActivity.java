package in.galbeza.yhjf;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DLightUser;
import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.friend.DRequestFriend;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

/**
 * Looks a user up by 草莓拍号 and sends that user a friend request.
 */
public class FindIdActivity extends TDActivity {
	private EditText findEdit;
	private View resultLayout;
	private ImageView avatar;
	private TextView nick;
	private View addBtn;
	private DLightUser found;

	private JsonCallBack findCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(final Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					found = (DLightUser) responseObject;
					nick.setText(found.getNickName());
					avatar.setImageResource(R.drawable.get_friend_default_head);
					Drawable drawable = new AsyncImageTask(FindIdActivity.this).loadImage(avatar,
							found.getAvatarUrl() + "yuan!", new AsyncImageTask.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, ImageView imageView) {
									if (imageDrawable != null) {
										imageView.setImageDrawable(imageDrawable);
									}
								}
							});
					if (drawable != null) {
						avatar.setImageDrawable(drawable);
					}
					addBtn.setSelected(false);
					resultLayout.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onFail(final int code, Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resultLayout.setVisibility(View.GONE);
					Toast.makeText(FindIdActivity.this, code == 404 ? "该用户不存在" : getString(R.string.register_error),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(int code) {
		}
	};

	private JsonCallBack addCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addBtn.setSelected(true);
					Toast.makeText(FindIdActivity.this, "请求已发送", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onFail(int code, final Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DResponse response = (DResponse) responseObject;
					Toast.makeText(FindIdActivity.this, response != null && response.getMessage() != null
							? response.getMessage() : getString(R.string.register_error), Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(int code) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_id);
		findEdit = (EditText) findViewById(R.id.findEdit);
		resultLayout = findViewById(R.id.contactitem_layout);
		avatar = (ImageView) findViewById(R.id.contactitem_avatar_iv);
		nick = (TextView) findViewById(R.id.contactitem_nick);
		addBtn = findViewById(R.id.contactitem_select_btn);
		findViewById(R.id.leftLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rightLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = findEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(id)) {
					Net.get(true, JsonAction.ACTION_FIND_ID, FindIdActivity.this, findCallBack, DLightUser.class, id, null);
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (found != null && !addBtn.isSelected()) {
					DRequestFriend requestFriend = new DRequestFriend();
					requestFriend.setUserId(found.getId());
					Net.post(true, JsonAction.ACTION_REQUEST_FRIEND, FindIdActivity.this, requestFriend, addCallBack, DResponse.class, null);
				}
			}
		});
	}
}
