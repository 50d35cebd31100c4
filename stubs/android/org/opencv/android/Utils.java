/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves for a JVM.
 * Only the members that the app calls; the OpenCV work itself is org.openpnp:opencv's.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** Copies pixels between Bitmaps and Mats. */
public class Utils {

	/** The bitmap's pixels into mat as RGBA, type CV_8UC4, of the bitmap's size. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			rgba[i * 4] = (byte) Color.red(p);
			rgba[i * 4 + 1] = (byte) Color.green(p);
			rgba[i * 4 + 2] = (byte) Color.blue(p);
			rgba[i * 4 + 3] = (byte) Color.alpha(p);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	/**
	 * mat (CV_8UC1 gray, CV_8UC3 RGB or CV_8UC4 RGBA) into bmp, which has mat's size and is
	 * ARGB_8888 or RGB_565.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int w = mat.cols(), h = mat.rows();
		if (bmp.getWidth() != w || bmp.getHeight() != h) {
			throw new IllegalArgumentException("Bitmap and Mat differ in size");
		}
		Mat rgba = new Mat();
		if (mat.channels() == 1) {
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		} else if (mat.channels() == 3) {
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		} else {
			mat.copyTo(rgba);
		}
		byte[] bytes = new byte[w * h * 4];
		rgba.get(0, 0, bytes);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Color.argb(bytes[i * 4 + 3] & 0xff, bytes[i * 4] & 0xff, bytes[i * 4 + 1] & 0xff,
					bytes[i * 4 + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
