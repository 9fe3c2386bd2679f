/*
 * Walks the friend screens of a signed-in app against the API server: the sorted, indexed and
 * searchable friend list, renaming and deleting a friend, finding a user and answering the request
 * on a second phone, inviting and uploading phone contacts, and the share chooser. Rows are read
 * by asking the adapter for fresh views, not the list's children, since the list is never laid
 * out. names keeps only rows whose nickname is visible and is mostly started at 2 to pass the two
 * fixed entries at the top. After a text change, AppHarness.idle lets the filter's posted work run
 * before rows are read.
 */
package in.galbeza.yhjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The friend list and the ways to add friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list, int from) {
		List<String> names = new ArrayList<>();
		for (int i = from; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (v.findViewById(R.id.contactitem_nick).getVisibility() == View.VISIBLE) {
				names.add(text(v, R.id.contactitem_nick));
			}
		}
		return names;
	}

	private static JsonArray activity(JsonObject user) throws Exception {
		// Reads a user's activity feed straight from the server, bypassing the app, so a test can
		// see what another phone's action produced.
		return Server.call("GET", "v1/users/self/activity", user.get("authToken").getAsString(), null)
				.getAsJsonArray("notifications");
	}

	/** Signs in a user with four friends, one of them with the remark name "三哥". */
	private static MainActivity friendsTab(AppHarness phone, String prefix) throws Exception {
		// The signed-in user is prefix plus 0 and the four friends are prefix plus 1 to 4, so each
		// test's prefix keeps its accounts apart.
		JsonObject me = phone.signedIn(prefix + "0", "我自己", "m");
		String[] nicks = { "张三", "李四", "alice", "王五" };
		for (int i = 0; i < nicks.length; i++) {
			Server.addFriend(me, Server.signup(prefix + (i + 1), nicks[i], "f", "pw"));
		}
		MainActivity main = phone.toMain(R.id.main_tab_friend);
		ListView list = (ListView) main.findViewById(R.id.lvContact);
		// The list fills asynchronously; waiting for any row avoids reading an empty adapter.
		AppHarness.waitFor("friends", () -> list.getAdapter().getCount() > 0);
		return main;
	}

	@Test
	public void friendListIsSortedByPinyinIndexedAndSearchable() throws Exception {
		AppHarness phone = new AppHarness();
		MainActivity main = friendsTab(phone, "1390000030");
		ListView list = (ListView) main.findViewById(R.id.lvContact);
		// Rows 0 and 1 are fixed entries; the friends follow in pinyin order, with the Latin name
		// first under A.
		assertEquals(List.of("新的朋友", "附近的人", "alice", "李四", "王五", "我自己", "张三"), names(list, 0));
		assertEquals("A", text(row(list, 2), R.id.contactitem_catalog));
		// Row 5 shares the letter W with row 4, so only the first row of a letter's group shows
		// the catalog header.
		assertEquals(View.GONE, row(list, 5).findViewById(R.id.contactitem_catalog_layout).getVisibility());

		SideBar3 bar = (SideBar3) main.findViewById(R.id.sideBar);
		// The bar is given a 24x500 box by hand so that a touch's y can be mapped to a letter
		// without a layout pass.
		bar.layout(0, 0, 24, 500);
		long t = SystemClock.uptimeMillis();
		// letters A L W Z: the third fifth of the bar's height is W, the first friend under W is row 4
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 300, 0));
		// Touching a letter selects the first friend row under it.
		assertEquals(4, list.getSelectedItemPosition());

		EditText search = (EditText) main.findViewById(R.id.searchEdit);
		// Matching works on pinyin initials, on full pinyin and on the characters themselves, as
		// the three searches show.
		search.setText("zs");
		AppHarness.idle();
		assertEquals(List.of("张三"), names(list, 2));
		search.setText("lisi");
		AppHarness.idle();
		assertEquals(List.of("李四"), names(list, 2));
		search.setText("王");
		AppHarness.idle();
		assertEquals(List.of("王五"), names(list, 2));
	}

	@Test
	public void remarkReplacesTheNameAndDeleteRemovesTheFriend() throws Exception {
		AppHarness phone = new AppHarness();
		MainActivity main = friendsTab(phone, "1390000031");
		ListView list = (ListView) main.findViewById(R.id.lvContact);
		EditText search = (EditText) main.findViewById(R.id.searchEdit);
		// a tapped row among a search's matches opens its own friend
		search.setText("zs");
		AppHarness.idle();
		// With a filter applied, position 2 is the first match.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("张三", ((TextView) main.findViewById(R.id.friend_title)).getText().toString());
		main.findViewById(R.id.friend_modify).performClick();
		// Robolectric's activity reports the focus it is told of, as the window would
		shadowOf(main).setCurrentFocus(main.findViewById(R.id.modify_message));
		((EditText) main.findViewById(R.id.modify_message)).setText("三哥");
		main.findViewById(R.id.modify_ok).performClick();
		// The remark is saved on the server and then shown in place of the nickname.
		AppHarness.waitFor("remark shown", () -> names(list, 2).contains("三哥"));

		search.setText("ls");
		AppHarness.idle();
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("李四", ((TextView) main.findViewById(R.id.friend_title)).getText().toString());
		main.findViewById(R.id.friend_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor("friend gone", () -> !names(list, 2).contains("李四"));
		// The remarked friend now sorts by the remark's pinyin, between the A and the W names.
		assertEquals(List.of("alice", "三哥", "王五", "我自己"), names(list, 2));

		// web pages answer in the API's place: each wait ends all the same
		search.setText("ww");
		AppHarness.idle();
		list.performItemClick(row(list, 2), 2, 2);
		main.findViewById(R.id.friend_modify).performClick();
		((EditText) main.findViewById(R.id.modify_message)).setText("老五");
		Server.pageInstead(502, () -> {
			// The count of dialogs already shown is taken before the click and handed to
			// progressEnds together with the wait.
			int shown = ShadowDialog.getShownDialogs().size();
			main.findViewById(R.id.modify_ok).performClick();
			AppHarness.progressEnds(shown);
		});
		list.performItemClick(row(list, 2), 2, 2);
		main.findViewById(R.id.friend_delete).performClick();
		// This time the delete is answered with a 200 page whose body is not the API's JSON.
		Server.pageInstead(200, () -> {
			int shown = ShadowDialog.getShownDialogs().size();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHarness.progressEnds(shown);
		});
	}

	@Test
	public void findByNumberSendsARequestAndRequestsAreAnsweredAndCleared() throws Exception {
		AppHarness phone = new AppHarness();
		// The other account exists only on the server until its phone is set up below.
		JsonObject other = Server.signup("13900000320", "对方", "f", "pw");
		phone.signedIn("13900000321", "找人者", "m");
		MainActivity main = phone.toMain(R.id.main_tab_friend);
		main.findViewById(R.id.rightLayout).performClick();
		phone.next(AddFriendActivity.class).findViewById(R.id.contactitem_layout3).performClick();
		FindIdActivity find = phone.next(FindIdActivity.class);
		((EditText) find.findViewById(R.id.findEdit)).setText(Server.get().user("13900000320").get("username").getAsString());
		find.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("user found", () -> find.findViewById(R.id.contactitem_layout).getVisibility() == View.VISIBLE);
		assertEquals("对方", text(find.getWindow().getDecorView(), R.id.contactitem_nick));
		find.findViewById(R.id.contactitem_select_btn).performClick();
		// A selected button marks a request the server accepted.
		AppHarness.waitFor("request sent", () -> find.findViewById(R.id.contactitem_select_btn).isSelected());

		// the other user's phone: the request arrives, is added back and then cleared
		AppHarness otherPhone = new AppHarness();
		SharePreferenceUtil prefs = new SharePreferenceUtil(otherPhone.app);
		// Token and user id go straight into preferences, which signs the second phone in without
		// the login screen.
		prefs.setAuthToken(other.get("authToken").getAsString());
		prefs.setUserId(other.get("id").getAsString());
		otherPhone.launch();
		CameraActivity camera = otherPhone.next(CameraActivity.class);
		// The poll counts the friend request before any screen shows it.
		AppHarness.waitFor("friend badge", () -> prefs.getFriendCount() == 1);
		camera.findViewById(R.id.main_tab_friend).performClick();
		MainActivity otherMain = otherPhone.next(MainActivity.class);
		ListView list = (ListView) otherMain.findViewById(R.id.lvContact);
		AppHarness.waitFor("friends", () -> list.getAdapter().getCount() > 0);
		// Row 0, the first fixed entry, shows the pending request count as its badge.
		assertEquals("1", text(row(list, 0), R.id.count_text));
		list.performItemClick(row(list, 0), 0, 0);
		FriendConfirmListActivity requests = otherPhone.next(FriendConfirmListActivity.class);
		ListView rows = (ListView) requests.findViewById(R.id.message_list);
		AppHarness.waitFor("request row", () -> rows.getAdapter().getCount() == 1);
		// Opening the request list resets the stored count to 0.
		assertEquals(0, prefs.getFriendCount());
		View request = row(rows, 0);
		assertEquals("找人者", text(request, R.id.contactitem_nick));
		request.findViewById(R.id.contactitem_select_btn).performClick();
		AppHarness.waitFor("added back", () -> row(rows, 0).findViewById(R.id.contactitem_select_btn).isSelected());
		JsonArray back = activity(phone.signedInUser());
		// Accepting adds the first user back, so that user's feed now starts with friend_added.
		assertEquals("friend_added", back.get(0).getAsJsonObject().get("type").getAsString());
		requests.findViewById(R.id.rightLayout).performClick();
		AppHarness.waitFor("cleared", () -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void contactsAreListedInvitedBySmsAndUploaded() throws Exception {
		// The provider is installed before the harness exists, so the app's first contacts query
		// reaches it.
		FakeContacts.install();
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000330", "邀请者", "m");
		MainActivity main = phone.toMain(R.id.main_tab_friend);
		main.findViewById(R.id.rightLayout).performClick();
		phone.next(AddFriendActivity.class).findViewById(R.id.contactitem_layout1).performClick();
		AddFriendContactActivity contacts = phone.next(AddFriendContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lvContact);
		AppHarness.waitFor("contacts", () -> list.getAdapter() != null);
		// a Latin name sorts among the pinyin, whatever its case
		assertEquals(List.of("白雪", "Tina", "张三"), names(list, 0));
		assertEquals("T", text(row(list, 1), R.id.contactitem_catalog));
		((EditText) contacts.findViewById(R.id.searchEdit)).setText("zhang");
		AppHarness.idle();
		assertEquals(List.of("张三"), names(list, 0));
		// Inviting opens an SMS composer addressed to the contact's number, with the inviter's
		// username in the body.
		row(list, 0).findViewById(R.id.contactitem_select_btn).performClick();
		Intent sms = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(Server.get().user("13900000330").get("username").getAsString()));

		// the contacts upload that GetMsgService starts
		phone.runServices();
		// Called twice, so work started by the services of the first pass runs as well.
		phone.runServices();
		AppHarness.waitFor("uploaded", () -> Server.get().user("13900000330").getAsJsonArray("contacts").size() == 3);
		List<String> sent = new ArrayList<>();
		for (com.google.gson.JsonElement c : Server.get().user("13900000330").getAsJsonArray("contacts")) {
			sent.add(c.getAsJsonObject().get("name").getAsString() + " " + c.getAsJsonObject().get("number").getAsString());
		}
		// The upload keeps the provider's order, ids 1, 2 and 4, and leaves out the contact
		// without a number.
		assertEquals(List.of("张三 13800000001", "Tina 13800000002", "白雪 13800000004"), sent);
		// The app also keeps the three uploaded contacts in its own ContactProvider.
		AppHarness.waitFor("kept", () -> count(phone) == 3);
	}

	private static int count(AppHarness phone) {
		android.database.Cursor c = phone.app.getContentResolver().query(ContactProvider.URI_CONTENT, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void wechatInvitationSaysWechatIsMissing() throws Exception {
		AppHarness phone = new AppHarness();
		phone.signedIn("13900000340", "分享者", "m");
		phone.toMain(R.id.main_tab_friend).findViewById(R.id.rightLayout).performClick();
		phone.next(AddFriendActivity.class).findViewById(R.id.contactitem_layout2).performClick();
		// Item 0 of the share chooser finds no app to share to, so the app answers with a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHarness.waitFor("message", () -> "请安装微信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}
}
