/*
 * Fetches images on background threads and hands them to callbacks on the UI thread. Every image
 * fetched is kept in one static map, which ThreadAsyncImageTask shares through the package-level
 * cached, isFetchable and fetch. Message photos take their own path: downloadPhoto stores the
 * bytes in ImageProvider and rewrites the message row in MessageLogProvider, and loadImage(String)
 * later reads them back. Both paths read bytes through download.
 */
package in.galbeza.yhjf.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import in.galbeza.yhjf.ImageProvider;
import in.galbeza.yhjf.MessageLogProvider;
import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads avatars and received photos. A url ending in "yuan!" stands for that url without the
 * suffix, cropped round.
 */
public class AsyncImageTask {
	private static final String ROUND = "yuan!";
	/**
	 * Keyed by the url as given, suffix included, so the round and plain forms of one image are
	 * held apart. The map only grows, and every access locks on the map itself because fetches run
	 * on many threads.
	 */
	private static final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView);
	}

	public AsyncImageTask(Context context) {
		this.context = context;
	}

	/**
	 * Returns a cached image at once; otherwise returns null and hands the fetched image (or
	 * null) to the callback on the UI thread.
	 */
	public Drawable loadImage(final ImageView imageView, final String url, final ImageCallback callback) {
		Drawable cached = cached(url);
		// A null or non-http url returns whatever is cached, usually null, and the callback is
		// never called.
		if (cached != null || !isFetchable(url)) {
			return cached;
		}
		// Each miss starts its own thread, so two calls for one url made before either finishes
		// fetch it twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = fetch(context, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageView);
					}
				});
			}
		}).start();
		return null;
	}

	/**
	 * The stored photo of a received message, or null when it was never downloaded.
	 */
	public Drawable loadImage(String url) {
		Cursor cursor = context.getContentResolver().query(ImageProvider.URI_CONTENT,
				new String[] { ImageProvider.IMAGE }, ImageProvider.IMAGE_URL + " = ?", new String[] { url }, null);
		try {
			// Only the first matching row is used; bytes that do not decode give null.
			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Downloads a received photo into ImageProvider, then writes the message row back with
	 * dMyPost status 200, or 500 when the download failed, and tells the screens.
	 */
	public void downloadPhoto(final DNoti dNoti, final int rowId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DMyPost dMyPost = new DMyPost();
				try {
					byte[] data = download(dNoti.getPhotoUrl());
					ContentValues image = new ContentValues();
					image.put(ImageProvider.IMAGE_URL, dNoti.getPhotoUrl());
					image.put(ImageProvider.IMAGE, data);
					context.getContentResolver().insert(ImageProvider.URI_CONTENT, image);
					dMyPost.setStatus(DMyPost.STATUS_SUCCESS);
				} catch (Exception e) {
					// Any failure, in the download or in the insert, lands here, and the row below
					// is still rewritten with this status.
					dMyPost.setStatus(DMyPost.STATUS_FAIL);
				}
				dNoti.setdMyPost(dMyPost);
				ContentValues values = new ContentValues();
				values.put(MessageLogProvider.CONTENT, Net.gson.toJson(dNoti));
				context.getContentResolver().update(MessageLogProvider.URI_CONTENT, values, "_id = ?",
						new String[] { rowId + "" });
				// Sent only after the update, so a receiver that re-reads the log sees the new
				// status.
				Intent intent = new Intent(Constants.ACTION);
				intent.putExtra("type", "send_photo");
				context.sendBroadcast(intent);
			}
		}).start();
	}

	static boolean isFetchable(String url) {
		// A plain prefix test: http and https urls pass, while a local path or null does not.
		return url != null && url.startsWith("http");
	}

	static Drawable cached(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	/**
	 * Blocking fetch through the cache; null when the image can't be had.
	 */
	static Drawable fetch(Context context, String url) {
		try {
			// Example: for u + "yuan!" the bytes come from u, the image is cropped round, and it
			// is cached under the suffixed key.
			boolean round = url.endsWith(ROUND);
			byte[] data = download(round ? url.substring(0, url.length() - ROUND.length()) : url);
			// Bytes that do not decode give a null bitmap; in the round case the size lookup then
			// throws, and fetch returns null.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (round) {
				// A width of 300 and a height of 200 give a 200 x 200 circle.
				bitmap = getCroppedBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
			}
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			synchronized (cache) {
				cache.put(url, drawable);
			}
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] download(String url) throws Exception {
		InputStream is = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads 4096-byte chunks until the stream ends and holds the whole body in memory.
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * The bitmap scaled to size x size inside a circle, transparent outside it.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first so that SRC_IN, set next, keeps the bitmap's pixels only where
		// the circle is opaque.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect takes the whole bitmap and scales it into the square, so a non-square
		// image is stretched to fit.
		canvas.drawBitmap(bmp, null, new Rect(0, 0, size, size), paint);
		return output;
	}
}
