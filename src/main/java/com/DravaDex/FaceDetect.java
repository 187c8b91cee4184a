/*
 * Wraps the QhFaceApi native face detector: init loads a model and records whether it succeeded,
 * the detection methods hand a Bitmap or a YUV frame to the library and return either the first
 * face or the whole array (null when nothing is found), and release tears the detector down only
 * after a successful init.
 */
package com.DravaDex;

import android.graphics.Bitmap;

import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;

public class FaceDetect {

    final static private String TAG = "FaceDetect";
	
	/**
	 * Set only by a non-negative init result and cleared by release, so the destroy call runs at
	 * most once per successful init.
	 */
	private boolean bIsInit = false;
 	public int init(String modelPath) {
		int ret = QhFaceApi.qhFaceDetectInit(modelPath, 3);
		if(ret >= 0) {
			bIsInit = true;
		}
		return ret;
	}

	public QhFaceInfo DetectedFaceFromBmp(Bitmap bitmap){
		QhFaceInfo[] fi = QhFaceApi.faceDetectBitmap(bitmap, 0, 0);
		if (fi != null && fi.length > 0) {
			return fi[0];
		} else {
			return null;
		}
	}

 	public QhFaceInfo DetectedFace(byte[] yuv,int iw,int ih){
 		QhFaceInfo[] fi = QhFaceApi.faceDetectYUV(yuv,iw,ih, -1);
 		if(fi != null && fi.length > 0){
 			return fi[0];
 		}else{
 			return null;
		}
	}

	/**
	 * Unlike DetectedFace, returns the library's full array; an empty array is turned into null so
	 * callers test only one case.
	 */
	public QhFaceInfo[] DetectedFaces(byte[] yuv,int iw,int ih){
 		QhFaceInfo[] fi = QhFaceApi.faceDetectYUV(yuv,iw,ih, -1);
 		if(fi != null && fi.length > 0){
 			return fi;
 		}else{
 			return null;
		}
	}

 	public QhFaceInfo DetectedFace(byte[] yuv,int iw,int ih,int angle){
 		// Maps angle 0, 90 and 180 to codes 0, 3 and 2; any other value, including 270, keeps
 		// code 1.
 		int rotate = 1;
		//根据angle把图片竖过来
		switch (angle){
			case 0:
				rotate = 0;
				break;
			case 90:
				rotate = 3;
				break;
			case 180:
				rotate = 2;
				break;
		}

		QhFaceInfo[] fi = QhFaceApi.faceDetectYUV(yuv,iw,ih, rotate);
 		if(fi != null && fi.length > 0){
 			return fi[0];
 		}else{
 			return null;
		}
	}

	public QhFaceInfo[] DetectedFaces(byte[] yuv,int iw,int ih,int angle){
		int rotate = 1;
		//根据angle把图片竖过来
		switch (angle){
			case 0:
				rotate = 0;
				break;
			case 90:
				rotate = 3;
				break;
			case 180:
				rotate = 2;
				break;
		}

		QhFaceInfo[] fi = QhFaceApi.faceDetectYUV(yuv,iw,ih, rotate);
		if(fi != null && fi.length > 0){
			return fi;
		}else{
			return null;
		}
	}



	public void release() {
		if(bIsInit) {
			QhFaceApi.qhFaceDetectDestroy();
			bIsInit = false;
		}
	}
}
