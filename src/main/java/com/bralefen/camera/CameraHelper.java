package com.bralefen.camera;

import android.app.Activity;
import android.hardware.Camera;

public class CameraHelper {
	public CameraHelper() {
	}

	public static int getCameraCount()
	{
		return Camera.getNumberOfCameras();
	}

	/**
	 * Returns null for an id outside 0..count-1 or when open throws.
	 */
	public Camera openCamera(int paramInt)
	{
		if ((paramInt < 0) || (paramInt >= getCameraCount())) {
			return null;
		}
		Camera localCamera = null;
		try {
			localCamera = Camera.open(paramInt);
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
			localCamera = null;
		}
		return localCamera;
	}

	public Camera openBackCamera() {
		Camera localCamera = null;
		try {
			// Facing 0 is the back camera and 1 the front. With no match, -1 reaches open, and
			// anything thrown yields null.
			localCamera = Camera.open(findCameraIdByFacing(0));
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
			localCamera = null;
		}
		return localCamera;
	}

	public Camera openFrontCamera() {
		Camera localCamera = null;
		try {
			localCamera = Camera.open(findCameraIdByFacing(1));
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
			localCamera = null;
		}
		return localCamera;
	}

	/**
	 * Same as openBackCamera but does not print the failure.
	 */
	public Camera openBackCameraSilently()
	{
		Camera localCamera = null;
		try {
			localCamera = Camera.open(findCameraIdByFacing(0));
		} catch (Throwable localThrowable) {
		}
		return localCamera;
	}

	public static boolean hasFrontCamera()
	{
		return findCameraIdByFacing(1) != -1;
	}

	public static boolean hasBackCamera()
	{
		return findCameraIdByFacing(0) != -1;
	}

	public boolean isFrontCamera(int paramInt)
	{
		if ((paramInt < 0) || (paramInt >= getCameraCount())) {
			return false;
		}
		CameraInfo2 localCameraInfo2 = new CameraInfo2();
		readCameraInfo(paramInt, localCameraInfo2);
		return localCameraInfo2.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public synchronized static void readCameraInfo(int paramInt, CameraInfo2 paramCameraInfo2)
	{
		// On a bad id or a null target the target is left unchanged.
		if ((paramInt < 0) || (paramInt >= getCameraCount())) {
			return;
		}
		if (paramCameraInfo2 == null) {
			return;
		}
		Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(paramInt, localCameraInfo);
		paramCameraInfo2.facing = localCameraInfo.facing;
		paramCameraInfo2.orientation = localCameraInfo.orientation;
	}

	public synchronized static int getRotationForSensor(int paramInt1, int paramInt2)
	{
		Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
		try {
			// Rethrows with the camera id and rotation added to the message.
			Camera.getCameraInfo(paramInt1, localCameraInfo);
		} catch (RuntimeException localRuntimeException) {
			throw new RuntimeException(localRuntimeException.getMessage() +
					":cameraid=" + paramInt1 + " senserRotate=" + paramInt2,
					localRuntimeException.getCause());
		}
		// Rounds to the nearest 90 degrees: 44 -> 0, 45 -> 90, 315 -> 360. The modulo below brings
		// 360 back to 0.
		int i = 90 * ((45 + paramInt2) / 90);
		// The front camera subtracts to undo mirroring. Front at 270 with rotation 90 gives 180;
		// back at 90 with rotation 100 gives 180.
		if (localCameraInfo.facing == 1)
			i = (localCameraInfo.orientation - i + 360) % 360;
		else
			i = (i + localCameraInfo.orientation) % 360;
		return i;
	}

	public void setCameraDisplayOrientation(Activity paramActivity,
			int paramInt, Camera paramCamera) {
		paramCamera.setDisplayOrientation(setCameraDisplayOrientation(
				paramActivity, paramInt));
	}

	public synchronized static int setCameraDisplayOrientation(
			Activity paramActivity, int paramInt) {
		// Returns 0 for a bad id or a null activity.
		if ((paramInt < 0) || (paramInt >= getCameraCount())) {
			return 0;
		}
		if (paramActivity == null) {
			return 0;
		}
		return getDisplayOrientation(paramInt, paramActivity.getWindowManager()
				.getDefaultDisplay().getRotation());
	}

	// Maps a display rotation constant (0..3) to the camera display orientation in degrees
	public synchronized static int getDisplayOrientation(int paramInt, int displayRotation) {
		int i = 0;
		int j = 0;
		// Any rotation other than 1..3 is treated as 0 degrees.
		switch (displayRotation) {
		case 1:
			j = 90;
			break;
		case 2:
			j = 180;
			break;
		case 3:
			j = 270;
			break;
		default:
			break;
		}
		CameraInfo2 localCameraInfo2 = new CameraInfo2();
		readCameraInfo(paramInt, localCameraInfo2);

		// Example: front, orientation 270, rotation 1 gives 0; back, orientation 90, rotation 0
		// gives 90.
		if (localCameraInfo2.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			i = (360 - (j + localCameraInfo2.orientation) % 360) % 360;
		} else {
			i = (360 - j + localCameraInfo2.orientation) % 360;
		}
		return i;
	}

	public int getCameraOrientation(int paramInt) {
		// Returns 0 for an id outside 0..count-1.
		if ((paramInt < 0) || (paramInt >= getCameraCount())) {
			return 0;
		}
		CameraInfo2 localCameraInfo2 = new CameraInfo2();
		readCameraInfo(paramInt, localCameraInfo2);
		return localCameraInfo2.orientation;
	}

	/**
	 * Returns the first camera id with the given facing, or -1 if none matches.
	 */
	public static int findCameraIdByFacing(int paramInt) {
		int i = Camera.getNumberOfCameras();
		Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
		for (int j = 0;; j++) {
			if (j >= i) {
				return -1;
			}
			Camera.getCameraInfo(j, localCameraInfo);
			if (localCameraInfo.facing == paramInt) {
				return j;
			}
		}
	}

	/**
	 * Holds just facing and orientation copied from Camera.CameraInfo.
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
