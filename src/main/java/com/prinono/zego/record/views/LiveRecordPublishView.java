/*
 * Runs the screen shown after a recording: it plays the recorded file muted and in a loop, offers
 * a random description hint, lets the user pick or clear one share channel, and publishes the
 * description to the server. prepare must succeed before onShow, because startPlayer reads the
 * bundleData and videoFile that prepare sets. A successful publish marks the UI as done, shares
 * through the chosen channel and calls the finish callback one second later; a failed one switches
 * the button to retry. The chosen channel is persisted under LAST_SHARE_TYPE_KEY, httpTask lets
 * the close dialog cancel an in-flight publish, and the shared flag decides whether onDestroy
 * reports an abandoned share.
 */
package com.prinono.zego.record.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.cloudcontrol.IControlManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.VideoParam;
import com.bralefen.share.VideoShareHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.NobleInvisibleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveRecordPublishView extends BaseViewController implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = "LiveRecordPublishView";
    private final static String LAST_SHARE_TYPE_KEY = "last_share_type";
    private final static String NONE_VALUE = "none";
    /**
     * Publish states consumed by updatePublishState: READY and RETRY keep the button and the text
     * field enabled, while PUBLISHING and SUCCESS disable both so nothing is sent twice.
     */
    private final static int STATE_READY = 1;
    private final static int STATE_PUBLISHING = 2;
    private final static int STATE_SUCCESS = 3;
    private final static int STATE_RETRY = 4;
    /**
     * Bound to the main looper, so both the replay on completion and the delayed finish run on the
     * UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private BundleData bundleData;
    private HttpTask httpTask;//发布动态的http请求
    /**
     * Null means no channel is selected, and doSocialShare then skips sharing; initView overwrites
     * this default with the persisted choice.
     */
    private ShareManager.ShareChannel shareChannel = ShareManager.ShareChannel.WEIXIN_CIRCLE;
    /**
     * Each group's tag holds its channel enum, which highlightShareChannel compares against the
     * selected channel.
     */
    private List<ViewGroup> shareViews;
    private ViewGroup publishButton;
    private TextView publishText;
    private BralefenPlayView playView;
    private ImageView successImage;
    private ProgressBar progressBar;
    private EditText topicEdit;//发布动态描述
    private File videoFile;
    private List<String> topics = new ArrayList<>();
    /**
     * Starts at -1 so the first random pick can never count as a repeat of the previous one.
     */
    private int topicIndex = -1;
    private ShareOperation shareOperation = new ShareOperation();
    /**
     * Set only by doSocialShare; while it stays false, onDestroy reports the page as closed
     * without sharing.
     */
    private boolean shared = false;
    private LiveRecordCallback callback;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;

    @Override
    public void initView() {
        super.initView();
        playView = (BralefenPlayView) findViewById(R.id.video_player);
        findViewById(R.id.btn_change_topic).setOnClickListener(this);
        topicEdit = (EditText) findViewById(R.id.edit_topic);

        shareViews = new ArrayList<>();

        // 微信圈share
        ViewGroup shareWxGroupContainer = (ViewGroup) findViewById(R.id.share_wxgroup);
        // The tag links this view to its channel so that highlightShareChannel can mark it as
        // selected.
        shareWxGroupContainer.setTag(ShareManager.ShareChannel.WEIXIN_CIRCLE);
        shareWxGroupContainer.setOnClickListener(this);
        shareViews.add(shareWxGroupContainer);

        ViewGroup shareWxContainer = (ViewGroup) findViewById(R.id.share_wx);
        shareWxContainer.setTag(ShareManager.ShareChannel.WEIXIN);
        shareWxContainer.setOnClickListener(this);
        shareViews.add(shareWxContainer);

        // 新浪微博
        ViewGroup shareWbContainer = (ViewGroup) findViewById(R.id.share_wb);
        shareWbContainer.setTag(ShareManager.ShareChannel.WEIBO);
        shareWbContainer.setOnClickListener(this);
        shareViews.add(shareWbContainer);

        // qq
        ViewGroup shareQqContainer = (ViewGroup) findViewById(R.id.share_qq);
        shareQqContainer.setTag(ShareManager.ShareChannel.QQ);
        shareQqContainer.setOnClickListener(this);
        shareViews.add(shareQqContainer);

        // qq 空间
        ViewGroup shareQqZoneContainer = (ViewGroup) findViewById(R.id.share_qq_zone);
        shareQqZoneContainer.setTag(ShareManager.ShareChannel.QZONE);
        shareQqZoneContainer.setOnClickListener(this);
        shareViews.add(shareQqZoneContainer);

        // 新浪微博 story
        ViewGroup shareWbStoryContainer = (ViewGroup) findViewById(R.id.share_wb_story);
        shareWbStoryContainer.setTag(ShareManager.ShareChannel.WEIBO_STORY);
        shareWbStoryContainer.setOnClickListener(this);
        shareViews.add(shareWbStoryContainer);

        publishButton = (ViewGroup) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);

        publishText = (TextView) findViewById(R.id.txt_publish);
        progressBar = (ProgressBar) findViewById(R.id.probar_publishing);
        successImage = (ImageView) findViewById(R.id.img_publish_success);
        ImageView closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        // 恢复上次选择的分享渠道
        String lastShareType = PreferenceManager.getString(LAST_SHARE_TYPE_KEY, ShareManager.ShareChannel.WEIXIN_CIRCLE.name());
        shareChannel = ShareManager.ShareChannel.getInstance(lastShareType);
        highlightShareChannel(shareChannel);

        // 加载分享语（发动态语）
        topics.addAll(loadShareHints());
    }

    /**
     * Works as a toggle: tapping the current channel clears the selection and stores NONE_VALUE,
     * while any other channel becomes selected and is persisted through highlightShareChannel.
     */
    private void selectShareChannel(ShareManager.ShareChannel shareChannel) {
        if (shareChannel == null) {
            return;
        }

        if (this.shareChannel == shareChannel) {
            // 取消分享渠道
            this.shareChannel = null;
            PreferenceManager.putString(LAST_SHARE_TYPE_KEY, NONE_VALUE);
            for (ViewGroup view : shareViews) {
                if (view == null) {
                    continue;
                }
                view.setSelected(false);
            }
        } else {
            this.shareChannel = shareChannel;
            highlightShareChannel(this.shareChannel);
        }
    }

    /**
     * Persists the channel name and marks as selected only the view whose tag is the same enum
     * constant; the identity compare works because enum constants are singletons.
     */
    private void highlightShareChannel(ShareManager.ShareChannel shareChannel) {
        if (shareChannel == null) {
            return;
        }
        PreferenceManager.putString(LAST_SHARE_TYPE_KEY, shareChannel.name());
        for (ViewGroup view : shareViews) {
            if (view == null || view.getTag() == null) {
                continue;
            }
            view.setSelected(view.getTag() == shareChannel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_topic:
                showRandomTopic(topics);
                break;
            case R.id.btn_publish:
                publish();
                break;
            // Closing asks for confirmation first: keeping the video only dismisses the dialog,
            // while giving up cancels any pending publish request, asks the server to delete the
            // video and then finishes.
            case R.id.img_close:
                final CustomDialogNew dialog = new CustomDialogNew(getContext());
                dialog.setContent(StringUtils.getString(R.string.detete_video_tip));
                dialog.cancelButton.setText(StringUtils.getString(R.string.retain));
                dialog.cancelButton.setVisibility(View.VISIBLE);
                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.confirmButton.setText(StringUtils.getString(R.string.give_up));
                dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // httpTask stays null until a publish has started, so this guard covers
                        // closing before any request has been sent.
                        if (httpTask != null) {
                            httpTask.cancel();
                        }
                        dialog.dismiss();
                        deleteVideo();
                        finish();
                    }
                });
                dialog.show();
                break;
            case R.id.share_qq:
                selectShareChannel(ShareManager.ShareChannel.QQ);
                break;
            case R.id.share_qq_zone:
                selectShareChannel(ShareManager.ShareChannel.QZONE);
                break;
            case R.id.share_wb:
                selectShareChannel(ShareManager.ShareChannel.WEIBO);
                break;
            case R.id.share_wb_story:
                selectShareChannel(ShareManager.ShareChannel.WEIBO_STORY);
                break;
            case R.id.share_wx:
                selectShareChannel(ShareManager.ShareChannel.WEIXIN);
                break;
            case R.id.share_wxgroup:
                selectShareChannel(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            default:
                break;
        }
    }

    /**
     * Picks a hint that differs from the previous pick whenever there are at least two. Example:
     * with size 3 and topicIndex 2, a draw of 2 wraps to 0, and a draw of 1 with topicIndex 1
     * becomes 2; with a single entry that entry is always used.
     */
    private void showRandomTopic(List<String> topics) {
        if (Utils.isEmpty(topics)) {
            return;
        }
        Random random = new Random();
        String topic;
        int size = Utils.size(topics);
        if (size <= 0) {
            topic = StringUtils.getString(R.string.live_record_topic_hint);
        } else if (size == 1) {
            topic = topics.get(0);
        } else {
            int newIndex = random.nextInt(size);
            if (newIndex == topicIndex) {
                if (newIndex == size - 1) {
                    newIndex = 0;
                } else {
                    newIndex++;
                }
            }
            topicIndex = newIndex;
            topic = topics.get(topicIndex);
        }
        // Only the hint is set, not the text, so anything the user typed survives and
        // getInputTopic can fall back to this hint.
        topicEdit.setHint(topic);
    }

    /**
     * Sends the delete request with bundleData's thumbnail value as relateid, and does nothing
     * when that value is empty; failures are ignored and success is only logged.
     */
    private void deleteVideo() {
        String recordId = bundleData.getThumbnail();
        if (TextUtils.isEmpty(recordId)) {
            return;
        }

        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {

            public void handleFailure(HttpError httpError, int errno, String msg, BaseBean bean) {

            }

            public void handleResponse(BaseBean bean) {
                LivingLog.e(TAG, StringUtils.getString(R.string.link_delete_video_success));
            }

            @Override
            public void onAsyncResponse(BaseBean bean) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
                handleFailure(httpError,errno,msg,baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {

                handleResponse(baseBean);
            }
        };
        ModelRequest dRequest = new ModelRequest(1, HttpConstant.FEED.DELETE,
                modelRequestListener);
        dRequest.addParameter("relateid", recordId);
        HttpClient.addRequest(dRequest);
    }

    /**
     * Returns false without a message when the bundle is not portrait, and with a toast when the
     * name or tag is missing; otherwise the name becomes the file path that startPlayer plays.
     */
    public boolean prepare(Activity activity, BundleData bundleData) {
        this.bundleData = bundleData;
        if (!this.bundleData.isPortrait()) {
            return false;
        }
        if (TextUtils.isEmpty(bundleData.getName()) || TextUtils.isEmpty(bundleData.getTag())) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.file_not_be_null));
            return false;
        }

        String previewPath = this.bundleData.getName();
        this.videoFile = new File(previewPath);

        showRandomTopic(topics);

        return true;
    }

    /**
     * Reads the hint list as a JSON array string from preferences; a missing or malformed value
     * fails to parse and yields an empty list.
     */
    private List<String> loadShareHints() {
        List<String> result = new ArrayList<String>();
        String shareHintsStr = PreferenceManager.getString(IControlManager.videoShareHints);
        LivingLog.d(TAG, "getShareHints:shareHintsStr:", shareHintsStr);
        JSONArray shareHintsJsonArray = null;
        {
            try {
                shareHintsJsonArray = new JSONArray(shareHintsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LivingLog.d(TAG, "getShareHints:shareHintsJsonArray:", shareHintsJsonArray);

        if (shareHintsJsonArray == null) {
            return result;
        }
        int count = shareHintsJsonArray.length();
        for (int i = 0; i < count; i++) {
            // optString stringifies each entry, so non-string values in the array still end up as
            // hints.
            result.add(shareHintsJsonArray.optString(i));
        }
        return result;
    }

    private void stopPlayer() {
        if (playView.isPlaying()) {
            playView.stop();
        }
    }

    /**
     * Plays only portrait bundles, which matches the condition prepare requires before it returns
     * true.
     */
    private void startPlayer() {
        LivingLog.e(TAG, "startPlay:isPreviewTypeVideo:" + bundleData.isPortrait() + "VideoFilePath:" + videoFile.getAbsolutePath());

        if (bundleData.isPortrait()) {
            playView.play(videoFile.getAbsolutePath());
            playView.setMute(true);
            playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
                @Override
                public void onError2(int what, int extra) {
                }

                @Override
                public void onPrepared2() {
                }

                @Override
                public void onRenderStart() {
                }

                @Override
                public void onCompletion2() {

                    LivingLog.e(TAG, "onPlayCompelete");
                    // 播放结束后循环播放
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playView.play(videoFile.getAbsolutePath());
                        }
                    });
                }

                @Override
                public void onSeekComplete2() {
                }

                @Override
                public void onBufferingStart2() {
                }

                @Override
                public void onBufferingStop2() {
                }

                @Override
                public void onProgress(int what, int extra) {
                }

                @Override
                public void onVideoSizeChanged2(int what, int extra) {
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onPause() {
        super.onPause();
        LivingLog.e(TAG, "onPause");
        // Only pauses when playback is running; onResume calls resume without checking.
        if (playView.isPlaying()) {
            playView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playView.resume();
    }

    /**
     * Stops playback and hides the keyboard; the cast assumes the context is an Activity.
     */
    @Override
    public void onDestroy() {
        LivingLog.e(TAG, "recycle");
        stopPlayer();
        Utils.hideKeyboard((Activity) getContext());
        // A page closed after a failed publish, or with no channel selected, still counts as not
        // shared here.
        if (!shared) {
            // 上报放弃分享事件
            EventAgentWrapper.onEvent(getContext(), "share_page_noshare_finish_btn_click");
        }
    }

    public void onShow() {
        startPlayer();
    }

    /**
     * Switches the button, text field, progress bar and success icon together for each state; an
     * unknown state changes nothing.
     */
    private void updatePublishState(int state) {
        switch (state) {
            case STATE_READY:
                publishButton.setEnabled(true);
                topicEdit.setBackgroundColor(getContext().getResources().getColor(R.color.live_record_topic_bg));
                topicEdit.setEnabled(true);
                publishText.setText(R.string.live_record_publish);
                successImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_PUBLISHING:
                publishButton.setEnabled(false);
                topicEdit.setBackgroundColor(getContext().getResources().getColor(R.color.live_record_topic_bg_disabled));
                topicEdit.setEnabled(false);
                publishText.setText(R.string.live_record_publishing);
                successImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_SUCCESS:
                publishButton.setEnabled(false);
                topicEdit.setBackgroundColor(getContext().getResources().getColor(R.color.live_record_topic_bg_disabled));
                topicEdit.setEnabled(false);
                publishText.setText(R.string.live_record_publish_success);
                successImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_RETRY:
                publishButton.setEnabled(true);
                topicEdit.setBackgroundColor(getContext().getResources().getColor(R.color.live_record_topic_bg));
                topicEdit.setEnabled(true);
                publishText.setText(R.string.live_record_re_publish);
                successImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the topic before the permission check, so edits made while that dialog is open are not
     * published. onAllowed also notifies invisibleCallback after starting the upload, and
     * onRejected leaves the state at READY or RETRY.
     */
    private void publish() {
        final String topic = getInputTopic();
        NobleInvisibleHelper.getInstance().checkAndShow(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onRejected() {

            }

            @Override
            public void onAllowed() {
                updatePublishState(STATE_PUBLISHING);
                publishContent(topic);

                if(invisibleCallback != null) {
                    invisibleCallback.onCallback();
                }
            }

            @Override
            public void onSkipped() {
                updatePublishState(STATE_PUBLISHING);
                publishContent(topic);
            }

        });
    }

    /**
     * Uses the typed text, falls back to the shown random hint, and turns the default placeholder
     * hint into an empty description. Example: with an empty field and a hint taken from topics,
     * that hint is published; with the placeholder hint, "" is sent.
     */
    private String getInputTopic() {
        String topic = topicEdit.getText().toString();
        if (TextUtils.isEmpty(topic)) {
            topic = topicEdit.getHint().toString();
            if (TextUtils.equals(topic, StringUtils.getString(R.string.live_record_topic_hint))) {
                topic = "";
            }
        }
        LivingLog.d(TAG, "getInputTopic:topic:", topic);
        return topic;
    }

    /**
     * Sends the description for the video id; success may share into a room when mode is 2, shares
     * through the selected channel and finishes after 1000 ms, while failure switches to RETRY so
     * the user can try again.
     */
    private void publishContent(final String content) {
        // 上报事件
        reportTopicLength(content);

        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {


            public void handleFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
                LivingLog.e(TAG, "updateContent:onFailure:errno:" + errno + "msg:" + msg + "response:" + baseBean);
                updatePublishState(STATE_RETRY);
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.publish_fail));
            }

            public void handleResponse(BaseBean baseBean) {
                LivingLog.e(TAG, "updateContent:onResponse:response:" + baseBean);
                // Mode 2 shows an extra toast and may share into a room through shareVideoIfNeeded
                // before the channel share runs.
                if (bundleData.getMode() == 2) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.publish_personal_dynamic));
                    shareVideoIfNeeded();
                }
                updatePublishState(STATE_SUCCESS);
                doSocialShare(shareChannel, content);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onAsyncResponse(BaseBean bean) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
                handleFailure(httpError,errno,msg,baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleResponse(baseBean);
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.UPDATE_CONTENT, modelRequestListener);
        request.addParameter("videoid", bundleData.getThumbnail());
        request.addParameter("content", content);
        // Kept so the close dialog can cancel this request if the user gives up while it is still
        // in flight.
        httpTask = HttpClient.addRequest(request);
    }

    private void reportTopicLength(String content) {
        HashMap<String, String> eventParams = new HashMap<>();
        // Reports the description length, with 0 for an empty description, as a string parameter.
        eventParams.put("contentLength", String.valueOf(!TextUtils.isEmpty(content) ? content.length() : 0));
        EventAgentWrapper.onEvent(getContext(), "local_record_video_share_desc_count", eventParams);
    }

    /**
     * Finishing only notifies the callback; without one set, nothing closes the screen.
     */
    @Override
    public void finish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Shares into a room only when mode is 2 and the thumbnail, share title and extra info are all
     * non-empty.
     */
    private void shareVideoIfNeeded() {
        if (bundleData.getMode() == 2
                && !TextUtils.isEmpty(bundleData.getThumbnail())
                && !TextUtils.isEmpty(bundleData.getShareTitle())
                && !TextUtils.isEmpty(bundleData.getExtraInfo())
                ) {
            // The last argument is true when the current user's id differs from
            // bundleData.videoPath.
            VideoShareHelper.shareToRoom(bundleData.getOutputPath(), bundleData.videoPath, bundleData.getShareTitle(), bundleData.getThumbnail(), bundleData.getExtraInfo(), !UserUtils.getUserId().equals(bundleData.videoPath));
        }
    }

    public void setCallback(LiveRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Routes the back key through the same confirmation dialog as the close button and always
     * consumes the event.
     */
    public boolean handleBackPressed() {
        findViewById(R.id.img_close).performClick();
        return true;
    }

    /**
     * 根据选择的shareChannel来分享
     */
    private void doSocialShare(ShareManager.ShareChannel channel, String desc) {
        LivingLog.d(TAG, "doSocialShare:channel:", channel, "topic:", desc);
        // A null channel means the user deselected sharing; returning here leaves shared false, so
        // onDestroy reports the page as not shared.
        if (channel == null) {
            return;
        }
        // Persisting again keeps the next session's default equal to the channel actually used.
        PreferenceManager.putString(LAST_SHARE_TYPE_KEY, channel.name());

        String coverUrl = bundleData.getThumbnail();
        String title;
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.author = bundleData.previewPath;
        shareInfo.origin_author = bundleData.videoPath;
        shareInfo.nickName = bundleData.audioPath;
        shareInfo.origin_nickname = bundleData.thumbPath;
        shareInfo.roomId = bundleData.getOutputPath();

        // The mode-three branch tags the share with a song and mv page data; the other branch uses
        // the bundle's rotation as from unless it is -1, in which case it uses 2.
        if (bundleData.isModeThree()) {
            shareInfo.from = 9;
            shareInfo.song = bundleData.getMusicPath();
            shareInfo.setOptionalShareData(bundleData.previewPath, "mv_publish", "mv");
        } else {
            if (bundleData.getRotation() != -1) {
                shareInfo.from = bundleData.getRotation();
            } else {
                shareInfo.from = 2;
            }
            shareInfo.setOptionalShareData(bundleData.previewPath, "video_publish", "video");
        }

        shareInfo.releateId = coverUrl;
        // The link is built from the thumbnail value, the author and the current user id, and the
        // same thumbnail value is stored as releateId.
        shareInfo.url = ShareContentBuilder.buildLiveUrl(coverUrl, shareInfo.author, UserUtils.getUserId());
        // Mode three uses a fixed title string; any other mode uses the description as title,
        // which may be empty.
        if (bundleData.isModeThree()) {
            title = StringUtils.getString(R.string.user_sing_to_you);
        } else {
            title = desc;
        }
        shareInfo.title = title;
        shareInfo.channel = channel;
        shareInfo.desc = desc;
        shareInfo.imageUrl = bundleData.getTag();

        VideoParam param = new VideoParam();
        param.localVideoPath = bundleData.getReportId();
        param.mWatermarkState = 1;
        shareInfo.mVideoParam = param;
        shareOperation.setShareInfo(shareInfo);
        shareOperation.doSocialShare(getContext(), false, false);

        // Set right after handing off to shareOperation, so it records that a share was started,
        // not that it finished.
        shared = true;

        // 上报
        if (bundleData.getMode() != 2) {
            EventAgentWrapper.onCommonRecordShareClick(BaseApplication.getContext(), channel.getChannel());
        }
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType, shareInfo.roomId, shareInfo.origin_author);
    }

    /**
     * Only the allowed path of publish calls this callback; the skipped path does not.
     */
    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack invisibleCallback) {
        this.invisibleCallback = invisibleCallback;
    }

    /**
     * Implemented by the host to close the screen; finish, the delayed success path and the close
     * dialog all end up here.
     */
    public interface LiveRecordCallback {
        void onFinish();
    }
}
