/*
 * Runs the last signup step, where the user may set an avatar before entering the main screen.
 * Tapping the head image opens PhotoActionPopup, and PhotoEditorListener starts a camera capture
 * or a gallery pick. Either result comes back under REQUEST_CODE_PHOTO_PICKED_WITH_DATA and is
 * sent to a 1:1 crop. The cropped bitmap returns under REQUEST_CODE_CAMERA_WITH_DATA and is stored
 * in mPhoto. The next button uploads mPhoto as Base64 JPEG and calls regFinish only on success, or
 * calls regFinish at once when there is no photo.
 */
package in.galbeza.yhjf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.DUploadPhoto;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 注册
 * 
 */
public class RegisterActivity extends ClosedActivity implements
		View.OnClickListener {

	private ImageView headImage;
	private ImageView addHeadImage;
	private View regImage;
	/**
	 * The cropped avatar, or null when none is chosen or it was removed. Null makes the next
	 * button skip the upload and gives the popup mode 0.
	 */
	private Bitmap mPhoto = null;
	private PhotoEditorListener photoEditorListener = new PhotoEditorListener();
	/**
	 * Camera captures are written to the public camera folder on external storage, so they also
	 * reach the gallery once scanned.
	 */
	private static final String NEW_PHOTO_DIR_PATH = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera";
	/**
	 * Absolute path given to the camera as EXTRA_OUTPUT. It is read back in onActivityResult when
	 * the capture returns no intent.
	 */
	private String mCurrentPhotoFile;
	/**
	 * Code 0 receives the crop result, and code 1 receives both camera captures and gallery picks
	 * (see onActivityResult).
	 */
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 0;
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1;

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
			mCurrentPhotoFile = savedInstanceState.getString("photo");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		headImage = (ImageView) findViewById(R.id.head);
		addHeadImage = (ImageView) findViewById(R.id.add_head);
		addHeadImage.setOnClickListener(this);
		headImage.setOnClickListener(this);
		regImage = findViewById(R.id.nextBtn);
		regImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no photo the step is skipped. With a photo, the JPEG bytes are Base64
				// encoded into DUploadPhoto and sent, and leaving the screen waits for
				// avatarCallBack.
				if (mPhoto == null) {
					regFinish();
				} else {
					DUploadPhoto dUploadPhoto = new DUploadPhoto();
					dUploadPhoto.setBytesString(Base64.encodeToString(
							bitmap2Bytes(mPhoto), Base64.DEFAULT));
					Net.put(JsonAction.ACTION_UPDATE_AVATAR, RegisterActivity.this,
							dUploadPhoto, avatarCallBack, DResponse.class, null);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the signup form. It completes registration just as skipping the
		// avatar does.
		regFinish();
	}

	/**
	 * Encodes at JPEG quality 100 into memory. Base64 then makes the uploaded text about a third
	 * larger than these bytes.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Names the file by the current second: the literal IMG, the date digits and the time digits
	 * joined by underscores, then .jpg. Two captures in the same second get the same name.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Creates the folder when it is absent. The path is built whether or not mkdirs created
	 * anything.
	 */
	public static String pathForNewCameraPhoto(String fileName) {
		File dir = new File(NEW_PHOTO_DIR_PATH);
		dir.mkdirs();
		File f = new File(dir, fileName);
		return f.getAbsolutePath();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results from any of the three launched activities are dropped, and mPhoto is
		// left as it was.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_CAMERA_WITH_DATA:

			// This is the crop result. Because return-data was set, the cropped bitmap arrives as
			// the "data" parcelable, and a missing extras bundle keeps the current photo.
			final Bundle extras = data.getExtras();

			if (extras != null) {
				mPhoto = extras.getParcelable("data");

				headImage.setImageBitmap(mPhoto);
			}

			break;
		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
			final Intent intent = new Intent("com.android.camera.action.CROP");
			// A capture written to EXTRA_OUTPUT returns no intent, so the saved path is used and
			// first scanned into the media store, with its MIME type inferred from the extension.
			// A gallery pick supplies its content URI instead.
			if (data == null) {
				MediaScannerConnection.scanFile(this,
						new String[] { mCurrentPhotoFile }, new String[1], null);
				intent.setDataAndType(Uri.fromFile(new File(mCurrentPhotoFile)),
						"image/*");
			} else {
				intent.setDataAndType(data.getData(), "image/*");
			}
			// Asks for a square crop scaled to 200x200 and returned inline, so the case above
			// reads it from extras without a file.
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head:
		case R.id.add_head: {
			// The popup gets mode 0 when no photo is set and 2 once one is. It is anchored under
			// the head image and reports the choice to photoEditorListener.
			int mode = 0;
			if (mPhoto != null) {
				mode = 2;
			}
			PhotoActionPopup.createPopupMenu(this, headImage,
					photoEditorListener, mode).showAsDropDown(headImage);
			break;
		}
		}
	}

	private final class PhotoEditorListener implements
			PhotoActionPopup.Listener {
		@Override
		public void onRemovePictureChosen() {
			mPhoto = null;
			headImage.setImageResource(R.drawable.default_head);

		}

		@Override
		public void onTakePhotoChosen() {

			try {
				// The path is stored before launching so the result handler can find the file, and
				// it is saved across recreation.
				mCurrentPhotoFile = pathForNewCameraPhoto(getPhotoFileName());
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mCurrentPhotoFile)));
				startActivityForResult(intent,
						REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				// Thrown when no app handles the intent; the user gets a toast and nothing else
				// changes.
				Toast.makeText(RegisterActivity.this,
						R.string.photoPickerNotFoundText, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onPickFromGalleryChosen() {
			try {
				// Picks from external media images. The result shares the capture's request code
				// and is told apart by its non-null intent.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent,
						REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(RegisterActivity.this,
						R.string.photoPickerNotFoundText, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Starts GetMsgService and MainActivity, broadcasts ACTION_CLOSED, then finishes. It is
	 * reached from skip, from back and from a successful upload.
	 */
	private void regFinish() {
		Intent intent2 = new Intent(this, GetMsgService.class);
		startService(intent2);
		Intent intent3 = new Intent(this, MainActivity.class);
		startActivity(intent3);

		Intent intent4 = new Intent(Constants.ACTION_CLOSED);
		sendBroadcast(intent4);

		finish();
	}

	private JsonCallBack avatarCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			regFinish();
		}

		@Override
		public void onFail(int reason, final Object responseObject) {
			// A 400 shows the server's message, a 500 or 404 shows a generic error, and other
			// reasons show nothing, so the user stays to retry or skip. Toasts are posted through
			// runOnUiThread, and a failed cast of responseObject is swallowed.
			if (reason == 400) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DResponse dResponse = (DResponse) responseObject;
							Toast.makeText(RegisterActivity.this,
									dResponse.getMessage(), Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
						}
					}
				});
			}

			if (reason == 500 || reason == 404) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(RegisterActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();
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

}
