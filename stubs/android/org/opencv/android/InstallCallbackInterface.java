/*
 * Stand-in for OpenCV's Android glue (org.opencv.android), which no registry serves for a JVM.
 * Only the members that the app calls; the OpenCV work itself is org.openpnp:opencv's.
 */
package org.opencv.android;

/** Handed to onPackageInstall; here nothing is ever installed, so it has no members. */
public interface InstallCallbackInterface {
}
