/*
 * Runs a full-screen popup that shows an author's avatar, name and uid beside a QR code fetched
 * from the server, and lets the user save that card or hand it to another app. setShareInfo starts
 * the request, and its JSON holds an image URL that is loaded into qrImageView. qrFilePath, which
 * share() needs, is set only after that load succeeds. Sharing copies a rendered image of
 * qrContainer to the picture directory, asks for confirmation, renders the card to qrFilePath
 * again and launches the chosen app by package name. show() and the rotate callback both size the
 * QR view for the current orientation.
 */
package com.bralefen.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.ShareInfo;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.rotate.RotateRelativeLayout;
import com.bralefen.views.rotate.ViewRotateCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QRCodePopup implements View.OnClickListener,
        PopupWindow.OnDismissListener, ViewRotateCallback {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /**
     * Pixel width given to each of the five channel and save buttons: 20% of the shorter screen
     * side. For example, a 1080x1920 screen gives 216.
     */
    private final int qrSize;
    private Activity activity;
    private AuchorBean author;

    private PopupWindow popupWindow;
    private RotateRelativeLayout rotateLayout;
    private View qrContainer;
    private Button shareButton;

    private SimpleDraweeView qrImageView;
    private TextView statusText;
    /**
     * Set only from a successful server response. Together with qrFilePath it gates share(), and
     * it names the gallery copy.
     */
    private String qrImageUrl;
    private View hintView;

    private HttpTask requestTask;

    private boolean initialized = false;
    private boolean visible = false;
    private boolean saveSucceeded = false;
    /**
     * The file that holds the rendered card, derived from the first image URL that loads
     * successfully.
     */
    private String qrFilePath;
    private String caption;
    private String description;
    private String shareUrl;
    private String cachePath;

    private ShareInfo shareInfo;

    /**
     * Starts the request at once. fetchQrCode returns early without an author, and the views it
     * uses already exist because the constructor builds them.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        fetchQrCode();
    }

    private ImageShareManager imageShareManager;

    private int portraitMargin;
    private int landscapeMargin;

    private int portraitSize;
    private int landscapeSize;

    public QRCodePopup(Activity activity, AuchorBean auchorBean) {
        this.activity = activity;
        author = auchorBean;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int minValue = width < height ? width : height;
        qrSize = (int) (minValue * 0.20f);

        imageShareManager = new ImageShareManager(activity);
        imageShareManager.setLabel(StringUtils.getString(R.string.at, auchorBean.getVerifiedName()));

        portraitMargin = DisplayUtils.dip2px(10.0F);
        // The negative top margin used in landscape pulls the QR container up by 45dp.
        landscapeMargin = DisplayUtils.dip2px(-45.0F);

        portraitSize = DisplayUtils.dip2px(270.0F);
        landscapeSize = DisplayUtils.dip2px(160.0F);

        // The views exist from construction on, so setShareInfo may be called before show().
        createPopup();
    }

    private void createPopup() {
        rotateLayout = (RotateRelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.jN, null);
        popupWindow = new PopupWindow(rotateLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A fully transparent background is set alongside outside-touchable, which PopupWindow
        // uses to close on taps outside its content.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        qrContainer = rotateLayout.findViewById(R.id.NZ);
        // The five channel and save buttons get width qrSize and this class as click handler;
        // onClick tells them apart by id.
        setupButton(rotateLayout.findViewById(R.id.fI));
        setupButton(rotateLayout.findViewById(R.id.fJ));
        setupButton(rotateLayout.findViewById(R.id.fK));
        setupButton(rotateLayout.findViewById(R.id.fG));
        setupButton(rotateLayout.findViewById(R.id.fH));

        shareButton = (Button) rotateLayout.findViewById(R.id.gf);
        shareButton.setOnClickListener(this);

        RoundedImageView avatarView = (RoundedImageView) rotateLayout.findViewById(R.id.Wf);
        TextView nameView = (TextView) rotateLayout.findViewById(R.id.Ww);
        TextView uidView = (TextView) rotateLayout.findViewById(R.id.Wy);
        // Without an author, the header views keep their layout defaults.
        if (author != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, author.avatar);
            nameView.setText(author.getVerifiedName());
            uidView.setText(StringUtils.getString(R.string.eT, author.getUid()));
        }
        qrImageView = (SimpleDraweeView) rotateLayout.findViewById(R.id.sf);
        statusText = (TextView) rotateLayout.findViewById(R.id.Jd);
        hintView = rotateLayout.findViewById(R.id.Jc);
        popupWindow.setAnimationStyle(R.style.df);
        popupWindow.setOnDismissListener(this);
        rotateLayout.setRotateCallback(this);
    }

    public void show() {
        if (popupWindow == null) {
            createPopup();
        }
        // Sizes are applied from the current configuration before showing, in the same way the
        // rotate callback applies them later.
        int orieantation = activity.getResources().getConfiguration().orientation;
        boolean landscape = orieantation == Configuration.ORIENTATION_LANDSCAPE;
        orientationChanged(landscape);
        popupWindow.showAtLocation(rotateLayout, Gravity.CENTER, 0, 0);
    }

    private void setupButton(View button) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // The width is changed only when the button has layout params; the click handler is set in
        // either case.
        if (params != null) {
            params.width = qrSize;
            button.setLayoutParams(params);
        }
        button.setOnClickListener(this);
    }

    private void fetchQrCode() {
        // Does nothing until both the share info and the author are set.
        if (shareInfo == null || author == null)
            return;

        if (qrImageView != null) {
            qrImageView.setBackgroundResource(R.drawable.Ea);
        }

        // A response without data.image leaves the loading text in place and installs no retry
        // handler. onFailure instead shows the error state and makes a tap on the QR image call
        // fetchQrCode again through onClick.
        JsonRequestListener qrListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null || !response.has("data"))
                    return;

                JSONObject jsonData = response.optJSONObject("data");
                if (jsonData == null || !jsonData.has("image"))
                    return;

                qrImageUrl = jsonData.optString("image");
                loadQrImage(qrImageUrl);
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, JSONObject response) {
                statusText.setText(StringUtils.getString(R.string.ly));
                qrImageView.setBackgroundResource(R.drawable.DZ);
                qrImageView.setOnClickListener(QRCodePopup.this);
            }
        };

        Map<String, String> params = new HashMap<>();
        // Values 0 and 1 both request a feed code and differ only in res_type (1 or 2). Value 3
        // requests a profile code with the avatar. Any other value sends the request with no
        // parameters.
        switch (shareInfo.from) {
            case 0:
                params.put("type", "feed");
                params.put("uid", author.getUid());
                params.put("cover", toHttp(shareInfo.imageUrl));
                params.put("res_type", String.valueOf(1));
                params.put("relateid", shareInfo.releateId);
                break;
            case 1:
                params.put("type", "feed");
                params.put("uid", author.getUid());
                params.put("cover", toHttp(shareInfo.imageUrl));
                params.put("res_type", String.valueOf(2));
                params.put("relateid", shareInfo.releateId);
                break;
            case 3:
                params.put("type", "profile");
                params.put("uid", author.getUid());
                params.put("avatar", toHttp(author.avatar));
                break;
            default:
                break;
        }

        // Retry taps are disabled while a request is in flight.
        qrImageView.setOnClickListener(null);
        statusText.setText(StringUtils.getString(R.string.lD));
        String url = HttpUtils.buildUrl(HttpConstant.SHARE.qrcodeGenerateUrl, params);
        // request method 0: GET
        requestTask = HttpClient.addRequest(new JsonRequest(0, url, qrListener));
    }

    private String toHttp(String source) {
        if (!TextUtils.isEmpty(source) && source.startsWith("https:")) {
            return source.replace("https:", "http:");
        }
        return source;
    }

    /**
     * Only onFinalImageSet fills qrFilePath through initQrPath, so sharing stays blocked until the
     * image has actually been set. A load failure turns tap-to-retry back on.
     */
    private void loadQrImage(final String qrImageUrl) {
        FrescoImageLoader.getInstance().loadImageWithListener(
                qrImageView,
                qrImageUrl,
                new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        statusText.setText(StringUtils.getString(R.string.lA));
                        qrImageView.setOnClickListener(null);
                        initQrPath(qrImageUrl);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        statusText.setText(StringUtils.getString(R.string.ly));
                        qrImageView.setOnClickListener(QRCodePopup.this);
                    }
                }
        );
    }

    /**
     * Removes any earlier file, renders qrContainer as it currently looks and writes it to
     * qrFilePath. Returns false when no bitmap comes back or the write fails. Callers must already
     * have set qrFilePath.
     */
    private boolean saveQrBitmap() {
        deleteQrFile();
        Bitmap bitmap = BitmapUtils.getViewBitmap(qrContainer);
        if (bitmap == null)
            return false;

        boolean success = BitmapUtils.saveBitmapToPath(qrFilePath, bitmap);
        qrContainer.setDrawingCacheEnabled(false);
        return success;
    }

    /**
     * Reached from the save button with qrFilePath. An empty path shows the failure toast, and a
     * missing URL returns silently. The gallery name is share_ plus the MD5 of qrImageUrl, the
     * same name copyShareImage builds, so both write to one picture, and the media scanner is
     * notified.
     */
    private void saveToGallery(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getString(R.string.lz));
            return;
        }

        if (TextUtils.isEmpty(qrImageUrl)) {
            return;
        }

        //如果文件已经不存在则保存一次
        File file = new File(imagePath);
        if (!file.exists() && !saveQrBitmap()) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getString(R.string.lz));
            return;
        }

        String newName = FileUtils.getPictureDir() + File.separator + "share_"
                + MD5Util.md5String(qrImageUrl) + ".jpg";
        File dest = new File(newName);
        if (dest.exists()) {
            dest.delete();
        }

        FileUtils.copyFile(file, dest);
        FileUtils.notifyMediaScanner(newName);
        ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getString(R.string.lG));
    }

    /**
     * Returns true when an existing file was found and passed to delete.
     */
    private boolean deleteQrFile() {
        if (TextUtils.isEmpty(qrFilePath))
            return false;

        File file = new File(qrFilePath);
        if (!file.exists())
            return false;

        file.delete();
        return true;
    }

    /**
     * Computed only while qrFilePath is empty, so a later fetch with another URL keeps the first
     * path. The name is qrcode_ plus a hex digest of the URL.
     */
    private void initQrPath(String imageUrl) {
        if (TextUtils.isEmpty(qrFilePath)) {
            String fileName = "qrcode_" + SecurityUtils.digestHexOfString(imageUrl) + ".jpg";
            qrFilePath = DiskUtils.getQrcodeDir() + File.separator + fileName;
        }
    }

    @Override
    public void onClick(View view) {
        // gf closes the popup. sf retries the fetch, but its listener is set only after a failure.
        // fI, fJ, fK and fG share to WEIBO, WEIXIN, WEIXIN_CIRCLE and QQ, and fH saves to the
        // gallery.
        switch (view.getId()) {

            case R.id.gf:
                dismiss();
                break;
            case R.id.sf:
                fetchQrCode();
                break;
            case R.id.fI:
                share(ShareManager.ShareChannel.WEIBO);
                break;
            case R.id.fJ:
                share(ShareManager.ShareChannel.WEIXIN);
                break;
            case R.id.fK:
                share(ShareManager.ShareChannel.WEIXIN_CIRCLE);
                break;
            case R.id.fG:
                share(ShareManager.ShareChannel.QQ);
                break;
            case R.id.fH:
                saveToGallery(qrFilePath);
                break;
        }
    }

    /**
     * Runs after the user confirms. It renders the card to qrFilePath again; if that fails it
     * shows a toast and keeps the popup open. Both WEIXIN channels open the same package. The
     * popup is dismissed after any launch attempt, whether or not the app started.
     */
    private void shareTo(final ShareManager.ShareChannel channel) {
        saveSucceeded = saveQrBitmap();
        if (!saveSucceeded) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getString(R.string.lz));
            return;
        }
        switch (channel) {
            case WEIXIN:
                launchApp(WEIXIN_PACKAGE, StringUtils.getString(R.string.dg));
                break;
            case WEIXIN_CIRCLE:
                launchApp(WEIXIN_PACKAGE, StringUtils.getString(R.string.dg));
                break;
            case WEIBO:
                launchApp(WEIBO_PACKAGE, StringUtils.getString(R.string.dh));
                break;
            case QQ:
                launchApp(QQ_PACKAGE, StringUtils.getString(R.string.lB));
                break;
        }
        dismiss();
    }

    /**
     * Opens the app's launcher entry. If the app is not installed it shows failHint; any exception
     * while getting or starting the launch intent shows a generic toast instead.
     */
    private void launchApp(String pn, String failHint) {
        if (Utils.isAppInstalled(activity, pn)) {
            try {
                Intent intent = activity.getPackageManager()
                        .getLaunchIntentForPackage(pn);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastText(activity, StringUtils.getString(R.string.cT));
            }
        } else {
            ToastUtils.showToastText(activity, failHint);
        }
    }

    /**
     * Also cancels the last QR request if one was started; requestTask keeps its value afterwards.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (requestTask != null) {
            requestTask.cancel();

        }

    }

    @Override
    public void onDismiss() {
    }

    /**
     * Called with the image URL and the file path. It renders the card first if the file is
     * missing, then copies it to share_ plus the MD5 of imagePath in the picture directory and
     * notifies the media scanner.
     */
    private void copyShareImage(String imagePath, String outPath) {
        if (TextUtils.isEmpty(outPath)) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getString(R.string.lz));
            return;
        }


        //如果文件已经不存在则保存一次
        File file = new File(outPath);
        if (!file.exists()) {
            saveQrBitmap();
        }

        String newName = FileUtils.getPictureDir() + File.separator + "share_"
                + MD5Util.md5String(imagePath) + ".jpg";
        File dest = new File(newName);
        if (dest.exists()) {
            dest.delete();
        }

        FileUtils.copyFile(file, dest);
        FileUtils.notifyMediaScanner(newName);
    }

    public void share(final ShareManager.ShareChannel channel) {
        // qrFilePath is set only after the QR image has finished loading, so taps before that do
        // nothing.
        if (activity == null ||
                TextUtils.isEmpty(qrImageUrl) || TextUtils.isEmpty(qrFilePath))  //保证先下载好图片再分享
            return;

        // The gallery copy is written before the dialog opens, so it exists even if the user
        // cancels.
        copyShareImage(qrImageUrl, qrFilePath);
        CustomDialogConfirm customDialogConfirm = new CustomDialogConfirm(activity);
        customDialogConfirm.setTextSize(16.0F);
        customDialogConfirm.setTitleText(StringUtils.getString(R.string.lE));
        String cn = "";
        // A channel outside these four returns without showing the dialog, after the gallery copy
        // has already been made.
        switch (channel) {
            case WEIXIN_CIRCLE:
                cn = StringUtils.getString(R.string.tM);
                break;
            case WEIXIN:
                cn = StringUtils.getString(R.string.f);
                break;
            case QQ:
                cn = StringUtils.getString(R.string.e);
                break;
            case WEIBO:
                cn = StringUtils.getString(R.string.g);
                break;
            default:
                return;
        }
        customDialogConfirm.setContentText(StringUtils.getString(R.string.lH, cn));
        customDialogConfirm.setDismissListener(new CustomDialogConfirm.DismissListener() {
            @Override
            public void onDismissed(Object result) {
            }

            @Override
            public void onCancel() {
            }

            // Only confirmation goes on to share; dismissal and cancel do nothing.
            @Override
            public void onConfirm() {
                shareTo(channel);
            }
        });
        customDialogConfirm.show();
    }

    @Override
    public void orientationChanged(boolean landscape) {
        // Landscape shows the hint, shrinks the QR image to 160dp and lifts the container with the
        // -45dp margin. Portrait hides the hint and uses 270dp with a 10dp top margin. Both casts
        // assume the views sit in a RelativeLayout.
        if (landscape) {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }

            if (qrImageView != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
                params.width = landscapeSize;
                params.height = landscapeSize;
                qrImageView.setLayoutParams(params);
            }

            if (qrContainer != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) qrContainer.getLayoutParams();
                params.setMargins(0, landscapeMargin, 0, 0);
                qrContainer.setLayoutParams(params);
            }

        } else {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }

            if (qrImageView != null) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
                params.width = portraitSize;
                params.height = portraitSize;
                qrImageView.setLayoutParams(params);
            }

            if (qrContainer != null) {

                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) qrContainer.getLayoutParams();
                params.setMargins(0, portraitMargin, 0, 0);
                qrContainer.setLayoutParams(params);
            }

        }
    }
}
