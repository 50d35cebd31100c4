/*
 * Shows the camera preview on a surface and, from a polling thread, requests one preview frame at
 * a time. Each frame is converted from NV21 to a Bitmap and analysed by ImageProcess in an
 * AsyncTask. On the UI thread, the result shows a toast, plays a sound and records the student in
 * CameraActivity.list_post. surfaceCreated starts the preview; surfaceChanged picks a preview size
 * and focus mode and starts polling; surfaceDestroyed stops everything and releases the camera.
 * The running, scanning and poll fields are shared between the UI thread and the polling thread,
 * and frame requests are made under this object's lock, which surfaceDestroyed and setScanning
 * also take.
 */
package jd.xbl.selectdetect.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.xbl.selectdetect.CameraActivity;
import jd.xbl.selectdetect.utils.Globals;
import jd.xbl.selectdetect.utils.ImageProcess;
import jd.xbl.selectdetect.utils.LogUtil;

public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraPreview";
	public static boolean flag_comp = true;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private volatile boolean running = true;
	private volatile boolean scanning = true;
	// the polling thread that runs; one that a later surfaceChanged replaced stops
	private volatile Thread poll;
	/**
	 * Uses the player held statically by CameraActivity, read once when the view is built.
	 */
	private MediaPlayer mp = CameraActivity.mp;
	private Context ctx;
	private Toast t ;
	private Bitmap bmp;
	private List<Camera.Size> mSize;
	

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.ctx = context;
		mCamera = camera;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Rotates only what is displayed for portrait use; the frame bytes passed to
			// onPreviewFrame keep the camera's own orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			LogUtil.d(TAG, "预览成功------- ");

		} catch (IOException e) {
			LogUtil.d(TAG, "预览失败-------: " + e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.d(TAG, "预览---changed---- ");
		if (mHolder.getSurface() == null) {
			return;
		}
		// The preview has to be stopped before parameters such as its size can change. A failure
		// here is ignored because the preview may not be running yet.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> list = parameters.getSupportedFocusModes();
			boolean flag_auto = false;
			for (int k = 0; k < list.size(); k++) {
				String str = list.get(k);
				if (str.equals("auto")) {
					flag_auto = true;
				}
			}
			// Heights go into hei and into map, which maps height to width. When two sizes share a
			// height, the later one's width wins.
			mSize = parameters.getSupportedPreviewSizes();
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			int[] hei = new int[mSize.size()];
			int k = 0;
			boolean flag_k = false;
			for (int ii = 0; ii < mSize.size(); ii++) {
				Log.i(TAG, "height---"+ii+"---" + mSize.get(ii).height + "/n" + "width---"
						+ ii + "---" + mSize.get(ii).width);
				hei[ii] = mSize.get(ii).height;
				map.put(hei[ii], mSize.get(ii).width);
			}
			Arrays.sort(hei);
			// pick the smallest supported preview height above 403
			for (int i = 0; i < hei.length; i++) {
				// After sorting, the first index past 403 is the smallest such height; for
				// example, heights 240, 480 and 720 pick 480. If none exceeds 403, k stays 0 and
				// the smallest height is used.
				if(hei[i]>403){
					if(!flag_k){
						k = i;
						flag_k = true;
					}
				}
			}

			LogUtil.d(TAG, "图像高 ："+hei[k]+"图像宽："+String.valueOf(map.get(hei[k])));
			// setPreviewSize takes width first, so the width is looked up in map by the chosen
			// height.
			parameters.setPreviewSize(map.get(hei[k]), hei[k]);
			LogUtil.d(TAG, "---flag_auto---" + flag_auto);
			// Autofocus runs only when the camera lists the "auto" focus mode, and continuous
			// focus is set only when it is listed too.
			if (flag_auto) {
				LogUtil.d(TAG, "---auto_hheheh -");
				if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				LogUtil.d(TAG, "---auto_hahhah -");
				// The polling thread starts only when focusing completes, whether or not it
				// succeeded, and cancelAutoFocus then ends that autofocus run.
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						LogUtil.d(TAG, "---auto_focus---" + success);
						Thread t = new Thread() {
							public void run() {
								super.run();
								// One frame per second for up to 45 questions, every two seconds
								// above that; the loop ends when running is cleared or another
								// thread takes over. scanning is read with the camera locked, so
								// the camera is not asked once it is released.
								while (running && poll == this) {
									LogUtil.d(TAG, "---one_shot--running-"+running);
									try {
										if(Globals.tihao<=45){
											Thread.sleep(1000);
										}
										else{
											Thread.sleep(2000);
										}
										synchronized (CameraPreview.this) {
											if (scanning) {
												// Asks for exactly one frame, delivered to
												// onPreviewFrame; the next request waits for the
												// next tick.
												mCamera.setOneShotPreviewCallback(CameraPreview.this);
												LogUtil.d(TAG, "---one_shot---");
											}else{
												LogUtil.d(TAG, "---one_shot--scanning-"+scanning);
											}
										}
									} catch (InterruptedException e) {
										// An interrupt only skips this tick. The loop still ends
										// only through running or poll.
										e.printStackTrace();
									}
								}
							};
						};
						// Setting poll before start makes any older polling thread see that poll
						// is no longer itself, so it leaves its loop.
						poll = t;
						t.start();
						camera.cancelAutoFocus();
					}
				});
			} else {
				// Without the "auto" focus mode, parameters are applied and polling starts at
				// once, using the same loop as above.
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				Thread t = new Thread() {
					public void run() {
						super.run();
						while (running && poll == this) {
							LogUtil.d(TAG, "---one_shot--running-"+running);
							try {
								if(Globals.tihao<=45){
									Thread.sleep(1000);
								}
								else{
									Thread.sleep(2000);
								}
								synchronized (CameraPreview.this) {
									if (scanning) {
	
										mCamera.setOneShotPreviewCallback(CameraPreview.this);
										LogUtil.d(TAG, "---one_shot---");
									}else{
										LogUtil.d(TAG, "---one_shot--scanning-"+scanning);
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				};
				// Replacing poll retires any thread started by an earlier surfaceChanged.
				poll = t;
				t.start();
			}
		} catch (Exception e) {
			LogUtil.d(TAG, "预览失败-------: " + e.getMessage());
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running ends the polling loop after its current sleep. Because this method
		// holds the lock, a polling thread cannot call the camera between release and mCamera
		// being nulled, and on its next tick scanning is already false.
		running = false;
		scanning = false;
		if (mCamera != null) {
			// 停止预览效果
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		// Reads the size chosen in surfaceChanged, which has to match the buffer layout YuvImage
		// expects.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		// NV21 is the camera's default preview format, and no code here changes it.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
		ByteArrayOutputStream outstr = new ByteArrayOutputStream(data.length);
		// Compresses the whole frame at JPEG quality 100 and decodes it back into bmp, turning the
		// YUV buffer into a Bitmap that ImageProcess can take.
		image.compressToJpeg(new Rect(0, 0, w, h), 100, outstr);
		byte[] jdata = outstr.toByteArray();
		bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
		LogUtil.d(TAG, "图像处理-----------------------------");
		LogUtil.d(TAG, "bmp的高："+bmp.getHeight()+"bmp宽："+bmp.getWidth());
		// The task reads the frame from the bmp field, not from a parameter.
		new ImageTask().execute();
	}


	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Synchronized so a change cannot land between a polling thread's check of scanning and its
	 * frame request.
	 */
	public synchronized void setScanning(boolean scanning) {
		this.scanning = scanning;
	}


	class ImageTask extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPostExecute(Void result) {
			// Hides any toast left over from the previous result.
			if (t != null) {
				t.setText("");
				t.cancel();
			}
			// A stopped MediaPlayer has to be prepared again before it can play.
			if (mp.isPlaying()) {
				mp.pause();
				mp.stop();
				try {
					mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reacts only when Globals.flag is off and ImageProcess has set both flag_right and
			// all_detect_flag; otherwise nothing is shown.
			if (!Globals.flag 
					&& ImageProcess.flag_right 
					&& ImageProcess.all_detect_flag) {
				Log.i(TAG, "学号："+ImageProcess.learnNumDetect.toString());
				if (ImageProcess.flag_exist) {
					if (t == null) {
						t = Toast.makeText(ctx, "姓名：" + ImageProcess.stuName
								+ "\t扫描已完成\t\t答对数："+ImageProcess.daduishu
								+ "\t请换下一个！", 300);
					} else {
						t = Toast.makeText(ctx, "姓名：" + ImageProcess.stuName
								+ "\t扫描已完成\t\t答对数："+ImageProcess.daduishu
								+ "\t请换下一个！", 300);
						t.setDuration(300);
					}
					t.show();
					ImageProcess.flag = true;
					CameraActivity.flag_zuoye_jilu = true;
					CameraActivity.flag_zuoye_jilu_ti = true;
					CameraActivity.flag_exist_xuesheng = false;
					ImageProcess.flag_saved = false;
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					// After 800 ms this separate thread stops the sound, prepares the player for
					// its next use and cancels the toast.
					Thread th = new Thread() {
						public void run() {
							try {
								Thread.sleep(800);
								mp.stop();
								mp.prepare();
								t.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					};
					th.start();
					// Students are matched by getXuehao. A number already in list_post sets
					// flag_saved, so a student is added only once however many frames match.
					for (int i = 0; i < CameraActivity.list_post.size(); i++) {
						if (ImageProcess.detect.getXuehao().equals(
								CameraActivity.list_post.get(i).getXuehao())) {
							ImageProcess.flag_saved = true;
						}
					}
					if (!ImageProcess.flag_saved) {
						CameraActivity.list_post.add(ImageProcess.detect);
					}
				} else {
					// When flag_exist is false, a message is shown instead and nothing is
					// recorded.
					t = Toast.makeText(ctx, "班级成员不存在", 500);
					t.show();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// ImageProcess does its work in its constructor on the frame in bmp and reports
			// through static fields, which onPostExecute reads.
			new ImageProcess(ctx, bmp);
			LogUtil.i(TAG,"后台线程处理了");
			return null;
		}

	}
	
}
