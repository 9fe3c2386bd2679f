/*
 * Queues image loads on one worker thread, so fetches run one at a time in request order, using
 * AsyncImageTask's shared cache and fetch. Each result goes to the one callback given at
 * construction, on the UI thread.
 */
package in.galbeza.yhjf.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on one background thread and reports each to the callback on the UI thread;
 * urls follow AsyncImageTask's rules.
 */
public class ThreadAsyncImageTask {
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, int position);
	}

	private final Context context;
	private final ImageCallback callback;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ThreadAsyncImageTask(Context context, ImageCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public Drawable loadImage(final String url) {
		Drawable cached = AsyncImageTask.cached(url);
		// After destory has run, only cached images come back and no work is queued.
		if (cached != null || !AsyncImageTask.isFetchable(url) || executor.isShutdown()) {
			return cached;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = AsyncImageTask.fetch(context, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The position is always -1, so it does not tell the caller which request
						// the image answers.
						callback.imageLoaded(drawable, -1);
					}
				});
			}
		});
		return null;
	}

	public void destory() {
		// Interrupts the fetch that is running and drops the queued ones, whose callbacks never
		// run.
		executor.shutdownNow();
	}
}
