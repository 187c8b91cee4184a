/*
 * Runs a full-screen photo capture screen. When the TextureView reports its surface, a Camera is
 * opened, the preview layouts are sized and preview starts; a WeakHandler message then refocuses
 * on a fixed point every 5 seconds, and a tap refocuses where touched. Taking a picture plays a
 * flash animation and a shutter sound, writes the JPEG on an AsyncTask, stops preview and starts a
 * thread that crops the image. The confirm button and the crop thread coordinate through two
 * AtomicBooleans, so whichever of them finishes second returns the result intent and closes the
 * screen. The camera is released on pause, stop and surface destruction, and reopened on resume or
 * when a new surface arrives.
 */
package com.bralefen.main.prepare;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.live.camera.CameraHelper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SnapUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithFont;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * prepare流程中的拍照界面
 */
public class ActivityCamera extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, WeakHandler.IHandler {
	private static final String TAG = "ActivityCamera";
	// 自动聚焦消息触发周期
	private static final int FOCUS_RESET_DELAY_MS = 5000;
	// 自动聚焦触发消息
	private static final int MSG_FOCUS_RESET = 1001;

	private CameraHelper cameraHelper = null;
	private ImageView takePhotoButton = null;
	private TextureView textureView = null;
	private TextViewWithFont closeText = null;
	private ImageView switchCameraButton = null;
	private View snapView = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout shallowLayout = null;
	private RelativeLayout containerLayout = null;
	private RelativeLayout contentLayout = null;
	private RelativeLayout middleLayout = null;
	private ImageView flashModeButton = null;
	private TextViewWithFont reCameraText = null;
	private TextViewWithFont sureText = null;

	/**
	 * Opened and released under CAMERA_LOCK and null whenever no camera is held; onResume,
	 * takePicture and focusAt test it before use.
	 */
	private Camera camera = null;
	// 打开的相机facing
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * Set only when the TextureView reports its surface available; onResume relies on it being
	 * non-null to reopen the camera after onPause released it.
	 */
	private SurfaceTexture surfaceTexture = null;

	/**
	 * Assigned on the SavePictureTask worker thread, then read by CropThread and by
	 * returnPhotoResult.
	 */
	private String photoPath = "";
	/**
	 * Stays empty if cropping fails, so returnPhotoResult falls back to the uncropped photoPath.
	 */
	private String croppedPhotoPath = "";

	/**
	 * Checked by onPostExecute, CropThread and handleMessage so they stop touching views once
	 * onDestroy has run.
	 */
	private boolean activityDestroyed = false;
	/**
	 * False while startCameraPreview is reopening the camera, so switchCamera ignores taps; every
	 * exit path sets it back to true, failures included, so switching is never left blocked.
	 */
	private boolean cameraReady = false;
	// 屏幕宽高
	private DisplayMetrics displayMetrics = null;
	// Camera打不开时提示窗口
	private CustomDialog cameraDialog = null;
	// 进度条提示
	private ProgressDialog progressDialog = null;

	// 屏幕中心点坐标，用于换算聚焦区域
	private float focusCenterX;
	private float focusCenterY;

	// 预览区域宽高
	private int previewWidth;
	private int previewHeight;

	/**
	 * Persists across camera switches, so returning to the back camera reapplies it through
	 * configureCameraParameters and applyFlashMode.
	 */
	private boolean flashOn = false;

	/**
	 * Set to true by CropThread when it ends, whether or not the crop succeeded; cleared by the
	 * retake button.
	 */
	private AtomicBoolean photoCropped = new AtomicBoolean(false);;
	/**
	 * Set by the confirm tap and consumed with compareAndSet(true, false) by onClick or
	 * CropThread, so only one of them calls returnPhotoResult and finish.
	 */
	private AtomicBoolean sureRequested = new AtomicBoolean(false);;

	/**
	 * Routes MSG_FOCUS_RESET to handleMessage and runs the delayed shade animation and the crop
	 * thread's finish runnable on the main thread.
	 */
	private Handler handler = new WeakHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry uses push_up_in; finish uses the matching push_up_out exit.
		overridePendingTransition(R.anim.push_up_in, 0);
		setContentView(R.layout.activity_camera);

