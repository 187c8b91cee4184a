/*
 * Wraps the android.hardware.Camera API. It opens cameras by id or by facing, reports which
 * cameras exist, and computes the degrees to pass to setDisplayOrientation from the display
 * rotation and the camera's mounted orientation. The open methods catch every Throwable and return
 * null, so callers must check for null. Camera details are copied into the CameraInfo2 holder
 * through fillCameraInfo, which the orientation methods share.
 */
package com.bralefen.live.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Helper for opening cameras and computing their display orientation.
 */
public class CameraHelper {

	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int cameraId) {
		Camera camera = null;
		// An id outside 0..count-1 returns null without trying to open a camera.
		if (cameraId >= 0 && cameraId < getCameraCount()) {
			try {
				camera = Camera.open(cameraId);
			} catch (Throwable e) {
				camera = null;
				e.printStackTrace();
			}
		}
		return camera;
	}

	public Camera openBackCamera() {
		Camera camera = null;
		try {
			// The id from findCameraIdByFacing, which is -1 when no back camera exists, goes
			// straight to Camera.open; any failure gives null.
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
		} catch (Throwable e) {
			camera = null;
			e.printStackTrace();
		}
		return camera;
	}

	public Camera openFrontCamera() {
		Camera camera = null;
		try {
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT));
		} catch (Throwable e) {
			camera = null;
			e.printStackTrace();
		}
		return camera;
	}

	/**
	 * Same as openBackCamera but without printing the stack trace.
	 */
	public Camera openBackCameraQuietly() {
		Camera camera = null;
		try {
			camera = Camera.open(findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK));
		} catch (Throwable e) {
			camera = null;
		}
		return camera;
	}

	public boolean hasFrontCamera() {
		return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) == -1 ? false : true;
	}

	public boolean hasBackCamera() {
		return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) == -1 ? false : true;
	}

	public boolean isFrontCamera(int cameraId) {
		if (cameraId < 0 || cameraId >= getCameraCount()) {
			return false;
		}
		CameraInfo2 cameraInfo = new CameraInfo2();
		fillCameraInfo(cameraId, cameraInfo);
		return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}

	public static synchronized void fillCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
		// An invalid id or a null holder leaves the holder unchanged. A new CameraInfo2 therefore
		// keeps facing 0, the value of CAMERA_FACING_BACK, and orientation 0.
		if (cameraId < 0 || cameraId >= getCameraCount() || cameraInfo == null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	/**
	 * sets the camera's display orientation to match the activity's rotation
	 */
	public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
	}

	/**
	 * compute display orientation for preview frames and camera images
	 * 
	 * @param activity
	 * @return rotate degree
	 */
	public static synchronized int getDisplayOrientation(final Activity activity, int cameraId) {
		// Returns 0 for an invalid id or a null activity without reading the display.
		if (cameraId < 0 || cameraId >= getCameraCount() || activity == null) {
			return 0;
		}
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		return calculateDisplayOrientation(cameraId, rotation);
	}

	/**
	 * compute display orientation for preview frames and camera images
	 * 
	 * @param cameraId
	 * @param rotation
	 *            value of Display.getRotation()
	 * @return clockwise rotation in degrees for the preview
	 */
	public static int calculateDisplayOrientation(int cameraId, int rotation) {
		int degrees = 0;
		// Unrecognised rotation values leave degrees at 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		CameraInfo2 info = new CameraInfo2();
		fillCameraInfo(cameraId, info);
		// Examples with a front camera mounted at 270: rotation 0 gives (270+0)%360=270, which is
		// mirrored to 90, and rotation 90 gives 0. A back camera mounted at 90 gives 90 at
		// rotation 0 and 0 at rotation 90; the +360 keeps the difference non-negative.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public int getCameraOrientation(int cameraId) {
		if (cameraId < 0 || cameraId >= getCameraCount()) {
			return 0;
		}
		CameraInfo2 info = new CameraInfo2();
		fillCameraInfo(cameraId, info);
		return info.orientation;
	}

	/**
	 * Returns the lowest id whose facing matches, or -1 when none does; one CameraInfo is reused
	 * across the loop.
	 */
	public int findCameraIdByFacing(int facing) {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.getCameraInfo(id, cameraInfo);
			if (cameraInfo.facing == facing) {
				return id;
			}
		}
		return -1;
	}

}
