/*
 * Snaps the sensor orientation to 0, 90, 180 or 270 and tells one listener the angle relative to a
 * base orientation. It also remaps face landmark points from the face SDK for camera facing,
 * mirroring and screen rotation. Readings more than 10 degrees from a right angle are ignored, so
 * the last snapped value holds in between. updateDisplayRotation always sets the base to 0, so the
 * reported angle equals the snapped one. Sensor callbacks arrive only after enable() from
 * OrientationEventListener. The static transforms edit the PointF array and faceInfo.attrs_3D[2]
 * in place.
 */
package com.bralefen.live.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera.CameraInfo;
import android.view.OrientationEventListener;

import com.qihoo.faceapi.util.QhFaceInfo;

public class CameraOrientationManager extends OrientationEventListener {

	/**
	 * Receives the snapped rotation minus the base orientation, one of 0, 90, 180 or 270.
	 */
	public interface IOrientationListener {
		void onRotationChanged(int rotation);// rotation：with phone natural
												// orientation
	}

	private IOrientationListener listener;
	private int lastOrientation = 0;
	private int baseOrientation = 0;

	public CameraOrientationManager(Context context) {
		super(context);
	}

	@Override
	public void onOrientationChanged(int torientation) {//实际不转换为神马竖屏和横屏，只保存手机方向的正交顺序切换。
		if (torientation == ORIENTATION_UNKNOWN) {
			return;
		}
		int orientation = 0;
		// The ranges around each right angle are open: 355 maps to 0 and 95 to 90, while 45 or
		// exactly 10 return without change.
		if (torientation > 350 || torientation < 10) {
			orientation = 0;
		} else if (torientation > 80 && torientation < 100) {
			orientation = 90;
		} else if (torientation > 170 && torientation < 190) {
			orientation = 180;
		} else if (torientation > 260 && torientation < 280) {
			orientation = 270;
		} else {
			return;// not close to a right angle, return;
		}
		if (lastOrientation == orientation) {
			return;
		}
		// lastOrientation is stored only while a listener is set, so without one
		// getRelativeRotation keeps reporting the older value.
		if (listener != null) {
			lastOrientation = orientation;
			int realOrientation = (lastOrientation - baseOrientation + 360) % 360;
			listener.onRotationChanged(realOrientation);
		}
	}

	/**
	 * 获取相对于基准方向的旋转角度
	 * 
	 * @return 返回 0 90 180 270 之一
	 */
	public int getRelativeRotation() {
		return (lastOrientation - baseOrientation + 360) % 360;
	}

	/**
	 * 设置角度监听
	 * 
	 * @param listener
	 */
	public void setOrientationListener(IOrientationListener listener) {
		this.listener = listener;
	}

	public void updateDisplayRotation(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Every display rotation takes the default branch, so the base becomes 0.
		switch (displayRotation) {
		default:
			baseOrientation = 0;
			break;
		}
		// Notifies the listener even when the angle has not changed.
		if (listener != null) {
			int realOrientation = (lastOrientation - baseOrientation + 360) % 360;
			listener.onRotationChanged(realOrientation);
		}
	}
	
