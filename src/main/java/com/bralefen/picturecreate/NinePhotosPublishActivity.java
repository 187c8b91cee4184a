/*
 * Lets a user publish a post of up to nine photos, with text, an optional location and at most one
 * share channel. Photos come in three ways: through the launching or new Intent, from the album
 * picker, or from a camera capture. They are kept in pendingPhotos, marked in the shared
 * SelectedPhotoItemsManager, and shown in the PickPhotoGroup view. Publishing runs through the
 * inner ShareProxy: it compresses the selected items, uploads them through PictureUploadManager,
 * and then either shares to the chosen channel or finishes after a short delay. ShareProxy's
 * publishing and published flags control back presses, repeated publish taps and onResume. The
 * chosen channel is saved in preferences and restored on the next launch.
 */
package com.bralefen.picturecreate;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LocalVideoLowActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.upload.PictureUploadManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.DynamicallyDispatchTouchEventGroup;
import com.bralefen.picturecreate.view.PhotoSourceSelectionDialog;
import com.bralefen.picturecreate.view.PickPhotoGroup;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives view clicks, WeakHandler messages and PickPhotoGroup callbacks. Every button and icon
 * click goes through the single onClick switch below.
 */
@Route(path = "/localvideo/NinePhotosPublishActivity")
public class NinePhotosPublishActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler, PickPhotoGroup.OnStateChangeListener {
    /**
     * Request code for the album picker; an OK result is passed to handleIntent. The same number
     * 10001 is also the message code that handleIntent posts and handleMessage matches.
     */
    private static final int REQUEST_PICK_PHOTO = 10001;
    /**
     * Delay, in milliseconds, before the string list sent with FROM_HJ_CAMERA is loaded. The
     * loading dialog stays on screen during this delay.
     */
    private static final int LOAD_DELAY_MS = 700;
    /**
     * Message sent after a successful publish that has no share pending; handleMessage turns it
     * into the final upload broadcast and exit.
     */
    private static final int MSG_FINISH_PUBLISH = 10002;
    /**
     * Delay, in milliseconds, between showing the success state and sending MSG_FINISH_PUBLISH.
     */
    public static final int FINISH_DELAY_MS = 400;
    /**
     * Preference key for the last used channel index: 0 to 4 for the five channels, or -1 for
     * none, as written by saveShareChannel.
     */
    static final String KEY_PREVIOUS_SELECTED_CHANNEL = "previous_selected_channel";
    /**
     * Delivers messages to handleMessage. It is created in onCreate before anything can post to
     * it, and its queue is emptied in onDestroy.
     */
    private WeakHandler handler = null;
    protected EditTextWithFont contentEditText = null;
    private PickPhotoGroup photoGroup;
    protected boolean locationEnabled = true;
    @NonNull
    private final ShareProxy shareProxy = new ShareProxy();
    private DynamicallyDispatchTouchEventGroup shareContainer;
    private DynamicallyDispatchTouchEventGroup contentContainer;
    private View locationCombination;
    private ImageView locationCancelView;
    private TextView locationText;
    private View locationCancelImage;
    private String selectedBuckets;
    /**
     * Shared singleton fetched in onCreate. releaseShareState sets this field to null just before
     * the activity finishes.
     */
    private SelectedPhotoItemsManager selectedItemsManager;
    private BlackBGViewLoading loadingView;
    private LoadingDialog loadingDialog;
    /**
     * Bucket index read from the Intent; it defaults to 0 and is passed back to the picker when
     * more photos are added.
     */
    private int selectedBucketPosition;
    /**
     * Intent extra that selects which branch of handleIntent runs; when it is empty, only the
     * bucket extras are read.
     */
    public static final String EXTRA_FROM_TYPE = "from_type";
    public static final String FROM_HJ_CAMERA = "from_hj_camera";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_SYSTEM_CAMERA = "from_system_camera";
    /**
     * MediaStore row created just before a camera capture starts; addCapturedPhoto reads the
     * captured image from it.
     */
    private Uri cameraImageUri;
    protected TopBarView topBar;
    protected LinearLayout wechatCircleLayout;
    protected LinearLayout wechatFriendLayout;
    protected LinearLayout sinaLayout;
    protected LinearLayout qqLayout;
    protected ImageView wechatCircleIcon;
    protected ImageView wechatFriendIcon;
    protected ImageView sinaIcon;
    protected ImageView qqIcon;
    protected ImageView qqZoneIcon;
    /**
     * Boxed flags, so they start as null; initShareViews sets them to false before any icon is
     * drawn, because unboxing a null Boolean throws.
     */
    protected Boolean wechatCircleSelected, wechatFriendSelected, sinaSelected, qqSelected, qqZoneSelected;
    protected ImageShareManager imageShareManager;
    /**
     * Non-null exactly when a channel is selected, because the toggles and restoreShareChannel
     * always set it together with the flags. publish() uses it to choose between sharing and plain
     * publishing.
     */
    private ShareAction shareAction;
    /**
     * Photos shown in photoGroup; entry 0 is used both for the single-image share and for the
     * upload broadcast.
     */
    private final ArrayList<PhotoItem> pendingPhotos = new ArrayList<>();
    /**
     * Set once the send-image broadcast has gone out, so later calls to uploadSelectedPhoto from
     * the back, message and listener paths do nothing.
     */
    private volatile boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before this layout is shown, tells the three capture helpers to close their screens;
        // onRelatedId sends the first broadcast again after a successful publish.
        BralefenCameraPluginUtilLite.sendJumpFinishBroadcast(getApplicationContext());
        LocalVideoLowActivity.sendJumpFinish(getApplicationContext());
        ToffeePluginUtil.closeCameraActivity(this.getApplicationContext());
        setContentView(R.layout.nine_photos_activity);
        // The order below matters: imageShareManager must exist before initViews sets its
        // listener, the icons must exist before restoreShareChannel redraws them, and
        // selectedItemsManager must be set before handleIntent selects photos.
        handler = new WeakHandler(this);
        // Paired with the enable() call in releaseShareState, which undoes it when the screen
        // exits.
        SelectedPhotoItemsManager.disable();
        imageShareManager = new ImageShareManager(this);
        initViews();
        shareProxy.restoreShareChannel();
        selectedItemsManager = SelectedPhotoItemsManager.getInstance();
        // A null argument makes handleIntent read the launching Intent.
        handleIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored for both request codes.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                handleIntent(data);
                break;
            case PictureCreateManager.REQUEST_CODE_CAMERA:
                addCapturedPhoto();
                break;
        }
    }

    /**
     * Reads the bucket extras and then fills photos in one of three ways, depending on
     * EXTRA_FROM_TYPE. FROM_ALBUM replaces the current list and selection with the picker's
     * result. FROM_SYSTEM_CAMERA adds to the existing list. FROM_HJ_CAMERA loads a list of strings
     * after a delay. Example: two photos shown plus an album result of three gives three; the same
     * two plus a system-camera list of three gives five.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent == null) {
            return;
        }
        // The bucket fields are updated before the fromType check, so even an Intent with no
        // fromType changes where the next picker opens.
        selectedBuckets = intent.getStringExtra("selected_buckets");
        selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);
        String fromType = intent.getStringExtra(EXTRA_FROM_TYPE);

        if (TextUtils.isEmpty(fromType)) {
            return;
        }
        // Loading happens through a delayed message rather than right away, so the dialog is shown
        // first; handleMessage runs loadPhotosFromBuckets with this list.
        if (TextUtils.equals(fromType, FROM_HJ_CAMERA)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage(StringUtils.getString(R.string.please_wait_with_point));
            loadingDialog.show();
            final ArrayList<String> pendingList = intent.getStringArrayListExtra("pending_publish");
            Message m = new Message();
            m.what = 10001;
            m.obj = pendingList;
            handler.sendMessageDelayed(m, LOAD_DELAY_MS);
        } else if (TextUtils.equals(fromType, FROM_ALBUM)) {
            final ArrayList<PhotoItem> pendingList = intent.getParcelableArrayListExtra("pending_publish");
            // The selection is cleared as well as pendingPhotos, so both keep matching the
            // picker's returned list.
            pendingPhotos.clear();
            selectedItemsManager.clearSelection();
            if (pendingList != null) {
                pendingPhotos.addAll(pendingList);
            }
            for (PhotoItem photo : pendingPhotos) {
                selectedItemsManager.select(photo);
            }
            photoGroup.setPhotos(new ArrayList<>(pendingPhotos)); // set 的是新列表
        } else if (TextUtils.equals(fromType, FROM_SYSTEM_CAMERA)) {
            final ArrayList<PhotoItem> pendingList = intent.getParcelableArrayListExtra("pending_publish");
            if (pendingList != null) {
                pendingPhotos.addAll(pendingList);
            }
            for (PhotoItem photo : pendingPhotos) {
                selectedItemsManager.select(photo);
            }
            photoGroup.setPhotos(new ArrayList<>(pendingPhotos)); // set 的是新列表
        }
    }

    /**
     * Collects the views, fills the top bar and share icons, and connects every clickable view to
     * onClick. updateLocation runs here, after locationText and locationCancelImage are found,
     * because it may hide them.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        loadingView.setLoadingText(StringUtils.getString(R.string.image_uploading));
        photoGroup = (PickPhotoGroup) findViewById(R.id.picImg);
        locationCancelView = (ImageView) findViewById(R.id.img_location_cancel);
        contentContainer = findViewById(R.id.content_container);
        shareContainer = findViewById(R.id.share_container);
        locationCombination = findViewById(R.id.location_combination);
        locationText = findViewById(R.id.tv_location);
        locationCancelImage = findViewById(R.id.img_location_cancel);
        contentEditText = findViewById(R.id.edit_content);

        initTopBar();
        initShareViews();
        updateLocation();
        wechatFriendIcon.setOnClickListener(this);
        wechatCircleIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qqZoneIcon.setOnClickListener(this);
        // The same listener serves every channel that shares through imageShareManager, not only
        // the one in its name; it ends with a delayed onBackPressed.
        imageShareManager.setShareListener(shareProxy.createWechatCircleListener());
        locationCombination.setOnClickListener(this);
        photoGroup.setStateListener(this);
        topBar.leftButton.setOnClickListener(this); // top_bar_left_btn
        locationCancelView.setOnClickListener(this);
    }

    private void initTopBar() {
        topBar = findViewById(R.id.top_bar);
        // The right button is the publish button; onClick sends its id to publish().
        topBar.rightButton.setText(StringUtils.getString(R.string.publish)); // top_bar_right_btn
        topBar.rightButton.setTextSize(14);
        topBar.rightButton.setOnClickListener(this);
        topBar.findViewById(R.id.top_bar_left_btn).setOnClickListener(this);
        topBar.titleView.setVisibility(View.VISIBLE);
        topBar.titleView.setText(StringUtils.getString(R.string.publish_dynamic));
    }

    protected void initShareViews() {
        wechatCircleLayout = (LinearLayout) findViewById(R.id.layout_share_wechat_circle);
        wechatFriendLayout = (LinearLayout) findViewById(R.id.layout_share_wechat_friend);
        sinaLayout = (LinearLayout) findViewById(R.id.layout_share_sina);
        qqLayout = (LinearLayout) findViewById(R.id.layout_share_qq);
        wechatCircleIcon = (ImageView) findViewById(R.id.img_share_wechat_circle);
        wechatFriendIcon = (ImageView) findViewById(R.id.img_share_wechat_friends);
        sinaIcon = (ImageView) findViewById(R.id.img_share_sina);
        qqIcon = (ImageView) findViewById(R.id.img_share_qq);
        qqZoneIcon = (ImageView) findViewById(R.id.img_share_qqzone);

        // Every channel starts unselected; restoreShareChannel, called later from onCreate, may
        // select one.
        qqZoneSelected = qqSelected = sinaSelected = wechatFriendSelected = wechatCircleSelected = false;
        refreshShareState();
    }

    private void setShareAction(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    /**
     * Shows the formatted address when location is on. When no address is available, the location
     * is marked unavailable and hidden, so showLocation will refuse it later.
     */
    protected void updateLocation() {
        if (locationEnabled) {
            if (!TextUtils.isEmpty(Location.getFormattedAddress())) {
                locationText.setText(Location.getFormattedAddress());
            } else {
                shareProxy.markLocationUnavailable();
                shareProxy.hideLocation();
                locationText.setText("");
            }
        } else {
            locationText.setText("");
        }
    }

    protected void refreshShareState() {
        refreshShareIcons();
    }

    /**
     * Draws each of the five icons as chosen or unchosen from its flag; every flag must already be
     * non-null.
     */
    protected void refreshShareIcons() {
        if (qqSelected) {
            qqIcon.setImageResource(R.drawable.qq_chosen);
        } else {
            qqIcon.setImageResource(R.drawable.ic_share_qq_unclick_new);
        }
        if (sinaSelected) {
            sinaIcon.setImageResource(R.drawable.weibo_chosen);
        } else {
            sinaIcon.setImageResource(R.drawable.ic_share_weibo_unclick_new);
        }
        if (wechatCircleSelected) {
            wechatCircleIcon.setImageResource(R.drawable.pengyouquan_chosen);
        } else {
            wechatCircleIcon.setImageResource(R.drawable.ic_share_wxgroup_unclick_new);
        }
        if (wechatFriendSelected) {
            wechatFriendIcon.setImageResource(R.drawable.weixin_chosen);
        } else {
            wechatFriendIcon.setImageResource(R.drawable.ic_share_wx_unclick_new);
        }
        if (qqZoneSelected) {
            qqZoneIcon.setImageResource(R.drawable.kongjian_chosen);
        } else {
            qqZoneIcon.setImageResource(R.drawable.ic_share_qzone_unclick_new);
        }
    }

    /**
     * While publishing, back presses are ignored. After a successful publish, back sends the
     * upload broadcast, releases the shared state and finishes. Before publishing, it asks whether
     * to give up the post. onResume, handleMessage and both share listeners also come through
     * here.
     */
    @Override
    public void onBackPressed() {
        if (shareProxy.isPublishing()) {
            return;
        }
        if (shareProxy.published) {
            uploadSelectedPhoto();
            releaseShareState();
            finish();
        } else {
            showGiveUpDialog();
        }
    }

    /**
     * Detaches both share listeners, so a late callback cannot trigger onBackPressed again. It
     * then clears the shared selection and turns the manager and preview back on for other
     * screens. It runs right before finish() on both exit paths.
     */
    private void releaseShareState() {
        imageShareManager.setShareListener(null);
        if (shareProxy != null && shareProxy.shareOperation != null) {
            shareProxy.shareOperation.setShareListener(null);
        }
        selectedItemsManager.clearSelection();
        SelectedPhotoItemsManager.enable();
        SelectedPhotoItemsManager.setPreviewEnabled(true);
        selectedItemsManager = null;
    }

    /**
     * Retain only dismisses the dialog. Give up releases the shared state and finishes without
     * sending any upload broadcast. Tapping outside does not close the dialog.
     */
    private void showGiveUpDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.picturecreate_give_up_publish_dynamic));
        dialog.cancelButton.setText(StringUtils.getString(R.string.retain));
        dialog.okButton.setText(StringUtils.getString(R.string.give_up));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                releaseShareState();
                finish();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object param) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending load or finish message so none arrives after destroy; handleMessage
        // also checks isDestroy as a second guard.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right_btn:
                publish();
                break;
            case R.id.top_bar_left_btn :
                onBackPressed();
                break;
            case R.id.img_share_wechat_friends:
                shareProxy.toggleWechatFriend();
                break;
            case R.id.img_share_wechat_circle:
                shareProxy.toggleWechatCircle();
                break;
            case R.id.img_share_sina:
                shareProxy.toggleSina();
                break;
            case R.id.img_share_qq:
                shareProxy.toggleQq();
                break;
            case R.id.img_share_qqzone:
                shareProxy.toggleQzone();
                break;
            case R.id.location_combination:
                shareProxy.showLocation();
                break;
            case R.id.img_location_cancel:
                shareProxy.hideLocation();
                break;
            default:
                break;
        }
        // Runs after every click, including publish and back, so the icons always match the flags
        // the toggles just changed.
        refreshShareState();
    }

    /**
     * Handles a camera result: stops at the nine-photo limit, reads the image at cameraImageUri,
     * stores a compressed copy in copyPath, then adds the photo and selects it. Nothing is added
     * when the Uri gives no item or an empty path.
     */
    private void addCapturedPhoto() {
        if (isPhotoLimitReached()) {
            return;
        }
        PhotoItem photo = PhotoBucketManager.getPhotoItemFromUri(cameraImageUri, this);
        if (photo == null || TextUtils.isEmpty(photo.imagePath)) {
            return;
        }
        final PictureCreateManager manager = new PictureCreateManager();
        photo.copyPath = manager.compressImage(photo.imagePath);
        pendingPhotos.add(photo);
        selectedItemsManager.select(photo);
        photoGroup.setPhotos(new ArrayList<>(pendingPhotos)); // set 的是新列表
    }

    private boolean isPhotoLimitReached() {
        // The limit is checked on both lists; either one reaching 9 shows the max toast and blocks
        // the add.
        if (selectedItemsManager.getCount() >= 9 || pendingPhotos.size() >= 9) {
            PhotoPickActivity.showMaxSelectedToast();
            return true;
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Delayed messages can arrive after the user has left, so both cases are skipped once the
        // activity is finishing or destroyed.
        if(isDestroy || isFinishing()){
            return;
        }
        switch (msg.what) {
            case 10001:
                loadPhotosFromBuckets((ArrayList<String>) msg.obj);
                break;
            case MSG_FINISH_PUBLISH:
                loadingView.setVisibility(View.GONE);
                // Sets uploading first. The following onBackPressed then sees published as true,
                // calls uploadSelectedPhoto again, which now does nothing, and finishes.
                uploadSelectedPhoto();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhotoRemoved(int index, PhotoItem photoItem) {
        // Keeps pendingPhotos and the shared selection the same as the group after the user
        // removes a photo.
        pendingPhotos.remove(photoItem);
        selectedItemsManager.deselect(photoItem, null);
    }

    @Override
    public void onPhotoSelected(int index, PhotoItem photoItem) {

    }

    /**
     * Enforces the nine-photo limit using the group's own count. When preview is enabled, the user
     * chooses between the picker and the camera; otherwise the picker opens directly. The current
     * selection is passed in both cases, so the picker can show it.
     */
    @Override
    public void onAddClick() {
        if (photoGroup.getPhotoCount() >= 9) {
            PhotoPickActivity.showMaxSelectedToast();
            return;
        }
        if (SelectedPhotoItemsManager.isPreviewEnabled()) {
            PhotoSourceSelectionDialog dialog = new PhotoSourceSelectionDialog(this);
            dialog.setOnSelectedListener(new PhotoSourceSelectionDialog.OnSelectedListener() {
                @Override
                public void onBucketSelected() {
                    PhotoPickActivity.start(
                            NinePhotosPublishActivity.this,
                            "INTENT_SHOW_PIC",
                            selectedBuckets,
                            selectedBucketPosition,
                            false,
                            selectedItemsManager.getSelectedItems());
                }

                @Override
                public void onCameraSelected() {
                    // The target Uri is created before capture starts and handed to it so that
                    // addCapturedPhoto() can read the result from it.
                    cameraImageUri = createCameraImageUri(getApplicationContext());
                    // The Uri goes to the capture page as a string; the result comes back to
                    // onActivityResult under PictureCreateManager.REQUEST_CODE_CAMERA.
                    LocalVideoManager.startLocalVideoPageWithType(NinePhotosPublishActivity.this,
                            true,
                            "video_album",
                            String.valueOf(cameraImageUri),
                            -1,
                            8,
                            1);
                }

            });
            dialog.show();
        } else {
            PhotoPickActivity.start(this, "INTENT_SHOW_PIC", selectedBuckets, selectedBucketPosition, false, selectedItemsManager.getSelectedItems());
        }
    }

    /**
     * Converts the strings passed with FROM_HJ_CAMERA into PhotoItems through PhotoBucketManager.
     * Both callbacks close the loading dialog that handleIntent opened. When there are no photos,
     * a failure toast appears and the group is set to an empty list.
     */
    private void loadPhotosFromBuckets(final ArrayList<String> pendingList) {
        PhotoBucketManager.loadPhotos(getApplicationContext(), pendingList, new PhotoBucketManager.GetPhotoListCallBack() {
            @Override
            public void onPhotosLoaded(List<PhotoItem> photoItemsList) {
                NinePhotosPublishActivity.this.loadingDialog.dismiss();
                if (photoItemsList != null) {
                    // Loaded photos are added after any already pending and all of them are
                    // selected.
                    pendingPhotos.addAll(photoItemsList);
                }
                for (PhotoItem photo : photoItemsList) {
                    selectedItemsManager.select(photo);
                }
                photoGroup.setPhotos(new ArrayList<>(pendingPhotos)); // set 的是新列表
            }

            @Override
            public void onNoPhotos() {
                NinePhotosPublishActivity.this.loadingDialog.dismiss();
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_read_pic_fail));
                photoGroup.setPhotos(new ArrayList<PhotoItem>());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user returns after a publish, for example from a share app, the screen exits
        // through the published branch of onBackPressed.
        if (shareProxy.published) {
            onBackPressed();
        }
    }

    /**
     * 检查是否已选图片，然后压缩并上传；选了分享渠道时发布成功后再分享
     */
    protected void publish() {
        // An empty group stops publishing with a toast; otherwise a selected channel decides
        // whether a share follows the upload.
        if (photoGroup.getPhotoCount() <= 0) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.picturecreate_not_select_pic));
            return;
        }
        if (shareAction == null) {
            shareProxy.publish(false);
        } else {
            shareProxy.publish(true);
        }
    }

    /**
     * Sends the first pending photo to a local broadcast receiver, using the compressed copy when
     * one exists. Latitude and longitude are filled only while the location is not hidden;
     * isLocationOn still reflects locationEnabled. Width and height are read from the file. The
     * uploading flag makes every call after the first do nothing.
     */
    public void uploadSelectedPhoto() {
        if (uploading) {
            return;
        }
        PhotoItem photoItem = pendingPhotos.get(0);
        if (photoItem == null) {
            return;
        }
        String imagePath;
        if (TextUtils.isEmpty(photoItem.copyPath)) {
            imagePath = photoItem.imagePath;
        } else {
            imagePath = photoItem.copyPath;
        }
        UploadPhotoBean bean = new UploadPhotoBean();
        bean.content = contentEditText.getText().toString();
        if (!shareProxy.isLocationHidden()) {
            bean.lat = Location.getLatitude();
            bean.lng = Location.getLongitude();
        }
        bean.isLocationOn = locationEnabled;
        bean.imagePath = imagePath;

        BitmapUtilsLite.BitmapWH wh = BitmapUtils.getBitmapWH(imagePath);
        bean.width = wh.width;
        bean.height = wh.height;

        LivingLog.debug("wzt-crop", "upload-image-send, bean:" + bean.toString());

        final Intent intent = new Intent("com.bralefen.broadcast.send.image");
        intent.putExtra("send_image_bean", bean);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        uploading = true;
    }

    /**
     * Inserts an empty image row into external MediaStore storage and returns its content Uri;
     * ContentResolver.insert can return null.
     */
    public static Uri createCameraImageUri(Context context) {
        ContentValues values = new ContentValues();
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Holds one PhotoItem reference.
     */
    static class PhotoItemWrapper {
        PhotoItem photoItem;

        public PhotoItemWrapper(PhotoItem photoItem) {
            this.photoItem = photoItem;
        }
    }

    /**
     * Single-image share for one channel: the path is chosen the same way as in
     * uploadSelectedPhoto, the image and text are passed to imageShareManager, and the subclass's
     * channel call runs last. Results come back to the listener set in initViews.
     */
    abstract class ShareAction {

        final void invoke() {
            final PhotoItem photo = pendingPhotos.get(0);
            if (photo == null) {
                return;
            }
            String uploadPath;
            if (TextUtils.isEmpty(photo.copyPath)) {
                uploadPath = photo.imagePath;
            } else {
                uploadPath = photo.copyPath;
            }
            performShare(contentEditText.getText().toString(), uploadPath);
            shareWithChannel();
        }

        protected void performShare(String content, String path) {
            imageShareManager.setImageInfo(path, content, 4);
        }

        abstract void shareWithChannel();
    }

    class WXCircleAction extends ShareAction {

        @Override
        void shareWithChannel() {
            imageShareManager.shareToWeixinCircle();
        }
    }

    class WXFriendAction extends ShareAction {

        @Override
        void shareWithChannel() {
            imageShareManager.shareToWeixin();
        }
    }

    class SinaAction extends ShareAction {

        @Override
        void shareWithChannel() {
            imageShareManager.shareToWeibo();
        }
    }

    class QQAction extends ShareAction {

        @Override
        void shareWithChannel() {
            imageShareManager.shareToQQ();
        }
    }

    class QQZoneAction extends ShareAction {
        @Override
        void shareWithChannel() {
            imageShareManager.shareToQzone();
        }
    }

    /**
     * Runs publishing and sharing and holds their state. publish() moves from idle to publishing.
     * onRelatedId either returns to idle after a failure or sets published after a success. After
     * that, a repeated publish tap or back press exits instead of uploading again. It also keeps
     * the location visibility used by the upload and the broadcast.
     */
    class ShareProxy implements PictureCreateManager.OnCompleteCompressListener, PictureUploadManager.OnGetRelatedID {

        private boolean publishing;
        private boolean locationHidden = false;
        private boolean locationUnavailable = false;
        private String relatedId;
        private String imageUrl;
        private ShareOperation shareOperation;
        /**
         * Once true it never goes back to false; onResume, onBackPressed and publish all read it.
         */
        boolean published = false;
        /**
         * Stores the choice made when publishing started, so later changes to the channel icons do
         * not change what happens after the upload.
         */
        boolean sharePending = false;

        private ShareProxy() {
        }

        boolean isLocationHidden() {
            return locationHidden;
        }

        /**
         * Clears all five flags and the action, so at most one channel is ever selected.
         */
        private void resetShareChannels() {
            wechatCircleSelected = wechatFriendSelected = sinaSelected = qqSelected = qqZoneSelected = false;
            shareAction = null;
        }

        /**
         * Each toggle works like a radio button that can also be switched off. Tapping the
         * selected channel clears every channel; tapping another channel clears the rest and
         * selects only that one. Example: with sina selected, tapping wechatCircle leaves only
         * wechatCircleSelected true.
         */
        void toggleWechatCircle() {
            if (wechatCircleSelected) {
                resetShareChannels();
                setShareAction(null);
            } else {
                resetShareChannels();
                wechatCircleSelected = true;
                setShareAction(new WXCircleAction());
            }
        }

        void toggleWechatFriend() {
            if (wechatFriendSelected) {
                resetShareChannels();
                setShareAction(null);
            } else {
                resetShareChannels();
                wechatFriendSelected = true;
                setShareAction(new WXFriendAction());
            }
        }

        void toggleQq() {
            if (qqSelected) {
                resetShareChannels();
                setShareAction(null);
            } else {
                resetShareChannels();
                qqSelected = true;
                setShareAction(new QQAction());
            }
        }

        void toggleSina() {
            if (sinaSelected) {
                resetShareChannels();
                setShareAction(null);
            } else {
                resetShareChannels();
                sinaSelected = true;
                setShareAction(new SinaAction());
            }
        }

        void toggleQzone() {
            if (qqZoneSelected) {
                resetShareChannels();
                setShareAction(null);
            } else {
                resetShareChannels();
                qqZoneSelected = true;
                setShareAction(new QQZoneAction());
            }
        }

        /**
         * Turns the selected flag into a ShareChannel; it returns null when no channel is
         * selected, which share() treats as nothing to share.
         */
        public ShareManager.ShareChannel getShareChannel() {
            if (wechatCircleSelected) {
                return ShareManager.ShareChannel.WEIXIN_CIRCLE;
            } else if (sinaSelected) {
                return ShareManager.ShareChannel.WEIBO;
            } else if (qqSelected) {
                return ShareManager.ShareChannel.QQ;
            } else if (wechatFriendSelected) {
                return ShareManager.ShareChannel.WEIXIN;
            } else if (qqZoneSelected) {
                return ShareManager.ShareChannel.QZONE;
            } else {
                return null;
            }
        }

        /**
         * Share path for posts with more than one photo: a link built from relatedId goes through
         * ShareOperation, whose listener sends the upload broadcast and exits. With no channel
         * selected, it goes straight to onBackPressed.
         */
        public void share(String relatedId, String photoUrl) {
            final ShareManager.ShareChannel shareType = getShareChannel();
            if (shareType == null) {
                onBackPressed();
                return;
            }
            final ShareInfo shareInfo = buildShareInfo(relatedId, photoUrl);
            shareOperation = new ShareOperation();
            shareOperation.setShareListener(shareProxy.createUploadListener());
            shareOperation.setShareInfo(shareInfo);
            shareOperation.doSocialShare(NinePhotosPublishActivity.this, true, false);
        }

        @NonNull
        private ShareInfo buildShareInfo(String relatedId, String photoUrl) {
            final ShareInfo shareInfo = new ShareInfo();
            shareInfo.isMe = true;
            shareInfo.nickName = UserUtils.getUserBean().nickname;
            shareInfo.content = contentEditText.getText().toString();
            final String uid = UserUtils.getUserBean().uid;
            // The link is built from the related id and the current user's uid, which is passed as
            // both of the last two arguments.
            final String generatedUrl = ShareContentBuilder.buildLiveUrl(relatedId, uid, uid);
            shareInfo.author = uid;
            shareInfo.releateId = relatedId;
            shareInfo.url = generatedUrl;
            shareInfo.title = "";
            shareInfo.desc = contentEditText.getText().toString();
            shareInfo.imageUrl = photoUrl;
            shareInfo.from = 4;
            shareInfo.channel = shareProxy.getShareChannel();
            return shareInfo;
        }

        ShareListener createWechatCircleListener() {
            return new ShareListener() {
                @Override
                public void onSuccess(Object result, ShareManager.ShareChannel channel) {
                    finishShare();
                }

                @Override
                public void onError(String errcode, String errmsg) {
                    finishShare();
                }

                @Override
                public void onCancel() {
                    finishShare();
                }

                // new Handler() uses the looper of the thread delivering the callback. After 500
                // ms it goes back through onBackPressed, unless the activity is already finishing.
                public void finishShare () {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            onBackPressed();
                        }
                    }, 500);
                }
            };
        }

        ShareListener createUploadListener() {
            return new ShareListener() {
                @Override
                public void onSuccess(Object result, ShareManager.ShareChannel channel) {
                    finishShare();
                }

                @Override
                public void onError(String errcode, String errmsg) {
                    finishShare();
                }

                @Override
                public void onCancel() {
                    finishShare();
                }

                // Moves to the UI thread because these views may only be touched there. It hides
                // the loading view, then after 300 ms sends the upload broadcast and exits.
                @WorkerThread
                private void finishShare() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            loadingView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroy || isFinishing()) {
                                        return;
                                    }
                                    uploadSelectedPhoto();
                                    onBackPressed();
                                }
                            }, 300);
                        }
                    });
                }
            };
        }

        /**
         * Stops touches from reaching the share and content areas while publishing, so channels
         * and text cannot change during an upload.
         */
        private void disableDispatch() {
            shareContainer.setDispatch(false);
            contentContainer.setDispatch(false);
        }

        private void enableDispatch() {
            shareContainer.setDispatch(true);
            contentContainer.setDispatch(true);
        }

        /**
         * Starts a publish unless one is already running. Once published, another tap only repeats
         * the success toast and exits. Otherwise it records whether a share should follow, blocks
         * input, shows the loading view and compresses the selected items; onCompleted continues
         * the chain.
         */
        private void publish(boolean pending) {
            if (publishing) {
                return;
            }
            if (published) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.release_success));
                onBackPressed();
                return;
            }
            sharePending = pending;
            setPublishing(true);
            disableDispatch();
            loadingView.setVisibility(View.VISIBLE);
            new PictureCreateManager().compressPhotos(NinePhotosPublishActivity.this, selectedItemsManager.getSelectedItems(), shareProxy);
        }

        @Override
        public void onCompleted(ArrayList<PhotoItem> photoItemsList) {
            // Compression may finish after the user has left; in that case no upload is started.
            if(isFinishing() || isDestroy){
                return;
            }
            // The location sent is empty while it is hidden, because getLocationText checks
            // locationHidden.
            PictureUploadManager.uploadPhotoItems(photoItemsList, contentEditText.getText().toString(), shareProxy.getLocationText(), this);
        }

        /**
         * Upload result: an empty relatedId means failure. In that case input is enabled again and
         * the loading view hidden, so the user can tap publish again. Success stores the ids, sets
         * published and saves the channel. It then shares a link when more than one photo is
         * pending, shares the single image through shareAction when only one is pending, or
         * schedules MSG_FINISH_PUBLISH when no share was requested.
         */
        @Override
        public void onRelatedId(String relatedId, String imageUrl) {
            // publishing is cleared first, so the back button works again whether the upload
            // failed or succeeded.
            publishing = false;
            if (TextUtils.isEmpty(relatedId)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.publish_fail));
                loadingView.setVisibility(View.GONE);
                enableDispatch();
                return;
            }
            this.relatedId = relatedId;
            this.imageUrl = imageUrl;
            loadingView.setLoadingText(StringUtils.getString(R.string.release_success));
            loadingView.setImageIconVisible();
            published = true;
            BralefenCameraPluginUtilLite.sendJumpFinishBroadcast(getApplicationContext());
            shareProxy.saveShareChannel();
            if (sharePending) {
                if (pendingPhotos.size() > 1) {
                    share(relatedId, imageUrl);
                } else {
                    shareAction.invoke();
                }
            } else {
                handler.sendEmptyMessageDelayed(MSG_FINISH_PUBLISH, FINISH_DELAY_MS);
            }
        }

        /**
         * Without a saved value the default 0 selects wechatCircle. A saved -1, or any value
         * outside 0 to 4, matches no case and leaves every channel unselected. Example: a publish
         * with no channel saves -1, so the next launch starts with nothing selected.
         */
        void restoreShareChannel() {
            int channelId = PreferenceManager.getInt(KEY_PREVIOUS_SELECTED_CHANNEL, 0);
            switch (channelId) {
                case 0:
                    wechatCircleSelected = true;
                    setShareAction(new WXCircleAction());
                    break;
                case 1:
                    wechatFriendSelected = true;
                    setShareAction(new WXFriendAction());
                    break;
                case 2:
                    sinaSelected = true;
                    setShareAction(new SinaAction());
                    break;
                case 3:
                    qqSelected = true;
                    setShareAction(new QQAction());
                    break;
                case 4:
                    qqZoneSelected = true;
                    setShareAction(new QQZoneAction());
                    break;
            }
            refreshShareState();
        }

        /**
         * Writes the index that restoreShareChannel reads back; the flags are checked in the same
         * order as the switch cases.
         */
        public void saveShareChannel() {
            if (wechatCircleSelected) {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, 0);
            } else if (wechatFriendSelected) {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, 1);
            } else if (sinaSelected) {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, 2);
            } else if (qqSelected) {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, 3);
            } else if (qqZoneSelected) {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, 4);
            } else {
                PreferenceManager.putInt(KEY_PREVIOUS_SELECTED_CHANNEL, -1);
            }
        }

        /**
         * Hides the address and its cancel icon. Hiding it also removes the location from the
         * upload text and from the broadcast's coordinates.
         */
        public void hideLocation() {
            locationText.setVisibility(View.GONE);
            locationCancelImage.setVisibility(View.GONE);
            locationHidden = true;
        }

        /**
         * Refused with a toast when updateLocation found no address; otherwise shows the address
         * again.
         */
        public void showLocation() {
            if (locationUnavailable) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.picturecreate_no_location_info));
                return;
            }
            locationText.setVisibility(View.VISIBLE);
            locationCancelImage.setVisibility(View.VISIBLE);
            locationHidden = false;
        }

        private String getLocationText() {
            return locationHidden ? "" : locationText.getText().toString();
        }

        boolean isPublishing() {
            return publishing;
        }

        void setPublishing(boolean publishing) {
            this.publishing = publishing;
        }

        void markLocationUnavailable() {
            locationUnavailable = true;
        }
    }

}
