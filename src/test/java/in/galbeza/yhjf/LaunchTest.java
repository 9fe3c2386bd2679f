package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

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
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.registerBtn).getVisibility());
		welcome.findViewById(R.id.registerBtn).performClick();
		phone.next(Signup1Activity.class);
		welcome.findViewById(R.id.loginBtn).performClick();
		phone.next(LoginActivity.class);
	}

	@Test
	public void withTokenTheCameraOpens() throws Exception {
		AppHarness phone = new AppHarness();
		new SharePreferenceUtil(phone.app).setAuthToken("token");
		Activity welcome = phone.launch();
		assertTrue(welcome.isFinishing());
		CameraActivity camera = phone.next(CameraActivity.class);
		assertTrue(camera.findViewById(R.id.cap).isShown());
	}
}
