/*
 * Runs the signed-in app under Robolectric against the API server and checks its background work.
 * The first test covers an optional update that downloads, shows a progress notification and hands
 * the file to the package installer. The second covers a forced update whose refusal ends the
 * session, and the third the message service's start-up chores. Both update tests change the
 * server's advertised version and restore 1.0 in a finally block, so a failed assertion leaves no
 * offer for the tests that run after. The app's network work finishes asynchronously, so each step
 * is awaited with AppHarness.waitFor rather than asserted at once.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.ApiServer;

/** The update, the push token and server time, and the polling service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Test
	public void optionalUpdateDownloadsWithProgressAndInstallsOrWaitsThreeDays() throws Exception {
		ApiServer server = Server.get();
		// The false flag makes the offer optional; the forced test passes true and expects a title
		// ending in the warning that the app cannot be used without updating.
		server.setVersion("2.0", false);
		try {
			AppHarness phone = new AppHarness();
			phone.signedIn("13900000701", "升级者", "m");
			phone.launch();
			phone.next(CameraActivity.class);
			AppHarness.waitFor("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现最新版本:2.0,是否更新?", shadowOf(offer).getTitle().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Robolectric only records a started service without running it, and the download
			// lives in one, so runServices has to be called before the installer can appear.
			phone.runServices();
			AppHarness.waitFor("install", () -> {
				// peek leaves the intent queued, so the get below reads the same installer intent.
				Intent i = shadowOf(phone.app).peekNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			});
			Intent install = shadowOf(phone.app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file's bytes begin with the body the server serves for the download, which ties
			// the install intent to the file just fetched.
			assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())).startsWith("new version"));
			NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification progress = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(R.layout.pro_view, progress.contentView.getLayoutId());
			// The RemoteViews are inflated to read the percentage, and 100% shows the progress
			// reached the end.
			View shown = progress.contentView.apply(phone.app, null);
			assertEquals("100%", ((TextView) shown.findViewById(R.id.down_percent_value)).getText().toString());

			// The neutral choice postpones the offer, and reset drops the old dialog, so a null
			// latest dialog below can only mean no new offer was made.
			offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			ShadowAlertDialog.reset();
			// Snapshotting the check count makes the wait end only after the relaunch's own
			// version check is answered; settle then gives a dialog time to appear before null is
			// asserted.
			int checks = server.versionChecks();
			phone.launch();
			phone.next(CameraActivity.class);
			AppHarness.waitFor("version answered", () -> server.versionChecks() > checks);
			AppHarness.settle();
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			server.setVersion("1.0", false);
		}
	}

	@Test
	public void forcedUpdateCancelledLogsOut() throws Exception {
		ApiServer server = Server.get();
		server.setVersion("3.0", true);
		try {
			AppHarness phone = new AppHarness();
			phone.signedIn("13900000702", "强制升级", "m");
			phone.launch();
			CameraActivity camera = phone.next(CameraActivity.class);
			AppHarness.waitFor("update demanded", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog demand = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(demand).getTitle().toString().endsWith("(不更新将无法使用)"));
			// Refusing the forced update must finish the camera screen and send the
			// com.hdgy.loginout broadcast.
			demand.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppHarness.idle();
			assertTrue(camera.isFinishing());
			assertTrue(shadowOf(phone.app).getBroadcastIntents().stream()
					.anyMatch(i -> "com.hdgy.loginout".equals(i.getAction())));
		} finally {
			server.setVersion("1.0", false);
		}
	}

	@Test
	public void serviceRegistersPushTokenStoresServerTimeFailsStaleSendsPollsAndStopsOnLogout() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject me = phone.signedIn("13900000703", "后台", "m");
		// A my_post row left in POSTING state is a send that never completed; the service is
		// expected to mark it FAIL when it starts.
		DNoti stale = new DNoti();
		stale.setType("my_post");
		stale.setdMyPost(new DMyPost());
		stale.getdMyPost().setStatus(DMyPost.STATUS_POSTING);
		ContentValues values = new ContentValues();
		values.put("type", "my_post");
		values.put("owner_id", me.get("id").getAsString());
		values.put("content", Net.gson.toJson(stale));
		phone.app.getContentResolver().insert(MessageLogProvider.URI_CONTENT, values);
		// A friendship made on the server gives the later poll exactly one friend to count.
		JsonObject friend = Server.signup("13900000704", "来信", "f", "pw");
		Server.addFriend(friend, me);

		phone.launch();
		phone.next(CameraActivity.class);
		phone.runServices();
		ApiServer server = Server.get();
		// Both checks are needed, because a field that is present but holds JSON null would pass
		// the first one alone.
		AppHarness.waitFor("push token", () -> server.user("13900000703").get("deviceToken") != null
				&& !server.user("13900000703").get("deviceToken").isJsonNull());
		// ServerTime reads 0 when absent, so any positive value means the server's time was
		// stored.
		AppHarness.waitFor("server time", () -> phone.app.getSharedPreferences(Constants.SHARE, Context.MODE_PRIVATE).getLong("ServerTime", 0) > 0);
		Cursor c = phone.app.getContentResolver().query(MessageLogProvider.URI_CONTENT, new String[] { "content" },
				"type = ?", new String[] { "my_post" }, null);
		c.moveToFirst();
		assertEquals(DMyPost.STATUS_FAIL, Net.gson.fromJson(c.getString(0), DNoti.class).getdMyPost().getStatus());
		c.close();
		AppHarness.waitFor("polled", () -> new SharePreferenceUtil(phone.app).getFriendCount() == 1);

		GetMsgService service = null;
		// The started services are searched for the GetMsgService instance, so its own stop can be
		// checked after the logout broadcast.
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> s : phone.services) {
			if (s.get() instanceof GetMsgService) {
				service = (GetMsgService) s.get();
			}
		}
		phone.app.sendBroadcast(new Intent("com.hdgy.loginout"));
		AppHarness.idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
