/*
 * Runs the camera capture pipeline. start asks GPWebRtcManager to set up the renderer, and camera
 * setup runs only when the manager's callback fires. Setup picks a preview size from the
 * renderer's aspect, opens and configures the camera, and previews into a SurfaceTextureHelper
 * texture. Each texture frame is drawn to the local view and handed to the manager with crop
 * offsets and an output size derived from the display orientation and the manager's output
 * dimensions. The initRenderer flag gates both setup and frame delivery; release clears it and
 * frees the camera and helper.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.ARGBConverter;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoRenderer;
import com.bralefen.live.camera.CameraHelper;

/**
 * Camera管理器 <br/>
 * <br/>
 * 整理PreView、Renderer关系
 */
public class GPWebRtcCameraManager implements SurfaceTextureHelper.OnTextureFrameAvailableListener {

	// renderer，用于渲染视频
	private GPWebRtcRendererView renderer = null;
	// rtcManager管理器
	private GPWebRtcManager rtcManager = null;

	/**
	 * Null when not yet opened, when opening failed, or when no preview size matched; init and
	 * changeCamera start preview only when it is non-null.
	 */
	private Camera camera = null;
	// cameraUtils
	private CameraHelper cameraHelper = null;
	// 摄像头分辨率集合
	private List<Camera.Size> cameraSizes = null;
	// 当前使用的摄像头
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Created by init on the renderer's shared EGL context; supplies the SurfaceTexture the camera
	 * previews into and calls onTextureFrameAvailable; it survives stop and changeCamera and is
	 * disposed only in release.
	 */
	private SurfaceTextureHelper textureHelper;

	/**
	 * Set when start begins setup and cleared only by release; while it is false, incoming frames
	 * are ignored and a new start can run setup again.
	 */
	private AtomicBoolean initRenderer;

	/**
	 * Aspect class of the renderer view, set by initPreviewSize; compared with outputType to
	 * decide whether a crop offset is needed.
	 */
	private int inputType = SIXTEEN_BY_NINE_TYPE;
	private int outputType = SIXTEEN_BY_NINE_TYPE;
	/**
	 * Ratio of the renderer view's long side to its short side, from GPTools.getRatio; a fallback
	 * preview size must also match it.
	 */
	private float intputRatio;
	// 预览的宽高
	private int previewWidth;
	private int previewHeight;

	// 界面宽高
	private int renderWidth;
	/**
	 * Set by initOutputSize to the chosen preview size, swapped for 90 and 270 degrees; used as
	 * the frame size for local rendering and for the manager.
	 */
	private int renderHeight;

	// 录制视频的Offset
	private int offSetX;
	/**
	 * Crop origin of the output inside the rendered frame; both are zero when input and output
	 * share an aspect class.
	 */
	private int offSetY;

	// 录制视频的宽高
	private int outputWidth;
	/**
	 * Manager output size oriented to the display: kept as-is for 90 and 270 degrees, width and
	 * height swapped for 0 and 180.
	 */
	private int outputHeight;

	private byte[] dataI420;
	private byte[] dataNV21;
	private int[] dataARGB;
	/**
	 * Display orientation in degrees from CameraHelper.getDisplayOrientation; selects the branch
	 * in initOutputSize.
	 */
	private int orientation;

	private ARGBConverter converter;

	/**
	 * Aspect classes shared by inputType and outputType; any ratio matching neither 1:1 nor 4:3 is
	 * treated as 16:9.
	 */
	private static final int SIXTEEN_BY_NINE_TYPE = 0;
	private static final int ONE_BY_ONE_TYPE = 1;
	private static final int FOUR_BY_THREE_TYPE = 2;

	private boolean autoFocus;

	public GPWebRtcCameraManager(GPWebRtcManager rtcManager, GPWebRtcRendererView renderer) {
		this.rtcManager = rtcManager;
		this.renderer = renderer;
		this.initRenderer = new AtomicBoolean(false);
	}

	/**
	 * 初始化Render，并初始化摄像头
	 */
	private void initRenderer() {
		// The flag is set before the manager is asked, so a second start while setup is pending
		// does nothing.
		if (this.initRenderer.get()) {
			return;
		}
		this.initRenderer.set(true);
		GPWebRtcManager.initRendererCallback mCallback = new GPWebRtcManager.initRendererCallback() {
			@Override
			public void callback() {
				GPWebRtcCameraManager.this.init();
			}
		};
		this.rtcManager.initRenderer(this.renderer, true, mCallback, true);
	}

