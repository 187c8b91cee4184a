/*
 * Shows a recorded or composed video passed in as a BundleData extra and lets the user add a
 * description and tags, publish it, then share it. In mode 1 the video counts as already uploaded;
 * in other modes UploadVideoHelper uploads it in the background while the screen is in use. Upload
 * callbacks and publish responses are turned into Message codes on a WeakHandler and handled in
 * handleMessage, which updates the views. The state field (editing, publishing, published, failed)
 * decides which layout is visible and what the top-bar buttons and the back key do. readyToPublish
 * blocks publishing and sharing until the upload is done. onCreate must run loadIntentData, then
 * initViews, then startUpload, because each step reads what the one before it set up.
 */
package com.bralefen.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.videocover.VideoCoverUtil;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.share.ShareTopBarView;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.VideoShareHelper;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RectProgressView;
import com.bralefen.views.VerticalProgressView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Registered for ARouter navigation under this path; start() below launches the same screen
 * directly with a BundleData extra.
 */
@Route(path = "/localvideo/VideoUploadShareActivity")
public class VideoUploadShareActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, WeakHandler.IHandler {

    /**
     * Message codes handled in handleMessage: the upload codes come from uploadListener, the
     * publish codes from publishVideo's listener or from the shortcut in publish(), and the scroll
     * code from the tag methods.
     */
    private static final int MSG_UPLOAD_DONE = 100;
    private static final int MSG_UPLOAD_ERROR = 101;
    private static final int MSG_PUBLISH_OK = 200;
    private static final int MSG_PUBLISH_FAIL = 201;
    private static final int MSG_SCROLL_TAGS = 401;

    /**
     * Milliseconds before the publish result is posted when publish() skips the network request,
     * so the publishing spinner still shows for two seconds.
     */
    private final static int DELAY_PUBLISH_RESULT = 2000;

    /**
     * Character limit for the description, enforced by descWatcher.afterTextChanged with a toast.
     */
    private static final int MAX_DESC_LENGTH = 80;
    // This version's BundleData carries no cover-only flag and no source type.
    private static final boolean COVER_ONLY = false;
    private static final int SOURCE_TYPE = 0;
    // BundleData modes: 1 a live recording (native publish), 2 a composed video, 3 an MV.

    private final static int STATE_EDITING = 1;
    /**
     * Screen states set only through setState: editing shows the edit layout, and the other three
     * show the publish layout with a spinner, a finish icon or a retry icon.
     */
    private final static int STATE_PUBLISHING = 2;
    private final static int STATE_PUBLISHED = 3;
    private final static int STATE_FAILED = 4;

    /**
     * Local broadcast that finish() sends only when the state is published, carrying liveTitle
     * under the "source" extra.
     */
    public final static String ACTION_SEND_VIDEO_SUCCESS = "com.bralefen.broadcast.sendvideo.success";
    public final static int MODE_EDIT = 1;
    /**
     * Request code for the cover chooser started in changeCover and matched in onActivityResult.
     */
    public final static int REQUEST_CHOOSE_COVER = 2;

    public static void log(String text, Object... args) {
    }

