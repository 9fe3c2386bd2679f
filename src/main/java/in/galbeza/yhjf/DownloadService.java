package in.galbeza.yhjf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app ("link", "version") with its progress in a notification,
 * then opens it for installing.
 */
public class DownloadService extends Service {
	private static final int NOTIFY_ID = 2322;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String link = intent.getStringExtra("link");
		final String version = intent.getStringExtra("version");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(link, version);
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String link, String version) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "草莓拍 " + version, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.pro_view);
		notification.contentView = views;
		File file = new File(getExternalCacheDir(), "yhjf_" + version + ".apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
			int total = connection.getContentLength();
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count, done = 0, shown = -1;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				done += count;
				int percent = total > 0 ? done * 100 / total : 0;
				if (percent != shown) {
					shown = percent;
					views.setProgressBar(R.id.progresssBar_id, 100, percent, total <= 0);
					views.setTextViewText(R.id.down_percent_value, percent + "%");
					manager.notify(NOTIFY_ID, notification);
				}
			}
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			views.setTextViewText(R.id.down_percent_value, "下载失败");
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(NOTIFY_ID, notification);
			return;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(NOTIFY_ID, notification);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
