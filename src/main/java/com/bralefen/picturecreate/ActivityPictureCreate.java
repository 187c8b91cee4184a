/*
 * Compose screen for publishing one local image with a caption. It previews the image, and when
 * the file is larger than maxWidth by maxHeight it shows a progress dialog and writes a downscaled
 * copy on a worker thread. The worker posts MSG_CROP_DONE through the weak handler. handleMessage
 * then swaps imagePath to the new file and sets imageReady, which gates the publish button.
 * Publishing packs the caption, location and chosen file with its measured size into an
 * UploadPhotoBean, sends it as a local broadcast and closes with RESULT_OK. The share rows push
 * the same image and caption into ImageShareManager before calling a platform-specific share
 * method.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.location.Location;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.share.ImageShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityPictureCreate extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    private static final String TAG = "ActivityPictureCreate";

    private static final int MSG_CROP_DONE = 1001;
    private static final int MSG_CROP_FAILED = 1002;

    public static final String ACTION_SEND_IMAGE = "com.bralefen.broadcast.send.image";
    public static final String EXTRA_SEND_IMAGE_BEAN = "send_image_bean";
    /**
     * Default limits of 1080 by 1440 pixels; an image larger in either dimension is downscaled
     * before upload.
     */
    public static final int MAX_WIDTH = 1080;
    public static final int MAX_HEIGHT = 1440;

    private String imagePath = "";
    /**
     * Checked first by sendImage; when it is empty or names a missing file, the upload falls back
     * to imagePath.
     */
    private String croppedImagePath = "";

    protected ImageShareManager imageShareManager;
    protected TopBarView topBarView;
    /**
     * 头部bar的发布按钮
     */
    protected TextView topBarRightBtn;

    /**
     * 微信朋友圈
     */
    protected LinearLayout layoutShareWechatCircle;
    /**
     * 微信朋友
     */
    protected LinearLayout layoutShareWechatFriend;
    /**
     * 新浪微博
     */
    protected LinearLayout layoutShareSina;
    /**
     * QQ
     */
    protected LinearLayout layoutShareQq;

    /**
     * 微信朋友圈TextView
     */
    protected TextView tvShareWechatCircle;
    /**
     * 微信朋友TextView
     */
    protected TextView tvShareWechatFriends;
    /**
     * 新浪微博TextView
     */
    protected TextView tvShareSina;
    /**
     * QQ TextView
     */
    protected TextView tvShareQq;

    /**
     * 微信朋友圈ImageView
     */
    protected ImageView imgShareWechatCircle;
    /**
     * 微信朋友ImageView
     */
    protected ImageView imgShareWechatFriends;
    /**
     * 新浪微博ImageView
     */
    protected ImageView imgShareSina;
    /**
     * Qq ImageView
     */
    protected ImageView imgShareQq;
    /**
     * qzone ImageView
     */
    protected ImageView imgShareQzone;

    /**
     * Qzone 选中
     */
    protected Boolean qzoneSelected;
    /**
     * wechatCircle选中
     */
    protected Boolean wechatCircleSelected;
    /**
     * wechatFriends选中
     */
    protected Boolean wechatFriendsSelected;
    /**
     * sina选中
     */
    protected Boolean sinaSelected;
    /**
     * qq选中
     */
    protected Boolean qqSelected;

    protected RoundedImageView imgPic = null;
    protected TextViewWithFont tvLocation = null;
    protected EditTextWithFont editContent = null;
    /**
     * Starts on, so the location text shows the current address whenever one is known.
     */
    protected boolean locationOn = true;

    /**
     * Read by onClick and sendImage and set by checkImageSize or handleMessage; until it is true,
     * the publish button only shows a toast.
     */
    protected AtomicBoolean imageReady = new AtomicBoolean(false);
    protected ProgressDialog progressDialog = null;

    /**
     * Instance copies of the limits, read by checkImageSize and cropImage, so a subclass can use
     * other bounds.
     */
    protected int maxWidth = MAX_WIDTH;
    protected int maxHeight = MAX_HEIGHT;

    private WeakHandler handler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        imagePath = intent.getStringExtra("file");
        initViews();
        loadImage();
    }

    protected void loadImage() {
        // The preview always shows the original file; a downscaled copy only replaces imagePath
        // later, for upload.
        FrescoImageLoader.getInstance().loadImageWithOptions(imgPic, "file://" + imagePath, false, false, null);
        checkImageSize();
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_picture_create);
    }

    protected void checkImageSize() {
        BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.getBitmapWH(imagePath);
        // Either dimension over its limit triggers a downscale: for example, 1200x900 exceeds the
        // width limit of 1080 even though the height fits.
        if (wh.width > maxWidth || wh.height > maxHeight) {
            showProgressDialog();
            cropImage(wh);
        } else {
            imageReady.set(true);
        }
    }

    private void cropImage(final BitmapUtilsLite.BitmapWH wh) {
        Thread t = new Thread("ActivityPictureCreate-cropFile" ) {
            @Override
            public void run() {
                // The sample size is the larger of the two ratios, rounded up: a 4000x3000 image
                // gives 4000/1080 ≈ 3.70 and 3000/1440 ≈ 2.08, so 4 is used.
                float scale1 = wh.width * 1.0f / maxWidth;
                float scale2 = wh.height * 1.0f / maxHeight;
                int sampleSize;
                if (scale1 > scale2) {
                    sampleSize = (int) Math.ceil(scale1);
                } else {
                    sampleSize = (int) Math.ceil(scale2);
                }
                // Returns the path of the written file, or null; on null the message still goes
                // out with no path, and the original file is kept.
                String outputPath = BitmapUtils.compressToFile(imagePath, sampleSize, maxWidth, maxHeight, 50);

                // MSG_CROP_DONE is sent on success and failure alike, so the dialog is always
                // dismissed and imageReady always ends up true.
                Message message = handler.obtainMessage(MSG_CROP_DONE);
                if (outputPath != null) {
                    message.obj = outputPath;
                }
                handler.sendMessage(message);
            }
        };
        t.start();
    }

    protected void initViews() {
        // Order matters: initEditViews calls updateShareSelectedState, which needs the share text
        // and icon views found by initShareTextViews and initShareViews, and setClickListeners
        // needs the layouts and imgPic found earlier.
        initShareTextViews();
        initTopBar();
        initShareViews();
        initEditViews();
        setClickListeners();
    }

    protected void initEditViews() {
        imgPic = (RoundedImageView) findViewById(R.id.img_pic);
        tvLocation = (TextViewWithFont) findViewById(R.id.tv_location);
        editContent = (EditTextWithFont) findViewById(R.id.edit_content);
        editContent.addTextChangedListener(textWatcher);
        updateLocationText();
        // The selection flags are Boolean objects that start as null, so they must be set before
        // updateShareSelectedState unboxes them.
        wechatCircleSelected = wechatFriendsSelected = sinaSelected = qqSelected = qzoneSelected = false;
        updateShareSelectedState();
        imageShareManager = new ImageShareManager(this);
    }

    protected void setClickListeners() {
        layoutShareWechatCircle.setOnClickListener(this);
        layoutShareWechatFriend.setOnClickListener(this);
        layoutShareSina.setOnClickListener(this);
        layoutShareQq.setOnClickListener(this);
        // Tapping the preview opens the full-screen viewer.
        imgPic.setOnClickListener(this);
    }

    protected void initShareTextViews() {
        tvShareWechatCircle = (TextView) findViewById(R.id.tv_share_wechat_circle);
        tvShareWechatFriends = (TextView) findViewById(R.id.tv_share_wechat_friends);
        tvShareSina = (TextView) findViewById(R.id.tv_share_sina);
        tvShareQq = (TextView) findViewById(R.id.tv_share_qq);
    }

    protected void initTopBar() {
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarRightBtn = (TextView) topBarView.findViewById(R.id.top_bar_right_btn);
        topBarRightBtn.setText(StringUtilsLite.getString(R.string.picturecreate_publish));
        topBarRightBtn.setTextSize(14);
        topBarRightBtn.setOnClickListener(this);
        topBarView.findViewById(R.id.top_bar_left_btn).setOnClickListener(this);

        topBarView.titleView.setVisibility(View.VISIBLE);
        topBarView.titleView.setText(StringUtilsLite.getString(R.string.picturecreate_publish_active));
    }

    protected void initShareViews() {
        layoutShareWechatCircle = (LinearLayout) findViewById(R.id.layout_share_wechat_circle);
        layoutShareWechatFriend = (LinearLayout) findViewById(R.id.layout_share_wechat_friend);
        layoutShareSina = (LinearLayout) findViewById(R.id.layout_share_sina);
        layoutShareQq = (LinearLayout) findViewById(R.id.layout_share_qq);

        imgShareWechatCircle = (ImageView) findViewById(R.id.img_share_wechat_circle);
        imgShareWechatFriends = (ImageView) findViewById(R.id.img_share_wechat_friends);
        imgShareSina = (ImageView) findViewById(R.id.img_share_sina);
        imgShareQq = (ImageView) findViewById(R.id.img_share_qq);
        imgShareQzone = (ImageView) findViewById(R.id.img_share_qqzone);
    }

    protected void updateLocationText() {
        if (locationOn) {
            // The default text is shown both when location is off and when no formatted address is
            // available.
            if (!TextUtils.isEmpty(Location.getFormattedAddress())) {
                tvLocation.setText(Location.getFormattedAddress());
            } else {
                tvLocation.setText(R.string.prepare_location_default);
            }
        } else {
            tvLocation.setText(R.string.prepare_location_default);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts on every resume and ends in onPause, so the two calls stay paired;
        // the enter event is also logged on each resume.
        FragmentTracer.onPageStart(this, getClass());
        EventAgentWrapper.onEvent(this, "enter_pic_create");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FragmentTracer.onPageEnd(this, getClass());
    }

    protected void showProgressDialog() {
        // The dialog is created on first use and reused afterwards; dismissing before any show
        // still creates one, so hideProgress always has a target.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.showProgress();
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.hideProgress();
    }

    /**
     * All three callbacks are empty, so caption edits have no side effects until the caption is
     * read at share or send time.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_left_btn) {
            EventAgentWrapper.onEvent(this, "send_pic_cancel");
            finish();
        } else if (id == R.id.top_bar_right_btn) {
            // Publishing waits until the size check or downscale has finished; earlier taps only
            // show a toast.
            if (imageReady.get()) {
                EventAgentWrapper.onEvent(this, "send_pic_click");
                sendImage();
            } else {
                ToastUtils.showToast(this, StringUtilsLite.getString(R.string.picturecreate_handling_pic_later));
            }
        } else if (id == R.id.img_location_switch) {
            locationOn = !locationOn;
            updateLocationText();
        } else if (id == R.id.img_pic) {
            // Opens the viewer with the current path, which names the downscaled file once a crop
            // has finished; needSave is not passed, so long-press saving stays off there.
            Intent intent = new Intent(this, ActivityPhotoReview.class);
            intent.putExtra("image", imagePath);
            startActivity(intent);
        } else if (id == R.id.layout_share_qq) {
            // Each share row first sets the current caption and image on the manager, then calls
            // the matching share method.
            shareImage(editContent.getText().toString());
            imageShareManager.shareToQQ();
        } else if (id == R.id.layout_share_sina) {
            shareImage(editContent.getText().toString());
            imageShareManager.shareToWeibo();
        } else if (id == R.id.layout_share_wechat_circle) {
            shareImage(editContent.getText().toString());
            imageShareManager.shareToWeixinCircle();
        } else if (id == R.id.layout_share_wechat_friend) {
            shareImage(editContent.getText().toString());
            imageShareManager.shareToWeixin();
        }

    }

    protected void shareImage(String description) {
        imageShareManager.setImageInfo(imagePath, description, 4);
    }

    /**
     * Pushes the selection flags into the text views' selected state and into the icons; Qzone has
     * only an icon here.
     */
    protected void updateShareSelectedState() {
        tvShareQq.setSelected(qqSelected);
        tvShareSina.setSelected(sinaSelected);
        tvShareWechatCircle.setSelected(wechatCircleSelected);
        tvShareWechatFriends.setSelected(wechatFriendsSelected);
        updateShareIcons();
    }

    protected void updateShareIcons() {
        if (qqSelected) {
            imgShareQq.setImageResource(R.drawable.qq_chosen);
        } else {
            imgShareQq.setImageResource(R.drawable.ic_share_qq_unclick_new);
        }

        if (sinaSelected) {
            imgShareSina.setImageResource(R.drawable.weibo_chosen);
        } else {
            imgShareSina.setImageResource(R.drawable.ic_share_weibo_unclick_new);
        }

        if (wechatCircleSelected) {
            imgShareWechatCircle.setImageResource(R.drawable.pengyouquan_chosen);
        } else {
            imgShareWechatCircle.setImageResource(R.drawable.ic_share_wxgroup_unclick_new);
        }

        if (wechatFriendsSelected) {
            imgShareWechatFriends.setImageResource(R.drawable.weixin_chosen);
        } else {
            imgShareWechatFriends.setImageResource(R.drawable.ic_share_wx_unclick_new);
        }

        if (qzoneSelected) {
            imgShareQzone.setImageResource(R.drawable.kongjian_chosen);
        } else {
            imgShareQzone.setImageResource(R.drawable.ic_share_qzone_unclick_new);
        }
    }

    protected void sendImage() {
        UploadPhotoBean bean = new UploadPhotoBean();
        bean.content = editContent.getText().toString();
        bean.lat = Location.getLatitude();
        bean.lng = Location.getLongitude();
        bean.isLocationOn = locationOn;
        String uploadPath;
        // The cropped path is used only when imageReady is set and that file exists; otherwise
        // imagePath is sent, which after a downscale already names the compressed output.
        if (imageReady.get() && !TextUtils.isEmpty(croppedImagePath) && new File(croppedImagePath).exists()) {
            uploadPath = croppedImagePath;
        } else {
            uploadPath = imagePath;
        }
        bean.imagePath = uploadPath;
        // Dimensions are read from the file actually uploaded, so they match the downscaled copy
        // when one is used.
        BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.getBitmapWH(bean.imagePath);
        bean.width = wh.width;
        bean.height = wh.height;
        LivingLog.e("ywl", uploadPath + new File(uploadPath).exists());
        LivingLog.d("wzt-crop", "upload-image-send, bean:" + bean.toString());

        Intent intent = new Intent(ACTION_SEND_IMAGE);
        intent.putExtra(EXTRA_SEND_IMAGE_BEAN, bean);
        // Receivers of ACTION_SEND_IMAGE get the bean; this screen then reports RESULT_OK and
        // closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void handleMessage(Message msg) {
        // Only MSG_CROP_DONE is handled; a null obj means compression produced no file, so
        // imagePath keeps the original.
        if (msg.what == MSG_CROP_DONE) {
            if (msg.obj != null) {
                imagePath = (String) msg.obj;
            }
            dismissProgressDialog();
            imageReady.set(true);
        }
    }
}
