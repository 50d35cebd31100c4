/*
 * The app's start on this machine: Robolectric stands in for the phone. Starts the school-server
 * stand-in, launches IndexActivity as the launcher does, and prints what it shows and where it
 * lands. Run by the README's start command; not part of the test suite.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import jd.xbl.selectdetect.IndexActivity;
import jd.xbl.selectdetect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer.start();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		System.out.println("IndexActivity shows: " + ((TextView) index.findViewById(R.id.version)).getText());
		long end = System.currentTimeMillis() + 15000;
		Intent next = null;
		while (next == null && !index.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(index).getNextStartedActivity();
			Thread.sleep(20);
		}
		System.out.println("lands on: " + (next != null ? next.getComponent().getShortClassName()
				: "nothing, IndexActivity closed"));
	}
}
