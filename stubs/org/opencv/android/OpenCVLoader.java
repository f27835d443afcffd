// Stand-in for OpenCV's Android loader (org.opencv.android), which is JNI for Android only: it hands on
// to the desktop loader of org.openpnp:opencv, which unpacks and loads the native library for this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
