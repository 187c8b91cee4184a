/*
 * Loads the native conversion library when the class initializes, and offers one call that shifts
 * a QHLocation from WGS84 to GCJ02 in place. The loader asks, by reflection, for a library
 * directory and loads "lib" plus LIB_NAME plus ".so" from it. If no directory is returned, it uses
 * the system library path instead. A failure at either step is only logged or ignored.
 */
package com.norbelix.mobile.lbs.location;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.lang.reflect.Method;

class InnLooperThread {
    private static boolean loadEnabled = true;

    private static String LIB_NAME = "qhapplocation";
    static {
        String libPath = null;
        Method method;
        try {
            method = Class.forName("com.norbelix.mobile.lbs.appfactory.QHStorageUtil").getDeclaredMethod("getLibPath");
            if (method != null) {
                libPath = (String)method.invoke(null);
            }
        } catch (Throwable e) {
        }

        try {
            if (libPath != null && libPath.length() > 0) {
                System.load(libPath + "/lib" + LIB_NAME + ".so");
            } else {
                System.loadLibrary(LIB_NAME);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Util.log("LoadLibraryError:" + e.getMessage());
        }
    }

    static boolean convertWgs84ToGcj02(QHLocation location) {
        try {
            // The result is read from slots 2 and 3 only when the native call returns true.
            // Otherwise, or on any Throwable such as an unloaded library, the location stays
            // unchanged and false is returned.
            double[] coors = new double[4];
            coors[0] = location.getLongitude();
            coors[1] = location.getLatitude();
            coors[2] = location.getLongitude();
            coors[3] = location.getLatitude();
            if (nativeProjectWgs84ToGcj02(coors)) {
                location.setLongitude(coors[2]);
                location.setLatitude(coors[3]);
                location.setCoorType("GCJ02");
                return true;
            }
        } catch (Throwable e) {
            Util.log(e.getMessage());
        }
        return false;
    }

    private static native boolean nativeProjectWgs84ToGcj02(double[] coors);
}
