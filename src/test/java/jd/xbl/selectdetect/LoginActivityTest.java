package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4 login. */
public class LoginActivityTest extends AppTest {

	private LoginActivity login(String name, String password) throws Exception {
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
	public void emptyWrongOrOfflineLoginStays() throws Exception {
		LoginActivity login = login("wang@school.example", "");
		waitFor(() -> "请输入用户名或密码！".equals(ShadowToast.getTextOfLatestToast()));

		login = login("wang@school.example", "654321");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.getBoolean("flag_comp", true));

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity offline = login;
		((EditText) offline.findViewById(R.id.user_password)).setText("123456");
		offline.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
