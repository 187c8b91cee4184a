/*
 * Loads the native libraries and sets up one shared ContextCtrl for the process, tracked by static
 * flags. initEngine does the load and init once, then loads GameEngine. release uninitializes the
 * context, so the next initEngine repeats the full setup.
 */
package com.bralefen.editvideo.sdk;

import android.util.Log;

import com.welsatix.utils.MTLog;
import com.seldavel.ContextCtrl;

public class BaseProc {
	private static final String TAG = "Render_BaseProc";
	private final static boolean DEBUG = false;
	private static ContextCtrl contextCtrl = null;
	private static boolean initialized = false;
	private static final String EMPTY = "";
	private static final int DEFAULT_VALUE = 0;
	private static boolean gameEngineLoaded = false;

	public static int loadNativeLibraries() {
		int ret = 0;
		// Libraries load in this order; the first failure skips the rest of the group and makes
		// the result -1.
		try {
			System.loadLibrary("effect");
			System.loadLibrary("effect_jni");
			System.loadLibrary("llcore");
			System.loadLibrary("carentry");
			System.loadLibrary("SOLoder");

			System.loadLibrary("nativeEGL");
			System.loadLibrary("yuv2");

			System.loadLibrary("gdx");

		} catch (UnsatisfiedLinkError e) {
			ret = -1;
			e.printStackTrace();
			Log.e(TAG, "load library failed", e);
		}
		try {
			/* optional library; a failure here does not change the result */
			System.loadLibrary("aw_lighting");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Log.e(TAG, "load library failed", e);
		}
		return ret;
	}

	public static int initEngine() {
		// Already set up: only a missing GameEngine is retried, and 0 is returned whether or not
		// that retry works.
		if (initialized) {
			if (!gameEngineLoaded) {
				try {
					System.loadLibrary("GameEngine");
					gameEngineLoaded = true;
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
					MTLog.e("MTNativeLibraryManager",
							"load GameEngine failed", e);
				}
			}
			return 0;
		}
		int code = loadNativeLibraries();
		if(code  < 0){
			return code;
		}
		contextCtrl = new ContextCtrl();
		if (contextCtrl == null)
			return -1;
		code = contextCtrl.init(EMPTY, DEFAULT_VALUE, EMPTY, DEFAULT_VALUE);
		if(code != 0){
			return -1;
		}
		// Set before GameEngine loads, so a -34 failure leaves the context live and the next call
		// goes through the retry branch.
		initialized = true;
		try {
			System.loadLibrary("GameEngine");
			gameEngineLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			MTLog.e("MTNativeLibraryManager",
					"load GameEngine failed", e);
			return -34;
		}
		return 0;
	}

	public static int release() {

		if (contextCtrl != null) {
			contextCtrl.uninit();
			contextCtrl = null;
		}
		initialized = false;
		return 0;
	}
}
