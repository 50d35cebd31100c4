/*
 * Runs a camera scanning screen. It opens the device camera and stacks a CameraPreview, a MaskView
 * and an AnimView in one FrameLayout. The public static list_post, created empty here, holds the
 * Detect records to submit. The submit button starts PostTask: on a worker thread it stops the
 * preview, stores each record not yet in the local database, starts PostDataService for the new
 * ones and opens ResultActivity. With no records, it asks whether to leave instead. The camera is
 * opened in onCreate, released in onStop and reopened in onResume, so mCamera is null while the
 * activity is stopped or when no camera could be opened.
 */
package jd.xbl.selectdetect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.xbl.selectdetect.camera.AnimView;
import jd.xbl.selectdetect.camera.CameraPreview;
import jd.xbl.selectdetect.camera.MaskView;
import jd.xbl.selectdetect.model.Detect;
import jd.xbl.selectdetect.service.PostDataService;
import jd.xbl.selectdetect.utils.BaseActivity;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.InstallCallbackInterface;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class CameraActivity extends BaseActivity {
	private static final String TAG = "CameraActivity";

	private Camera mCamera;
	private CameraPreview mPreview;
	private boolean hasCamera;
	private FrameLayout preview;
	/**
	 * Set false in onCreate, on a confirmed back-key exit and after a submit; set true when a
	 * leave dialog is cancelled.
	 */
	public static boolean flag_comp;
	private TextView comp_btn;
	private TextView btn_back;
	public static boolean flag_exist_xuesheng;
	public static boolean flag_zuoye_jilu;
	public static boolean flag_zuoye_jilu_ti;
	/**
	 * Recreated empty in each onCreate; PostTask reads its size to choose between submitting and
	 * the leave prompt.
	 */
	public static List<Detect> list_post;
	private MaskView mask;
	/**
	 * Static, so each onCreate replaces it; the player created there is released in onDestroy.
	 */
	public static MediaPlayer mp;
	public static Handler mHandler;
	private static final int SHOW_DIALOG = 0;
	private static final int DIS_DIALOG = 1;
	private ProgressDialog dialog;
	/**
	 * Holds the JSON objects built by postData for the latest submit that found records not yet
	 * stored.
	 */
	public static JSONArray listData;
	private boolean flagpost;

	/**
	 * Created on the main thread, so messages sent from PostTask's worker thread are handled on
	 * the UI thread, where the dialog may be built. SHOW_DIALOG builds a fresh ProgressDialog each
	 * time.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_DIALOG:

				dialog = new ProgressDialog(CameraActivity.this);
				dialog.setMessage("提交中");
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				break;

			case DIS_DIALOG:

				dismDialog();
				break;

			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// onStop released the camera and took its preview off: both come back here.
		if (hasCamera && mCamera == null && (mCamera = getCameraInstance()) != null) {
			mPreview = new CameraPreview(CameraActivity.this, mCamera);
			// Index 0 puts the preview back under the mask and scan-line views, since a
			// FrameLayout draws later children on top.
			preview.addView(mPreview, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When OpenCV loads from the app itself, the callback is told SUCCESS at once, and it
		// takes no further action.
		if (OpenCVLoader.initDebug()) {
			mLoaderCallBack.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
		// 全局变量初始化
		Globals.init(CameraActivity.this);
		flag_comp = false;

		mp = MediaPlayer.create(this, R.raw.success);
		mp.setLooping(false);
		// 防锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_camera);

		// 完成答题按钮
		comp_btn = (TextView) findViewById(R.id.btn_comp);
		btn_back = (TextView) findViewById(R.id.btn_back);

		list_post = new ArrayList<Detect>();

		// Without a camera feature, or when the camera can't be opened (see getCameraInstance),
		// none of the views below are wired, and mPreview and preview stay null.
		hasCamera = checkCameraHardware(this) && (mCamera = getCameraInstance()) != null;

		if (hasCamera) {

			mPreview = new CameraPreview(CameraActivity.this, mCamera);

			preview = (FrameLayout) findViewById(R.id.camera_preview);
			preview.addView(mPreview);

			flagpost = false;

			mask = new MaskView(CameraActivity.this);

			preview.addView(mask);
			// The scan line is added after onCreate returns, so it sits above the preview and the
			// mask.
			new CameraTask().execute();

			comp_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Runs onPost off the UI thread; the empty-list prompt comes from
					// PostTask.onPostExecute.
					new PostTask().execute();

				}

			});

			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Scanning stops while the dialog is up and goes on again only on cancel.
					// Confirming leaves for SelectActivity.
					mPreview.setScanning(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
					builder.setTitle("提示");
					builder.setMessage("当前数据还未提交，确定要退出吗？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Unlike onBackPressed, confirming here leaves flag_comp unchanged.
							Intent in = new Intent(CameraActivity.this, SelectActivity.class);
							startActivity(in);
							finish();

						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							mPreview.setScanning(true);

						}
					});

					builder.create().show();

				}
			});

		}

	}

	@Override
	public void onBackPressed() {

		// mPreview is null when no camera was opened, so the guard keeps the back key working
		// then.
		if (mPreview != null) {
			mPreview.setScanning(false);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
		builder.setTitle("提示");
		builder.setMessage("当前数据还未提交，确定要退出吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				flag_comp = false;
				Intent in = new Intent(CameraActivity.this, SelectActivity.class);
				startActivity(in);
				finish();

			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				flag_comp = true;
				if (mPreview != null) {
					mPreview.setScanning(true);
				}

			}
		});

		builder.create().show();
	}

	/**
	 * doInBackground queues SHOW_DIALOG before its work, and onPostExecute is posted to the main
	 * thread only afterwards, so the dialog is built before DIS_DIALOG or dismDialog reach it.
	 */
	class PostTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			handler.sendEmptyMessage(SHOW_DIALOG);
			onPost();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(DIS_DIALOG);
			// An empty list means onPost did nothing. dismDialog closes the dialog at once, and
			// the DIS_DIALOG still queued then finds it hidden and does nothing.
			if (list_post.size() == 0) {
				dismDialog();
				flag_comp = false;

				AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
				builder.setTitle("提示");
				builder.setMessage("当前尚未取得数据，确定要退出吗？");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent in = new Intent(CameraActivity.this, SelectActivity.class);
						startActivity(in);
						finish();

					}
				});

				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						flag_comp = true;
						mPreview.setScanning(true);

					}
				});

				builder.create().show();
			}else{
				flag_comp =false;
			}
			
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds one JSON object for each Detect in list_post that is not yet stored for its zuoye id
	 * and xuehao, saving the record first. A record stored by an earlier submit is neither saved
	 * nor sent again. Each object also carries Globals.index_banji and Globals.index_user.
	 */
	private void postData(List<Detect> listdata) throws InterruptedException {

		JSONArray array = new JSONArray();

		for (Detect de : list_post) {
			LogUtil.d(TAG, de.getZuoyeId() + " " + de.getXuehao() + " " + de.getZongshu() + " "
					+ de.getDaduishu() + " " + de.getContent());

			boolean isDetectExist = Globals.dbm.queryDetectByXuehao(
					de.getZuoyeId() + "", de.getXuehao());
			if (!isDetectExist) {
				Globals.dbm.saveDetect(de);
				JSONObject obj = new JSONObject();

				try {
					obj.put("zuoye_id", de.getZuoyeId());
					obj.put("xuehao", de.getXuehao());
					obj.put("zongshu", de.getZongshu());
					obj.put("daduishu", de.getDaduishu());
					obj.put("content", de.getContent());
					obj.put("banji_id", Globals.index_banji);
					obj.put("user_id", Globals.index_user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				array.put(obj);
			}
		}
		LogUtil.d(TAG, "list--array--" + array);
		// When every record is already stored, no service is started.
		if(array.length()>0){
			listData = array;
			Intent startIntent = new Intent(CameraActivity.this, PostDataService.class);
			startService(startIntent);
		}

	}

	/**
	 * Runs on PostTask's worker thread. With records, it stops the preview and scanning, submits,
	 * opens ResultActivity and finishes. With none, it returns without effect and leaves the
	 * prompt to onPostExecute.
	 */
	private void onPost() {

		try {

			if (list_post.size() > 0) {
				//点击提交后，使摄像头停止预览，然后发送数据到服务器
				mCamera.stopPreview();
				mPreview.setScanning(false);
				postData(list_post);
				Intent in = new Intent(CameraActivity.this, ResultActivity.class);
				startActivity(in);
				finish();
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {

		if (mCamera != null) {
			mPreview.setScanning(false);
			// Taken off first, so the preview lets go of the camera while it is still open.
			preview.removeView(mPreview);
			mCamera.release();
			mCamera = null;
		}
		super.onStop();
		
	}

	private void dismDialog() {
		// Reached only after SHOW_DIALOG has created dialog; the isShowing check makes a second
		// call do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
		}
	}

	/** 检查是否存在摄像头 */
	private boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/** 获取摄像头对象 */
	public static Camera getCameraInstance() {
		// Camera.open() without an id opens the first back-facing camera and returns null if there
		// is none. An exception, such as the camera being in use, is swallowed, so callers see
		// null either way.
		Camera c = null;
		try {
			c = Camera.open();

		} catch (Exception e) {

		}
		return c;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.release();
	}

	/**
	 * Does no background work; it only runs onPostExecute on a later turn of the main thread.
	 */
	class CameraTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		// The scan line is a view: it is made, animated and added on the UI thread.
		@Override
		protected void onPostExecute(Void result) {

			AnimView anim = new AnimView(CameraActivity.this);
			preview.addView(anim);

		}

	}
	
	/**
	 * Receives OpenCV load status. SUCCESS needs no action; other statuses and install requests go
	 * to BaseLoaderCallback's default handling.
	 */
	private BaseLoaderCallback mLoaderCallBack = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
				break;
			default:
				super.onManagerConnected(status);
				break;
			}
		}

		@Override
		public void onPackageInstall(int operation, InstallCallbackInterface callback) {
			super.onPackageInstall(operation, callback);
		}

	};
}
