/*
 * Robolectric tests for the settings screen, each run as a freshly signed-in number so that server
 * state from other tests cannot interfere. The settings() helper waits until the phone field shows
 * that number, which means the profile has loaded. Each test opens a sub-screen with next(), acts
 * in it, then hands its result back to the parent with phone.result() in child-to-parent order. It
 * then checks both the screen and the stub server's stored user to confirm the change was saved.
 */
package in.galbeza.yhjf;

import static in.galbeza.yhjf.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The settings screen and what it changes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private SettingActivity settings(AppHarness phone, String number) throws Exception {
		phone.signedIn(number, "资料主人", "m");
		SettingActivity settings = phone.toSettings();
		// The profile arrives after the screen opens, so the fields are read only once the phone
		// field has been filled.
		AppHarness.waitFor("profile shown", () -> text(settings, R.id.user_phone).equals(number));
		return settings;
	}

	@Test
	public void settingsShowTheProfile() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000201");
		assertEquals("资料主人", text(settings, R.id.user_name));
		// The user id field shows the server's username value, not the phone number.
		assertEquals(Server.get().user("13900000201").get("username").getAsString(), text(settings, R.id.user_id));
		assertEquals("男", text(settings, R.id.sex));
		assertEquals("1.0", text(settings, R.id.version));
	}

	@Test
	public void nicknameAndGenderChangesReachTheServer() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000202");
		settings.findViewById(R.id.name_layout).performClick();
		ChangeNameActivity name = phone.next(ChangeNameActivity.class);
		type(name, R.id.emailEdit, "新名字");
		name.findViewById(R.id.rightLayout).performClick();
		// The new name only reaches settings when the finished screen's result is delivered.
		phone.result(settings, name);
		settings.findViewById(R.id.sex_layout).performClick();
		ChangeSexActivity sex = phone.next(ChangeSexActivity.class);
		sex.findViewById(R.id.woman).performClick();
		sex.onBackPressed();
		phone.result(settings, sex);
		// The gender label changes as soon as the result arrives. The server copy is checked with
		// a wait below because it is saved later.
		assertEquals("女", text(settings, R.id.sex));
		ApiServer server = Server.get();
		AppHarness.waitFor("saved", () -> "f".equals(server.user("13900000202").get("gender").getAsString())
				&& "新名字".equals(server.user("13900000202").get("nickName").getAsString()));
	}

	@Test
	public void phoneIsChangedWithACode() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000203");
		settings.findViewById(R.id.phone_layout).performClick();
		ChangePhoneActivity change = phone.next(ChangePhoneActivity.class);
		change.findViewById(R.id.changePhone).performClick();
		ChangePhone1Activity step1 = phone.next(ChangePhone1Activity.class);
		type(step1, R.id.inputPhoneEdit, "13900000299");
		step1.findViewById(R.id.rightLayout).performClick();
		ChangePhone2Activity step2 = phone.next(ChangePhone2Activity.class);
		// The code is read from the stub server's record of what it sent to the new number.
		type(step2, R.id.inputSmsEdit, Server.get().codeSentTo("13900000299"));
		step2.findViewById(R.id.rightLayout).performClick();
		// Step 2 finishing is the sign that the server accepted the code.
		AppHarness.waitFor("bound", step2::isFinishing);
		// Results travel back one screen at a time, step 2 to step 1 and then step 1 to the phone
		// screen, before the new number is shown.
		phone.result(step1, step2);
		phone.result(change, step1);
		assertEquals("13900000299", text(change, R.id.phoneText));
		// The user is now found under the new number.
		assertEquals("13900000299", Server.get().user("13900000299").get("phone").getAsString());
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000204");
		settings.findViewById(R.id.add_head).performClick();
		PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
		android.view.ViewGroup menu = (android.view.ViewGroup) popup.getContentView();
		// With no avatar yet, the menu has two entries, and child 1 starts picking an image.
		assertEquals(2, menu.getChildCount());
		menu.getChildAt(1).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a content URI from the picker makes the screen start a crop of it.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFE8546B);
		// The cropped bitmap comes back in the "data" extra, and its upload shows up on the server
		// as an http avatar URL.
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ApiServer server = Server.get();
		AppHarness.waitFor("avatar stored", () -> server.user("13900000204").get("avatarUrl").getAsString().startsWith("http"));

		// a new photo from the camera is cropped even if this screen was made anew meanwhile; with
		// an avatar shown, the menu is remove, take a new photo, pick
		FakeContacts.install(MediaStore.AUTHORITY);
		settings.findViewById(R.id.add_head).performClick();
		((android.view.ViewGroup) shadowOf(phone.app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result is delivered to the recreated screen. It must still start a crop of a .jpg
		// file, so the photo's target survives recreation.
		Activity again = phone.recreate(settings);
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().endsWith(".jpg"));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndRenewsTheToken() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000205");
		String oldToken = new SharePreferenceUtil(phone.app).getAuthToken();
		settings.findViewById(R.id.pass_layout).performClick();
		ChangePassWordActivity change = phone.next(ChangePassWordActivity.class);
		// With a wrong old password the server refuses, and the screen stays open with a toast.
		type(change, R.id.oldPassEdit, "wrong");
		type(change, R.id.newPassEdit, "fresh");
		change.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("refused", () -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// "secret" is accepted as the old password, so it is the one the sign-in helper
		// registered.
		type(change, R.id.oldPassEdit, "secret");
		change.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("changed", change::isFinishing);
		// A password change issues a new token, which replaces the stored one.
		assertNotEquals(oldToken, new SharePreferenceUtil(phone.app).getAuthToken());
		// Logging in with the new password must now succeed.
		phone.logIn("13900000205", "fresh");
	}

	@Test
	public void termsShowTheTermsText() throws Exception {
		AppHarness phone = new AppHarness();
		SettingActivity settings = settings(phone, "13900000206");
		settings.findViewById(R.id.term_layout).performClick();
		TermActivity term = phone.next(TermActivity.class);
		assertTrue(text(term, R.id.content).startsWith("草莓拍使用条款"));
	}
}