	/**
	 * 初始化相关属性,开始摄像头预览
	 */
	private void init() {
		// Order matters: initCamera needs the preview size and ratio, setCameraFocusMode needs the
		// focus flag, and the camera's preview texture needs the helper.
		this.initPreviewSize();
		this.checkAutoFocus();
		this.initTextureHelper();
		this.initCamera();
		if (this.camera != null) {
			this.camera.startPreview();
			this.textureHelper.startListening(this);
		}
	}

	/**
	 * 初始化采集画面的大小
	 */
	private void initPreviewSize() {
		GPLog.GPLOG(getClass(), "renderer.getWidth() = " + this.renderer.getWidth());
		GPLog.GPLOG(getClass(), "renderer.getHeight() = " + this.renderer.getHeight());
		// Example: if GPTools.equals matches the ratio to 1.3f, the input is 4:3 and the preview
		// target is 1280x960; a square or unmatched view gets 1280x720.
		this.intputRatio = GPTools.getRatio(Math.max(this.renderer.getWidth(), this.renderer.getHeight()),
				Math.min(this.renderer.getWidth(), this.renderer.getHeight()));
		if (GPTools.equals(this.intputRatio, 1)) {
			this.inputType = ONE_BY_ONE_TYPE;
		} else if (GPTools.equals(this.intputRatio, 1.7f)) {
			this.inputType = SIXTEEN_BY_NINE_TYPE;
		} else if (GPTools.equals(this.intputRatio, 1.3f)) {
			this.inputType = FOUR_BY_THREE_TYPE;
		} else {
			this.inputType = SIXTEEN_BY_NINE_TYPE;
		}
		// 摄像头尺寸只初始化为16:9或4:3
		if (this.inputType == FOUR_BY_THREE_TYPE) {
			this.previewWidth = 1280;
			this.previewHeight = 960;
		} else {
			this.previewWidth = 1280;
			this.previewHeight = 720;
		}
	}

	/**
	 * 依据摄像头方向，计算录制视频的Offset
	 */
	private void initOutputSize() {

		// Example: at 90 degrees with a 1280x720 preview, renderWidth=720 and renderHeight=1280.
		// Any orientation other than the four listed leaves all four fields unchanged.
		switch (this.orientation) {
		case 0:
		case 180:// 横屏
			this.renderWidth = this.previewWidth;
			this.renderHeight = this.previewHeight;
			this.outputWidth = this.rtcManager.getOutputHeight();
			this.outputHeight = this.rtcManager.getOutputWidth();
			break;
		case 90:
		case 270:// 竖屏
			this.renderWidth = this.previewHeight;
			this.renderHeight = this.previewWidth;
			this.outputWidth = this.rtcManager.getOutputWidth();
			this.outputHeight = this.rtcManager.getOutputHeight();
			break;
		}

		float outputRatio = GPTools.getRatio(this.outputWidth, this.outputHeight);
		boolean outputEqualsInput = false;
		if (GPTools.equals(outputRatio, 1)) {
			this.outputType = ONE_BY_ONE_TYPE;
		} else if (GPTools.equals(outputRatio, 1.7f)) {
			this.outputType = SIXTEEN_BY_NINE_TYPE;
		} else if (GPTools.equals(outputRatio, 1.3f)) {
			this.outputType = FOUR_BY_THREE_TYPE;
		} else {
			this.outputType = SIXTEEN_BY_NINE_TYPE;
		}
		// Only the aspect classes are compared, not the sizes, so equal classes with different
		// sizes still get zero offsets.
		if (this.outputType == this.inputType) {
			outputEqualsInput = true;
		}
		this.initOffset(outputEqualsInput);
	}

	private void initOffset(boolean outputEqualsInput) {
		if (outputEqualsInput) {
			this.offSetX = 0;
			this.offSetY = 0;
			GPLog.GPLOG(this.getClass(), "Offsetx = " + this.offSetX + ", Offsety = " + this.offSetY);
			return;
		}

		// For landscape output Max is the longer rendered side; for portrait or square output Max
		// is the shorter one, so Max always pairs with outputWidth.
		int Min, Max;
		if (this.outputWidth > this.outputHeight) {
			Min = Math.min(this.renderWidth, this.renderHeight);
			Max = Math.max(this.renderWidth, this.renderHeight);
		} else {
			Min = Math.max(this.renderWidth, this.renderHeight);
			Max = Math.min(this.renderWidth, this.renderHeight);
		}
		// Example: render 720x1280 with a 480x480 output takes the else branch, giving Max=720 and
		// Min=1280, so offSetX=(720-480)/2=120 and offSetY=(1280-480)/2=400.
		this.offSetX = (Max - this.outputWidth) / 2;
		this.offSetY = (Min - this.outputHeight) / 2;
		GPLog.GPLOG(this.getClass(), "Offsetx = " + this.offSetX + ", Offsety = " + this.offSetY);
		GPLog.GPLOG(this.getClass(), "outputWidth = " + this.outputWidth + ", outputHeight = " + this.outputHeight);
		GPLog.GPLOG(this.getClass(), "renderWidth = " + this.renderWidth + ", renderHeight = " + this.renderHeight);
	}

