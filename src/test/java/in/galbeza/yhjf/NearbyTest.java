/*
 * Robolectric tests that place signed-up users at given coordinates through the app's location
 * handling, then open the nearby screen from the friends tab and check its rows, filters and
 * camera button. The helper at() switches the one AppHarness to a user, launches to the camera
 * screen, runs the services, feeds a network fix into the shadow LocationManager and waits until
 * the shared stub server holds that user's position. Every call to at() re-signs the harness, so
 * whoever is placed last is the user who opens the nearby screen. names() reads the list in
 * adapter order, and nearby() walks from the friends tab to NearByActivity.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/** The phone's position, the nearby list and its settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.JpegYuvImage.class)
public class NearbyTest {
	/** The user's phone starts the app, whose service then hears where the phone is. */
	private static void at(AppHarness phone, JsonObject user, double lat, double lon) throws Exception {
		phone.use(user);
		phone.launch();
		phone.next(CameraActivity.class);
		phone.runServices();
		// The fix is simulated only after runServices(), so it reaches whatever listener the
		// services registered with the shadow LocationManager.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		ApiServer server = Server.get();
		String id = user.get("id").getAsString();
		// The app has posted the position once the stub server reports one waiting for this user
		// id, so the next step can rely on it.
		AppHarness.waitFor("position posted", () -> server.waitingPosition(id) != null);
	}

	/**
	 * Each row is built fresh through getView with no recycled view, so the nicknames come back in
	 * exactly the adapter's order.
	 */
	private static java.util.List<String> names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactitem_nick)).getText().toString());
		}
		return names;
	}

	private static NearByActivity nearby(AppHarness phone) throws Exception {
		ListView friends = (ListView) phone.toMain(R.id.main_tab_friend).findViewById(R.id.lvContact);
		AppHarness.waitFor("friends", () -> friends.getAdapter().getCount() > 0);
		// The entry at position 1 of the friends list is the one that leads to the nearby screen,
		// as the next() on NearByActivity requires.
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 1);
		return phone.next(NearByActivity.class);
	}

	@Test
	public void nearbyUsersShowWithDistanceGenderFilterAndInvisibility() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject her = Server.signup("13900000601", "附近的她", "f", "pw");
		JsonObject me = Server.signup("13900000602", "我在这里", "m", "pw");
		// Both users share longitude 116.40 and differ by 0.01 degree of latitude, about 111.2 km
		// per degree × 0.01 ≈ 1.11 km, which is the distance the row must show.
		at(phone, her, 39.91, 116.40);
		at(phone, me, 39.90, 116.40);
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// "Me" was placed last, so the stored latitude is 39.90 and not her 39.91.
		assertEquals(39.90, prefs.getLat(), 1e-9);

		NearByActivity nearby = nearby(phone);
		ListView list = (ListView) nearby.findViewById(R.id.lvContact);
		// Waits until she is the first row, so the list is sorted nearest first.
		AppHarness.waitFor("her, nearest", () -> names(list).indexOf("附近的她") == 0);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("附近的她", ((TextView) row.findViewById(R.id.contactitem_nick)).getText().toString());
		assertEquals("1.11km", ((TextView) row.findViewById(R.id.number)).getText().toString());

		nearby.findViewById(R.id.rightLayout).performClick();
		NearBySettingActivity settings = phone.next(NearBySettingActivity.class);
		// Ticking the men-only box and leaving settings must remove her, since she signed up with
		// gender "f".
		settings.findViewById(R.id.manCheck).performClick();
		settings.onBackPressed();
		phone.backTo(nearby);
		AppHarness.waitFor("only men", () -> !names(list).contains("附近的她"));
		// The settings screen stays reachable after backing out. Turning the invisible box on must
		// make the server drop this user's waiting position.
		settings.findViewById(R.id.allCheck).performClick();
		((android.widget.CheckBox) settings.findViewById(R.id.yinCheck)).setChecked(true);
		AppHarness.waitFor("invisible", () -> Server.get().waitingPosition(me.get("id").getAsString()) == null);
	}

	@Test
	public void cameraButtonSendsTheNearbyUserAPhoto() throws Exception {
		AppHarness phone = new AppHarness();
		JsonObject her = Server.signup("13900000603", "照片收件人", "f", "pw");
		JsonObject me = Server.signup("13900000604", "照片发件人", "m", "pw");
		// The two users here are 0.001 degree of latitude apart, about 111 m.
		at(phone, her, 31.23, 121.47);
		// Cameras are installed only after her turn, before the sender's launch and the camera
		// screen that will take the photo.
		Device.installCameras();
		at(phone, me, 31.231, 121.47);
		NearByActivity nearby = nearby(phone);
		ListView list = (ListView) nearby.findViewById(R.id.lvContact);
		AppHarness.waitFor("her", () -> names(list).contains("照片收件人"));
		// The row is found by nickname, not assumed to be first, because this test does not check
		// the list order.
		int row = names(list).indexOf("照片收件人");
		// Each nearby row's R.id.right view is the camera button, and it opens CameraActivity for
		// that user.
		list.getAdapter().getView(row, null, list).findViewById(R.id.right).performClick();
		CameraActivity camera = phone.next(CameraActivity.class);
		Device.createSurface(camera);
		WriteActivity write = PhotoTest.capture(phone, camera);
		write.findViewById(R.id.send).performClick();
		SendActivity send = phone.next(SendActivity.class);
		// SendActivity names the preselected recipient in bottomText, so no friend has to be
		// picked.
		AppHarness.waitFor("preselected", () -> "照片收件人".equals(((TextView) send.findViewById(R.id.bottomText)).getText().toString()));
		send.findViewById(R.id.next_image).performClick();
		// Sending runs in a service, which only acts when the harness runs services. The stub
		// server then holds a send_photo message waiting for her.
		phone.runServices();
		AppHarness.waitFor("received", () -> "send_photo".equals(Server.lastType(her)));
		assertTrue(send.isFinishing());
	}
}
