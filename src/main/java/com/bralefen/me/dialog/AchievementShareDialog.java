/*
 * Bottom sheet that shares an achievement image to social channels. A channel tap checks the
 * network and then calls shareByChannel. That method either asks the server for an image URL and
 * hands it to the AchievementShareListener, or, once shareLocalImage has stored a path, shares
 * that file through ImageShareManager. The HJ channel instead scales and compresses the file on a
 * JobWorker thread, uploads it through UploadS3Manager and opens ShareToHJActivity with the
 * returned URL. The fields shareImageUrl, localImagePath, uploadTime and the image size carry
 * state between these steps. composeShareImage is a separate static helper.
 */
package com.bralefen.me.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.SimpleUploadS3Listener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 成就分享弹窗
 */
public class AchievementShareDialog extends Dialog {
    /**
     * Created on the first showLoading call and reused for later uploads.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private AchievementShareListener listener;
    /**
     * Resolved once, when the class is loaded.
     */
    private static final String SHARE_TITLE = StringUtils.getString(R.string.me_share_live_title);
    private ImageShareManager imageShareManager = null;
    private UploadS3Manager uploadManager;
    /**
     * Maps a local image path to the first URL its upload returned.
     */
    private Map<String, String> uploadedUrls;
    /**
     * Filled by the first successful server reply; while it is empty, every channel tap sends a
     * new image request.
     */
    private String shareImageUrl;//分享图片链接地址
    /**
     * Set by shareLocalImage. Once it names an existing file, later taps share that file directly.
     */
    private String localImagePath;//本地图片路径
    /**
     * Start time of the latest upload. Upload callbacks compare their own timestamp with it, so
     * only the newest result is acted on.
     */
    private long uploadTime;
    /**
     * Size of the scaled image, written on the worker thread in compressImage and later passed to
     * ShareToHJActivity.
     */
    private int imageWidth;
    private int imageHeight;

    public AchievementShareDialog(@NonNull Context context) {
        super(context, R.style.UserMiniDialog);
        this.uploadTime = 0;
        this.uploadedUrls = new HashMap<>();
        uploadManager = new UploadS3Manager();
        this.context = context;
        // The layout must be set before initShareView, which looks up share_view inside it.
        setContentView(R.layout.dialog_archievement_share);
        initWindow();
        initShareView();
        imageShareManager = new ImageShareManager(context);
    }

    public void setListener(AchievementShareListener l) {
        listener = l;
    }

    /**
     * 初始化窗口
     */
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //屏幕底部显示
        window.setGravity(Gravity.BOTTOM);