	/**
	 * 依据机型决定是否使用auto对焦
	 */
	private void checkAutoFocus() {
		// Auto focus is enabled only for models whose name contains one of these substrings, minus
		// one model string excluded below; every other device gets continuous-video or infinity
		// focus.
		if (Build.MODEL.contains("GT-I9505")
				|| Build.MODEL.contains("GT-I9506")
				|| Build.MODEL.contains("GT-I9500")
				|| Build.MODEL.contains("SGH-I337")
				|| Build.MODEL.contains("SGH-M919")
				|| Build.MODEL.contains("SCH-I545")
				|| Build.MODEL.contains("SPH-L720")
				|| Build.MODEL.contains("GT-I9508")
				|| Build.MODEL.contains("SHV-E300")
				|| Build.MODEL.contains("SCH-R970")
				|| Build.MODEL.contains("SM-N900")
				|| Build.MODEL.contains("LG-D801"))
			if (!Build.MODEL.contains("SM-N9008")) {
				this.autoFocus = true;
				return;
			}

		this.autoFocus = false;
	}

	/**
	 * 初始化摄像头
	 */
	private void initCamera() {
		GPLog.GPLOG(this.getClass(), "initCamera start,  previewWidth = " + this.previewWidth + ", previewHeight = "
				+ this.previewHeight);
		// Releasing first keeps a single camera open when initCamera is reached again from
		// changeCamera.
		this.releaseCamera();
		if (this.cameraHelper == null) {
			this.cameraHelper = new CameraHelper();
		}
		if (!this.cameraHelper.hasFrontCamera()) {
			// Without a front camera, id 0 (the back-facing constant) is opened, and it also
			// replaces the id that changeCamera toggles.
			this.cameraId = 0;
		}
		this.camera = this.cameraHelper.openCamera(this.cameraId);
		if (this.camera == null) {
			return;
		}
		Camera.Parameters parameters = this.camera.getParameters();
		// The size list is filled once per camera; a camera switch clears it so it is read again.
		if ((this.cameraSizes == null) || (this.cameraSizes.size() == 0)) {
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if (sizes == null) {
				return;
			}
			this.cameraSizes = new ArrayList<Camera.Size>();
			for (Camera.Size size : sizes) {
				this.cameraSizes.add(size);
			}
			if (this.cameraSizes.size() == 0) {
				return;
			}
		}
		boolean contain = false;
		// The first pass matches the target size whichever side the camera reports as width, so
		// 720x1280 matches a 1280x720 target.
		for (Camera.Size size : this.cameraSizes) {
			if (size == null) {
				continue;
			}
			if ((Math.max(size.width, size.height) == this.previewWidth)
					&& (Math.min(size.width, size.height) == this.previewHeight)) {
				contain = true;
				break;
			}
		}
		if (!contain) {
			// The fallback takes the first listed size whose ratio equals the renderer's ratio and
			// overwrites the preview fields. changeCamera does not rerun initPreviewSize, so that
			// size becomes the next target.
			for (Camera.Size size : this.cameraSizes) {
				if (size == null) {
					continue;
				}
				float ratio = GPTools.getRatio(size.width, size.height);
				if (!GPTools.equals(ratio, this.intputRatio)) {
					continue;
				}
				this.previewWidth = size.width;
				this.previewHeight = size.height;
				contain = true;
				break;
			}
		}
		if (!contain) {
			// With no usable size the camera is closed, so callers see null and never start
			// preview.
			this.releaseCamera();
			return;
		}
		this.setCameraFocusMode(this.camera, parameters);
		parameters.setPreviewSize(this.previewWidth, this.previewHeight);
		parameters.setRecordingHint(true);
		parameters.setPreviewFormat(ImageFormat.NV21);
		this.camera.setParameters(parameters);
		// initOutputSize runs last because it needs both this orientation and the final preview
		// size.
		this.orientation = CameraHelper.getDisplayOrientation(this.renderer.getActivity(), this.cameraId);
		this.camera.setDisplayOrientation(this.orientation);

		try {
			this.camera.setPreviewTexture(this.textureHelper.getSurfaceTexture());
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.initOutputSize();
		GPLog.GPLOG(this.getClass(), "initCamera end");
	}

	/**
	 * 设置摄像头自动对焦模式
	 * 
	 * @param camera
	 * @param parameters
	 * @return
	 */
	private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters) {
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes == null) {
			return false;
		}
		String focusMode = null;
		// Preference order: auto only when the flag is set and the mode is supported, then
		// continuous video, then infinity; with none of these nothing changes and false is
		// returned.
		if (this.autoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
		} else {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
				focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
			}
		}
		try {
			if (!TextUtils.isEmpty(focusMode)) {
				parameters.setFocusMode(focusMode);
				camera.setParameters(parameters);
				return true;
			}
		} catch (Exception e) {
			// If the camera rejects the mode, the shared parameters object takes the camera's
			// current focus mode, so the later setParameters in initCamera does not resend the
			// rejected value.
			String currentFocusMode = camera.getParameters().getFocusMode();
			parameters.setFocusMode(currentFocusMode);
		}
		return false;
	}

	/**
	 * 切换摄像头前后置.
	 */
	public void changeCamera() {
		// Preview stops before the id flips; releaseCamera inside initCamera then closes the old
		// camera.
		this.stop();
		if (this.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			this.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		} else if (this.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		// Cleared so that initCamera reads the new camera's supported sizes instead of reusing the
		// previous camera's list.
		this.cameraSizes = null;
		// Before setup has created the helper, only the id changes, and the next setup opens that
		// camera.
		if (this.textureHelper == null) {
			return;
		}
		this.initCamera();
		if (this.camera != null) {
			this.camera.startPreview();
			this.textureHelper.startListening(this);
		}
	}

	/**
	 * 初始化TextureHelper
	 */
	private void initTextureHelper() {
		GPLog.GPLOG(this.getClass(), "initTextureHelper start");
		this.textureHelper = SurfaceTextureHelper.create("GPWebRtcSurfaceTextureHelper", this.renderer.getSharedContext());
		GPLog.GPLOG(this.getClass(), "initTextureHelper end");
	}

	public void start() {
		GPLog.GPLOG(this.getClass(), "start start");
		this.initRenderer();
		GPLog.GPLOG(this.getClass(), "start end");
	}

	/**
	 * Pauses preview and frame delivery but keeps the camera and helper. start cannot resume them
	 * while the initRenderer flag is still set; changeCamera does.
	 */
	public void stop() {
		GPLog.GPLOG(this.getClass(), "stop start");
		if (this.camera != null) {
			this.camera.stopPreview();
		}
		if (this.textureHelper != null) {
			this.textureHelper.stopListening();
		}
		GPLog.GPLOG(this.getClass(), "stop end");
	}

	public void release() {
		GPLog.GPLOG(this.getClass(), "release start");
		// Clearing the flag first makes late frames return early and lets the next start run the
		// whole setup again.
		this.initRenderer.set(false);
		this.releaseCamera();
		this.releaseTextureHelper();
		GPLog.GPLOG(this.getClass(), "release end");
	}

	private void releaseCamera() {
		if (this.camera != null) {
			GPLog.GPLOG(this.getClass(), "releaseCamera start");
			this.camera.stopPreview();
			this.camera.setPreviewCallback(null);
			this.camera.lock();
			this.camera.release();
			this.camera = null;
			GPLog.GPLOG(this.getClass(), "releaseCamera end");
		}
	}

	private void releaseTextureHelper() {
		if (this.textureHelper != null) {
			GPLog.GPLOG(this.getClass(), "releaseTextureHelper start");
			this.textureHelper.stopListening();
			this.textureHelper.dispose();
			this.textureHelper = null;
			GPLog.GPLOG(this.getClass(), "releaseTextureHelper end");
		}
	}

	/**
	 * 摄像头纹理帧回调：渲染到本地，交给rtcManager后归还纹理帧
	 */
	@Override
	public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {

		if (!this.initRenderer.get()) {
			return;
		}

		// The local frame uses the oriented render size, rotation 0 and the camera's transform
		// matrix.
		VideoRenderer.I420Frame i420Frame = new VideoRenderer.I420Frame(this.renderWidth, this.renderHeight, 0/* rotateDegree */, oesTextureId, transformMatrix, 0);
		this.renderer.renderFrame(i420Frame); // render to local

		// The manager receives a wall-clock time in milliseconds, not the texture's timestampNs.
		long cap_time = System.currentTimeMillis();
		this.rtcManager.onTextureFrame(oesTextureId, transformMatrix, cap_time, this.offSetX, this.offSetY,
				this.outputWidth, this.outputHeight, this.renderWidth, this.renderHeight, 0/* rotateDegree */);

		// The texture must be returned after both uses; SurfaceTextureHelper delivers the next
		// frame only once it is returned.
		this.textureHelper.returnTextureFrame();
	}

}
