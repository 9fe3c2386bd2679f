/*
 * Shows and edits the signed-in user's profile. onCreate wires the rows, then fetches the profile;
 * profileCallBack fills the views and preferences and sets dUserProfile, which the edit rows need
 * before they open. Editor screens return through onActivityResult with request codes 10, 12 and
 * 13; nickname and gender changes are sent as PUTs. Avatar changes go popup, then camera or
 * gallery (code 1), then a crop screen (code 0), whose bitmap is uploaded as Base64 JPEG. Logout
 * confirms in a dialog, posts, then clears local state in logoutCallBack.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;

import in.galbeza.yhjf.dto.DPutNick;
import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.DUploadPhoto;
import in.galbeza.yhjf.dto.DUserProfile;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends TDActivity implements OnClickListener {
	private DUserProfile dUserProfile;
	private View leftLayout, term, sex, changeNick, phone;
	private TextView userName, userPhone, userNickName, sexText, version;
	private Button loginout;
	private SharePreferenceUtil preferenceUtil;
	private AlertDialog alertDialog;
	private ImageView headImage, addHeadImage;
	private AsyncImageTask imageTask;
	/**
	 * Absolute path the camera writes to; it must survive recreation because the camera result
	 * carries no data for the crop step to use.
	 */
	private String mCurrentPhotoFile;

	/**
	 * Codes 0 and 1 are kept apart from the editor codes 10, 12 and 13 used in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 0, REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1;

	/**
	 * Last cropped avatar; whether it is null decides which popup variant the add-head button
	 * shows.
	 */
	private Bitmap mPhoto = null;

	/**
	 * Resolved once when the class loads, under the external storage DCIM/Camera folder.
	 */
	private static final String NEW_PHOTO_DIR_PATH = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

	/**
	 * Receives the popup choice; both capture paths return under
	 * REQUEST_CODE_PHOTO_PICKED_WITH_DATA so they share the crop step.
	 */
	private final class PhotoEditorListener implements PhotoActionPopup.Listener {
		@Override
		public void onTakePhotoChosen() {
			try {

				// Stored before launching so onActivityResult can find the written file when the
				// result intent is null.
				mCurrentPhotoFile = pathForNewCameraPhoto(getPhotoFileName());

				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentPhotoFile)));

				startActivityForResult(cameraintent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(SettingActivity.this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPickFromGalleryChosen() {
			try {
				// Launch picker to choose a photo

				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(SettingActivity.this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRemovePictureChosen() {
			// Only resets the local image; no request is sent to the server.
			mPhoto = null;
			headImage.setImageResource(R.drawable.default_head);
		}
	}

	private PhotoEditorListener photoEditorListener = new PhotoEditorListener();

	private AsyncImageTask.ImageCallback callback = new AsyncImageTask.ImageCallback() {

		@Override
		public void imageLoaded(Drawable drawable, ImageView view) {
			// Supplied to loadImage, it replaces the head image only when both the drawable and
			// the view are non-null.
			if (drawable != null && view != null) {
				view.setImageDrawable(drawable);
			}

		}
	};
	private JsonCallBack profileCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(final Object responseObject) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs on the UI thread because it both touches views and publishes
					// dUserProfile to the click handlers.
					dUserProfile = (DUserProfile) responseObject;
					if (dUserProfile != null) {

						String myName = dUserProfile.getNickName();

						preferenceUtil.setNickName(myName);

						String headUrl = dUserProfile.getAvatarUrl();

						preferenceUtil.setMyUrl(headUrl);

						userNickName.setText(dUserProfile.getNickName());
						userName.setText(dUserProfile.getUsername());
						preferenceUtil.setUserName(dUserProfile.getUsername());
						userPhone.setText(dUserProfile.getPhone());
						// "m" shows 男; any other value, null included, shows 女.
						sexText.setText("m".equals(dUserProfile.getGender()) ? "男" : "女");
						if (TextUtils.isEmpty(dUserProfile.getAvatarUrl())) {

							headImage.setImageResource(R.drawable.default_head);
						} else {

							// A null return leaves the default head in place.
							Drawable drawable = imageTask.loadImage(headImage, dUserProfile.getAvatarUrl(), callback);
							if (drawable == null) {
								headImage.setImageResource(R.drawable.default_head);
							} else {

								headImage.setImageDrawable(drawable);

							}
						}
					}
				}
			});
		}

		@Override
		public void onFail(int code, Object message) {
			// Only 500 and 404 show a toast; other codes are ignored.
			if (code == 500 || code == 404) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(SettingActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();

						} catch (Exception e) {

						}
					}
				});
			}
		}

		@Override
		public void onError(int code) {

		}
	};

	/**
	 * Outcomes of profile and avatar updates are ignored, so local edits stay shown even if the
	 * server rejects them.
	 */
	private JsonCallBack updateCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {

		}

		@Override
		public void onFail(int code, Object message) {

		}

		@Override
		public void onError(int code) {

		}
	};

	private JsonCallBack logoutCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			// Success and failure run the same teardown, so the user is logged out locally
			// whatever the server answers.
			preferenceUtil.setAuthToken("");
			preferenceUtil.setUserId("");
			preferenceUtil.setNickName("");
			preferenceUtil.clearFriend();
			preferenceUtil.setSex("");
			preferenceUtil.setYin(false);
			startActivity(new Intent(SettingActivity.this, WelcomeActivity.class));
			sendBroadcast(new Intent(Constants.LOGINOUT_ACTION));

			// Null selection deletes every row under ContactProvider.URI_CONTENT.
			getContentResolver().delete(ContactProvider.URI_CONTENT, null, null);
			PushManager.stopWork(getApplicationContext());
			finish();

		}

		@Override
		public void onFail(int code, Object message) {

			preferenceUtil.setAuthToken("");
			preferenceUtil.setUserId("");
			preferenceUtil.setNickName("");
			preferenceUtil.clearFriend();
			preferenceUtil.setSex("");
			preferenceUtil.setYin(false);
			startActivity(new Intent(SettingActivity.this, WelcomeActivity.class));
			sendBroadcast(new Intent(Constants.LOGINOUT_ACTION));

			getContentResolver().delete(ContactProvider.URI_CONTENT, null, null);
			PushManager.stopWork(getApplicationContext());
			finish();

		}

		@Override
		public void onError(int code) {

		}
	};

	// The camera may outlive this screen; the path comes back with the recreated one.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo", mCurrentPhotoFile);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera path written by onSaveInstanceState.
			mCurrentPhotoFile = savedInstanceState.getString("photo");
		}
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		leftLayout = findViewById(R.id.leftLayout);

		leftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		term = findViewById(R.id.term_layout);
		sex = findViewById(R.id.sex_layout);
		sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row does nothing until the profile has loaded.
				if (dUserProfile != null) {
					Intent intent = new Intent(SettingActivity.this, ChangeSexActivity.class);
					intent.putExtra("sex", dUserProfile.getGender());
					startActivityForResult(intent, 13);
				}
			}
		});

		changeNick = findViewById(R.id.name_layout);
		phone = findViewById(R.id.phone_layout);
		headImage = (ImageView) findViewById(R.id.head);
		addHeadImage = (ImageView) findViewById(R.id.add_head);

		addHeadImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int backgroundId;
				if (mPhoto != null) {
					// Variant 2 when a photo is set, 0 otherwise.
					backgroundId = 2;
				} else {
					backgroundId = 0;
				}

				PhotoActionPopup.createPopupMenu(SettingActivity.this, headImage, photoEditorListener, backgroundId).showAsDropDown(headImage);
			}
		});

		findViewById(R.id.pass_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, ChangePassWordActivity.class));
			}
		});

		term.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, TermActivity.class);
				startActivity(intent);
			}
		});

		changeNick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dUserProfile != null) {
					Intent intent = new Intent(SettingActivity.this, ChangeNameActivity.class);
					intent.putExtra("name", dUserProfile.getNickName());
					startActivityForResult(intent, 12);
				}
			}
		});

		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dUserProfile != null) {
					Intent intent = new Intent(SettingActivity.this, ChangePhoneActivity.class);
					intent.putExtra("phone", dUserProfile.getPhone());
					startActivityForResult(intent, 10);
				}
			}
		});
		// Built once and reused on each logout tap.
		alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出当前账号?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The logout teardown runs in logoutCallBack once this request answers.
				Net.post(true, JsonAction.ACTION_LOGOUT, SettingActivity.this, null, logoutCallBack, DResponse.class, null);

			}
		}).setNegativeButton("取消", null).create();

		// Both must exist before the profile request at the end of onCreate, whose callback uses
		// them.
		imageTask = new AsyncImageTask(this);
		preferenceUtil = new SharePreferenceUtil(this);
		loginout = (Button) findViewById(R.id.loginout);
		loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				alertDialog.show();
			}
		});

		sexText = (TextView) findViewById(R.id.sex);
		userName = (TextView) findViewById(R.id.user_id);
		version = (TextView) findViewById(R.id.version);

		PackageManager manager;
		PackageInfo info = null;
		manager = getPackageManager();
		// On NameNotFoundException the version text keeps its layout value.
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			String v = info.versionName;
			version.setText(v);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		userNickName = (TextView) findViewById(R.id.user_name);
		userPhone = (TextView) findViewById(R.id.user_phone);
		headImage = (ImageView) findViewById(R.id.head);

		// Issued last so every view and helper is assigned before the callback can fire.
		Net.get(false, JsonAction.ACTION_SELF, this, profileCallBack, DUserProfile.class, null, null);

	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller, unlike the back row, which finishes without a result.
		setResult(Activity.RESULT_OK);
		finish();
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG in memory; bm must be non-null.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are dropped, so the branches below assume data is present,
		// except the capture case.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 12:
				String name = data.getStringExtra("name");
				// Safe to dereference: code 12 is only launched after the profile loaded.
				dUserProfile.setNickName(name);
				userNickName.setText(dUserProfile.getNickName());
				DPutNick putNick = new DPutNick();
				putNick.setNickName(dUserProfile.getNickName());
				// The PUT carries only the nickname.
				Net.put(JsonAction.ACTION_SELF, this, putNick, updateCallBack, DResponse.class, null);
				break;
			case 10:
				// Phone is updated locally only; no request is made here.
				String phone = data.getStringExtra("phone");
				dUserProfile.setPhone(phone);
				userPhone.setText(dUserProfile.getPhone());
				break;
			case 13:

				String sex = data.getStringExtra("sex");
				// Sent with only the gender set.
				dUserProfile.setGender(sex);
				sexText.setText("m".equals(sex) ? "男" : "女");
				DPutNick putNick2 = new DPutNick();
				putNick2.setGender(dUserProfile.getGender());
				Net.put(JsonAction.ACTION_SELF, this, putNick2, updateCallBack, DResponse.class, null);
				break;
			// 裁剪后返回的头像

			case REQUEST_CODE_CAMERA_WITH_DATA:

				// The crop screen puts the bitmap in the "data" extra because return-data was
				// requested; null extras skip the upload.
				Bundle extras = data.getExtras();
				if (extras != null) {
					mPhoto = extras.getParcelable("data");
					headImage.setImageBitmap(mPhoto);
					DUploadPhoto photo = new DUploadPhoto();
					if (mPhoto == null) {
						// A null bitmap sends an empty string rather than skipping the request.
						photo.setBytesString("");
					} else {
						photo.setBytesString(Base64.encodeToString(bitmap2Bytes(mPhoto), Base64.DEFAULT));
					}

					Net.put(JsonAction.ACTION_UPDATE_AVATAR, this, photo, updateCallBack, DResponse.class, null);
				}
				break;
			case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:

				Intent intent1 = new Intent("com.android.camera.action.CROP");
				// A null result intent is treated as the camera case, read from the stored path;
				// otherwise the gallery URI is cropped.
				if (data == null) {

					// Registers the new file with the media store before cropping it.
					MediaScannerConnection.scanFile(this, new String[] { mCurrentPhotoFile }, new String[1], null);
					intent1.setDataAndType(Uri.fromFile(new File(mCurrentPhotoFile)), "image/*");

				} else {

					intent1.setDataAndType(data.getData(), "image/*");
				}

				// Square crop scaled to 200 by 200, returned inline and delivered under code 0.
				intent1.putExtra("crop", "true");
				intent1.putExtra("aspectX", 1);
				intent1.putExtra("aspectY", 1);
				intent1.putExtra("outputX", 200);
				intent1.putExtra("outputY", 200);
				intent1.putExtra("return-data", true);
				startActivityForResult(intent1, REQUEST_CODE_CAMERA_WITH_DATA);

				break;
			}
		}
	}

	/**
	 * 照相获取图片的保存路径
	 */
	public static String pathForNewCameraPhoto(String fileName) {
		File dir = new File(NEW_PHOTO_DIR_PATH);
		// The path is returned whether or not mkdirs succeeds.
		dir.mkdirs();
		File f = new File(dir, fileName);

		return f.getAbsolutePath();
	}

	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Literal IMG, then date and time to the second; two photos taken in the same second get
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onClick(View v) {
		// Same popup logic as the add-head listener in onCreate.
		switch (v.getId()) {
		case R.id.add_head:
			int backgroundId;
			if (mPhoto != null) {
				backgroundId = 2;
			} else {
				backgroundId = 0;
			}

			PhotoActionPopup.createPopupMenu(SettingActivity.this, headImage, photoEditorListener, backgroundId).showAsDropDown(headImage);
			break;
		default:
			break;
		}

	}

}
