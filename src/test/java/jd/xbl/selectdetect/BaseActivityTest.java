/*
 * Drives the title bar on the category choice screen reached through SelectActivityTest.choose. It
 * opens the settings popup and clicks its items, checking which activity starts, which activities
 * finish and which saved preferences are cleared. It also checks that the left button closes a
 * result screen at once but closes the choice screen only after a confirm dialog.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Title bar and menu. */
public class BaseActivityTest extends AppTest {

	/**
	 * Clicks the setting button on every call, so each item is taken from a popup that is showing.
	 */
	private static View menuItem(SelectActivity select, int id) {
		select.findViewById(R.id.btn_setting).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView().findViewById(id);
	}

	@Test
	public void menuChangesUserShowsHelpAndExits() throws Exception {
		SelectActivity select = SelectActivityTest.choose(this);
		menuItem(select, R.id.help_details).performClick();
		started(select, GuideActivity.class);

		// A second activity built before the exit click shows that exit finishes other open
		// activities too, not only the one owning the menu.
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		menuItem(select, R.id.exit).performClick();
		assertTrue(select.isFinishing());
		assertTrue(result.isFinishing());

		// Changing user must open the login screen and drop the saved login name, the completion
		// flag and the saved chapter choice.
		menuItem(select, R.id.change_user).performClick();
		started(select, LoginActivity.class);
		assertFalse(prefs.contains("user_name"));
		assertFalse(prefs.contains("flag_comp"));
		assertFalse(prefs.contains("index_jie"));
	}

	@Test
	public void leftButtonClosesAfterConfirmOnlyOnCategoryChoice() throws Exception {
		SelectActivity select = SelectActivityTest.choose(this);
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
		result.findViewById(R.id.btn_left).performClick();
		assertTrue(result.isFinishing());

		// On this screen the left button only opens the confirm dialog. The activity finishes
		// after the positive button and after idle runs the posted work.
		select.findViewById(R.id.btn_left).performClick();
		assertFalse(select.isFinishing());
		dialog("确定要离开我吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(select.isFinishing());
	}
}
