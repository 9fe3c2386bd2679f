package in.galbeza.yhjf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Offers three ways to add friends: invite from the phone's contacts, share an invitation to
 * WeChat, or search by number.
 */
public class AddFriendActivity extends TDActivity {

	private View backImage;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;

	private View view1;
	private View view2;
	private View view3;

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView; Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend);

		// Built once here and shown again on every tap of the second row, so the share handlers
		// are not recreated per tap.
		dialog = new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(new String[] { "微信好友", "朋友圈" },new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into the items array: 0 is the first item, and every
						// other index falls through to the moments share.
						if (which == 0) {
							Wechat.ShareParams sp = new Wechat.ShareParams();
							sp.title = "我们一起草莓拍吧！";
							sp.text = "我们一起草莓拍吧！";

							sp.imageUrl = "http://photos.example/weixin/icon.jpg";

							sp.url = "http://www.app.example";
							// Both branches send the same title, text, image, link and shareType;
							// only the platform differs.
							sp.shareType = 4;

							String name = Wechat.NAME;
							Platform plat = ShareSDK.getPlatform(
									AddFriendActivity.this, name);
							plat.setPlatformActionListener(new PlatformActionListener() {

										@Override
										public void onError(Platform arg0,
												int arg1, Throwable arg2) {
											// The Toast is posted to the UI thread so it shows
											// whichever thread delivers the callback. Every share
											// error gives the same install-WeChat message.
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(
															AddFriendActivity.this,
															"请安装微信",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}

										// Success and cancel are ignored, so the user gets no
										// confirmation.
										@Override
										public void onComplete(Platform arg0,
												int arg1,
												HashMap<String, Object> arg2) {
										}

										@Override
										public void onCancel(Platform arg0,
												int arg1) {

										}
									});
							// 执行图文分享
							plat.share(sp);

						} else {
							WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
							sp.title = "我们一起草莓拍吧！";
							sp.text = "我们一起草莓拍吧！";

							sp.imageUrl = "http://photos.example/weixin/icon.jpg";

							sp.url = "http://www.app.example";
							sp.shareType = 4;

							String name =  WechatMoments.NAME;
							Platform plat = ShareSDK.getPlatform(
									AddFriendActivity.this, name);
							plat.setPlatformActionListener(new PlatformActionListener() {

								@Override
								public void onError(Platform arg0, int arg1,
										Throwable arg2) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													AddFriendActivity.this,
													"请安装微信",
													Toast.LENGTH_SHORT)
													.show();
										}
									});
								}

								@Override
								public void onComplete(Platform arg0,
										int arg1, HashMap<String, Object> arg2) {

								}

								@Override
								public void onCancel(Platform arg0, int arg1) {

								}
							});
							// 执行图文分享
							plat.share(sp);
						}
					}
				}).create();

		// The back row only closes this screen and sets no result.
		backImage = findViewById(R.id.leftLayout);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		view1 = findViewById(R.id.contactitem_layout1);
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,
						AddFriendContactActivity.class);
				startActivity(intent);
			}
		});
		imageview1 = (ImageView) findViewById(R.id.contactitem_avatar_iv1);
		imageview1.setImageResource(R.drawable.contact_friend);
		textview1 = (TextView) findViewById(R.id.contactitem_nick1);
		textview1.setText("邀请通讯录好友");

		view2 = findViewById(R.id.contactitem_layout2);
		view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
		imageview2 = (ImageView) findViewById(R.id.contactitem_avatar_iv2);
		imageview2.setImageResource(R.drawable.wx_friend);
		textview2 = (TextView) findViewById(R.id.contactitem_nick2);
		textview2.setText("邀请微信好友");

		view3 = findViewById(R.id.contactitem_layout3);
		view3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddFriendActivity.this,
						FindIdActivity.class);
				startActivity(intent);
			}
		});
		imageview3 = (ImageView) findViewById(R.id.contactitem_avatar_iv3);
		imageview3.setImageResource(R.drawable.find_friend);
		textview3 = (TextView) findViewById(R.id.contactitem_nick3);
		textview3.setText("搜号码");

	}

}
