/*
 * Walks the four-page guide: the page indicator follows the current page, and tapping the last
 * page either opens the login (first start) or just closes the guide when the "showed" preference
 * is already set.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The guide. */
public class GuideActivityTest extends AppTest {

	private static int dotColor(GuideActivity guide, int id) {
		// Samples one pixel inside the dot's bitmap background to tell the current-page dot from
		// the others.
		return ((BitmapDrawable) guide.findViewById(id).getBackground()).getBitmap().getPixel(8, 8);
	}

	private static void tapLastPage(ViewPager pager) {
		// Clicks every page child that has a click listener. The tests rely on that being the last
		// page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
	}

	@Test
	public void fourPagesWithMovingDotThenLogin() throws Exception {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		int current = dotColor(guide, R.id.position_point_01);
		int other = dotColor(guide, R.id.position_point_02);
		// Dots 1 and 2 differ in colour at the start, so these two values serve as the current and
		// the other colour.
		assertTrue(current != other);

		pager.setCurrentItem(2);
		idle();
		int[] dots = { R.id.position_point_01, R.id.position_point_02, R.id.position_point_03,
				R.id.position_point_04 };
		for (int i = 0; i < 4; i++) {
			// After moving to page 3, dot 3 alone takes the current colour.
			assertEquals(i == 2 ? current : other, dotColor(guide, dots[i]));
		}

		// the fourth page opens the login on the first start
		tapLastPage(pager);
		started(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void lastPageOnlyClosesGuideOpenedFromHelp() throws Exception {
		prefs.edit().putBoolean("showed", true).commit();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		tapLastPage((ViewPager) guide.findViewById(R.id.pager));
		assertTrue(guide.isFinishing());
		// With "showed" already set, the guide finishes and starts no other screen.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}
}