	//转换从faceAPI SDK 返回的人脸特征点
	public static void transformFacePoints(int cameraPositon, int mScreenRotation, QhFaceInfo faceInfo, PointF[] points, boolean needMirror, int wid, int hit, int div) {
		// wid/div and hit/div are integer divisions, e.g. 1280/3 = 426. Example for a front camera
		// with mirroring at rotation 0: x=100 with wid=640 and div=2 becomes 320-100=220. Rotation
		// values other than the four cases leave the points and faceInfo unchanged.
		if (cameraPositon == CameraInfo.CAMERA_FACING_FRONT) {
			if (needMirror)
			{
				switch (mScreenRotation)
				{
				case 0: // 正常方向
					for (PointF point : points) {
						point.x = wid/div -  point.x;
					}
					break;
				case 90: 
					// At 90 degrees the angle in attrs_3D[2] gains π/2 and each point swaps x and
					// y.
					faceInfo.attrs_3D[2] += Math.PI / 2;
					for (PointF point : points) {
						float x = point.x;
						point.x = point.y;
						point.y = x;
					}
					break;
				case 180: 
					faceInfo.attrs_3D[2] += Math.PI;
					for (PointF point : points) {
						point.y = hit / div - point.y;
					}
					break;
				case 270: 
					faceInfo.attrs_3D[2] -= Math.PI / 2;
					
					for (PointF point : points) {
						float x = point.x;
						point.x = wid/div-point.y;
						point.y = hit/div-x;
					}
					break;
				}
			}
			else
			{
				switch (mScreenRotation)
				{
				case 0: // 正常方向
					for (PointF point : points) {
						// Without mirroring, the front-camera flips use hit/div for x and wid/div
						// for y, the reverse of the mirrored branch.
						point.x = hit/div - point.x;
					}
					break;
				case 90: 
					faceInfo.attrs_3D[2] += Math.PI / 2;
					for (PointF point : points) {
						float x = point.x;
						point.x = point.y;
						point.y = x;
					}
					break;
				case 180: 
					faceInfo.attrs_3D[2] += Math.PI;
					for (PointF point : points) {
						point.y = wid / div-point.y;
					}
					break;
				case 270: 
					faceInfo.attrs_3D[2] -= Math.PI / 2;
					
					for (PointF point : points) {
						float x = point.x;
						point.x = hit/div-point.y;
						point.y = wid/div-x;
					}
					break;
				}
			}
		} else {
			// Back camera: at rotation 0 the points stay as they are. The 90 and 270 cases turn
			// the angle in the opposite direction to the front camera and rotate the points
			// instead of swapping them.
			if (needMirror)
			{
				switch (mScreenRotation)
				{
				case 0: // 正常方向
					for (PointF point : points) {
						point.x = point.x;
					}
					break;
				case 90: 
					faceInfo.attrs_3D[2] -= Math.PI / 2;
					
					for (PointF point : points) {
						float x = point.x;
						point.x = wid/div-point.y;
						point.y = x;
					}
					break;
				case 180: 
					faceInfo.attrs_3D[2] += Math.PI;
					for (PointF point : points) {
						point.x = wid/div - point.x;
						point.y = hit/div - point.y;
					}
					break;
				case 270: 
					faceInfo.attrs_3D[2] += Math.PI / 2;
					for (PointF point : points) {
						float x = point.x;
						point.x = point.y;
						point.y = hit/div-x;
					}
					break;
				}
			}
			else
			{
				// Works as in the mirrored back branch, but the flips use hit/div for x and
				// wid/div for y.
				switch (mScreenRotation)
				{
				case 0: // 正常方向
					for (PointF point : points) {
						point.x = point.x;
					}
					break;
				case 90: 
					faceInfo.attrs_3D[2] -= Math.PI / 2;
					for (PointF point : points) {
						float x = point.x;
						point.x = hit/div-point.y;
						point.y = x;
					}
					break;
				case 180: 
					faceInfo.attrs_3D[2] += Math.PI;
					for (PointF point : points) {
						point.x = hit/div-point.x;
						point.y = wid/div-point.y;
					}
					break;
				case 270: 
					faceInfo.attrs_3D[2] += Math.PI / 2;
					for (PointF point : points) {
						float x = point.x;
						point.x = point.y;
						point.y = wid/div-x;
					}
					break;
				}
			}
		}
	}
	
	public static void flipFacePointsX(int cameraPositon, int mScreenRotation, QhFaceInfo faceInfo, PointF[] points, boolean needMirror, int wid, int hit, int div) {
		// Only the front camera is changed: x is mirrored across wid/div when needMirror is set,
		// otherwise across hit/div. Screen rotation is not taken into account.
		if (cameraPositon == CameraInfo.CAMERA_FACING_FRONT) {
			if (needMirror) {
				for (PointF point : points) {
					point.x = wid / div - point.x;
				}
			} else {
				for (PointF point : points) {
					point.x = hit / div - point.x;
				}
			}
		}
	}

}
