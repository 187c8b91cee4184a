/*
 * Shows a pop-up menu that lets the user take a photo or pick one from the gallery, optionally
 * sends the image to a system crop screen, and returns the resulting file path to the caller under
 * the extra "file". Menu clicks post delayed handler messages so the menu's 200 ms dismiss
 * animation can play before handleMessage launches the camera or picker. The field imagePath is
 * the state shared across steps: it is set before the camera launches, filled from the picker
 * result, replaced by the crop output path, and possibly replaced again by a downscaled copy in
 * returnResult. onActivityResult routes each result by request code and finishes the activity
 * unless it has just started a crop screen.
 */
package com.bralefen.me;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.MenuRelativeLayout;

import java.io.File;

public class ActivityPhotoSourceChoose extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

	/**
	 * Messages posted here with a delay come back through handleMessage, which this activity
	 * implements.
	 */
	protected Handler handler = new WeakHandler(this);
	private View backgroundView;

	private MenuRelativeLayout menuLayout = null;
	private RelativeLayout cameraButton = null;
	private RelativeLayout albumButton = null;
	private RelativeLayout cancelButton = null;

	/**
	 * Request codes that let onActivityResult tell picker, camera and crop results apart, so the
	 * three values must stay distinct.
	 */
	private final int requestCodeAlbum = 1001;// 从相册获取图片
	public final int requestCodeCamera = 1002;// 从相机获取图片
	private final int requestCodeCrop = 1003;// 裁剪图片
	/**
	 * Handler message codes posted from onClick and onFail and matched in handleMessage.
	 */
	private final int msgPickAlbum = 1;
	private final int msgTakePhoto = 2;
	private final int msgFinish = 3;

	/**
	 * Starts empty, and an empty value after the picker returns is treated as having no image.
	 */
	private String imagePath = "";
	private boolean needCrop = false;
	private int outputWidth = 1024;
	/**
	 * Limit used by returnResult: any image wider than maxWidth is cut down to maxWidth by
	 * maxHeight.
	 */
	private int maxWidth = 1024;
	private int outputHeight = 1024;
	private int maxHeight = 1024;

	private int aspectX = 1;
	private int aspectY = 1;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onCreate", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_source_choose);
		readIntentExtras();
		this.initViews();
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onCreate", false);
	}

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onResume", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Crop settings are read only when the caller passes a "crop" extra; without it needCrop stays
	 * false and every setting keeps its default. Even with it, each value keeps its default unless
	 * its own extra is present.
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("crop")) {
				needCrop = intent.getBooleanExtra("crop", false);
				if (intent.hasExtra("width")) {
					outputWidth = intent.getIntExtra("width", 1024);
				}
				if (intent.hasExtra("height")) {
					outputHeight = intent.getIntExtra("height", 1024);
				}
				if (intent.hasExtra("aspectX")) {
					aspectX = intent.getIntExtra("aspectX", 1);
				}
				if (intent.hasExtra("aspectY")) {
					aspectY = intent.getIntExtra("aspectY", 1);
				}
				if (intent.hasExtra("file_format")) {
					compressFormat = (Bitmap.CompressFormat) intent.getSerializableExtra("file_format");
				}
			}
		}
	}

	private void initViews() {
		backgroundView = findViewById(R.id.photo_source_background);
		menuLayout = (MenuRelativeLayout) findViewById(R.id.photo_source_menu);
		cameraButton = (RelativeLayout) findViewById(R.id.photo_source_camera);
		albumButton = (RelativeLayout) findViewById(R.id.photo_source_album);
		cancelButton = (RelativeLayout) findViewById(R.id.photo_source_cancel);
		cameraButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backgroundView.setOnClickListener(this);
		// The 200 ms dismiss time matches the delay used for every message in onClick, so the menu
		// finishes hiding before the next step runs.
		menuLayout.setMenuPopTime(300);
		menuLayout.setMenuDismissTime(200);
		menuLayout.PopMenu();
	}

	@Override
	public void onClick(View v) {
		// Cancel and a tap on the background both dismiss the menu and finish after the animation;
		// album and camera only schedule a message, and handleMessage dismisses the menu itself.
		switch (v.getId()) {
			case R.id.photo_source_cancel:
			case R.id.photo_source_background:
				menuLayout.DismissMenu();
				handler.sendEmptyMessageDelayed(msgFinish, 200);
				break;
			case R.id.photo_source_album:
				handler.sendEmptyMessageDelayed(msgPickAlbum, 200);
				break;
			case R.id.photo_source_camera:
				handler.sendEmptyMessageDelayed(msgTakePhoto, 200);
				break;
			default:
				break;
		}
	}

	@Override
	public void finish() {
		// The colour is changed before the activity closes; the null check covers a finish call
		// made before initViews assigned the view.
		if (backgroundView != null) {
			backgroundView.setBackgroundColor(getResources().getColor(R.color.photo_source_finish_background));
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == requestCodeAlbum) {// 相册
			if (resultCode != RESULT_CANCELED) {
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					// Asks the content provider for the file path behind the picked uri, reading
					// only the first row.
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = this.getContentResolver().query(mImageCaptureUri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						imagePath = cursor.getString(column_index);
						cursor.close();
					}
				}
				// fall back to the uri path when the media store gave no file path
				if (TextUtils.isEmpty(imagePath) && mImageCaptureUri != null
						&& !TextUtils.isEmpty(mImageCaptureUri.getPath())
						&& (new File(mImageCaptureUri.getPath())).exists()) {
					this.imagePath = mImageCaptureUri.getPath();
				}
				// With no readable path there is nothing to return, so the caller gets
				// RESULT_CANCELED along with a toast.
				if (TextUtils.isEmpty(imagePath)) {
					ToastUtils.showToast(this, StringUtils.getString(R.string.photo_source_path_empty));
					this.setResult(RESULT_CANCELED);
					this.finish();
					return;
				} else {
					// Returning here keeps the activity open for the crop result; the crop branch
					// then reports and finishes.
					if (needCrop) {
						startCrop();
						return;
					} else {
						this.returnResult();
					}

				}
			}
		} else if (requestCode == requestCodeCamera) {// 拍照
			if (resultCode != RESULT_CANCELED) {
				// The camera wrote into the temp file chosen in handleMessage, so imagePath
				// already points at the photo, which is rotated in place before any crop or
				// resize.
				fixSamsungRotation();
				if (needCrop) {
					startCrop();
					return;
				} else {
					this.returnResult();
				}
			}
		} else if (requestCode == requestCodeCrop) {// 裁剪
			// A cancelled crop sets no result, so the caller sees the activity's default,
			// RESULT_CANCELED.
			if (resultCode == RESULT_CANCELED) {
			} else {
				this.returnResult();
			}
		}
		// Every branch that did not return, including a cancelled picker or camera, ends the
		// activity here.
		this.finish();
	}

	/**
	 * Runs only when the device brand equals the hard-coded string, ignoring case, and turns the
	 * image file upright according to its EXIF orientation tag, overwriting it in place. For
	 * example ORIENTATION_ROTATE_90 gives rotate = 90, so the bitmap is decoded, rotated 90
	 * degrees through the matrix and saved back to imagePath. A normal or unknown orientation
	 * leaves the file untouched, and any exception is printed and leaves the file as it was.
	 */
	private void fixSamsungRotation() {
		String model = Build.BRAND;
		if (model != null && model.equalsIgnoreCase("samsung")) {
			int rotate = 0;
			try {
				ExifInterface exif = new ExifInterface(imagePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					default:
						break;
				}
				if (rotate != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					Bitmap b = BitmapFactory.decodeFile(imagePath);
					Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					FileUtils.saveBitmap(rotated, imagePath);
					// Both bitmaps are recycled once saved so their pixel memory is freed right
					// away.
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
					if (rotated != null && !rotated.isRecycled()) {
						rotated.recycle();
					}
				}
			} catch (Exception er) {
				er.printStackTrace();
			}
		}
	}

	/**
	 * Sets RESULT_OK with the path under "file", first replacing wide images with a smaller JPEG.
	 * For example a 3000 by 2000 image is wider than 1024, so extractThumbnail scales and
	 * centre-crops it to 1024 by 1024, saves it at quality 80 as the current milliseconds plus
	 * ".jpg" in the image cache dir, and that path is returned. Images 1024 wide or narrower are
	 * returned as they are, and if the resize throws, the original path is returned. It never
	 * finishes the activity; callers do that.
	 */
	private void returnResult() {
		Bitmap bmp = null;
		try {
			if (BitmapUtils.getBitmapWH(imagePath).width > maxWidth) {
				bmp = BitmapFactory.decodeFile(imagePath);
				bmp = ThumbnailUtils.extractThumbnail(bmp, maxWidth, maxHeight);
				String outputPath = FileUtils.getImageCacheDir(this);
				File file = new File(outputPath, System.currentTimeMillis() + ".jpg");
				BitmapUtils.saveJpegToFile(bmp, file, 80);
				this.imagePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		Intent data = new Intent();
		data.putExtra("file", imagePath);
		this.setResult(RESULT_OK, data);
	}

	/**
	 * Launches the system crop action on imagePath with the caller's aspect ratio, asking it to
	 * write into a new temp file instead of returning bitmap data. From Android Q both uris come
	 * from the app's FileProvider with authority package name plus ".fileProvider". If no
	 * acceptable cropper resolves, or building the intent throws, the uncropped image is returned
	 * and the activity finishes.
	 */
	private void startCrop() {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");

			Uri uriForFile = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				uriForFile = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(imagePath));
			} else {
				uriForFile = Utils.getUriForFile(this, new File(imagePath));
			}
			intent.setDataAndType(uriForFile, "image/**");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			String outputPath = FileUtils.getTempImagePath(this.getApplicationContext());
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(outputPath));
			} else {
				uri = Utils.getUriForFile(this, new File(outputPath));
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Both uris are the app's FileProvider uris, so the cropper is granted reading the
			// source and, through the clip, writing the output.
			intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, uri));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			if (isUsableComponent(intent.resolveActivity(this.getPackageManager()))) {
				// imagePath switches to the output file only once the crop screen is really
				// launched, so the crop branch of onActivityResult returns the cropped file.
				imagePath = outputPath;
				// 启动
				startActivityForResult(intent, requestCodeCrop);
			} else {
				returnResult();
				finish();
			}
		} catch (Exception ae) {
			ae.printStackTrace();
			this.returnResult();
			this.finish();
		}
	}

	/**
	 * False when no activity handles the intent, or when the resolved class or package equals one
	 * of the two excluded names, in which case the crop is skipped.
	 */
	private boolean isUsableComponent(ComponentName componentName) {
		if (null == componentName) {
			return false;
		}
		return !("com.google.android.apps.photos.editor.intents.EditActivity".equals(componentName.getClassName())
				|| "com.google.android.apps.photos".equals(componentName.getPackageName()));
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case msgPickAlbum:
				try {
					// The menu is dismissed here because onClick only scheduled this message for
					// the album and camera choices.
					menuLayout.DismissMenu();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					startActivityForResult(intent, requestCodeAlbum);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case msgTakePhoto:
				menuLayout.DismissMenu();
				// The capture target is fixed before the permission request so onActivityResult
				// finds the photo through imagePath; missing parent folders are created so the
				// camera can write the file.
				imagePath = FileUtils.getTempImagePath(this.getApplicationContext());
				File file = new File(imagePath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				new PermissionManager().requestCameraPermission(this, new PermissionManager.PermissionRequstCallBack() {
					@Override
					public void onSuccess() {
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uriForFile = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							uriForFile = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider",
									new File(imagePath));
						} else {
							uriForFile = Utils.getUriForFile(ActivityPhotoSourceChoose.this, new File(imagePath));
						}
						i.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
						// If no camera app resolves, nothing is launched and the activity stays
						// open with its menu dismissed.
						if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
							startActivityForResult(i, requestCodeCamera);
						}
					}

					@Override
					public void onFail() {
						menuLayout.DismissMenu();
						handler.sendEmptyMessageDelayed(msgFinish, 200);
					}
				});

				break;
			case msgFinish:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.me.ActivityPhotoSourceChoose", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
