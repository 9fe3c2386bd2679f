package in.galbeza.yhjf;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.IBinder;
import android.util.Base64;

import in.galbeza.yhjf.dto.DLightUser;
import in.galbeza.yhjf.dto.DUploadPhoto;
import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.Date;

/**
 * Sends a photo: keeps a my_post row in the message log while it uploads, marks it sent (200) or
 * failed (500), and records the receivers as recent contacts. "resend_id" sends a failed row
 * again.
 */
public class PostImageService extends Service {
	private SharePreferenceUtil util;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		util = new SharePreferenceUtil(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (intent.hasExtra("resend_id")) {
					resend(intent.getIntExtra("resend_id", -1));
				} else {
					post(intent);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void post(Intent intent) {
		DNoti dNoti = new DNoti();
		dNoti.setType("my_post");
		DLightUser receivers = new DLightUser();
		receivers.setNickName(intent.getStringExtra("sendToUserName"));
		dNoti.setRequestUser(receivers);
		long now = System.currentTimeMillis();
		dNoti.setCeatedAt(new Date(now));
		dNoti.setPhotoTime(intent.getIntExtra("time", util.getTime()));
		DMyPost dMyPost = new DMyPost();
		dMyPost.setToUserIds(intent.getStringArrayListExtra("sendToUserId"));
		dMyPost.setPostUri(intent.getStringExtra("uriList"));
		dMyPost.setStatus(DMyPost.STATUS_POSTING);
		dNoti.setdMyPost(dMyPost);
		ContentValues values = new ContentValues();
		values.put(MessageLogProvider.TYPE, dNoti.getType());
		values.put(MessageLogProvider.OWNER_ID, util.getUserId());
		values.put(MessageLogProvider.DATE, now);
		values.put(MessageLogProvider.CONTENT, Net.gson.toJson(dNoti));
		String row = getContentResolver().insert(MessageLogProvider.URI_CONTENT, values).getLastPathSegment();
		notifyScreens();
		upload(Integer.parseInt(row), dNoti);
	}

	private void resend(int id) {
		Cursor cursor = getContentResolver().query(MessageLogProvider.URI_CONTENT,
				new String[] { MessageLogProvider.CONTENT }, "_id = ?", new String[] { id + "" }, null);
		DNoti dNoti = null;
		if (cursor.moveToFirst()) {
			dNoti = Net.gson.fromJson(cursor.getString(0), DNoti.class);
		}
		cursor.close();
		if (dNoti != null) {
			dNoti.getdMyPost().setStatus(DMyPost.STATUS_POSTING);
			save(id, dNoti);
			upload(id, dNoti);
		}
	}

	private void upload(int id, DNoti dNoti) {
		DMyPost dMyPost = dNoti.getdMyPost();
		byte[] data = MyBitmap.readFile(dMyPost.getPostUri());
		String result = null;
		if (data != null) {
			DUploadPhoto photo = new DUploadPhoto();
			photo.setSendToUserIds(dMyPost.getToUserIds());
			photo.setTime(dNoti.getPhotoTime());
			photo.setBytesString(Base64.encodeToString(data, Base64.DEFAULT));
			result = Net.send(JsonAction.ACTION_SEND_IMAGE, this, Net.gson.toJson(photo));
		}
		dMyPost.setStatus(result == null ? DMyPost.STATUS_FAIL : DMyPost.STATUS_SUCCESS);
		save(id, dNoti);
		if (result != null) {
			for (String userId : dMyPost.getToUserIds()) {
				ContentValues values = new ContentValues();
				values.put(RecentContactsProvider.CONTACT_ID, userId);
				values.put(RecentContactsProvider.OWNER_ID, util.getUserId());
				values.put(RecentContactsProvider.DATE, System.currentTimeMillis());
				getContentResolver().insert(RecentContactsProvider.URI_CONTENT, values);
			}
			MyBitmap.deleteFile(dMyPost.getPostUri());
		}
	}

	private void save(int id, DNoti dNoti) {
		ContentValues values = new ContentValues();
		values.put(MessageLogProvider.CONTENT, Net.gson.toJson(dNoti));
		getContentResolver().update(MessageLogProvider.URI_CONTENT, values, "_id = ?", new String[] { id + "" });
		notifyScreens();
	}

	private void notifyScreens() {
		Intent intent = new Intent(Constants.ACTION);
		intent.putExtra("type", "my_post");
		sendBroadcast(intent);
	}

	/**
	 * Scales the source to cover w x h and crops the centre; a smaller source is enlarged only
	 * with scaleUp. With recycle the source is recycled once it is no longer returned.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int w, int h, boolean scaleUp, boolean recycle) {
		float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
		if (scale < 1 || scaleUp) {
			scaler.setScale(scale, scale);
		} else {
			scaler.reset();
		}
		Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
		int cw = Math.min(w, scaled.getWidth());
		int ch = Math.min(h, scaled.getHeight());
		Bitmap out = Bitmap.createBitmap(scaled, (scaled.getWidth() - cw) / 2, (scaled.getHeight() - ch) / 2, cw, ch);
		if (scaled != out && scaled != source) {
			scaled.recycle();
		}
		if (recycle && source != out) {
			source.recycle();
		}
		return out;
	}
}
