/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves for a JVM.
 * Only the members that the app calls; the OpenCV work itself is org.openpnp:opencv's.
 */
package org.opencv.android;

import nu.pattern.OpenCV;

/** Loads the native OpenCV library that org.openpnp:opencv carries for this machine. */
public class OpenCVLoader {

	private static boolean loaded;

	/** True when the library is loaded, now or before. */
	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				OpenCV.loadLocally();
				loaded = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return loaded;
	}
}
