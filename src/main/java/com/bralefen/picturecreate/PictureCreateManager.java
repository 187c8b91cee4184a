/*
 * Starts photo capture and album picking, and prepares picked photos for publishing. startCamera
 * records the output uri in the static cameraOutputUri, and onCameraResult later reads it to build
 * the PhotoItem it sends to NinePhotosPublishActivity, so the camera must have been started
 * through this class first. compressPhotos and compressAndUploadPhotos run compressImage on each
 * item through JobWorker's IO queue, fill in copyPath, width and height, then hand the same list
 * to the listener. Images over 1080x1440 are downsampled; smaller rotated ones are rewritten
 * without rotation.
 */
package com.bralefen.picturecreate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PictureCreateManager {

    private static final String LOG_TAG = "PictureCreateManager";

    /**
     * An image is scaled down when its width exceeds 1080 or its height exceeds 1440, e.g.
     * 1200x900 is scaled even though its height fits.
     */
    public static final int IMAGE_MAX_WIDTH = 1080;
    public static final int IMAGE_MAX_HEIGHT = 1440;

    /**
     * Only fitToCanvas reads and updates this field.
     */
    @Deprecated
    private String sourcePath;
    /**
     * Static, so an instance other than the one that started the camera still finds the uri when
     * the result arrives.
     */
    private static Uri cameraOutputUri;

    public final int pickRequestCode = 1003;

    @Deprecated
    public PictureCreateManager(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public PictureCreateManager() {

    }

    public static final int REQUEST_CODE_CAMERA = 57274;

    /**
     * Does nothing for a null activity; otherwise opens the local media page through
     * LocalVideoManager, passing maxNum along.
     */
    public void openAlbum(Activity activity, @Nullable Uri output,int maxNum,String fromPage) {
        if(activity==null){
            return;
        }
        LocalVideoManager.startLocalVideoPageWithType(activity,true,fromPage,null,-1,1,maxNum);
    }

    private void startCamera(Activity activity, @Nullable Uri output) {
        // A new uri is made on every call. The camera writes to output when one is given,
        // otherwise to this uri.
        cameraOutputUri = NinePhotosPublishActivity.createCameraImageUri(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output == null ? cameraOutputUri : output);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void prepareLocalVideo(Activity activity) {
        LocalVideoManager.startLocalVideoPage(activity,true,"prepare",null,-1);
    }

    public void openAlbumFromFragment(Fragment fragment,int maxNum) {
        if(fragment==null){
            return;
        }
        // Passes a null output and no source page.
        openAlbum(fragment.getActivity(), null,maxNum,null);
    }

    public static boolean isCameraRequest(int requestCode) {
        return requestCode == REQUEST_CODE_CAMERA;
    }

    /**
     * Only resultCode is checked; requestCode and data are not read, and the photo comes from
     * cameraOutputUri.
     */
    public void onCameraResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        final Intent intent = new Intent(activity, NinePhotosPublishActivity.class);
        final ArrayList<PhotoItem> items = new ArrayList<>();

        PhotoItem photoItem = PhotoBucketManager.getPhotoItemFromUri(cameraOutputUri, activity);
        items.add(photoItem);
        // A null item, or one without a path, ends with a toast and no publish screen.
        if (photoItem == null || TextUtils.isEmpty(photoItem.imagePath)) {
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.picturecreate_not_get_pic));
            return;
        }
        intent.putParcelableArrayListExtra(PhotoStateConfig.PENDING_PUBLISH_KEY, items);
        // Marks the source as the system camera; the preview screen sets the same extra to
        // from_album.
        intent.putExtra("from_type", "from_system_camera");
        activity.startActivity(intent);
    }

    public void onCameraResultFromFragment(int requestCode, int resultCode, Intent data, Fragment fragment) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        onCameraResult(requestCode, resultCode, data, fragment.getActivity());
    }

    /**
     * Returns the path the item should use. That is a downscaled file when either side is over the
     * limit, a rotation-free copy for a smaller image whose rotation is above 0, and otherwise the
     * original path, including when the copy fails. Example: a 4000x3000 photo goes to scaleToFit,
     * while a 1000x800 photo rotated 90 degrees gets a temp copy.
     */
    String compressImage(String sourcePath) {
        final BitmapUtilsLite.BitmapWH bitmapWH = BitmapUtils.getBitmapWH(sourcePath);
        if (bitmapWH.width > IMAGE_MAX_WIDTH || bitmapWH.height > IMAGE_MAX_HEIGHT) {
            return scaleToFit(bitmapWH, sourcePath);
        }
        final int degrees = BitmapUtils.getRotationDegree(sourcePath);
        if (degrees > 0) {
            // 小图片有方向的直接去除方向信息，变成横着拍摄的
            final String dstPath = FileUtils.getTempImagePath(BaseApplication.getContext());
            if (BitmapUtils.saveRotatedCopy(sourcePath, dstPath)) {
                return dstPath;
            }
        }
        // 适合的图片不做处理
        return sourcePath;
    }

    /**
     * The listener is held through a WeakReference so the queued job does not keep it alive. If
     * the listener has been collected, the loop stops, later items keep no copyPath or size, and
     * nothing is delivered.
     */
    public void compressPhotos(Activity activity, final ArrayList<PhotoItem> items,
                               @Nullable final OnCompleteCompressListener listener) {
        if (activity == null) {
            return;
        }
        WeakReference<OnCompleteCompressListener> tempListener = null;
        if (listener != null) {
            tempListener = new WeakReference<>(listener);
        }
        final WeakReference<OnCompleteCompressListener> listenerRef = tempListener;

        JobWorker.submit_IO(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return processPhotos();
            }

            @Override
            public void onComplete(Object o) {
                deliverResult((ArrayList<PhotoItem>) o);
            }

            public ArrayList<PhotoItem> processPhotos() {
                for (PhotoItem item : items) {
                    // 发现进行压缩时listener已被回收，则直接退出
                    if (isListenerGone()) {
                        break;
                    }
                    item.copyPath = compressImage(item.imagePath);
                    // Measures the copy when one was produced and the original otherwise, so width
                    // and height describe the file the item will use.
                    final BitmapUtilsLite.BitmapWH wh = BitmapUtils.getBitmapWH(TextUtils.isEmpty(item.copyPath)
                            ? item.imagePath : item.copyPath);
                    item.width = wh.width;
                    item.height = wh.height;
                }
                // The list passed in is updated in place and returned as the result.
                return items;
            }

            private boolean isListenerGone() {
                return listenerRef == null || (listenerRef.get()) == null;
            }

            public void deliverResult(final ArrayList<PhotoItem> items) {
                if (isListenerGone()) {
                    return;
                }
                listenerRef.get().onCompleted(items);
            }
        });
    }

    /**
     * Does the same per-item work as compressPhotos, but keeps a strong reference to the listener,
     * always processes every item and logs each path; nothing is uploaded here.
     */
    public void compressAndUploadPhotos(Activity activity, final ArrayList<PhotoItem> items,
                                        @Nullable final OnCompleteCompressListener listener) {
        if (activity == null) {
            return;
        }
        JobWorker.submit_IO(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return processPhotos();
            }

            @Override
            public void onComplete(Object o) {
                deliverResult((ArrayList<PhotoItem>) o);
            }

            public ArrayList<PhotoItem> processPhotos() {
                for (PhotoItem item : items) {
                    LivingLog.e(LOG_TAG, "compressAndUploadPics " + item.imagePath);
                    item.copyPath = compressImage(item.imagePath);
                    final BitmapUtilsLite.BitmapWH wh = BitmapUtils.getBitmapWH(TextUtils.isEmpty(item.copyPath)
                            ? item.imagePath : item.copyPath);
                    item.width = wh.width;
                    item.height = wh.height;
                }
                return items;
            }

            public void deliverResult(final ArrayList<PhotoItem> items) {
                // With a null listener, the result is simply discarded.
                if (listener != null) {
                    listener.onCompleted(items);
                }
            }
        });
    }

    /**
     * 将超过限制宽高的图片压缩至指定宽高
     *
     * @param wh         原始图片宽高
     * @param sourcePath 原始图片路径
     */
    private String scaleToFit(BitmapUtilsLite.BitmapWH wh, String sourcePath) {
        return scaleAndSave(wh, sourcePath);
    }

    /**
     * 填充到指定大小画布：将原始图片放在指定大小的画布中，多余部分补白
     */
    private boolean fitToCanvas() {
        final BitmapUtilsLite.BitmapWH wh = BitmapUtils.getBitmapWH(sourcePath);
        final Bitmap source = BitmapUtils.decodeFile(this.sourcePath);
        if (source == null || source.isRecycled()) {
            return false;
        }
        // Scales by height only, to fill 1440 rows, and centers the image horizontally. Example:
        // 600x1200 gives scaleY 1.2, a 720-wide image, margin (1080 - 720) / 2 = 180 and right
        // 900, with the sides left white.
        final float scaleY = IMAGE_MAX_HEIGHT / (float) wh.height;
        final Bitmap canvas = Bitmap.createBitmap(IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(canvas);
        c.drawColor(Color.WHITE);
        final Rect sourceRect = new Rect(0, 0, wh.width, wh.height);
        final int margin = (int) ((IMAGE_MAX_WIDTH - scaleY * wh.width) / 2f);
        final int right = (int) (wh.width * scaleY) + margin;
        final Rect targetRect = new Rect(margin, 0, right, IMAGE_MAX_HEIGHT);
        c.drawBitmap(source, sourceRect, targetRect, null);
        final String dst = FileUtils.getTempImagePath(BaseApplication.getContext());
        final File dstFile = new File(dst);
        if (BitmapUtils.saveBitmap(canvas, dstFile)) {
            // On success, the deprecated sourcePath points at the padded temp file.
            sourcePath = dst;
            return true;
        }
        return false;
    }

    /**
     * 将图片缩放到限定大小
     *
     * @param wh         原始图片宽高
     * @param sourcePath 原始图片路径
     */
    private String scaleAndSave(BitmapUtilsLite.BitmapWH wh, String sourcePath) {
        // Each ratio is how many times a side exceeds its limit; the larger ratio, rounded up,
        // becomes the sample size. Example: 4000x3000 gives 3.70 and 2.08, so the sample size is
        // 4.
        final float scaleX = wh.width / (float) PictureCreateManager.IMAGE_MAX_WIDTH;
        final float scaleY = wh.height / (float) PictureCreateManager.IMAGE_MAX_HEIGHT;
        final int dstWidth = PictureCreateManager.IMAGE_MAX_WIDTH;
        final int dstHeight = PictureCreateManager.IMAGE_MAX_HEIGHT;
        final int sampleSize = scaleX > scaleY ? (int) Math.ceil(scaleX) : (int) Math.ceil(scaleY);
        final int quality = 50;
        // Whatever BitmapUtils.compressToFile returns becomes the item's copyPath; when it is
        // empty, compressPhotos measures the original instead.
        return BitmapUtils.compressToFile(sourcePath, sampleSize, dstWidth, dstHeight, quality);
    }

    /**
     * Receives the list that was passed in, with copyPath, width and height filled in for each
     * processed item.
     */
    public interface OnCompleteCompressListener {
        void onCompleted(ArrayList<PhotoItem> items);
    }
}
