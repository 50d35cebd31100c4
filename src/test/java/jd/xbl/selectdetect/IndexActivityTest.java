/*
 * Exercises the start screen. It shows the installed version, routes onward (guide on a first
 * start, or a screen chosen by the saved login), and closes with a toast when the network or the
 * server's version entry is missing. When the server offers a higher version code, a dialog with
 * the notes appears, and accepting it queues a download that is installed only when its own
 * completion broadcast reports success.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start and version check, and the update. */
public class IndexActivityTest extends AppTest {

	@Test
	public void firstStartShowsVersionAndOpensGuide() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals("当前版本: 1.0", ((TextView) index.findViewById(R.id.version)).getText().toString());
		next(index, GuideActivity.class);
	}

	@Test
	public void savedLoginRoutesBySavedPassword() throws Exception {
		// With the saved password matching, the start routes to the category choice. After the
		// password changes, it routes to the login.
		loggedIn("123456");
		start(SelectActivity.class);
		loggedIn("changed");
		start(LoginActivity.class);
	}

	@Test
	public void offlineOrNoAnswerClosesWithToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the start screen close without opening anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> index.isFinishing());
		assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void serverWithoutVersionFileClosesWithToast() throws Exception {
		server.data.remove("version");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> index.isFinishing());
		assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
	}

	private AlertDialog newerVersion() throws Exception {
		// Version code 2 is above that of the running app, which shows version 1.0, so an update
		// is offered.
		server.data.getJSONObject("version").put("code", 2).put("name", "1.1")
				.put("notes", new JSONArray().put("修复扫描").put("加快查询"));
		Robolectric.buildActivity(IndexActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The new version's name appears in full-width brackets, and each note follows on its own
		// line.
		assertTrue(message, message.contains("（1.1）") && message.endsWith("\n修复扫描\n加快查询"));
		return dialog;
	}

	@Test
	public void updateDownloadsAndInstallsOnlyItsOwnDownload() throws Exception {
		DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		// another app's download comes first (the host numbers them from 0)
		long other = dm.enqueue(new DownloadManager.Request(Uri.parse("http://update.example:8080/other")));
		newerVersion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The update's download id is kept in preferences. Its request shows which file is
		// fetched.
		long id = prefs.getLong("download_id", 0);
		assertEquals("http://update.example:8080/android_info/new_version.apk",
				shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// A completion broadcast for someone else's download must not trigger an install.
		context().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a failed download installs nothing
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		// The same intent is reused; putExtra replaces the id extra.
		context().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context().sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void laterUpdateGoesOn() throws Exception {
		// Declining the update goes on to the guide, as a first start does.
		newerVersion().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(GuideActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
