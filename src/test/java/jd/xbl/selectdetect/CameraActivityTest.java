/*
 * Drives the camera screen end to end: `cameraController` opens it the way the category choice
 * does, and `preview` brings up the surface and autofocus. `frame` and `marks` paint a synthetic
 * answer sheet into an NV21 buffer, and `scan` feeds that buffer to the preview callback and
 * returns the resulting toast. The tests check what `CameraActivity.list_post` collects per
 * student, the exit prompts, and that 完成 stores the results and posts them through
 * `PostDataService`. The frame must be built from the camera's own preview size, so `preview` has
 * to run before `frame`.
 */
package jd.xbl.selectdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.camera.AnimView;
import jd.xbl.selectdetect.camera.CameraPreview;
import jd.xbl.selectdetect.camera.MaskView;
import jd.xbl.selectdetect.db.DBManager;
import jd.xbl.selectdetect.service.PostDataService;
import jd.xbl.selectdetect.utils.Globals;

import org.json.JSONArray;
import org.junit.Test;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start scanning, scan sheets and submit. */
public class CameraActivityTest extends AppTest {

	/** The camera screen as the app opens it: category chosen, 开始检测 tapped. */
	private CameraActivity camera() throws Exception {
		return cameraController().get();
	}

	private ActivityController<CameraActivity> cameraController() throws Exception {
		// The camera feature is switched on before the choice is made, so the activity can open a
		// camera when it is created.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SelectActivity select = SelectActivityTest.choose(this);
		select.findViewById(R.id.btn_start_detect).performClick();
		// `started` supplies the intent the category screen fired, so the activity gets the same
		// extras as in the app.
		return Robolectric.buildActivity(CameraActivity.class, started(select, CameraActivity.class)).setup();
	}

