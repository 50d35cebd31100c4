/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves for a JVM.
 * Only the members that the app calls; the OpenCV work itself is org.openpnp:opencv's.
 */
package org.opencv.android;

/** Told whether the OpenCV library could be loaded. */
public interface LoaderCallbackInterface {
	int SUCCESS = 0;

	void onManagerConnected(int status);

	void onPackageInstall(int operation, InstallCallbackInterface callback);
}
