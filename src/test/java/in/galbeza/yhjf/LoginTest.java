/*
 * Walks the login screen through three answers: a web page in the API's place, a refused password,
 * and a correct pair that opens the main screen and stores the token and user id.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void rightPairReachesMainWrongPasswordShowsServerMessage() throws Exception {
		AppHarness phone = new AppHarness();
		phone.launch().findViewById(R.id.loginBtn).performClick();
		LoginActivity login = phone.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_ed)).setText("13900000001");
		((EditText) login.findViewById(R.id.password_ed)).setText("wrong");
		// a web page answers in the API's place: the wait ends all the same
		Server.pageInstead(200, () -> {
			int shown = ShadowDialog.getShownDialogs().size();
			login.findViewById(R.id.right_image).performClick();
			AppHarness.progressEnds(shown);
		});

		String id = Server.signup("13900000001", "登录者", "m", "secret").get("id").getAsString();
		login.findViewById(R.id.right_image).performClick();
		// Once the account exists, the wrong password gets the server's refusal text in a toast.
		AppHarness.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("帐号或密码错误"));

		((EditText) login.findViewById(R.id.password_ed)).setText("secret");
		login.findViewById(R.id.right_image).performClick();
		phone.next(MainActivity.class);
		SharePreferenceUtil prefs = new SharePreferenceUtil(phone.app);
		// A non-empty token and the server's user id show the sign-in was stored.
		assertTrue(prefs.getAuthToken().length() > 0);
		assertEquals(id, prefs.getUserId());
	}
}