	/** Brings the surface up and lets autofocus report; returns the camera. */
	private static Camera preview(CameraActivity activity) {
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		// Focus modes are set before the surface callbacks run, so the parameters the activity
		// reads already list them.
		shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
		CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The callbacks are copied first, so a callback that registers or removes one during the
		// loop does not disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);
		}
		// Reports a successful autofocus, which the scan path gets after the surface is up.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		return camera;
	}

	/**
	 * The marks of a sheet: the learn number's digits, a row's placeholder for layout B, and the
	 * answers (letters per question, "" for none) at layout A's or B's points.
	 */
	static List<Point> marks(String learn, boolean layoutB, String... answers) {
		List<Point> marks = new ArrayList<>();
		for (int row = 0; row < 3; row++) {
			// Each of the three rows holds 11 points and the digit picks one. For "101" that is
			// indices 1, 11 and 23.
			marks.add(Globals.learnPointList.get(row * 11 + learn.charAt(row) - '0'));
		}
		if (layoutB) {
			// Layout B adds a fixed point at index 10 to mark the sheet as that layout.
			marks.add(Globals.learnPointList.get(10));
		}
		for (int q = 0; q < answers.length; q++) {
			for (char c : answers[q].toCharArray()) {
				// Layout B has 7 points per question and layout A has 4. For "BD" on the third
				// question (q = 2) in layout A, this adds indices 9 and 11. An empty answer adds
				// nothing.
				marks.add(layoutB ? Globals.answerPointBList.get(q * 7 + c - 'A')
						: Globals.answerPointAList.get(q * 4 + c - 'A'));
			}
		}
		return marks;
	}

	static byte[] frame(int w, int h, int height, List<Point> marks) {
		return frame(w, h, height, 1.5, marks);
	}

	/**
	 * A w x h NV21 preview frame of a hand-held photo: a white sheet, 403 wide and height tall,
	 * with a black border and filled marks, turned by degrees on a grey table; the camera sees it
	 * a quarter turn anticlockwise of how the screen shows it.
	 */
	static byte[] frame(int w, int h, int height, double degrees, List<Point> marks) {
		// The image is h wide and w tall, swapped against the frame. The copy loop below turns it
		// into the camera's orientation.
		BufferedImage photo = new BufferedImage(h, w, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = photo.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, h, w);
		// Moves the sheet's corner 40 across and 150 down on the table, then rotates it about that
		// corner.
		g.translate(40, 150);
		g.rotate(Math.toRadians(degrees));
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 403, height);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(4));
		// A 4-pixel stroke is centred on its path, so inset by 2 the border fills the sheet's
		// outer 4 pixels without spilling off it.
		g.drawRect(2, 2, 399, height - 4);
		for (Point p : marks) {
			// Each mark is a 14-pixel disc centred on its point.
			g.fillOval((int) Math.round(p.x - 7), (int) Math.round(p.y - 7), 14, 14);
		}
		g.dispose();
		// NV21 is a full-size luma plane followed by interleaved chroma at half resolution, so
		// w*h*3/2 bytes. For 640x480 that is 307200 + 153600.
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Frame pixel (x, y) takes image column h-1-y, row x. This is the quarter turn
				// between what the camera sees and what the screen shows.
				nv21[y * w + x] = (byte) photo.getRaster().getSample(h - 1 - y, x, 0);
			}
		}
		// A chroma value of 128 means no colour, leaving a grey picture.
		java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		return nv21;
	}

	/** Shows the frame to the camera once the preview asks for one, and waits for the toast. */
	private static String scan(Camera camera, byte[] frame) throws Exception {
		Thread.sleep(1100);
		// The toast is cleared so that the wait below only accepts a toast raised by this frame.
		ShadowToast.reset();
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startScanningCreatesTheHomeworkOnTheServer() throws Exception {
		camera();
		JSONArray zuoye = server.data.getJSONArray("zuoye");
		assertEquals(1, zuoye.length());
		// The homework the server recorded carries the id that the category screen kept.
		assertEquals(zuoye.getJSONObject(0).getInt("zuoye_id"), SelectActivity.zuoyeId);
		assertEquals("数学第一章 有理数1.1 正数和负数手机检测", zuoye.getJSONObject(0).getString("name"));
	}

	@Test
	public void incompleteChoiceDoesNotScan() throws Exception {
		SelectActivity select = SelectActivityTest.choose(this);
		// Marks the chain of lookups as unfinished just before the tap, so the screen refuses to
		// start scanning.
		Globals.compFlag = false;
		select.findViewById(R.id.btn_start_detect).performClick();
		assertEquals("查询未完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sheetsOfBothLayoutsAreMarkedOncePerStudentThenSubmitted() throws Exception {
		CameraActivity activity = camera();
		FrameLayout frame = (FrameLayout) activity.findViewById(R.id.camera_preview);
		// The preview, the mask and the animation are added as the layout's three children.
		waitFor(() -> frame.getChildCount() == 3);
		assertTrue(frame.getChildAt(1) instanceof MaskView && frame.getChildAt(2) instanceof AnimView);
		Camera camera = preview(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Layout B sheet, 234 tall, with every answer right: 6 correct.
		byte[] zhang = frame(size.width, size.height, 234, marks("101", true, "A", "C", "BD", "D", "B", "A"));
		assertEquals("姓名：张三\t扫描已完成\t\t答对数：6\t请换下一个！", scan(camera, zhang));
		assertEquals(1, CameraActivity.list_post.size());
		// Each entry reads question:answer given:1 if right, 0 if wrong:key, ending with "|".
		assertEquals("1:A:1:A|2:C:1:C|3:BD:1:BD|4:D:1:D|5:B:1:B|6:A:1:A|", CameraActivity.list_post.get(0).getContent());
		scan(camera, zhang);
		// Scanning the same student a second time adds no second entry.
		assertEquals(1, CameraActivity.list_post.size());

		// Layout A sheet, 180 tall. Question 2 is blank and question 4 answers C against D, so 4
		// of 6 are right.
		byte[] li = frame(size.width, size.height, 180, marks("102", false, "A", "", "BD", "C", "B", "A"));
		assertEquals("姓名：李四\t扫描已完成\t\t答对数：4\t请换下一个！", scan(camera, li));
		assertEquals("1:A:1:A|2::0:C|3:BD:1:BD|4:C:0:D|5:B:1:B|6:A:1:A|", CameraActivity.list_post.get(1).getContent());

		// Student number 309 is not in the class. It is refused and nothing is added.
		assertEquals("班级成员不存在", scan(camera, frame(size.width, size.height, 180, marks("309", false, "A"))));
		assertEquals(2, CameraActivity.list_post.size());

		// 完成: stored, posted by the service, results shown
		activity.findViewById(R.id.btn_comp).performClick();
		started(activity, ResultActivity.class);
		assertEquals(2, DBManager.getInstance(context()).queryDetect(SelectActivity.zuoyeId + "").size());
		Intent post = shadowOf(activity).getNextStartedService();
		assertEquals(PostDataService.class.getName(), post.getComponent().getClassName());
		// Runs the service with the very intent the activity started, with start id 1.
		Robolectric.buildService(PostDataService.class, post).create().startCommand(0, 1);
		waitFor(() -> server.data.getJSONArray("detect").length() == 2);
		// Entries reach the server in scan order, so the second is student 102.
		assertEquals("102", server.data.getJSONArray("detect").getJSONObject(1).getString("xuehao"));
	}

	@Test
	public void leavingWithoutResultsOrUnsubmittedAsks() throws Exception {
		CameraActivity activity = camera();
		preview(activity);
		// With no scans yet, 完成 asks before leaving.
		activity.findViewById(R.id.btn_comp).performClick();
		dialog("当前尚未取得数据，确定要退出吗？");

		activity.onBackPressed();
		dialog("当前数据还未提交，确定要退出吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		started(activity, SelectActivity.class);
		assertTrue(activity.isFinishing());

		// a phone without a camera asks too
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		// Built without the category screen's intent, on a device reporting no camera.
		CameraActivity none = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ShadowAlertDialog.reset();
		none.onBackPressed();
		dialog("当前数据还未提交，确定要退出吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		started(none, SelectActivity.class);
	}

	@Test
	public void scanningGoesOnAfterTheScreenWasLeftAndAnUprightSheetIsRead() throws Exception {
		ActivityController<CameraActivity> controller = cameraController();
		// A full leave-and-return cycle before scanning checks that the camera is taken up again.
		controller.pause().stop().restart().start().resume();
		CameraActivity activity = controller.get();
		Camera camera = preview(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// the sheet lies square to the camera: its left corners share a column, as do its right ones
		byte[] wang = frame(size.width, size.height, 180, 0, marks("215", false, "B", "C"));
		// The key for question 1 is A, so B is wrong and C is right: 1 correct.
		assertEquals("姓名：王五\t扫描已完成\t\t答对数：1\t请换下一个！", scan(camera, wang));
		activity.findViewById(R.id.btn_comp).performClick();
		started(activity, ResultActivity.class);
	}
}
