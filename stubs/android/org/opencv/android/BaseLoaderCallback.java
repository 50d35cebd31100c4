/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves for a JVM.
 * Only the members that the app calls; the OpenCV work itself is org.openpnp:opencv's.
 */
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Default handling of the load result: a failed load closes the screen that needed OpenCV. */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

	protected Context mAppContext;

	public BaseLoaderCallback(Context appContext) {
		mAppContext = appContext;
	}

	@Override
	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e("OpenCVLoader", "OpenCV could not be loaded: " + status);
			if (mAppContext instanceof Activity) {
				((Activity) mAppContext).finish();
			}
		}
	}

	@Override
	public void onPackageInstall(int operation, InstallCallbackInterface callback) {
		// The library comes with the app here: there is no package to install.
	}
}
