/*
 * Runs the login screen against the test server and the SQLite user store. A first login with an
 * unknown user stores the user and saves the session in preferences. A later login with the same
 * credentials succeeds from SQLite with no server. A stored user typing a different password is
 * checked by exactly one background task. Empty, wrong or offline logins stay on the screen with a
 * toast.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Login. */
public class LoginActivityTest extends AppTest {

	private LoginActivity login(String name, String password) throws Exception {
		// Marks the guide as already shown before the login screen is opened.
		prefs.edit().putBoolean("showed", true).commit();
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void serverAcceptsUnknownUserThenSqliteServesHim() throws Exception {
		LoginActivity login = login("wang@school.example", "123456");
		started(login, SelectActivity.class);
		assertEquals("欢迎王老师登录！", ShadowToast.getTextOfLatestToast());
		User user = DBManager.getInstance(context()).queryUser("wang@school.example");
		// The stored user keeps the id the server gave, 7, and the typed password.
		assertEquals(7, user.getUserId());
		assertEquals("123456", user.getUserPassword());
		assertEquals(7, prefs.getInt("user_id", 0));
		assertEquals("wang@school.example", prefs.getString("user_name", null));

		// the second login needs no server
		server.data.put("users", new JSONArray());
		prefs.edit().clear().commit();
		started(login("wang@school.example", "123456"), SelectActivity.class);
		assertEquals("欢迎王老师登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedUserWithAnotherPasswordAsksTheServerInTheBackground() throws Exception {
		// 王老师 is stored with an old password; another teacher's login was saved before
		User old = new User();
		old.setUserId(7);
		old.setUserName("wang@school.example");
		old.setUserPassword("654321");
		DBManager.getInstance(context()).saveUser(old);
		// Preferences still hold another teacher's saved login, which a successful login must
		// overwrite.
		prefs.edit().putBoolean("showed", true).putString("user_name", "li@school.example")
				.putString("password", "000000").commit();
		LoginActivity login = start(LoginActivity.class);
		List<Runnable> background = new ArrayList<>();
		// Background tasks are captured instead of run, so the test can check that the click
		// queued exactly one and then run it by hand.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		((EditText) login.findViewById(R.id.user_name)).setText("wang@school.example");
		((EditText) login.findViewById(R.id.user_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(1, background.size());
		background.get(0).run();
		started(login, SelectActivity.class);
		assertEquals("wang@school.example", prefs.getString("user_name", null));
		assertEquals("123456", prefs.getString("password", null));
		// The background check replaced the old stored password with the new one.
		assertEquals("123456", DBManager.getInstance(context()).queryUser("wang@school.example").getUserPassword());
	}

	@Test
	public void emptyWrongOrOfflineLoginStays() throws Exception {
		LoginActivity login = login("wang@school.example", "");
		waitFor(() -> "请输入用户名或密码！".equals(ShadowToast.getTextOfLatestToast()));

		login = login("wang@school.example", "654321");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login leaves "flag_comp" false.
		assertFalse(prefs.getBoolean("flag_comp", true));

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same screen now sees no network, so even the right password fails with a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity offline = login;
		((EditText) offline.findViewById(R.id.user_password)).setText("123456");
		offline.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
