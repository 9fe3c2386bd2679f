/*
 * Robolectric tests that walk the photo flow against the stub server and faked camera: taking a
 * picture, drawing and captioning, saving, sending with failure and retry, and one-time viewing on
 * the receiver's side. camera() and capture() are shared helpers, and NearbyTest also calls
 * capture(). camera() installs cameras, launches and creates the preview surface, and capture()
 * shoots, delivers one frame and returns WriteActivity with the caption field focused. touch()
 * produces single-pointer motion events. rowOf() and type() read list rows by building each one
 * fresh from its adapter. One AppHarness plays both phones by switching users with use().
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Taking, editing, sending, receiving and viewing photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.JpegYuvImage.class)
public class PhotoTest {
	private static void touch(android.view.View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same and no meta keys are set. The event goes through
		// dispatchTouchEvent, so the view's own touch listeners and onTouchEvent handle it as they
		// would a real touch.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** From the launcher to the camera, whose preview runs. */
	static CameraActivity camera(AppHarness phone) throws Exception {
		Device.installCameras();
		phone.launch();
		CameraActivity camera = phone.next(CameraActivity.class);
		// The surface can only be made once CameraActivity exists, so it must come after next().
		Device.createSurface(camera);
		return camera;
	}

	static WriteActivity capture(AppHarness phone, CameraActivity camera) throws Exception {
		camera.findViewById(R.id.cap).performClick();
		// WriteActivity starts only after the frame is delivered to the capture, which is why
		// next() follows.
		Device.deliverFrame();
		WriteActivity write = phone.next(WriteActivity.class);
		// Robolectric's activity reports the focus it is told of; the caption field has it
		shadowOf(write).setCurrentFocus(write.findViewById(R.id.blank_edit));
		return write;
	}

	@Test
	public void takeWithFlashAndSwitchedCamera() throws Exception {
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000401", "拍照者", "m");
		CameraActivity camera = camera(phone);
		// Once the surface exists, the open camera is previewing.
		assertTrue(shadowOf(Device.openCamera()).isPreviewing());
		// The rote button toggles between camera ids 1 and 0, so two clicks bring back camera 0.
		camera.findViewById(R.id.rote).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.rote).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The flash button cycles through modes and announces each in a toast. Two clicks reach
		// forced flash, which shows up below as flash mode "on".
		camera.findViewById(R.id.flash).performClick();
		assertEquals("自动闪光", ShadowToast.getTextOfLatestToast());
		camera.findViewById(R.id.flash).performClick();
		assertEquals("强制闪光", ShadowToast.getTextOfLatestToast());
		// The reference is taken before capture because capture releases this camera, as the later
		// isReleased check shows.
		Camera open = Device.openCamera();
		WriteActivity write = capture(phone, camera);
		assertEquals("on", open.getParameters().getFlashMode());
		assertTrue(shadowOf(open).isReleased());
		// CameraActivity keeps the captured data in the static bitmap array, which must not be
		// empty.
		assertTrue(CameraActivity.bitmap.length > 0);
		assertFalse(write.isFinishing());
	}

	@Test
	public void editDrawsUndoesCaptionsTimesAndSaves() throws Exception {
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000402", "涂鸦者", "m");
		WriteActivity write = capture(phone, camera(phone));
		ImageDraw draw = (ImageDraw) write.findViewById(R.id.bitmap_view);
		write.findViewById(R.id.draw).performClick();
		write.findViewById(R.id.color_bule).performClick();
		assertEquals(Color.BLUE, draw.getColor());
		// One stroke at y=200 runs from a down at x=40 through 24 moves (50 to 280 in steps of 10)
		// to an up at 280, and it is stored as a single path.
		touch(draw, MotionEvent.ACTION_DOWN, 40, 200);
		for (int x = 50; x <= 280; x += 10) {
			touch(draw, MotionEvent.ACTION_MOVE, x, 200);
		}
		touch(draw, MotionEvent.ACTION_UP, 280, 200);
		assertEquals(1, draw.pathList.size());
		// write_back removes the last path and write_forward brings it back, so the count goes 1,
		// 0, 1.
		write.findViewById(R.id.write_back).performClick();
		assertEquals(0, draw.pathList.size());
		write.findViewById(R.id.write_forward).performClick();
		assertEquals(1, draw.pathList.size());

		write.findViewById(R.id.write).performClick();
		((EditText) write.findViewById(R.id.blank_edit)).setText("你好");
		write.findViewById(R.id.time).performClick();
		// The eighth item of the time list sets the value 3, both on screen and in the stored
		// preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		assertEquals("3", ((TextView) write.findViewById(R.id.timeText)).getText().toString());
		assertEquals(3, new SharePreferenceUtil(phone.app).getTime());

		write.findViewById(R.id.save).performClick();
		// Saving finishes later, so this waits for the success toast. String.valueOf turns a
		// missing toast into "null" rather than throwing.
		AppHarness.waitFor("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
		// Exactly one file is expected, so the download folder must hold nothing else from this
		// test.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
		assertEquals(1, saved.length);
		// one JPEG: its end marker closes the file
		String jpeg = new String(java.nio.file.Files.readAllBytes(saved[0].toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertEquals(jpeg.length() - 2, jpeg.indexOf("\u00ff\u00d9"));
		Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved photo is centred vertically on the screen. A touch at view y=200 is therefore
		// photo row 200 - offset: with a 1000 px screen and an 800 px photo, offset is 100 and the
		// row is 100.
		int offset = (write.getResources().getDisplayMetrics().heightPixels - photo.getHeight()) / 2;
		// x=160 lies inside the stroke, which ran from 40 to 280.
		int stroke = photo.getPixel(160, 200 - offset);
		// Loose thresholds rather than exact blue leave room for JPEG compression shifting the
		// colour.
		assertTrue("stroke is blue: " + Integer.toHexString(stroke), Color.blue(stroke) > 180 && Color.red(stroke) < 90);

		// Leaving after edits asks for confirmation before the changes are dropped.
		write.findViewById(R.id.back).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片已经修改，确定放弃？", shadowOf(ask).getMessage().toString());
	}

	private static String type(android.widget.ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.type)).getText().toString();
	}

	/**
	 * Returns the first row whose nickname equals text or whose type text starts with it, or -1.
	 * Row layouts differ, so either view may be absent. Callers here wait for > 0, which holds
	 * only for a match below the first row.
	 */
	private static int rowOf(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View v = list.getAdapter().getView(i, null, list);
			android.view.View nick = v.findViewById(R.id.contactitem_nick);
			android.view.View type = v.findViewById(R.id.type);
			if ((nick != null && text.equals(((TextView) nick).getText().toString()))
					|| (type != null && ((TextView) type).getText().toString().startsWith(text))) {
				return i;
			}
		}
		return -1;
	}

	private static void click(android.widget.ListView list, int position) {
		// The position is passed as the item id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void sendFailsRetriesThenIsViewedOnceAndTheSenderSeesItOpened() throws Exception {
		AppHarness phone = new AppHarness();
		// a is signed in on the phone. b and nameless sign up only on the server. a and b are
		// friends both ways, while nameless is only on a's list.
		com.google.gson.JsonObject a = phone.signedIn("13900000403", "发送者", "m");
		com.google.gson.JsonObject b = Server.signup("13900000404", "接收者", "f", "pw");
		Server.addFriend(a, b);
		Server.addFriend(b, a);
		// a friend who cleared his nickname is listed too
		com.google.gson.JsonObject nameless = Server.signup("13900000405", "无名", "m", "pw");
		com.google.gson.JsonObject blank = new com.google.gson.JsonObject();
		blank.addProperty("nickName", "");
		Server.call("PUT", "v1/users/self/profile", nameless.get("authToken").getAsString(), blank);
		Server.addFriend(a, nameless);
		WriteActivity write = capture(phone, camera(phone));
		write.findViewById(R.id.time).performClick();
		// The tenth item of the time list is chosen for this photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		write.findViewById(R.id.send).performClick();
		SendActivity send = phone.next(SendActivity.class);
		android.widget.ListView friends = (android.widget.ListView) send.findViewById(R.id.lvContact);
		AppHarness.waitFor("friends", () -> rowOf(friends, "接收者") > 0);
		// Row 0 of the send list opens a dialog whose item 1 shares to WeChat. The stub platform
		// reports an error, which the app turns into the install prompt.
		click(friends, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHarness.waitFor("no wechat", () -> "请安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Picking the friend puts his nickname in bottomText as the chosen recipient.
		click(friends, rowOf(friends, "接收者"));
		assertEquals("接收者", ((TextView) send.findViewById(R.id.bottomText)).getText().toString());

		// the server refuses the upload: the row offers a retry, which goes through
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// The stored token is replaced so the service's upload is rejected. It is restored before
		// the retry click, so the retry carries a valid token.
		prefs.setAuthToken("expired");
		send.findViewById(R.id.next_image).performClick();
		phone.runServices();
		// After sending, the app goes on to MainActivity, whose list shows the message's status.
		MainActivity main = phone.next(MainActivity.class);
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.main_list);
		AppHarness.waitFor("send failed", () -> rowOf(list, "-发送失败 点击重试") > 0);
		prefs.setAuthToken(a.get("authToken").getAsString());
		click(list, rowOf(list, "-发送失败 点击重试"));
		phone.runServices();
		AppHarness.waitFor("sent", () -> rowOf(list, "-已发送") > 0);
		// The recent contacts provider now holds a row owned by a whose contact is b. moveToFirst
		// fails if there is none.
		android.database.Cursor recent = phone.app.getContentResolver().query(RecentContactsProvider.URI_CONTENT,
				new String[] { "contact_id" }, "owner_id = ?", new String[] { a.get("id").getAsString() }, null);
		assertTrue(recent.moveToFirst());
		assertEquals(b.get("id").getAsString(), recent.getString(0));
		recent.close();

		// the receiver's phone: the photo arrives and downloads, and is seen once by holding it
		phone.use(b);
		phone.launch();
		CameraActivity camera = phone.next(CameraActivity.class);
		// The badge on the camera screen counts the one photo waiting for b.
		AppHarness.waitFor("message badge", () -> "1".equals(((TextView) camera.findViewById(R.id.main_tab_main_count)).getText().toString()));
		camera.findViewById(R.id.main_tab_main).performClick();
		MainActivity bMain = phone.next(MainActivity.class);
		android.widget.ListView bList = (android.widget.ListView) bMain.findViewById(R.id.main_list);
		AppHarness.waitFor("downloaded", () -> rowOf(bList, "-长按查看") > 0);
		android.view.View photoRow = bList.getAdapter().getView(rowOf(bList, "-长按查看"), null, bList);
		// Only a down event is sent, with no up, and the photo shows while it is held. The text
		// shows "1" at first.
		touch(photoRow, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(android.view.View.VISIBLE, bMain.findViewById(R.id.showImageLayout).getVisibility());
		assertEquals("1", ((TextView) bMain.findViewById(R.id.showImageText)).getText().toString());
		// Without any up event the row turns read and the viewer hides on its own, so this waits
		// for that.
		AppHarness.waitFor("read", () -> rowOf(bList, "-已读") > 0);
		assertEquals(android.view.View.GONE, bMain.findViewById(R.id.showImageLayout).getVisibility());
		photoRow = bList.getAdapter().getView(rowOf(bList, "-已读"), null, bList);
		// Holding a row that is already read shows nothing: the photo is seen only once.
		touch(photoRow, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(android.view.View.GONE, bMain.findViewById(R.id.showImageLayout).getVisibility());

		// back on the sender's phone, a pull on the list brings "已打开"
		phone.use(a);
		MainActivity aMain = phone.toMain(R.id.main_tab_main);
		android.widget.ListView aList = (android.widget.ListView) aMain.findViewById(R.id.main_list);
		// A drag from y=10 to y=400, 390 px down the list, is the pull that refreshes it and
		// brings the opened status.
		touch(aList, MotionEvent.ACTION_DOWN, 100, 10);
		touch(aList, MotionEvent.ACTION_MOVE, 100, 400);
		touch(aList, MotionEvent.ACTION_UP, 100, 400);
		AppHarness.waitFor("opened", () -> rowOf(aList, "-已打开") > 0);
		android.widget.ListView contacts = (android.widget.ListView) aMain.findViewById(R.id.lvContact);
		AppHarness.waitFor("friend list", () -> rowOf(contacts, "接收者") > 0);
	}
}
