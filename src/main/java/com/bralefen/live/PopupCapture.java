/*
 * Shows a full-screen popup that previews a live-room screenshot at three quarters of the given
 * size, with cancel, share and save buttons. show() builds the popup once, clears the previous
 * preview and marks the capture not ready. setCapturedBitmap later supplies the bitmap, marks it
 * ready and starts a background save to a temp file. Once that file is written, a delayed handler
 * message uploads it, and the returned image URL is reported together with the live id. Share and
 * save are refused with a toast until the capture is ready, and save copies the file at sourcePath
 * into the picture directory.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupCapture implements View.OnClickListener, WeakHandler.IHandler {

    public final static int CAPTURE_REQUEST_CODE = 2001;

    /**
     * The handler message posted once the temp file is written; handleMessage reacts only to this
     * value.
     */
    private static final int MSG_UPLOAD_CAPTURE = 100;

    private String liveId = null;
    private View rootView = null;
    private PopupWindow popupWindow = null;
    private WeakReference<Activity> activityRef = null;
    private ProgressBar progressBar = null;
    private RoundedImageView imageView = null;
    private PopupCaptureListener listener = null;
    // 保存到相册时复制的源文件
    private String sourcePath = null;
    // 上传用的临时截图文件
    private String tempPath = null;
    private int marginTop = 0;
    private int width = 0;
    private int height = 0;

    // 截图是否已就绪，就绪后才能分享或保存
    private AtomicBoolean ready = new AtomicBoolean(true);
    /**
     * Messages come back through WeakHandler.IHandler, so handleMessage is where the upload
     * starts; it is posted from the pool thread in saveTempBitmap.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Keeps the activity only weakly, so the popup does not keep it alive. The preview is three
     * quarters of the passed size, and the top margin is 8% of the unscaled height: for 1080 by
     * 1920 the image is 810 by 1440 and sits 153 px down (153.6 truncated). Both file paths are
     * resolved once, here.
     */
    public PopupCapture(Activity activity, int width, int height, PopupCaptureListener listener, String liveId) {
        activityRef = new WeakReference<Activity>(activity);
        this.liveId = liveId;
        this.width = (int) (width * 0.75f);
        this.height = (int) (height * 0.75f);
        marginTop = (int) (height * 0.08f);
        this.listener = listener;
        sourcePath = FileUtils.getCaptureFilePath(activity);
        tempPath = GlobalFunctions.getCacheRootPath(activity) + "capture_temp.jpg";
    }

    /**
     * Clears the ready flag first, so a tap on share or save before setCapturedBitmap gets the
     * please-wait toast. If the view still held a RoundedDrawable, its source bitmap is recycled,
     * so the old preview is freed each time the popup is reopened.
     */
    public void show() {
        ready.set(false);
        initPopup();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (imageView != null) {
            // The old drawable is read before the view drops it, so its bitmap can still be recycled
            // afterwards.
            Drawable d = imageView.getDrawable();
            imageView.setImageBitmap(null);
            if (d instanceof RoundedDrawable) {
                ((RoundedDrawable) d).getSourceBitmap().recycle();
            }
        }
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the popup and wires its views only on the first call; later calls reuse the same
     * window, image view and buttons. If the activity has been collected, it returns without
     * building anything.
     */
    private void initPopup() {
        if (popupWindow == null) {
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(R.layout.popup_capture, null);
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.AnimationPopupWindowActionChoose);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xCC000000);
            popupWindow.setBackgroundDrawable(dw);

            progressBar = (ProgressBar) rootView.findViewById(R.id.capture_progress);
            imageView = (RoundedImageView) rootView.findViewById(R.id.capture_image);
            // The image takes the scaled size and top margin from the constructor, whether or not
            // the inflated layout already supplied params.
            FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            if (imageParam != null) {
                imageParam.width = width;
                imageParam.height = height;
            } else {
                imageParam = new FrameLayout.LayoutParams(width, height);
            }
            imageParam.setMargins(0, marginTop, 0, 0);
            imageView.setLayoutParams(imageParam);
            LinearLayout functionLayout = (LinearLayout) rootView.findViewById(R.id.capture_function_layout);
            // The button row gets the image's width so the buttons line up under the preview; its
            // height follows its content.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = width;
                layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            functionLayout.setLayoutParams(layoutParam);
            rootView.findViewById(R.id.capture_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.capture_share).setOnClickListener(this);
            rootView.findViewById(R.id.capture_save).setOnClickListener(this);
        }
    }

    /**
     * A null bitmap leaves ready false and the progress bar visible, but still clears the preview.
     * A non-null one marks the capture ready, hides the progress bar and starts the background
     * save that leads to the upload. Before show() the views do not exist yet, so only the flag
     * and the save take effect.
     */
    public void setCapturedBitmap(final Bitmap capturedBitmap) {
        if (capturedBitmap != null) {
            ready.set(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            saveTempBitmap(capturedBitmap);
        }
        if (imageView != null) {
            imageView.setImageBitmap(capturedBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_cancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.capture_share: {
                boolean readyTemp = ready.get();
                // The popup stays open while the capture is pending, so the user can tap again
                // once it arrives.
                if (!readyTemp) {
                    if (activityRef != null) {
                        ToastUtils.showToast(activityRef.get(), StringUtils.getString(R.string.live_capturing_please_hold_down, new Object[0]));
                    }
                    return;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    // The listener always receives true here, since the method returns above
                    // whenever the flag is false.
                    listener.onShare(readyTemp);
                }
                break;
            }
            case R.id.capture_save:
                boolean readyTemp = ready.get();
                // Same wait rule as share: nothing is copied until a bitmap has arrived.
                if (!readyTemp) {
                    if (activityRef != null) {
                        ToastUtils.showToast(activityRef.get(), StringUtils.getString(R.string.live_capturing_please_hold_down, new Object[0]));
                    }
                    return;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The copy runs on a pool thread, and the success toast is shown only once the
                // copied file is in place. The timestamped name keeps repeated saves from
                // overwriting each other.
                if (!TextUtils.isEmpty(sourcePath)) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            String targetPath = FileUtils.getPictureDir() + File.separator + "capture_" + System.currentTimeMillis() + ".jpg";
                            File source = new File(sourcePath);
                            File target = new File(targetPath);
                            boolean copied = FileUtils.copyFile(source, target);
                            // The target is scanned whether or not the copy succeeded; only the
                            // toast depends on the result.
                            FileUtils.scanFile(targetPath);
                            // Off the main thread ToastUtils posts the toast to the activity itself.
                            if (copied && activityRef != null) {
                                ToastUtils.showToast(activityRef.get(), StringUtils.getString(R.string.save_success, new Object[0]));
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Writes the bitmap to tempPath on a pool thread. Only a successful write schedules the
     * upload, 500 ms later through the handler; a failed write ends the flow with no upload and no
     * report.
     */
    private void saveTempBitmap(final Bitmap bitmap) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = FileUtils.saveBitmap(bitmap, tempPath);
                if (ret) {
                    handler.sendEmptyMessageDelayed(MSG_UPLOAD_CAPTURE, 500);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Uploads the file at tempPath with uploadid set to screen. onAsyncResponse does nothing.
        // onResponse reads the URL and reports it if it is not empty. Failures are only logged, so
        // no report follows them.
        if (msg.what == MSG_UPLOAD_CAPTURE) {
            ModelRequestListener listener = new ModelRequestListener<Beans.ImageUploadBean>() {
                @Override
                public void onAsyncResponse(Beans.ImageUploadBean response) {
                }

                @Override
                public void onResponse(Beans.ImageUploadBean response) {
                    if (response == null) {
                        return;
                    }
                    String url = response.url;
                    LivingLog.e("wzt-capture", "url:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        reportImage(url);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String message, Beans.ImageUploadBean response) {
                    LivingLog.e("wzt-capture", "failed, errno:" + errno + ", msg:" + message);
                }
            };

            ModelRequest request = new ModelRequest(1, HttpConstant.Other.imageUploadUrl, listener);
            request.addPostParameter("uploadid", "screen");
            request.addFile(tempPath);
            HttpClient.addRequest(request);
        }
    }

    /**
     * Sends the live id and the uploaded image URL with no listener, so the result of this request
     * is not observed.
     */
    private void reportImage(String url) {
        ModelRequest request = new ModelRequest(1, HttpConstant.Other.LIVE_CAPTURE_REPORT, null);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("image", url);
        HttpClient.addRequest(request);
    }

    /**
     * Called on share after the popup is dismissed; every call from this class passes true.
     */
    public interface PopupCaptureListener {
        void onShare(boolean shared);
    }
}