    /**
     * Puts the BundleData under the "data" key, which loadIntentData reads back; the NEW_TASK flag
     * lets a non-Activity context start this screen.
     */
    public static void start(Context context, BundleData data) {
        Intent intent = new Intent(context, VideoUploadShareActivity.class);
        intent.putExtra("data", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Intent intent;
    private BundleData bundle;
    /**
     * Built from the bundle's name and tag paths in loadIntentData, which returns true only when
     * both files exist on disk.
     */
    private File videoFile;
    private File coverFile;

    private VideoPlayer videoPlayer;

    private RectProgressView progressView;
    private TextView uploadMsgView;
    private TextView retryView;
    private EditText descEdit;
    private VerticalProgressView verticalProgress;
    private View addTopicButton;
    private Button changeCoverButton;
    private HorizontalScrollView tagScrollView;
    private TextView tagAddText;

    private View editLayout;
    private View publishLayout;

    private View uploadingLayout;
    private ImageView uploadingImage;
    private TextView uploadingText;
    private Animation loadingAnimation;

    private SimpleDraweeView coverView;
    private LinearLayout addedTagsLayout;
    private View contentView;
    /**
     * Holds only the chips added by setTags, so a new selection can remove them; the default-tag
     * chips from addInitialTags are never in this list and stay on screen.
     */
    private List<View> tagViews = new ArrayList<>();

    /**
     * One of the STATE_* values; it is written only in setState and read by the top-bar, back-key,
     * retry-tap and finish logic.
     */
    private int state;

    private View alphaBendView;

    private ShareTopBarView topBarView;

    /**
     * Pixel sizes read from dimension resources in initViews; the player height is fixed, and
     * startUpload derives the player width from it.
     */
    private int playerHeight;
    private int tagHeight;
    private int tagPadding;

    private OnePageShareView shareView;

    private ShareOperation shareOperation = new ShareOperation();
    private ShareInfo shareInfo = new ShareInfo();

    private boolean descDirty = false;

    /**
     * Messages and runnables posted here end up in this activity's handleMessage or run directly;
     * handleMessage drops them once the activity is finishing.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set from selectedTags.size() in finish() and reported as a topic-count statistic.
     */
    private int selectedTopicCount = 0;

    /**
     * In mode 2, gift names from the source clips. They appear as fixed chips, go to the uploader
     * as labels, and come first in the published labels.
     */
    private List<String> defaultTags = new ArrayList<>();

    /**
     * Tags the user picked in SelectTagDialog. setTags replaces them as a whole, and they are
     * passed back to the dialog as its current selection.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    private UploadVideoHelper uploadHelper = null;
    /**
     * Receives UploadVideoHelper callbacks. onSuccess and onError do not touch views directly but
     * post MSG_UPLOAD_DONE (after 200 ms) or MSG_UPLOAD_ERROR with the error text.
     */
    private UploadVideoHelper.UploadVideoListener uploadListener = new UploadVideoHelper.UploadVideoListener() {

        @Override
        public void onMessage(String msg) {
            super.onMessage(msg);
            showUploadMessage(msg);
        }

        @Override
        public void onSuccess() {
            handler.sendEmptyMessageDelayed(MSG_UPLOAD_DONE, 200);
        }

        @Override
        public void onError(String msg) {
            Message message = handler.obtainMessage(MSG_UPLOAD_ERROR);
            message.obj = msg;
            handler.sendMessage(message);
        }

        @Override
        public void onProgress(final float progress) {
            super.onProgress(progress);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the retry button is showing after an earlier error, any incoming
                    // progress callback cancels the helper's current upload.
                    if (retryView.getVisibility() == View.VISIBLE) {
                        uploadHelper.cancel();
                    }
                }
            });
            progressView.setProgress(progress);

            if (bundle.getMode() == 1) {
                verticalProgress.setProgress((int) (progress * 100));
            } else {
                LivingLog.d("publishUploadProgress on alpha : %f", progress + "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alphaBendView.setAlpha(1.0f - progress);
                    }
                });

            }
        }
    };

    // 用于统计
    private boolean shared = false;
    /**
     * Description sent by the last publish request. publish() skips the request when the text is
     * unchanged and no tags are selected. setState(STATE_FAILED) clears it back to empty, so a
     * retry sends again unless the description is empty too.
     */
    private String lastContent = "";

    /**
     * Set true only in markUploadDone. shareTo refuses to share until then, and MSG_UPLOAD_ERROR
     * re-enables the publish button only when it is set.
     */
    boolean readyToPublish = false;

    private void clearState() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload_share);
        // If the files are missing, the screen finishes before any view lookup. The overridden
        // finish() copes with this, because hideKeyboard checks contentView for null and the state
        // is not published.
        if (!loadIntentData()) {
            finish();
            return;
        }
        // Must exist before startUpload, which uses it at once; the retry button and the cover
        // result also call into it later.
        uploadHelper = new UploadVideoHelper(uploadListener);
        initViews();
        // Runs after initViews because it reads descEdit's text and resizes views that initViews
        // looked up.
        startUpload(this);    //开始上传
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posted through the handler with a 200 ms delay. The checks make it do nothing if the
        // views are not set up or the edit layout has been hidden by a later state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editLayout != null && editLayout.getVisibility() == View.VISIBLE
                        && descEdit != null) {
                    descEdit.requestFocus();
                    Utils.showSoftInput(descEdit);
                }
            }
        }, 200);
    }

    /**
     * get bundle data from intent
     *
     * @return success
     */
    private boolean loadIntentData() {
        intent = getIntent();
        bundle = (BundleData) intent.getSerializableExtra("data");
        liveTitle = bundle.getLiveTitle();
        // shareInfo is filled from the bundle before the file checks, so these fields are set even
        // when this method later returns false.
        shareInfo.author = bundle.getPreviewPath();
        shareInfo.nickName = bundle.getAudioPath();
        shareInfo.roomId = bundle.getOutputPath();
        if (bundle.isModeThree()) {
            // MV mode always sets from to 9. Other modes use 2.
            shareInfo.from = 9;
            shareInfo.song = bundle.getMusicPath();
            shareInfo.setOptionalShareData(bundle.getPreviewPath(), "mv_publish", "mv");
        } else {
            shareInfo.from = 2;
            shareInfo.setOptionalShareData(bundle.getPreviewPath(), "video_publish", "video");

        }

        // The bundle's name holds the video path and its tag holds the cover image path. Both must
        // be non-empty and exist on disk, or a toast is shown and false is returned.
        String videoPath = bundle.getName();
        String imagePath = bundle.getTag();
        if (TextUtils.isEmpty(videoPath)
                || TextUtils.isEmpty(imagePath)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.file_not_be_null));
            return false;
        }
        videoFile = new File(videoPath);
        coverFile = new File(imagePath);
        if (!(videoFile.exists() && coverFile.exists())) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.file_not_be_null));
            return false;
        }

        // In mode 2 the clips' gift names become default tags. The LinkedHashSet drops duplicates
        // but keeps first-seen order, and empty names are skipped; for example, gifts A, B, A and
        // "" give the tags A, B.
        if (bundle.isModeTwo()) {
            ArrayList<LocalVideoInfo> local = bundle.getVideos();
            if (local != null && !local.isEmpty()) {
                Set<String> gifts = new LinkedHashSet<>();
                for (LocalVideoInfo vo : local) {
                    if (vo != null && !TextUtils.isEmpty(vo.giftName)) {
                        gifts.add(vo.giftName);
                    }
                }
                for (String gift : gifts) {
                    defaultTags.add(gift);
                }
            }

        }

        sessionId = bundle.getSessionId();
        return true;
    }

    private String sessionId;

    private void initViews() {
        // These dimensions must be read before addInitialTags below builds chips with tagHeight
        // and tagPadding.
        tagHeight = getResources().getDimensionPixelOffset(R.dimen.video_tag_height);
        tagPadding = getResources().getDimensionPixelOffset(R.dimen.video_tag_padding);
        playerHeight = getResources().getDimensionPixelOffset(R.dimen.video_share_player_height);
        contentView = findViewById(R.id.content);
        topBarView = (ShareTopBarView) findViewById(R.id.actionbar_view_layout);
        videoPlayer = (VideoPlayer) findViewById(R.id.videoPlayer);

        progressView = (RectProgressView) findViewById(R.id.progressView);
        // A stroke width of 5 dp, converted to pixels for the current screen density.
        progressView.setStrokeWidth(DensityUtil.dip2px(this, 5.0f));
        progressView.setDrawColor(Color.parseColor("#ffffff"));
        progressView.setBackgroundColor(Color.TRANSPARENT);

        // Mode-1 upload indicator; showUploadMessage shows it only in mode 1 and hides the alpha
        // overlay instead.
        verticalProgress = (VerticalProgressView) findViewById(R.id.verticalProgressView);
        verticalProgress.setColor(Color.parseColor("#4c000000"));
        verticalProgress.setDirectionAndStyle(VerticalProgressView.Direction.BOTTOM, VerticalProgressView.ProgressStyle.DECREASE);
        alphaBendView = findViewById(R.id.alphaBend);

        uploadMsgView = (TextView) findViewById(R.id.txtUploadMsg);

        retryView = (TextView) findViewById(R.id.btnRetryUpload);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled straight away so repeated taps cannot resume the upload twice; a later
                // MSG_UPLOAD_ERROR enables it again.
                retryView.setEnabled(false);
                uploadHelper.resumeUpload();
            }
        });
        descEdit = (EditText) findViewById(R.id.editTxtTopic);
        descEdit.addTextChangedListener(descWatcher);

        tagScrollView = (HorizontalScrollView) findViewById(R.id.video_tag_scroll_view);
        addTopicButton = findViewById(R.id.btnAddTopic);
        addedTagsLayout = (LinearLayout) findViewById(R.id.added_tags_layout);
        tagAddText = (TextView) findViewById(R.id.tag_add_txt);
        tagAddText.setBackgroundResource(R.drawable.tag_item_edit_bg_selector);
        tagAddText.setTextColor(0xff999999);
        addTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Mode 2 loads the "tags_bralefen_video" tag set and other modes load
                // "tags_video_live". The result is copied into a new list because setTags clears
                // selectedTags before adding, which would empty the input if the dialog returned
                // that same list.
                SelectTagDialog dialog = SelectTagDialog.newInstance(bundle.isModeTwo() ? "tags_bralefen_video" : "tags_video_live", selectedTags, new TagSelectedListener() {
                    @Override
                    public void onTagsSelected(List<String> tags) {
                        if (tags != null) {
                            ArrayList<String> arrayList = new ArrayList<>(tags);
                            VideoUploadShareActivity.this.setTags(arrayList);
                        }
                    }
                });
                FragmentTransaction fts = fm.beginTransaction();
                fts.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                dialog.show(fts, "choose");
            }
        });

        coverView = (SimpleDraweeView) findViewById(R.id.imageCover);
        changeCoverButton = (Button) findViewById(R.id.btnChangeCover);
        // Stays hidden until markUploadDone shows it, which it does in every mode except mode 3.
        changeCoverButton.setVisibility(View.GONE);
        changeCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCover();
            }
        });

        editLayout = findViewById(R.id.video_edit_layout);
        publishLayout = findViewById(R.id.video_publish_layout);

        uploadingLayout = findViewById(R.id.video_uploading_layout);
        uploadingImage = (ImageView) findViewById(R.id.video_uploading_img);
        uploadingText = (TextView) findViewById(R.id.video_uploading_tv);
        // A tap on the uploading area only does something in the failed state, where it retries
        // publish().
        uploadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_FAILED) {
                    publish();
                }
            }
        });
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_rotate_anim);

        // With COVER_ONLY set, the play area becomes a square of playerHeight and the player and
        // vertical bar are hidden, so only the cover image remains.
        if (COVER_ONLY) {
            View playArea = findViewById(R.id.videoPlayerArea);
            ViewGroup.LayoutParams layoutParams = playArea.getLayoutParams();
            layoutParams.width = playerHeight;
            playArea.setLayoutParams(layoutParams);
            verticalProgress.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
        }

        // Chips for default tags go in before any user selection, so they sit left of the chips
        // that setTags adds later.
        addInitialTags();

        setupShareView();
        // setupShareBar disables the publish button; it stays disabled until markUploadDone
        // enables it.
        setupShareBar();

        setState(STATE_EDITING);

        // Tapping anywhere on the background content closes the soft keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * For every state, first chooses between the edit layout and the publish layout, then applies
     * the details for that state.
     */
    private void setState(int state) {
        this.state = state;

        if (state == STATE_EDITING) {
            if (editLayout != null) {
                editLayout.setVisibility(View.VISIBLE);
            }
            if (publishLayout != null) {
                publishLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (editLayout != null) {
                editLayout.setVisibility(View.INVISIBLE);
            }
            if (publishLayout != null) {
                publishLayout.setVisibility(View.VISIBLE);
            }
        }

        switch (state) {
            case STATE_EDITING:

                break;

            // Publishing: hides the retry and upload-message views, spins the loading icon, hides
            // the change-cover button and closes the keyboard.
            case STATE_PUBLISHING:
                if (retryView != null) {
                    retryView.setEnabled(false);
                    retryView.setVisibility(View.INVISIBLE);
                }
                if (uploadMsgView != null) {
                    uploadMsgView.setVisibility(View.INVISIBLE);
                }
                if (uploadingImage != null && loadingAnimation != null) {
                    uploadingImage.setImageResource(R.drawable.ic_video_loading);
                    uploadingImage.startAnimation(loadingAnimation);
                }
                if (uploadingText != null) {
                    uploadingText.setText(StringUtils.getString(R.string.publishing));
                    uploadingText.setTextColor(0xff999999);
                }
                if (changeCoverButton != null) {
                    changeCoverButton.setVisibility(View.INVISIBLE);
                }
                hideKeyboard();
                break;

            // Published: the right button's text becomes "done", and the right-button listener
            // then routes taps to finishAfterPublish. The cancel button is hidden and the share
            // panel appears.
            case STATE_PUBLISHED:
                if (uploadingImage != null) {
                    uploadingImage.clearAnimation();
                }
                uploadingImage.setImageResource(R.drawable.ic_video_upload_finish);
                if (uploadingText != null) {
                    uploadingText.setText(StringUtils.getString(R.string.release_success));
                    uploadingText.setTextColor(0xff66cc22);
                }

                if (topBarView != null) {
                    if (topBarView.rightButton != null) {
                        topBarView.rightButton.setText(StringUtils.getString(R.string.accomplish));
                    }
                    if (topBarView.leftButton != null) {
                        topBarView.leftButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (shareView != null) {
                    shareView.setVisibility(View.VISIBLE);
                }

                break;

            // Failed: shows the retry icon in red, and a tap on uploadingLayout calls publish()
            // again. Clearing lastContent makes that retry send a real request whenever the
            // description is non-empty.
            case STATE_FAILED:
                if (uploadingLayout != null) {
                    uploadingLayout.setVisibility(View.VISIBLE);
                }
                if (uploadingImage != null) {
                    uploadingImage.clearAnimation();
                }
                uploadingImage.setImageResource(R.drawable.ic_video_upload_retry);
                if (uploadingText != null) {
                    uploadingText.setText(StringUtils.getString(R.string.screenrecorder_publish_fail_retry));
                    uploadingText.setTextColor(0xfffa4535);
                }
                lastContent = "";
                break;
        }
    }

    private void startUpload(Context context) {
        // Mode 1 is treated as already uploaded, so the upload-done UI is applied at once. Other
        // modes start the helper with the description at this moment and the default tags as
        // labels.
        if (bundle.getMode() == 1) {
            markUploadDone();
        } else {
            uploadHelper.setContent(descEdit.getText().toString()).setLabels(defaultTags).startUpload(bundle);
        }

        if (COVER_ONLY) {
            // Decodes the cover file off the main thread and shows it in onComplete; showCover
            // ignores a null bitmap from a file that fails to decode.
            JobWorker.submit(new JobWorker.Task() {
                @Override
                public Object doInBackground() {
                    return decodeCover();
                }

                @Override
                public void onComplete(Object result) {
                    showCover((Bitmap) result);
                }

                public Bitmap decodeCover() {
                    return BitmapFactory.decodeFile(bundle.getTag());
                }

                public void showCover(Bitmap bitmap) {
                    if (COVER_ONLY && bitmap != null) {
                        coverView.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // The width keeps the video's aspect ratio. For example, a height of 480 px with a
            // 720x1280 video gives 480*720/1280 = 270. Multiplying first keeps integer precision,
            // and getHeight() must not be zero.
            int playerWidth = playerHeight * bundle.getWidth() / bundle.getHeight();
            View playArea = findViewById(R.id.videoPlayerArea);
            ViewGroup.LayoutParams layoutParams = playArea.getLayoutParams();
            layoutParams.width = playerWidth;
            playArea.setLayoutParams(layoutParams);

            // The progress view and the vertical bar take the same width so they exactly cover the
            // player area.
            layoutParams = progressView.getLayoutParams();
            layoutParams.width = playerWidth;
            progressView.setLayoutParams(layoutParams);

            layoutParams = verticalProgress.getLayoutParams();
            layoutParams.width = playerWidth;
            verticalProgress.setLayoutParams(layoutParams);
            // Only sets the path and the prepared listener; onResume starts playback and
            // onPrepared mutes and loops it.
            preparePlayer();
        }
    }

    private void publish() {
        // Switches to publishing before the decision below, so both the shortcut and the real
        // request show the spinner.
        setState(STATE_PUBLISHING);
        final String content = descEdit.getText().toString();
        // Both conditions are needed. For example, on the first tap with an empty description and
        // no selected tags, "" equals "", so no request is sent and the result after
        // DELAY_PUBLISH_RESULT depends only on connectivity.
        if (lastContent.equals(content) && selectedTags.size() <= 0) {
            // 内容和上次一致，不执行publish，直接
            if (NetworkUtils.isNetworkConnected(this)) {
                handler.sendEmptyMessageDelayed(MSG_PUBLISH_OK, DELAY_PUBLISH_RESULT);
            } else {
                handler.sendEmptyMessageDelayed(MSG_PUBLISH_FAIL, DELAY_PUBLISH_RESULT);
            }
        } else {
            publishVideo(content);
            // Recorded right after sending, before the response; a failure resets it through
            // setState(STATE_FAILED).
            lastContent = content;
        }
    }

    /**
     * Reached from the right button in the published state; the room share runs only when
     * SOURCE_TYPE is 2.
     */
    private void finishAfterPublish() {
        if (SOURCE_TYPE == 2) {
            ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.publish_personal_dynamic));
            shareVideoToRoom();
        }
        finish();
    }

    private void setupShareBar() {
        topBarView.titleView.setText(StringUtils.getString(R.string.share));
        topBarView.leftButton.setVisibility(View.VISIBLE);
        topBarView.leftButton.setText(StringUtils.getString(R.string.cancel));

        topBarView.rightButton.setText(StringUtils.getString(R.string.publish));
        topBarView.rightButton.setEnabled(false);
        topBarView.rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The lowest bit of shareInfo.pluginType picks the analytics event name: 3 logs
                // the self-timer event and 2 logs the MV event.
                if ((shareInfo.pluginType & 1) == 1) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "self_timer_release_sucess");
                } else {
                    EventAgentWrapper.onEvent(getApplicationContext(), "mv_release_sucess");
                }

                // In the publishing state a tap only logs the event; it neither publishes again
                // nor finishes.
                if (state == STATE_EDITING || state == STATE_FAILED) {
                    publish();
                } else if (state == STATE_PUBLISHED) {
                    finishAfterPublish();
                }
            }
        });
        topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((shareInfo.pluginType & 1) == 1) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "self_timer_release_back");
                } else {
                    EventAgentWrapper.onEvent(getApplicationContext(), "mv_release_back");
                }
                onBackPressed();
            }
        });
    }

    private void changeCover() {
        EventAgentWrapper.onEvent(getApplicationContext(), "local_record_video_click_change_cover");
        // The chosen cover comes back through onActivityResult under REQUEST_CHOOSE_COVER.
        VideoCoverUtil.startChooseCover(VideoUploadShareActivity.this, REQUEST_CHOOSE_COVER, bundle.getName(), bundle.getVideos());
    }

    /**
     * Skips empty tags. It scrolls the tag row to its right end after 500 ms only when there are
     * at least two default tags.
     */
    private void addInitialTags() {
        for (int i = 0; i < defaultTags.size(); i++) {
            String tag = defaultTags.get(i);
            if (!TextUtils.isEmpty(tag)) {
                addTagView(tag);
            }
        }
        if (defaultTags.size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_SCROLL_TAGS, 500);
        }
    }

    /**
     * Appends a pink, rounded chip of tagHeight to addedTagsLayout. It also gives the add-tag text
     * an 8 dp left margin so it stands apart from the chips; setTags removes that margin when the
     * row becomes empty again.
     */
    private TextView addTagView(String content) {
        TextView view = new TextView(this);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setText(content);
        view.setPadding(tagPadding, 0, tagPadding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
        view.setGravity(Gravity.CENTER);
        params.gravity = Gravity.CENTER;
        view.setBackgroundResource(R.drawable.user_tag_bg_r100_selector);
        view.setTextColor(0xffff53a0);
        addedTagsLayout.addView(view, params);

        ViewUtils.setMargins(tagAddText, DisplayUtils.dp2px(8.0f), 0, 0, 0);
        return view;
    }

    /**
     * The panel title depends on the mode. Five channels are listed, each routed to shareTo, and
     * the panel stays invisible until setState(STATE_PUBLISHED) shows it.
     */
    private void setupShareView() {
        shareView = (OnePageShareView) findViewById(R.id.video_upload_shareview);
        if (bundle.isModeThree()) {
            shareView.setTitle(StringUtils.getString(R.string.screenrecorder_share_music));
        } else {
            shareView.setTitle(StringUtils.getString(R.string.screenrecorder_to_share_tip));
        }
        shareOperation.setShareInfo(shareInfo);
        List<ShareViewType> list = new ArrayList<>();
        list.add(new ShareViewType("朋友圈", 1, ShareViewType.WEIXIN_CIRCLE, false));
        list.add(new ShareViewType("微信", 0, ShareViewType.WEIXIN, false));
        list.add(new ShareViewType("QQ", 3, ShareViewType.QQ, false));
        list.add(new ShareViewType("QQ空间", 4, ShareViewType.QZONE, false));
        list.add(new ShareViewType("微博", 2, ShareViewType.WEIBO, false));
        shareView.setShareTypes(list);
        shareView.setShareViewListener(new SimpleShareViewListener() {

            @Override
            public void onShareWeixin() {
                shareTo(ShareManager.ShareChannel.WEIXIN);
            }

            @Override
            public void onShareWeixinCircle() {
                shareTo(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onShareQQ() {
                shareTo(ShareManager.ShareChannel.QQ);
            }

            @Override
            public void onShareQzone() {
                shareTo(ShareManager.ShareChannel.QZONE);
            }

            @Override
            public void onShareWeibo() {
                shareTo(ShareManager.ShareChannel.WEIBO);
            }

        });
        shareView.setVisibility(View.INVISIBLE);
    }

    /**
     * 分享
     */
    private void shareTo(ShareManager.ShareChannel channel) {
        // Before the upload is done, shows a waiting toast that depends on the mode and shares
        // nothing.
        if (!readyToPublish) {
            if (bundle.getMode() == 1) {
                // 原生发布
                ToastUtils.showToast(this, StringUtils.getString(R.string.screenrecorder_video_uploading));
            } else if (bundle.isModeTwo()) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.views_video_generating_waiting));
            } else if (bundle.isModeThree()) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.screenrecorder_mv_upload_success));
            }
            return;
        }
        String desc = descEdit.getText().toString();
        String relatedId = bundle.getReportId();
        // Modes 2 and 3 share the server id of the uploaded video; mode 1 uses the bundle's report
        // id.
        if (bundle.isModeTwo() || bundle.isModeThree()) {
            relatedId = uploadHelper.getPublishedVideoId();
        }
        shareInfo.releateId = relatedId;
        shareInfo.url = ShareContentBuilder.buildLiveUrl(relatedId, shareInfo.author, UserUtils.getUserId());
        if (bundle.isModeThree()) {
            shareInfo.title = StringUtils.getString(R.string.user_sing_to_you);
        } else {
            shareInfo.title = SharePopupMenu.shareTitle;
        }
        shareInfo.channel = channel;

        // An empty description falls back to the shared default title.
        if (!TextUtils.isEmpty(desc)) {
            shareInfo.desc = desc;
        } else {
            shareInfo.desc = SharePopupMenu.shareTitle;
        }
        // Mode 1 shares the local cover path from the bundle; other modes ask the helper for its
        // cover path.
        shareInfo.imageUrl = (bundle.getMode() == 1) ? bundle.getTag() : uploadHelper.getCoverPath(false);
        shareOperation.doSocialShare(VideoUploadShareActivity.this, true, false);
        // Read by finish(), which logs a no-share event when this stayed false.
        shared = true;
        if (SOURCE_TYPE != 2) {
            EventAgentWrapper.onCommonRecordShareClick(BaseApplication.getContext(), channel.getChannel().toString());
        }
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId,
                shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the upload helper and stops playback once the activity is torn down.
        releaseResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns early if the user cancelled the chooser or did not pick an existing, non-empty
        // cover path.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CHOOSE_COVER) {
            String coverPath = intent.getStringExtra("selected_cover_filepath");
            if (TextUtils.isEmpty(coverPath)) return;
            File coverFile = new File(coverPath);
            if (!coverFile.exists()) return;
            String originPath = intent.getStringExtra("origin_cover_path");

            File originFile = new File(originPath);

            // Shows the cover-setting message, which also resets the progress views and hides the
            // retry and change-cover buttons.
            showUploadMessage(StringUtils.getString(R.string.screenrecorder_cover_setting));

            if (COVER_ONLY) {
                Fresco.getImagePipeline().evictFromCache(FrescoImageLoader.getFileUri(coverPath));
                FrescoImageLoader.getInstance().loadImage(coverView, FrescoImageLoader.getFileUri(coverPath).toString());
            }

            // Publishing stays disabled while the helper replaces the cover. The original cover
            // path is used when that file still exists; otherwise the path just picked is used.
            topBarView.rightButton.setEnabled(false);
            uploadHelper.replaceCover(originFile.exists() ? originPath : coverPath);
        }
    }

    private void releaseResources() {
        VideoPlayer videoPlayer = this.videoPlayer;
        if (uploadHelper != null) {
            uploadHelper.release();
        }
        stopPlayback();
    }

    private void preparePlayer() {
        if (!COVER_ONLY) {
            videoPlayer.setVideoPath(videoFile.getAbsolutePath());
            videoPlayer.setOnPreparedListener(this);
        }
    }

    private void stopPlayback() {
        if (!COVER_ONLY) {
            // Stops only when the player is actually playing.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.stopPlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground, and onResume below starts it
        // again.
        if (!COVER_ONLY) {
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!COVER_ONLY) {
            if (videoPlayer != null) {
                videoPlayer.start();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Previews play muted and in a loop.
        mp.setVolume(0, 0); // 关声音
        mp.setLooping(true);
    }

    /**
     * Limits the description to MAX_DESC_LENGTH. beforeTextChanged keeps the text it is given, and
     * afterTextChanged trims when that stored text is longer than the limit.
     */
    private TextWatcher descWatcher = new TextWatcher() {
        private CharSequence previousText = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (count <= 1 && count != 0) {
                try {
                    s.length();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            descDirty = false;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int cursor = descEdit.getSelectionStart();
            int selectionEnd = descEdit.getSelectionEnd();
            // Deletes from one before the cursor to the selection end, which is the one character
            // just typed when the caret sits right after it. It then shows a toast, sets the text
            // again and moves the cursor to the end.
            if (previousText != null && previousText.length() > MAX_DESC_LENGTH && editable != null) {
                ToastUtils.showToast(getApplicationContext(), StringUtils.format(StringUtils.getString(R.string.screenrecorder_video_desc_most_words_count), MAX_DESC_LENGTH));
                editable.delete(cursor - 1, selectionEnd);
                descEdit.setText(editable);
                descEdit.setSelection(editable.length());
            }
        }
    };


    /**
     * report desc length
     *
     * @param desc
     */
    private void reportDescCount(String desc) {
        // Reports 0 for a null or empty description; otherwise it reports the character count.
        HashMap<String, String> map = new HashMap<>();
        map.put("contentLength", String.valueOf(!TextUtils.isEmpty(desc) ? desc.length() : 0));
        EventAgentWrapper.onEvent(getApplicationContext(), "local_record_video_share_desc_count", map);
    }


    /**
     * Sends the publish request. Success posts MSG_PUBLISH_OK and failure posts MSG_PUBLISH_FAIL;
     * the async callback does nothing.
     */
    private void publishVideo(String content) {
        // Labels list the default tags first and then the selected ones, with duplicates kept; for
        // example, ["A"] and ["B"] give the JSON text ["A","B"].
        JSONArray labelsArray = new JSONArray();
        for (String defaultTag : defaultTags) {
            labelsArray.put(defaultTag);
        }
        for (String selectedTag : selectedTags) {
            labelsArray.put(selectedTag);
        }
        final String labels = labelsArray.toString();
        reportDescCount(content);
        ModelRequestListener listener = new ModelRequestListener() {

            @Override
            public void onResponse(Object response) {
                onSucceeded((BaseBean) response);
            }

            @Override
            public void onAsyncResponse(Object response) {
                onAsyncSucceeded((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                onFailed(error, errno, errmsg, (BaseBean) response);
            }

            public void onSucceeded(BaseBean response) {
                handler.sendEmptyMessage(MSG_PUBLISH_OK);
            }

            public void onAsyncSucceeded(BaseBean param) {

            }

            public void onFailed(final HttpError error, final int errno, final String errmsg, BaseBean response) {
                handler.sendEmptyMessage(MSG_PUBLISH_FAIL);
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.PUBLISH_VIDEO, listener);
        // Mode 1 publishes the bundle's report id; other modes publish the id the helper got from
        // its upload.
        String videoId = (bundle.getMode() == 1) ? bundle.getReportId() : uploadHelper.getPublishedVideoId();
        request.addPostParameter("videoid", videoId);
        request.addPostParameter("content", content);
        request.addPostParameter("labels", labels);
        HttpClient.addRequest(request);
    }

    /**
     * request relation feed of this video
     */
    private void requestRelateFeed() {
        String relateId = bundle.getReportId();
        if (bundle.isModeTwo() || bundle.isModeThree()) {
            relateId = uploadHelper.getPublishedVideoId();
            uploadHelper.cancel();
        }
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener() {

            @Override
            public void onResponse(Object response) {
                onSucceeded((BaseBean) response);
            }

            @Override
            public void onAsyncResponse(Object response) {
                onAsyncSucceeded((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                onFailed(error, errno, errmsg, (BaseBean) response);
            }

            public void onSucceeded(BaseBean response) {
            }

            public void onAsyncSucceeded(BaseBean param) {
            }

            public void onFailed(final HttpError error, final int errno, final String errmsg, BaseBean response) {
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.FEED.RELATE_FEED, listener);
        request.addPostParameter("relateid", relateId);
        HttpClient.addRequest(request);
    }

    /**
     * Shown for helper messages and while a new cover is set. It resets the progress view to 0 and
     * hides the retry and change-cover buttons; mode 1 shows the vertical bar and other modes a
     * dark translucent overlay.
     */
    private void showUploadMessage(String text) {
        uploadMsgView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        changeCoverButton.setVisibility(View.GONE);
        progressView.setProgress(0);

        if (bundle.getMode() == 1) {
            uploadMsgView.setText(text);
            verticalProgress.setVisibility(View.VISIBLE);
            alphaBendView.setVisibility(View.GONE);
        } else {
            uploadMsgView.setText(text);
            alphaBendView.setVisibility(View.VISIBLE);
            verticalProgress.setVisibility(View.GONE);
            alphaBendView.setBackgroundColor(Color.parseColor("#7D000000"));
        }
    }

    /**
     * Sets readyToPublish and enables both publishing and sharing. In mode 1 the rectangular
     * progress is hidden; other modes show it full. All upload indicators are then cleared.
     */
    private void markUploadDone() {
        readyToPublish = true;
        topBarView.rightButton.setEnabled(true);
        if (shareView != null) {
            shareView.setEnable(true);
        }
        if (!bundle.isModeThree()) {
            changeCoverButton.setVisibility(View.VISIBLE);
        }

        if (bundle.getMode() == 1) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setProgress(100f);
            progressView.setVisibility(View.VISIBLE);
        }

        alphaBendView.setVisibility(View.GONE);
        uploadMsgView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        verticalProgress.setVisibility(View.GONE);
    }

    private void shareVideoToRoom() {
        // Runs only when SOURCE_TYPE is 2 and the report id, share title and thumbnail are all
        // non-empty. The last argument is true when the bundle's preview path differs from the
        // current user id.
        if (SOURCE_TYPE == 2 && !TextUtils.isEmpty(bundle.getReportId()) && !TextUtils.isEmpty(bundle.getShareTitle()) && !TextUtils.isEmpty(bundle.getThumbnail())) {
            VideoShareHelper.shareToRoom(bundle.getOutputPath(), bundle.getPreviewPath(), bundle.getShareTitle(), bundle.getReportId(), bundle.getThumbnail(), !UserUtils.getUserId().equals(bundle.getPreviewPath()));
        }
    }

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it and clear the reference.
     */
    public CustomDialogNew dialog;

    @Override
    public void onBackPressed() {
        // Modes 2 and 3: when the helper reports status 0, a keep-or-give-up dialog is shown, and
        // giving up in mode 3 also logs an event. A published state finishes at once, and any
        // other state shows the same dialog.
        if (bundle.isModeTwo() || bundle.isModeThree()) {
            if (uploadHelper.getStatus() == 0) {
                dialog = new CustomDialogNew(VideoUploadShareActivity.this);
                dialog.setMessageText(StringUtils.getString(R.string.detete_video_tip));
                dialog.cancelButton.setText(StringUtils.getString(R.string.retain));
                dialog.cancelButton.setVisibility(View.VISIBLE);
                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
                dialog.confirmButton.setText(StringUtils.getString(R.string.give_up));
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        requestRelateFeed();
                        if (bundle.isModeThree()) {
                            EventAgentWrapper.onEvent(VideoUploadShareActivity.this, "k_share_giveup");
                        }
                        finish();
                    }
                });
                dialog.show();
                return;
            } else if (state == STATE_PUBLISHED) {
                EventAgentWrapper.onSelectTotalTopicStat(getApplicationContext(), String.valueOf(selectedTopicCount));
                finish();
                return;
            } else {
                dialog = new CustomDialogNew(VideoUploadShareActivity.this);
                dialog.setMessageText(StringUtils.getString(R.string.detete_video_tip));
                dialog.cancelButton.setText(StringUtils.getString(R.string.retain));
                dialog.cancelButton.setVisibility(View.VISIBLE);
                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
                dialog.confirmButton.setText(StringUtils.getString(R.string.give_up));
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        requestRelateFeed();
                        finish();
                    }
                });
                dialog.show();
                return;
            }
        } else if (bundle.getMode() == 1) {
            if (state != STATE_PUBLISHED) {
                dialog = new CustomDialogNew(VideoUploadShareActivity.this);
                dialog.setMessageText(StringUtils.getString(R.string.detete_video_tip));
                dialog.cancelButton.setText(StringUtils.getString(R.string.retain));
                dialog.cancelButton.setVisibility(View.VISIBLE);
                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
                dialog.confirmButton.setText(StringUtils.getString(R.string.give_up));
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                        requestRelateFeed();
                        finish();
                    }
                });
                dialog.show();
            } else {
                ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.publish_personal_dynamic));
                shareVideoToRoom();
                EventAgentWrapper.onEvent(getApplicationContext(), "local_record_video_share_click_close");
                finish();
            }

        }
    }

    private String liveTitle;

    @Override
    public void finish() {
        // Closes the keyboard and logs share and topic statistics before finishing. The success
        // broadcast goes out only when the state is published.
        hideKeyboard();
        if (!shared) {
            EventAgentWrapper.onEvent(getApplicationContext(), "share_page_noshare_finish_btn_click");
        }
        selectedTopicCount = selectedTags.size();
        EventAgentWrapper.onSelectTotalTopicStat(getApplicationContext(), String.valueOf(selectedTopicCount));
        if (state == STATE_PUBLISHED) {
            Intent intent = new Intent(ACTION_SEND_VIDEO_SUCCESS);
            intent.putExtra("source", liveTitle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        super.finish();
    }

    private void hideKeyboard() {
        // Uses contentView's window token; it does nothing before initViews has set contentView.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (contentView != null) {
            manager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    /**
     * show Toast
     *
     * @param text
     */
    private void showToast(String text) {
        ToastUtils.showToast(VideoUploadShareActivity.this, text);
    }

    @Override
    public void handleMessage(Message message) {
        // Delayed messages (200 ms, 500 ms or 2 s) can arrive after finish() and are dropped here.
        if (isFinishing()) return;
        switch (message.what) {
            case MSG_UPLOAD_DONE:
                markUploadDone();
                break;
            // An upload error shows the retry button with the helper's message and resets both
            // progress views. The publish button is enabled again only if the upload had already
            // finished, for example when only a cover replacement failed.
            case MSG_UPLOAD_ERROR:
                retryView.setEnabled(true);
                retryView.setVisibility(View.VISIBLE);
                uploadMsgView.setVisibility(View.VISIBLE);
                progressView.setProgress(0f);
                verticalProgress.setProgress(0);
                String msg = (String) message.obj;
                uploadMsgView.setText(msg);
                if (readyToPublish) {
                    topBarView.rightButton.setEnabled(true);
                }
                break;
            case MSG_PUBLISH_OK:
                setState(STATE_PUBLISHED);
                break;
            case MSG_PUBLISH_FAIL:
                setState(STATE_FAILED);
                break;
            case MSG_SCROLL_TAGS:
                if (tagScrollView != null) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces only the chips for user-selected tags, so default chips stay. With no tags, the
     * add-text margin is reset only when the row holds no chips at all; otherwise new chips are
     * added and the row scrolls right after 500 ms.
     */
    private void setTags(List<String> tagList) {

        for (View tagView : tagViews) {
            addedTagsLayout.removeView(tagView);
        }
        tagViews.clear();
        selectedTags.clear();
        if (tagList == null || tagList.size() == 0) {
            // no selected tags
            if (addedTagsLayout.getChildCount() == 0) {
                ViewUtils.setMargins(tagAddText, 0, 0, 0, 0);
            }
            return;
        }

        selectedTags.addAll(tagList);
        for (String tag : tagList) {
            TextView tagView = addTagView(tag);
            tagViews.add(tagView);
        }
        handler.sendEmptyMessageDelayed(MSG_SCROLL_TAGS, 500);
    }
}
