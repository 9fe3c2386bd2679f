/*
 * Checks where a cold launch leads. Without a stored token the welcome screen stays and its two
 * buttons open registration and login. With a token it finishes itself, opens the camera, starts
 * GetMsgService and fetches the profile into preferences.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void withoutTokenTheWelcomeScreenOffersRegisterAndLogin() throws Exception {
		AppHarness phone = new AppHarness();
		Activity welcome = phone.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		welcome.findViewById(R.id.registerBtn).performClick();
		phone.next(Signup1Activity.class);
		welcome.findViewById(R.id.loginBtn).performClick();
		phone.next(LoginActivity.class);
	}

	@Test
	public void withTokenTheCameraOpensStartsTheServiceAndFetchesTheProfile() throws Exception {
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000002", "启动者", "m");
		Activity welcome = phone.launch();
		assertTrue(welcome.isFinishing());
		CameraActivity camera = phone.next(CameraActivity.class);
		assertTrue(camera.findViewById(R.id.cap).isShown());
		// GetMsgService must be the first service the launch starts, since only the next started
		// service is read.
		assertEquals(GetMsgService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// The profile fetch is asynchronous; it is done once the stored nickname equals the one
		// given at sign-up.
		AppHarness.waitFor("profile", () -> "启动者".equals(prefs.getNickName()));
	}
}