        //屏幕宽度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        //屏幕高度自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //弹出键盘时调整窗口大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initShareView() {
        OnePageShareView shareView = (OnePageShareView) findViewById(R.id.share_view);
        // Each entry gives a label, a number and a ShareViewType; this list decides which channel
        // buttons OnePageShareView shows.
        List<ShareViewType> types = new ArrayList<>();
        types.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE));
        types.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN));
        types.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        types.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));
        types.add(new ShareViewType("我的动态", 5, ShareViewType.MY_DYNAMIC));
        shareView.setShareTypes(types);
        // Each handler shows a toast and stops when offline, and otherwise starts the share and
        // dismisses the dialog. The QQ handler also logs a statistics event before its network
        // check, so the event is logged even when offline.
        shareView.setShareViewListener(new SimpleShareViewListener() {
            @Override
            public void onShareWeixinCircle() {
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
                // The dialog closes at once, while the image request or upload keeps running and
                // reports later through the listener, a toast or the loading dialog.
                dismiss();
            }

            @Override
            public void onShareWeixin() {
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.WEIXIN);
                dismiss();
            }

            @Override
            public void onShareWeibo() {
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.WEIBO);
                dismiss();
            }

            @Override
            public void onShareQQ() {
                EventAgentWrapper.onEvent(context, "party_invite_method_click","from","qq_friend");
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.QQ);
                dismiss();
            }

            @Override
            public void onShareQzone() {
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.QZONE);
                dismiss();
            }

            @Override
            public void onShareToHJ() {
                if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.network_disabled));
                    return;
                }
                shareByChannel(ShareManager.ShareChannel.HJ);
                dismiss();
            }
        });
    }

    /**
     * Builds a URL with type=profile and the current user id. On success the image URL is stored
     * in shareImageUrl and passed on with the channel that started the request.
     */
    private void requestShareImage(final ShareManager.ShareChannel channel) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // A reply without data.image is dropped silently: nothing is stored, and no
                // callback or toast follows.
                if (json != null && json.has("data")) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.has("image")) {
                        shareImageUrl = data.optString("image");
                        if (AchievementShareDialog.this.listener != null) {
                            AchievementShareDialog.this.listener.onShareImageReady(shareImageUrl, channel);
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMessage, JSONObject obj) {
                // Shows the server's message when there is one, and otherwise the generic
                // share-failed text.
                String toast = TextUtils.isEmpty(errorMessage) ? StringUtils.getString(R.string.finish_share_mine_fail) : errorMessage;
                ToastUtils.showToast(BaseApplication.getContext(), toast);

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("type", "profile");
        params.put("uid", UserUtils.getUserId());
        String url = HttpUtils.buildUrl(HttpConstant.SHARE.SHARE_IMAGE, params);
        JsonRequest request = new JsonRequest(0, url, listener);
        HttpClient.addRequest(request);
    }

    /**
     * Example: on the first tap no URL exists yet, so a request is sent. Once a URL exists and
     * shareLocalImage has stored the path of a file that still exists, the file is shared
     * directly. With a URL but no file, the listener gets the cached URL again.
     */
    private void shareByChannel(ShareManager.ShareChannel channel) {
        if (TextUtils.isEmpty(shareImageUrl)) {
            requestShareImage(channel);
        } else if(hasLocalImage()) {
            shareLocalImage(localImagePath, channel);
        } else if(listener != null) {
            listener.onShareImageReady(shareImageUrl, channel);
        }
    }

    /**
     * 判断是否有本地文件
     * @return
     */
    private boolean hasLocalImage() {
        // A path alone is not enough: if the file was deleted, shareByChannel falls back to the
        // URL branch.
        return !TextUtils.isEmpty(localImagePath) && new File(localImagePath).exists();
    }

    /**
     * Stores the path so that later shareByChannel calls take the local branch, sets the title and
     * statistics info, then picks the channel. A channel with no matching branch does nothing.
     */
    public void shareLocalImage(String path, ShareManager.ShareChannel channel) {
        localImagePath = path;
        imageShareManager.setImageInfo(path, SHARE_TITLE, 4);
        imageShareManager.setStatisticsInfo("", "anchors_achievement", "pic");
        if (ShareManager.ShareChannel.WEIXIN == channel) {
            imageShareManager.shareToWeixin();
        } else if (ShareManager.ShareChannel.WEIXIN_CIRCLE == channel) {
            imageShareManager.shareToWeixinCircle();
        } else if (ShareManager.ShareChannel.WEIBO == channel) {
            imageShareManager.shareToWeibo();
        } else if (ShareManager.ShareChannel.QQ == channel) {
            imageShareManager.shareToQQ();
        } else if (ShareManager.ShareChannel.QZONE == channel) {
            imageShareManager.shareToQzone();
        } else if (ShareManager.ShareChannel.HJ == channel) {
            // HJ does not go through ImageShareManager: the file is first compressed and uploaded,
            // and the uploaded URL is what gets shared.
            compressAndUpload();
        }
    }

    /**
     * compressImage runs off the UI thread and the upload starts on the UI thread in onComplete.
     * The width and height set during compression are read later by shareToBralefen.
     */
    private void compressAndUpload() {
        JobWorker.submit(new JobWorker.Task() {
            @Override
            @WorkerThread
            public Object doInBackground() {
                return compressImage();
            }

            @Override
            @UiThread
            public void onComplete(Object result) {
                uploadCompressed((File) result);
            }

            @WorkerThread
            public File compressImage() {
                Bitmap bitmap = ShareUtil.decodeFileScaled(localImagePath);
                // The width is fixed at 1000 before saving, and the resulting size is recorded for
                // the share bean.
                Bitmap scaledBitmap = BitmapUtils.scaleBitmapToWidth(bitmap, 1000);
                imageWidth = scaledBitmap.getWidth();
                imageHeight = scaledBitmap.getHeight();
                // The output sits next to the source with a suffix, for example /x/a.png becomes
                // /x/a.png.compress.jpg, and is saved as JPEG at quality 100.
                File compressedFile = new File(localImagePath + ".compress.jpg");
                BitmapUtils.saveBitmap(scaledBitmap, compressedFile, 100, Bitmap.CompressFormat.JPEG);
                // Both bitmaps are recycled once the file is saved; only the file is passed on.
                BitmapUtils.recycleBitmap(scaledBitmap);
                BitmapUtils.recycleBitmap(bitmap);
                return compressedFile;
            }

            @UiThread
            public void uploadCompressed(File compressedFile) {
                super.onComplete(compressedFile);
                // A fresh timestamp marks this upload as the latest and is handed to the listener.
                // If another upload starts before this one finishes, uploadTime moves on and this
                // result is not shared.
                uploadTime = System.currentTimeMillis();
                uploadManager.uploadFile(compressedFile, new SimpleUploadS3Listener(uploadTime, localImagePath) {
                    @Override
                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                        // The loading dialog is hidden on every result, even for an upload that is
                        // no longer the latest.
                        hideLoading();
                        List<String> urls = task.getUrls();
                        // An empty URL list or an empty first URL ends here silently, with no
                        // toast.
                        if (urls != null && urls.size() > 0) {
                            String url = urls.get(0);
                            if (!TextUtils.isEmpty(url)) {
                                uploadedUrls.put(filePath, url);
                                // 只处理最近一次上传的结果
                                if (timestamp == uploadTime) {
                                    shareToBralefen(filePath, url);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errno) {
                        hideLoading();
                        LivingLog.log("share_log", "upload image failed, errno:"+errno);
                        // Failures of older uploads are only logged; only a failure of the latest
                        // upload shows a toast.
                        if(timestamp == uploadTime) {
                            if(context == null) {
                                return;
                            }
                            String toast = StringUtils.getString(R.string.finish_share_mine_fail);
                            ToastUtils.showToast(context, toast);
                        }
                    }
                });
                showLoading();
            }
        });
    }

    /**
     * Opens the share screen only when the dialog's context is an Activity that is not finishing;
     * otherwise the uploaded URL is not used.
     */
    private void shareToBralefen(String localPath, String url) {
        if(context == null || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
            return;
        }
        ShareHJBean bean = new ShareHJBean();
        bean.type = 1;
        bean.urls = url;
        bean.picPath = "file://" + localPath;
        bean.addShareSize(new ShareSize(imageWidth, imageHeight));
        ShareToHJActivity.launch((Activity) context,bean);
    }

    /**
     * Built once and reused, so repeated uploads do not stack new loading dialogs.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(StringUtils.getString(R.string.finish_loading));
            loadingDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_drawable2_bingbing));
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 将三张图纵向合成一张分享图，宽度以中间的图为准
     */
    public static Bitmap composeShareImage(Bitmap characterBp, Bitmap HJBp,
                                           Bitmap freeBp) {
        // Returns null, without recycling anything, if any of the three bitmaps is missing or
        // already recycled.
        if (characterBp == null || characterBp.isRecycled()) {
            return null;
        }
        if (freeBp == null || freeBp.isRecycled()) {
            return null;
        }
        if (HJBp == null || HJBp.isRecycled()) {
            return null;
        }
        // The scale stays 1 unless the middle image is wider than 1080. For example, a width of
        // 1440 gives 1080/1440 = 0.75, so the canvas and every offset shrink by that factor.
        float screenScale = 1.0f;
        int picture_width = 1080;//保存的最大宽度
        int middle_height = HJBp.getHeight();
        //中间图高度加上其余部分的固定高度
        int height = DisplayUtils.dp2px(346f) + HJBp.getHeight();
        int width = HJBp.getWidth();
        if (width > picture_width) {
            screenScale = picture_width / (width * 1.0f);
        }
        Bitmap bp = Bitmap.createBitmap((int) (width * screenScale),
                (int) (height * screenScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bp);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        // Each matrix translates first and scales second, so the dp offsets are scaled too. The
        // top image goes at 23 dp, the middle at 176 dp and the bottom at 216 dp plus the middle
        // height, which leaves 40 dp below the middle image.
        matrix.postTranslate(0, DisplayUtils.dp2px(23f));
        matrix.postScale(screenScale, screenScale);
        canvas.drawBitmap(characterBp, matrix, null);
        matrix.reset();
        matrix.postTranslate(0, DisplayUtils.dp2px(176f));
        matrix.postScale(screenScale, screenScale);
        canvas.drawBitmap(HJBp, matrix, null);
        matrix.reset();
        matrix.postTranslate(0, DisplayUtils.dp2px(216f) + middle_height);
        matrix.postScale(screenScale, screenScale);
        canvas.drawBitmap(freeBp, matrix, null);
        matrix.reset();
        // 保存和恢复状态
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // 释放资源
        characterBp.recycle();
        freeBp.recycle();
        HJBp.recycle();
        // All three inputs were recycled just above, so callers must not use them after this
        // returns; only the returned bitmap is still valid.
        return bp;
    }

    public interface AchievementShareListener {

        /**
         * 分享图片时回调
         *
         * @param url     分享图片地址
         * @param channel 分享渠道
         */
        void onShareImageReady(String url, ShareManager.ShareChannel channel);
    }
}
