/*
 * Wraps the legacy android.hardware.Camera API to open cameras by id or by facing, read each
 * camera's facing and mounting orientation, and turn display or sensor rotation into degrees. The
 * open methods catch any Throwable and return null. Methods that take an id check it against
 * getNumberOfCameras and, when it is out of range, return null, false or 0 or leave the target
 * unchanged. The static helpers are synchronized on the class.
 */
package com.bralefen.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {
	public CameraHelper() {
	}

	public static int getCameraCount()
	{
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int cameraId)
	{
		if ((cameraId < 0) || (cameraId >= getCameraCount())) {
			return null;
		}
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
		} catch (Throwable e) {
			e.printStackTrace();
			camera = null;
		}
		return camera;
	}

	public Camera openBackCamera() {
		Camera camera = null;
		try {
			// With no match, -1 reaches open, and anything thrown yields null.
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
		} catch (Throwable e) {
			e.printStackTrace();
			camera = null;
		}
		return camera;
	}

	public Camera openFrontCamera() {
		Camera camera = null;
		try {
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT));
		} catch (Throwable e) {
			e.printStackTrace();
			camera = null;
		}
		return camera;
	}

	/**
	 * Same as openBackCamera, except that failures are swallowed without printing a stack trace.
	 */
	public Camera openBackCameraSilently()
	{
		Camera camera = null;
		try {
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
		} catch (Throwable e) {
		}
		return camera;
	}

	public static boolean hasFrontCamera()
	{
		return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
	}

	public static boolean hasBackCamera()
	{
		return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
	}

	public boolean isFrontCamera(int cameraId)
	{
		if ((cameraId < 0) || (cameraId >= getCameraCount())) {
			return false;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		readCameraInfo(cameraId, cameraInfo);
		return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * When the id or target is invalid, the target keeps its defaults of 0, which callers then
	 * read as a back-facing camera with orientation 0.
	 */
	public synchronized static void readCameraInfo(int cameraId, CameraInfo2 target)
	{
		if ((cameraId < 0) || (cameraId >= getCameraCount())) {
			return;
		}
		if (target == null) {
			return;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		target.facing = cameraInfo.facing;
		target.orientation = cameraInfo.orientation;
	}

	/**
	 * Rounds sensorRotation to the nearest multiple of 90 and then adds it to, or subtracts it
	 * from, the camera's mounting orientation. For example, 130 rounds to 90 and 359 rounds to
	 * 360. A failed info lookup is rethrown with the id and rotation appended to the message,
	 * carrying the original exception's cause.
	 */
	public synchronized static int getRotationForSensor(int cameraId, int sensorRotation)
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(cameraId, cameraInfo);
		} catch (RuntimeException e) {
			throw new RuntimeException(e.getMessage() +
					":cameraid=" + cameraId + " senserRotate=" + sensorRotation,
					e.getCause());
		}
		int rotation = 90 * ((45 + sensorRotation) / 90);
		// Front cameras are mirrored, so the device rotation is subtracted. For example,
		// orientation 270 with rotation 360 gives 270, while a back camera with orientation 90 and
		// rotation 90 gives 180.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			rotation = (cameraInfo.orientation - rotation + 360) % 360;
		else
			rotation = (rotation + cameraInfo.orientation) % 360;
		return rotation;
	}

	/**
	 * Applies the computed degrees directly to the given open camera.
	 */
	public void setCameraDisplayOrientation(Activity activity,
			int cameraId, Camera camera) {
		camera.setDisplayOrientation(setCameraDisplayOrientation(
				activity, cameraId));
	}

	/**
	 * Returns 0 when the id is out of range or the activity is null, without reading any camera
	 * info.
	 */
	public synchronized static int setCameraDisplayOrientation(
			Activity activity, int cameraId) {
		if ((cameraId < 0) || (cameraId >= getCameraCount())) {
			return 0;
		}
		if (activity == null) {
			return 0;
		}
		return getDisplayOrientation(cameraId, activity.getWindowManager()
				.getDefaultDisplay().getRotation());
	}

	// Maps a display rotation constant (0..3) to the camera display orientation in degrees
	public synchronized static int getDisplayOrientation(int cameraId, int displayRotation) {
		int result = 0;
		int degrees = 0;
		// Any rotation other than ROTATION_90..ROTATION_270 is treated as 0 degrees.
		switch (displayRotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		readCameraInfo(cameraId, cameraInfo);

		// For example, a front camera at 270 on a display rotated 90 gives (360 - 0) % 360 = 0. A
		// back camera at 90 on a display rotated 270 gives 180.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (degrees + cameraInfo.orientation) % 360) % 360;
		} else {
			result = (360 - degrees + cameraInfo.orientation) % 360;
		}
		return result;
	}

	/**
	 * Returns 0 both for an invalid id and for a camera that is really mounted at 0.
	 */
	public int getCameraOrientation(int cameraId) {
		if ((cameraId < 0) || (cameraId >= getCameraCount())) {
			return 0;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		readCameraInfo(cameraId, cameraInfo);
		return cameraInfo.orientation;
	}

	/**
	 * Scans ids from 0 upwards and returns the first one whose facing matches, reusing a single
	 * CameraInfo. It returns -1 when none match.
	 */
	public static int findCameraIdByFacing(int facing) {
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int cameraId = 0;; cameraId++) {
			if (cameraId >= cameraCount) {
				return -1;
			}
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (cameraInfo.facing == facing) {
				return cameraId;
			}
		}
	}

	/**
	 * A plain copy of the two fields that readCameraInfo takes from Camera.CameraInfo.
	 */
	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
