package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import java.util.concurrent.Callable;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.model.User;
import jd.xbl.selectdetect.utils.Globals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.SchoolServer;

/** Runs the app in Robolectric against the school server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected SchoolServer server;
	protected SharedPreferences prefs;

	@Before
	public void startApp() throws Exception {
		server = SchoolServer.start();
		server.reset();
		// every test has a new database and a new process's statics
		DBManager.dbManager = null;
		Globals.compFlag = false;
		Globals.list_ti = null;
		Globals.list_xuesheng = null;
		SelectActivity.zuoyeId = 0;
		prefs = context().getSharedPreferences("jd_answer", Context.MODE_PRIVATE);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the dialog that asks message (progress dialogs are alert dialogs too). */
	protected static AlertDialog dialog(String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for from to start an activity and checks that it is cls. */
	protected static Intent started(Activity from, Class<? extends Activity> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/** Waits for from to start cls, and shows it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** The saved state of a teacher who logged in before: guide seen, login complete, user cached. */
	protected void loggedIn(String password) {
		User user = new User();
		user.setUserId(7);
		user.setUserName("wang@school.example");
		user.setUserPassword("123456");
		user.setUserNickName("王老师");
		DBManager.getInstance(context()).saveUser(user);
		prefs.edit().putBoolean("showed", true).putBoolean("flag_comp", true).putBoolean("flag_exist", true)
				.putString("user_name", "wang@school.example").putString("password", password)
				.putInt("user_id", 7).commit();
	}

	/** Starts the app at its launcher and follows it to cls. */
	protected static <T extends Activity> T start(Class<T> cls) throws Exception {
		return next(Robolectric.buildActivity(IndexActivity.class).setup().get(), cls);
	}
}
