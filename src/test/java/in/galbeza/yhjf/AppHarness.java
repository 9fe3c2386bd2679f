/*
 * Builds each activity or service the app asks for with a Robolectric controller and keeps the
 * controllers, so later calls can replay lifecycle steps on them. It pumps the main looper between
 * short sleeps so the app's own threads make progress between checks. A test makes one harness,
 * reaches a screen with launch, next or a to-method, and acts on views. signedIn and use store a
 * session in SharePreferenceUtil and close what is open, so they come before the screens being
 * tested.
 */
package in.galbeza.yhjf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the app under Robolectric: grants the manifest's permissions as an
 * installer does at this target, reports the app as the running task, starts the launcher
 * activity, and runs the activities and services that the app starts.
 */
public class AppHarness {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by runServices and emptied by use.
	 */
	public final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/**
	 * The intent that started each activity; result hands it back so the parent's reply matches
	 * the request it made.
	 */
	private final Map<Activity, Intent> intents = new HashMap<>();
	/**
	 * Every activity started through start, in order, including destroyed ones until use clears
	 * the list.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private JsonObject session;

	public AppHarness() throws Exception {
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Every requested permission is granted at once, so no runtime check in the app is
		// refused.
		shadowOf(app).grantPermissions(permissions);
		setInFront(true);
	}

	public void setInFront(boolean inFront) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A task whose top component is in the app's package, so code that checks running tasks
		// finds the app in front.
		task.topActivity = new ComponentName(app.getPackageName(), "Top");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// recent platforms list only the app's own tasks: none while it is not open
		shadowOf(am).setTasks(inFront ? Collections.singletonList(task) : Collections.emptyList());
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match and makes the intent explicit, since start reads the class from
		// its component. With no launcher activity, this line throws.
		main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create and resume and makes the window visible, as a
		// fresh launch would.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		Activity activity = controller.get();
		intents.put(activity, intent);
		return activity;
	}

	/** The user comes back to this screen from one above it. */
	public void backTo(Activity activity) {
		for (ActivityController<? extends Activity> controller : controllers) {
			if (controller.get() == activity) {
				// The lifecycle steps the system runs when a covered screen comes back; an
				// activity not in the list is ignored.
				controller.pause().stop().restart().start().resume();
			}
		}
	}

	/** The system destroys this screen while another app is in front, and makes it anew on return. */
	public Activity recreate(Activity activity) {
		for (ActivityController<? extends Activity> controller : controllers) {
			if (controller.get() == activity) {
				// The recreated instance takes over the starting intent so result still works for
				// it; the old instance's entry stays in the map.
				intents.put(controller.recreate().get(), intents.get(activity));
				return controller.get();
			}
		}
		throw new AssertionError("not open: " + activity);
	}

	/** Hands the result that the finished child set back to the activity that started it. */
	public void result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(intents.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** A user signed up on the server whose token and id the app has stored, as after login. */
	public JsonObject signedIn(String phone, String nick, String gender) throws Exception {
		// Every user made this way has the password secret.
		use(Server.signup(phone, nick, gender, "secret"));
		return session;
	}

	/** The app's phone becomes this user's, as after a login; the screens open so far close. */
	public void use(JsonObject session) {
		for (ActivityController<? extends Activity> controller : controllers) {
			// Skips screens already destroyed, so only live ones go through pause, stop and
			// destroy.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		controllers.clear();
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
		this.session = session;
		SharePreferenceUtil prefs = new SharePreferenceUtil(app);
		// The session must carry authToken and id; if either is missing, this line throws.
		prefs.setAuthToken(session.get("authToken").getAsString());
		prefs.setUserId(session.get("id").getAsString());
	}

	/** {authToken, id} of the user that signedIn signed up. */
	public JsonObject signedInUser() {
		// Null until signedIn or use has run.
		return session;
	}

	/** From the launcher through the camera to a tab of the main screen. */
	public MainActivity toMain(int tab) throws Exception {
		launch();
		next(CameraActivity.class).findViewById(tab).performClick();
		return next(MainActivity.class);
	}

	/** From the launcher through the camera and the friends tab to the settings screen. */
	public SettingActivity toSettings() throws Exception {
		toMain(R.id.main_tab_friend).findViewById(R.id.leftLayout).performClick();
		return next(SettingActivity.class);
	}

	/** Runs the next activity that the app started, which must be of that class. */
	public <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = null;
		// Up to 500 rounds of idle, about five seconds plus looper work, give the app's threads
		// time to start the screen.
		for (int i = 0; i < 500 && intent == null; i++) {
			idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		// Fails on a timeout, on an implicit intent and on a screen of another class; a wrong
		// screen is consumed either way.
		if (intent == null || intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + intent);
		}
		return cls.cast(start(intent));
	}

	/** Creates and starts each service that the app asked for since the last call. */
	public void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Every service gets flags 0 and start id 1.
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
		}
	}

	/** Logged out, the user logs in from the launcher through the login screen. */
	public MainActivity logIn(String login, String password) throws Exception {
		// An empty token makes the launcher take the logged-out path, which has the login button.
		new SharePreferenceUtil(app).setAuthToken("");
		launch().findViewById(R.id.loginBtn).performClick();
		LoginActivity screen = next(LoginActivity.class);
		type(screen, R.id.username_ed, login);
		type(screen, R.id.password_ed, password);
		// After this click, next fails unless the main screen opens.
		screen.findViewById(R.id.right_image).performClick();
		return next(MainActivity.class);
	}

	public static void type(Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	/** Lets the app's threads run for about a second, where nothing on screen tells they finished. */
	public static void settle() {
		for (int i = 0; i < 100; i++) {
			// 100 rounds with a 10 ms sleep each, hence about a second.
			idle();
		}
	}

	public static void idle() {
		// Runs every main-looper task that is due now; the sleep then gives the app's own threads
		// time, which running the looper alone would not.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the progress dialog of a request begun after that many dialogs is gone. */
	public static void progressEnds(int shownBefore) {
		// Example: with 2 dialogs shown before, this waits for a third and then for the one at
		// index 2 to close.
		waitFor("progress", () -> ShadowDialog.getShownDialogs().size() > shownBefore);
		android.app.Dialog progress = ShadowDialog.getShownDialogs().get(shownBefore);
		waitFor("progress gone", () -> !progress.isShowing());
	}

	/** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is tested before each idle, so a condition already true returns at once
		// without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
		}
	}
}
