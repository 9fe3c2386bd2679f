/*
 * Checks how photos and notifications reach a signed-in app: a photo whose download fails until
 * its host answers, the paged message list with its friendship choice and clear button, and a push
 * broadcast handled in the background. Messages are created straight on the server through photoTo
 * and Server.call. The app then fetches them after a pull gesture, on opening the screen or on the
 * push. Rows are located by the prefix of their type text, read from fresh adapter views.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;

/** Messages that arrive, the message list and the push message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 100; only the y position matters to these gestures.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/**
	 * A 390-pixel drag down from near the top is the pull that makes the list fetch.
	 */
	private static void pull(ListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
	}

	private static int rows(ListView list, String type) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.type);
			if (t != null && t.getText().toString().startsWith(type)) {
				n++;
			}
		}
		return n;
	}

	private static int first(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.type);
			if (t != null && t.getText().toString().startsWith(type)) {
				return i;
			}
		}
		// -1 means no row has that prefix.
		return -1;
	}

	private static JsonObject photoTo(JsonObject from, JsonObject to, String host) throws Exception {
		JsonObject body = new JsonObject();
		JsonArray ids = new JsonArray();
		ids.add(to.get("id").getAsString());
		body.add("sendToUserIds", ids);
		body.addProperty("time", 1);
		body.addProperty("bytesString", java.util.Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }));
		// Sends a 3-byte photo to one recipient; host goes to Server.call, and the first test uses
		// it to place the photo on a host that is not listening yet.
		return Server.call("POST", "v1/photos/send", from.get("authToken").getAsString(), body, host);
	}

	@Test
	public void pulledPhotoThatFailsToDownloadIsRetriedOnceItsHostAnswers() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject me = phone.signedIn("13900000501", "收图者", "m");
		JsonObject stranger = Server.signup("13900000502", "陌生人", "f", "pw");
		MainActivity main = phone.toMain(R.id.main_tab_friend);
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// the photo lies on a host that does not answer yet
		photoTo(stranger, me, "api.example:8181");
		pull(list);
		AppHarness.waitFor("failed download", () -> rows(list, "-下载失败 点击重新下载") == 1);
		// The failed download still counts as one unread message on the tab badge.
		assertEquals("1", ((TextView) main.findViewById(R.id.main_tab_main_count)).getText().toString());

		// A local server takes the photo host's port and relays each request path to the main API
		// server, so the retried download can succeed.
		HttpServer photos = HttpServer.create(new InetSocketAddress("127.0.0.1", 8181), 0);
		photos.createContext("/", ex -> {
			try (InputStream in = new URL("http://127.0.0.1:8080" + ex.getRequestURI()).openStream()) {
				byte[] data = in.readAllBytes();
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
			}
			ex.close();
		});
		photos.start();
		try {
			int row = first(list, "-下载失败");
			// the finger's touch on a failed row opens no viewer and sends no read notice
			View failed = list.getAdapter().getView(row, null, list);
			touch(failed, MotionEvent.ACTION_DOWN, 10);
			assertEquals(View.GONE, main.findViewById(R.id.showImageLayout).getVisibility());
			// Clicking the failed row retries the download.
			list.performItemClick(failed, row, row);
			AppHarness.waitFor("downloaded", () -> rows(list, "-长按查看") == 1);
			// The sender's last notification type stays empty, showing no read notice was sent.
			assertEquals("", Server.lastType(stranger));
		} finally {
			photos.stop(0);
		}
	}

	@Test
	public void messageListPagesOffersAStrangerFriendshipAndClears() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject me = phone.signedIn("13900000503", "列表主人", "m");
		JsonObject stranger = Server.signup("13900000504", "路人", "f", "pw");
		JsonObject read = new JsonObject();
		read.addProperty("photoUserId", me.get("id").getAsString());
		read.addProperty("notiId", "n");
		// 21 read notices plus one photo make 22 messages, more than the 20 of a first page.
		for (int i = 0; i < 21; i++) {
			Server.call("POST", "v1/photos/read", stranger.get("authToken").getAsString(), read);
		}
		photoTo(stranger, me, "api.example:8080");
		MainActivity main = phone.toMain(R.id.main_tab_main);
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// The adapter holds two rows besides the messages, so 20 messages give a count of 22.
		AppHarness.waitFor("first page", () -> list.getAdapter().getCount() == 20 + 2);
		assertEquals("the photo, sent last, comes first", 2, first(list, "-已打开"));
		AbsListView.OnScrollListener scroll = scrollListener(list);
		// First visible 2, 20 visible and 22 total puts the last row on screen; the idle state
		// then loads the second page, 22 messages plus the two extra rows, 24.
		scroll.onScroll(list, 2, 20, 22);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHarness.waitFor("second page", () -> list.getAdapter().getCount() == 22 + 2);

		int row = first(list, "-已打开");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// A stranger's photo offers three choices; item 1 sends friend_propose to the sender.
		assertEquals(3, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(1);
		AppHarness.waitFor("friend request", () -> Server.lastType(stranger).equals("friend_propose"));

		main.findViewById(R.id.rightLayout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After clearing, only the two extra rows remain.
		AppHarness.waitFor("cleared", () -> list.getAdapter().getCount() == 2);
		// a tap on the blank row below the messages does nothing
		AppHarness.idle();
		float y = list.getChildAt(list.getChildCount() - 1).getTop() + 10;
		touch(list, MotionEvent.ACTION_DOWN, y);
		touch(list, MotionEvent.ACTION_UP, y);
		// Idling one second lets any delayed touch handling run; the test passes if nothing fails.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	private static AbsListView.OnScrollListener scrollListener(ListView list) throws Exception {
		// Reads AbsListView's private listener field, which ties this helper to the framework's
		// field name.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		return (AbsListView.OnScrollListener) field.get(list);
	}

	@Test
	public void pushMessageFetchesAndNotifiesWhenTheAppIsNotInFront() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject me = phone.signedIn("13900000505", "推送接收", "m");
		photoTo(Server.signup("13900000506", "推送者", "f", "pw"), me, "api.example:8080");
		// With the app not in front, the push must raise a notification.
		phone.setInFront(false);
		Intent push = new Intent("com.baiud.pushdemo.action.MESSAGE");
		push.putExtra("message", "{\"aps\":{\"alert\":\"推送者给你发了一张图片\",\"sound\":\"default\"}}");
		phone.app.sendBroadcast(push);
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// The push makes the app fetch messages; the stored count reaching 1 shows the photo
		// arrived.
		AppHarness.waitFor("fetched", () -> prefs.getMessageCount() == 1);
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(Constants.NOTIFY_ID);
		assertNotNull(shown);
		View content = shown.contentView.apply(phone.app, null);
		// The notification's custom layout carries the push's alert text.
		assertEquals("推送者给你发了一张图片", ((TextView) content.findViewById(R.id.notify_msg)).getText().toString());
		shown.contentIntent.send();
		AppHarness.idle();
		Intent opened = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
		// An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK, so
		// the intent must carry it.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