		displayMetrics = this.getResources().getDisplayMetrics();
		// Screen centre in pixels, e.g. 1080 wide gives 540; focusAt measures tap offsets from
		// this point.
		focusCenterX = displayMetrics.widthPixels / 2;
		focusCenterY = displayMetrics.heightPixels / 2;

		cameraHelper = new CameraHelper();
		initViews();
	}

	private void initViews() {
		takePhotoButton = (ImageView) findViewById(R.id.img_take_photo);
		textureView = (TextureView) findViewById(R.id.texture_view);
		closeText = (TextViewWithFont) findViewById(R.id.tv_close);
		switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
		snapView = findViewById(R.id.view_snap);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		shallowLayout = (RelativeLayout) findViewById(R.id.layout_shallow);
		containerLayout = (RelativeLayout) findViewById(R.id.layout_container);
		contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
		middleLayout = (RelativeLayout) findViewById(R.id.layout_middle);
		flashModeButton = (ImageView) findViewById(R.id.img_flash_mode);
		reCameraText = (TextViewWithFont) findViewById(R.id.tv_re_camera);
		sureText = (TextViewWithFont) findViewById(R.id.tv_sure);

		takePhotoButton.setOnClickListener(this);
		closeText.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		flashModeButton.setOnClickListener(this);
		reCameraText.setOnClickListener(this);
		sureText.setOnClickListener(this);

		// Touches on the preview go to onTouch, which refocuses at the touched point.
		textureView.setOnTouchListener(this);

		// Starts in capture mode: shutter, switch and flash shown, confirm and retake hidden.
		setControlsVisible(false);

		// 设置预览区域的高度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
		// Makes the middle preview area square, e.g. 1080 x 1080 on a 1080-wide screen.
		params.height = displayMetrics.widthPixels;
		middleLayout.setLayoutParams(params);

		// After 600 ms the shade fades from 0.9 to 0.8 alpha while sliding down over 500 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses the screen width, the same value as the square middle area's height, so the
				// shade moves down by exactly that height.
				int screenHeight = displayMetrics.widthPixels;
				// 设置遮罩层的透明度和向下滑动效果
				ObjectAnimator alpha = ObjectAnimator.ofFloat(shallowLayout, "alpha", 0.9f, 0.8f);
				ObjectAnimator translation = ObjectAnimator.ofFloat(shallowLayout, "translationY", 0, screenHeight);
				alpha.setDuration(500);
				translation.setDuration(500);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.play(alpha).with(translation);
				animatorSet.start();
			}
		}, 600);
	}

	/**
	 * True switches to review mode after a photo is saved (confirm and retake); false restores the
	 * capture controls.
	 */
	private void setControlsVisible(boolean visible) {
		if (visible) {
			sureText.setVisibility(View.VISIBLE);
			reCameraText.setVisibility(View.VISIBLE);

			flashModeButton.setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.GONE);
		} else {
			sureText.setVisibility(View.GONE);
			reCameraText.setVisibility(View.GONE);

			flashModeButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// If the camera is still held (the SM-G9250 branch of onPause keeps it), only preview and
		// the focus timer restart; otherwise a known surface triggers a full reopen, and with
		// neither the surface callback opens it later.
		if (camera != null) {
			camera.startPreview();
			// 重设自动聚焦定时器
			handler.removeMessages(MSG_FOCUS_RESET);
			handler.sendEmptyMessageDelayed(MSG_FOCUS_RESET, FOCUS_RESET_DELAY_MS);
		} else if (surfaceTexture != null) {
			startCameraPreview();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Samsung devices whose model equals SM-G9250 only stop preview here and keep the camera;
		// every other device releases it.
		String maunfacturer = Build.MANUFACTURER.toLowerCase();
		String model = Build.MODEL;
		if (maunfacturer.contains("samsung") && model.equalsIgnoreCase("SM-G9250")) {
			if (camera != null) {
				camera.stopPreview();
				handler.removeMessages(MSG_FOCUS_RESET);
			}
		} else {
			if (camera != null) {
				handler.removeMessages(MSG_FOCUS_RESET);
			}

			releaseCamera();
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		// Releases the camera in all cases, including the SM-G9250 case where onPause kept it.
		releaseCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		activityDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_up_out);
	}

	/**
	 * Only sets the result under the key "file", preferring the cropped path; callers must call
	 * finish themselves.
	 */
	private void returnPhotoResult() {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(croppedPhotoPath)) {
			intent.putExtra("file", croppedPhotoPath);
		} else {
			intent.putExtra("file", photoPath);
		}
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 闪光灯模式
			case R.id.img_flash_mode:
				// Flash can be toggled only on the back camera; on the front camera the tap does
				// nothing.
				if (!cameraHelper.isFrontCamera(cameraFacing)) {
					// 不支持前置闪光灯，因此仅在后置时才提供操作
					flashOn = !flashOn;
					updateFlashIcon();
					applyFlashMode();
				}
				break;
			case R.id.img_switch_camera:
				switchCamera();
				break;
			case R.id.img_take_photo:
				takePicture();
				break;
			case R.id.tv_close:
				onBackPressed();
				break;
			case R.id.tv_re_camera:
				// Retake clears the crop state so a later confirm waits for the new crop, then
				// restarts preview and the focus timer and returns to capture mode.
				photoCropped.set(false);
				croppedPhotoPath = "";
				camera.startPreview();
				// 重设自动聚焦定时器
				handler.removeMessages(MSG_FOCUS_RESET);
				handler.sendEmptyMessageDelayed(MSG_FOCUS_RESET, FOCUS_RESET_DELAY_MS);
				setControlsVisible(false);
				break;
			case R.id.tv_sure:
				// The flag is set before checking photoCropped. If the crop has already finished,
				// the flag is consumed here and the screen closes at once; otherwise the progress
				// dialog stays up until CropThread consumes it.
				sureRequested.set(true);
				if (photoCropped.get() && sureRequested.compareAndSet(true, false)) {
					returnPhotoResult();
					finish();
				} else {
					// 显示进度框
					showProgressDialog();
				}
				break;
		}
	}

	private void updateFlashIcon() {
		if (cameraHelper.isFrontCamera(cameraFacing)) {
			// 不支持前置闪光灯
			flashModeButton.setImageResource(R.drawable.ic_camera_flash_disable);
		} else {
			if (flashOn) {
				flashModeButton.setImageResource(R.drawable.ic_camera_flash_on);
			} else {
				flashModeButton.setImageResource(R.drawable.ic_camera_flash_off);
			}
		}
	}

	private void takePicture() {
		if (camera != null) {
			try {
				// Stops periodic refocusing during capture; it resumes only through retake or a
				// new startCameraPreview.
				handler.removeMessages(MSG_FOCUS_RESET);
				camera.takePicture(shutterCallback, null, pictureCallback);
			} catch (Exception e) {
				e.printStackTrace();
				// If takePicture throws, the camera is fully reopened and a toast is shown.
				startCameraPreview();
				ToastUtils.showToast(getApplicationContext(), R.string.prepare_camera_take_photo_failed);
			}
		}
	}

	private void switchCamera() {
		// Ignores taps while no camera is open or a reopen is in progress.
		if (camera == null || !cameraReady) {
			return;
		}

		if (cameraHelper.isFrontCamera(cameraFacing)) {
			// 当前为前置,且有后置时才切换
			if (cameraHelper.hasBackCamera()) {
				// cameraFacing now holds the id returned by findCameraIdByFacing, which openCamera
				// passes to the helper.
				cameraFacing = cameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				startCameraPreview();
			} else {
				// 没有后置时提示无后置
				ToastUtils.showToast(getApplicationContext(), R.string.prepare_back_camera_unsupported);
			}
		} else {
			// 当前为后置,且有前置时才切换
			if (cameraHelper.hasFrontCamera()) {
				cameraFacing = cameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
				startCameraPreview();
			} else {
				// 没有前置时提示无前置
				ToastUtils.showToast(getApplicationContext(), R.string.prepare_front_camera_unsupported);
			}
		}

		// Shows the disabled icon on the front camera and the on/off state on the back camera;
		// flashOn itself is kept.
		updateFlashIcon();
	}

	private void applyFlashMode() {
		try {
			// Any exception is swallowed, including the NullPointerException raised when no camera
			// is open.
			Camera.Parameters parameters = camera.getParameters();
			// Leaves the flash mode untouched when FLASH_MODE_ON is not supported.
			if (!CameraUtils.supportsFlashOn(parameters)) {
				return;
			}

			if (flashOn) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startCameraPreview() {
		// Releases before opening so that a changed cameraFacing takes effect on the new camera.
		cameraReady = false;
		releaseCamera();
		openCamera();

		// Opening failed, or setting the orientation failed and released the camera, so an error
		// dialog is shown instead.
		if (camera == null) {
			cameraReady = true;
			showCameraErrorDialog();
			return;
		}

		try {
			// A configuration failure releases the camera and shows a toast without starting
			// preview.
			configureCameraParameters();
		} catch (Exception e) {
			cameraReady = true;

			e.printStackTrace();
			// 提示Camera打开失败
			ToastUtils.showToast(getApplicationContext(), R.string.prepare_camera_open_failed);
			releaseCamera();

			return;
		}

		try {
			// Attaches the texture, starts preview and sends an immediate focus message, which
			// then reschedules itself every 5 seconds.
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
			handler.sendEmptyMessage(MSG_FOCUS_RESET);
		} catch (Exception e) {
			e.printStackTrace();
			// 提示Camera打开失败
			ToastUtils.showToast(getApplicationContext(), R.string.prepare_camera_open_failed);
			releaseCamera();
		}

		cameraReady = true;
	}

	private static final Object CAMERA_LOCK = "lock";
	private void openCamera() {
		// A value of -1 opens the default back camera instead of a specific id.
		if (camera != null) {
			return;
		}

		synchronized (CAMERA_LOCK) {
			if (camera == null) {
				// -1 表示未指定相机，打开默认相机
				if (cameraFacing != -1) {
					camera = cameraHelper.openCamera(cameraFacing);
				} else {
					camera = cameraHelper.openBackCamera();
				}

				if (camera == null) {
					return;
				}

				try {
					// If setting the orientation throws, the camera is released, leaving camera
					// null for the caller to detect.
					camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(ActivityCamera.this, cameraFacing));
				} catch (Exception e) {
					e.printStackTrace();
					releaseCamera();
				}
			}
		}
	}

	private synchronized void releaseCamera() {
		if (camera == null) {
			return;
		}

		synchronized (CAMERA_LOCK) {
			if (camera != null) {
				try {
					// Stop and release sit in separate try blocks, so release still runs if
					// stopping throws, and camera is nulled either way.
					camera.setPreviewCallback(null);
					camera.stopPreview();
				} catch (Throwable t) {
					t.printStackTrace();
				}

				try {
					camera.release();
				} catch (Throwable t) {
					t.printStackTrace();
				}

				camera = null;
			}
		}
	}

	// 配置预览及拍照参数
	private void configureCameraParameters() throws Exception {
		if (camera == null) {
			return;
		}

		Camera.Parameters cameraParameters = camera.getParameters();
		// 设置图片旋转角度
		cameraParameters.setRotation(CameraUtils.getCameraDisplayOrientation(cameraFacing, ActivityCamera.this));

		// 设置图像保存的格式：.jpg
		if (CameraUtils.supportsJpegFormat(cameraParameters)) {
			cameraParameters.setPictureFormat(ImageFormat.JPEG);
		}

		// 设置预览尺寸
		Camera.Size previewSize = CameraUtils.getBestPreviewSize(cameraParameters);
		// With no usable preview size, parameters and flash are not applied, and
		// startCameraPreview still starts preview with the camera's defaults.
		if (previewSize == null) {
			LivingLog.error(TAG, "相机不支持");
			return;
		}

		cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

		// 设置拍照大小
		Camera.Size pictureSize = CameraUtils.getBestPictureSize(cameraParameters, previewSize);
		if (pictureSize != null) {
			cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
		}

		// 设置预览区域TextureView长宽
		CameraUtils.TextureViewSize textureViewSize = CameraUtils.computeTextureViewSize(previewSize, ActivityCamera.this);
		// The TextureView height becomes the longer side of the computed size.
		previewWidth = Math.min(textureViewSize.width, textureViewSize.height);
		previewHeight = Math.max(textureViewSize.width, textureViewSize.height);

		ViewGroup.LayoutParams textureViewParams = textureView.getLayoutParams();
		textureViewParams.height = previewHeight;
		textureView.setLayoutParams(textureViewParams);

		// 外边框size
		ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
		// The container is as wide as the shorter side and at least as tall as the screen.
		containerParams.width = Math.min(textureViewSize.width, textureViewSize.height);
		containerParams.height = Math.max(displayMetrics.heightPixels, previewHeight);
		containerLayout.setLayoutParams(containerParams);
		RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		// The right margin equals the container's overflow past the screen width, e.g. 1200 on a
		// 1080 screen gives 120; it is 0 when the container fits.
		parameters.rightMargin = Math.max(0, containerParams.width - displayMetrics.widthPixels);
		contentLayout.setLayoutParams(parameters);

		// 设置自动聚焦
		if (CameraUtils.supportsAutoFocus(cameraParameters)) {
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// Applied before applyFlashMode, which reads the parameters back from the camera and sets
		// them again.
		camera.setParameters(cameraParameters);

		applyFlashMode();
	}

	private void showCameraErrorDialog() {
		// Created once with no-op button handlers, then reused; show is skipped if it is already
		// visible.
		if (cameraDialog == null) {
			cameraDialog = new CustomDialog(ActivityCamera.this, R.style.CustomDialog, R.layout.dialog_camera);
			cameraDialog.setDismissListener(new CustomDialog.DismissListener() {
				@Override
				public void onCLickOk() {
				}

				@Override
				public void Trigger(Object o) {
				}

				@Override
				public void onClickCancel() {
				}
			});
		}

		if (!cameraDialog.isShowing()) {
			cameraDialog.show();
		}
	}

	private void showProgressDialog() {
		// A single ProgressDialog is created lazily and reused for every confirm tap that waits
		// for the crop.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ActivityCamera.this);
		}

		progressDialog.showProgress();
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hideProgress();
		}
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

			// Flashes the snap overlay from 0.8 to 0 alpha over 50 ms together with the shutter
			// sound.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(snapView, "alpha", 0.8f, 0f);
			objectAnimator.setDuration(50);
			objectAnimator.start();

			new SnapUtil().playSnapSound();
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Empty or null image data is ignored, and the controls stay in capture mode.
			if (data != null && data.length > 0) {
				new SavePictureTask().execute(data);
			}
		}
	};

	/**
	 * 保存照片
	 */
	class SavePictureTask extends AsyncTask<byte[], String, Boolean> {
		@Override
		protected Boolean doInBackground(byte[]... params) {
			// Runs off the main thread: creates a new file path and writes the JPEG bytes,
			// returning whether the write succeeded.
			byte[] data = params[0];
			photoPath = FileUtils.createPhotoPath(getApplicationContext());
			return FileUtils.writeFile(photoPath, data);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Does nothing once the activity is destroyed.
			if (activityDestroyed) {
				return;
			}

			if (result) {
				// Stops preview under the lock, switches to review controls, then starts the crop;
				// on failure only a toast is shown.
				synchronized (CAMERA_LOCK) {
					// 拍完照后停掉预览
					if (camera != null) {
						camera.stopPreview();
					}
				}

				setControlsVisible(true);

				// 裁剪图片
				CropThread cropThread = new CropThread();
				cropThread.start();
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.prepare_camera_save_photo_failed);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The focus result is ignored; the next focus comes from the 5-second timer or a tap.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	/**
	 * 裁剪图片
	 */
	class CropThread extends Thread {
		@Override
		public void run() {
			try {
				// The crop keeps the full width and a height equal to that width, starting below
				// the top bar scaled to image pixels. With a 3000x4000 image, a 1080-wide screen
				// and a 150 px bar: ratio about 2.78, imgLen 3000, y about 417, giving rows 417 to
				// 3417.
				Bitmap bitmap = BitmapUtils.decodeFile(photoPath);
				if (bitmap != null) {
					Resources resources = getResources();
					DisplayMetrics metrics = resources.getDisplayMetrics();
					float imgLen = bitmap.getWidth();
					float imgHeight = bitmap.getHeight();
					// 按照屏幕图片为参照进行裁剪
					float ratio = imgLen / metrics.widthPixels;
					imgLen = metrics.widthPixels * ratio;
					float y = resources.getDimension(R.dimen.prepare_living_top_bar_height) * ratio;
					// When the band overflows, y is rescaled by screen height. With a 4000x3000
					// image, y of 556 becomes 556/1920*3000, about 868; that still overflows, so y
					// falls to 0 and imgLen is clamped to 3000.
					if (y + imgLen > imgHeight) {
						y = (int) (y / metrics.heightPixels * imgHeight);
					}
					if (y + imgLen > imgHeight) {
						y = 0;
					}
					if (imgLen > imgHeight) {
						imgLen = imgHeight;
					}
					String path = FileUtils.createPhotoPath(ActivityCamera.this);
					Bitmap cropped = Bitmap.createBitmap(bitmap, 0, (int)y, bitmap.getWidth(), (int)imgLen);
					if (BitmapUtils.saveBitmap(cropped, new File(path))) {
						croppedPhotoPath = path;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Set even after a failed crop, so a waiting confirm still closes the screen with the
			// original photo.
			photoCropped.set(true);

			// If confirm was tapped while cropping, the progress dialog is hidden, the result is
			// returned and the screen closes on the main thread.
			if (!activityDestroyed && sureRequested.compareAndSet(true, false)) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						returnPhotoResult();
						finish();
					}
				};
				handler.post(runnable);
			}
		}
	}

	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// Releases the camera and returns true so the TextureView releases the surface itself.
			releaseCamera();
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			// Stores the surface before opening the camera, since startCameraPreview binds preview
			// to this field.
			surfaceTexture = texture;
			startCameraPreview();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	};

	@Override
	public void handleMessage(Message msg) {
		if (activityDestroyed) {
			return;
		}

		if (MSG_FOCUS_RESET == msg.what) {
			// 自动聚焦触发
			int offset = getResources().getDimensionPixelSize(R.dimen.prepare_living_top_bar_height);
			int centerY = getResources().getDimensionPixelSize(R.dimen.prepare_living_center_area_height) / 2;
			offset = offset + centerY;
			Point point = new Point(displayMetrics.widthPixels / 2, offset);
			focusAt(point);
		}
	}

	private synchronized void focusAt(Point point) {
		// 重设自动聚焦定时器
		handler.removeMessages(MSG_FOCUS_RESET);

		if (camera == null) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		// On cameras without focus-area support it returns before rescheduling, so periodic
		// focusing stops.
		if (parameters.getMaxNumFocusAreas() <= 0) {
			return;
		}

		// 计算在预览区域内的焦点坐标 转换成Camera所要求的[-1000,1000]取值范围内
		// 注意：(0,0)为预览区中心点
		int focusX = (int) ((point.x - focusCenterX) / displayMetrics.widthPixels * 2000);
		int focusY = (int) ((point.y - focusCenterY) / displayMetrics.heightPixels * 2000);
		List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
		// Builds a 200-unit square clamped to the valid range, e.g. (-100, -381, 100, -181), with
		// the maximum weight of 1000.
		int left = Math.max(-1000, focusX - 100);
		int top = Math.max(-1000, focusY - 100);
		int right = Math.min(1000, focusX + 100);
		int bottom = Math.min(1000, focusY + 100);
		try {
			focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 1000));
			parameters.setFocusAreas(focusAreas);
			camera.setParameters(parameters);
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 重设自动聚焦定时器
		handler.sendEmptyMessageDelayed(MSG_FOCUS_RESET, FOCUS_RESET_DELAY_MS);
	}

	// 用于实现自动聚焦功能的预览区域触摸监听 触摸区域即为聚焦区域
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is consumed, using the coordinates in the TextureView's own space.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Point point = new Point((int) event.getX(), (int) event.getY());
			focusAt(point);
			return true;
		}

		return false;
	}
}
