package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.utils.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Category choice and pull to refresh. */
public class SelectActivityTest extends AppTest {

	static final int[] SPINNERS = { R.id.spinner_xueduan, R.id.spinner_nianji, R.id.spinner_kemu,
			R.id.spinner_banben, R.id.spinner_mokuai, R.id.spinner_zhang, R.id.spinner_jie, R.id.spinner_banji };

	/** Opens the category choice as the app does for a saved login, and waits for the whole chain. */
	static SelectActivity choose(AppTest test) throws Exception {
		test.loggedIn("123456");
		SelectActivity select = start(SelectActivity.class);
		waitFor(() -> Globals.compFlag);
		return select;
	}

	static Spinner spinner(SelectActivity select, int id) {
		return (Spinner) ((ListView) select.findViewById(R.id.list_view)).getChildAt(0).findViewById(id);
	}

	@Test
	public void firstVisitLoadsEveryLevelAndReopeningRestoresItFromSqlite() throws Exception {
		SelectActivity select = choose(this);
		String[] first = { "初中", "七年级", "数学", "人教版", "上册", "第一章 有理数", "1.1 正数和负数", "七年级一班" };
		for (int i = 0; i < SPINNERS.length; i++) {
			Spinner s = spinner(select, SPINNERS[i]);
			assertEquals(0, s.getSelectedItemPosition());
			assertEquals(first[i], ((TextView) s.getSelectedView().findViewById(R.id.spinner_text)).getText());
		}
		assertEquals(70, prefs.getInt("index_jie", 0));
		assertEquals(3, prefs.getInt("index_banji", 0));
		assertEquals(6, Globals.list_ti.size());
		assertEquals(3, Globals.list_xuesheng.size());
		assertEquals(2, DBManager.getInstance(context()).queryBook("60").size());

		// another jie reloads the levels below it
		spinner(select, R.id.spinner_jie).setSelection(1);
		waitFor(() -> Globals.list_ti.size() == 2 && Globals.compFlag);
		assertEquals(71, prefs.getInt("index_jie", 0));

		// reopening needs no server
		server.data.put("books", new JSONArray()).put("questions", new JSONArray()).put("students", new JSONArray());
		Globals.compFlag = false;
		Globals.list_ti = null;
		SelectActivity again = Robolectric.buildActivity(SelectActivity.class).setup().get();
		waitFor(() -> Globals.compFlag);
		assertEquals(1, spinner(again, R.id.spinner_jie).getSelectedItemPosition());
		assertEquals(2, Globals.list_ti.size());
		assertEquals(3, Globals.list_xuesheng.size());

		again.onBackPressed();
		dialog("确定要离开我吗？");
	}

	@Test
	public void failedFetchesLeaveNoStaleQuestionsOrStudents() throws Exception {
		SelectActivity select = choose(this);
		server.data.remove("questions");
		spinner(select, R.id.spinner_jie).setSelection(1);
		waitFor(() -> prefs.getInt("index_jie", 0) == 71 && Globals.compFlag);
		assertEquals(0, Globals.list_ti.size());
		assertEquals(6, DBManager.getInstance(context()).queryQuestion("70").size());

		server.data.remove("students");
		Globals.compFlag = false;
		spinner(select, R.id.spinner_banji).setSelection(1);
		waitFor(() -> Globals.compFlag);
		assertEquals(4, prefs.getInt("index_banji", 0));
		assertEquals(0, Globals.list_xuesheng.size());
		assertEquals(3, DBManager.getInstance(context()).queryStudent("3").size());
	}

	/** Drags the list down by dy and lets go; returns the header's text right after. */
	private static String pull(SelectActivity select, int dy) {
		ListView list = (ListView) select.findViewById(R.id.list_view);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 100; y <= 100 + dy; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
		return ((TextView) select.findViewById(R.id.description)).getText().toString();
	}

	private static boolean headerHidden(SelectActivity select) {
		View header = select.findViewById(R.id.pull_to_refresh_head);
		return ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin == -header.getHeight();
	}

	/**
	 * Waits for the refresh to clear the saved choices, then lets the screen close the header and
	 * bind its list again, which chooses every level anew.
	 */
	private void refreshed(SelectActivity select) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (prefs.contains("index_banji") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		waitFor(() -> prefs.contains("index_banji") && headerHidden(select));
	}

	@Test
	public void pullRefreshClearsChoicesAndRenewsAStaleCache() throws Exception {
		SelectActivity select = choose(this);
		assertTrue(headerHidden(select));
		// a short pull only shows the header
		assertEquals("下拉可以刷新", pull(select, 40));
		waitFor(() -> headerHidden(select));

		// the server has nothing newer: the second jie chosen is forgotten, the cache stays
		spinner(select, R.id.spinner_jie).setSelection(1);
		waitFor(() -> prefs.getInt("index_jie", 0) == 71 && prefs.contains("index_banji"));
		assertEquals("正在刷新…", pull(select, 300));
		refreshed(select);
		assertEquals(70, prefs.getInt("index_jie", 0));
		assertEquals(2, DBManager.getInstance(context()).queryBook("60").size());

		// a new jie on the server makes the cache stale: emptied, then fetched anew
		server.data.getJSONArray("books").put(new JSONObject().put("id", 72).put("book_name", "1.3 数轴").put("order_id", 60));
		pull(select, 300);
		refreshed(select);
		assertEquals(3, DBManager.getInstance(context()).queryBook("60").size());
	}
}
