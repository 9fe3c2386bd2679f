/*
 * Drives the app's account screens end to end under Robolectric, against the stub server from
 * Server.get(). Through AppHarness it acts as a user would: it types into fields, clicks views and
 * steps into each activity the app starts. Each test then checks the server's stored user, the
 * app's SharePreferenceUtil values or the latest toast. Each test uses its own phone number, and
 * so its own server user.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static in.galbeza.yhjf.AppHarness.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Sign-up, forgotten password, log-out and completing the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void signUpWithCodeNicknamePasswordAndGender() throws Exception {
		ApiServer server = Server.get();
		AppHarness phone = new AppHarness();
		phone.launch().findViewById(R.id.registerBtn).performClick();
		Signup1Activity step1 = phone.next(Signup1Activity.class);
		type(step1, R.id.inputPhoneEdit, "13900000101");
		step1.findViewById(R.id.rightLayout).performClick();
		Signup2Activity step2 = phone.next(Signup2Activity.class);
		// A wrong code goes in first, so the step's refusal toast is checked before the real code
		// from the server is typed.
		type(step2, R.id.inputSmsEdit, "wrong");
		step2.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("wrong code refused", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		type(step2, R.id.inputSmsEdit, server.codeSentTo("13900000101"));
		step2.findViewById(R.id.rightLayout).performClick();
		RegisterActivity1 step3 = phone.next(RegisterActivity1.class);
		step3.findViewById(R.id.nextBtn).performClick();
		assertNotNull(((EditText) step3.findViewById(R.id.nicknameEdit)).getError());
		type(step3, R.id.nicknameEdit, "小草莓");
		type(step3, R.id.passwordEdit, "pw1");
		// This choice is what makes the server's gender f below.
		step3.findViewById(R.id.woman).performClick();
		step3.findViewById(R.id.nextBtn).performClick();
		RegisterActivity avatar = phone.next(RegisterActivity.class);
		avatar.findViewById(R.id.add_head).performClick();
		((android.view.ViewGroup) shadowOf(phone.app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		android.content.Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
		// Answers the picker with an image uri; the screen then starts a crop for result.
		shadowOf(avatar).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.parse("content://media/2")));
		android.content.Intent crop = shadowOf(avatar).getNextStartedActivityForResult().intent;
		// Answers the crop with a 200 x 200 bitmap in the data extra. Its upload is what gives the
		// server the http avatarUrl checked below.
		shadowOf(avatar).receiveResult(crop, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
		// the picker and the crop are answered: only the screen after them is awaited
		shadowOf(phone.app).clearNextStartedActivities();
		avatar.findViewById(R.id.nextBtn).performClick();
		phone.next(MainActivity.class);
		JsonObject user = server.user("13900000101");
		assertEquals("小草莓", user.get("nickName").getAsString());
		assertEquals("f", user.get("gender").getAsString());
		assertTrue(user.get("avatarUrl").getAsString().startsWith("http"));
		// The app has stored the id that the server gave the new user.
		assertEquals(user.get("id").getAsString(), new SharePreferenceUtil(phone.app).getUserId());

		// the phone is taken now: the first step shows the server's message
		new SharePreferenceUtil(phone.app).setAuthToken("");
		phone.launch().findViewById(R.id.registerBtn).performClick();
		step1 = phone.next(Signup1Activity.class);
		type(step1, R.id.inputPhoneEdit, "13900000101");
		step1.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("taken phone refused", () -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void forgottenPasswordIsResetAndThenLogsIn() throws Exception {
		ApiServer server = Server.get();
		// The user exists with password old before the app opens, so only the reset can make new
		// work.
		Server.signup("13900000102", "忘记者", "m", "old");
		AppHarness phone = new AppHarness();
		phone.launch().findViewById(R.id.loginBtn).performClick();
		phone.next(LoginActivity.class).findViewById(R.id.forget).performClick();
		ForgetPws1Activity step1 = phone.next(ForgetPws1Activity.class);
		type(step1, R.id.inputPhoneEdit, "13900000102");
		step1.findViewById(R.id.rightLayout).performClick();
		ForgetPws2Activity step2 = phone.next(ForgetPws2Activity.class);
		type(step2, R.id.inputSmsEdit, server.codeSentTo("13900000102"));
		type(step2, R.id.inputPwdEdit, "new");
		step2.findViewById(R.id.rightLayout).performClick();
		// The reset ends on the main screen; logIn then clears the token and must reach the main
		// screen again with the new password.
		phone.next(MainActivity.class);
		phone.logIn("13900000102", "new");
	}

	@Test
	public void logOutClearsTheAccountAndShowsWelcome() throws Exception {
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000103", "退出者", "m");
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// Set beforehand, so the false value read below shows that log-out cleared it.
		prefs.setYin(true);
		SettingActivity settings = phone.toSettings();
		settings.findViewById(R.id.loginout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.next(WelcomeActivity.class);
		assertEquals("", prefs.getAuthToken());
		assertEquals("", prefs.getUserId());
		assertFalse(prefs.getYin());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aProfileWithoutGenderIsCompleted() throws Exception {
		AppHarness phone = new AppHarness();
		// Signed up with gender m and then blanked on the server, so the m checked at the end can
		// only come from the man choice below.
		JsonObject session = phone.signedIn("13900000104", "无性别", "m");
		JsonObject noGender = new JsonObject();
		noGender.addProperty("gender", "");
		// A blank gender on the server is the state the app must notice by opening
		// FinishInfoActivity.
		Server.call("PUT", "v1/users/self/profile", session.get("authToken").getAsString(), noGender);
		phone.launch();
		// The launcher leads to the camera screen, whose main tab opens the main screen.
		phone.next(CameraActivity.class).findViewById(R.id.main_tab_main).performClick();
		phone.next(MainActivity.class);
		FinishInfoActivity finish = phone.next(FinishInfoActivity.class);
		finish.findViewById(R.id.man).performClick();
		finish.findViewById(R.id.finish_ok).performClick();
		// The screen finishing is the sign that the save went through.
		AppHarness.waitFor("gender saved", finish::isFinishing);
		assertEquals("m", Server.get().user("13900000104").get("gender").getAsString());
	}
}
