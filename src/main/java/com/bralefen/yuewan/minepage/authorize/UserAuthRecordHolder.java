/*
 * Runs the voice-recording panel of a profile authorization item and uploads that item's pending
 * media. A PublishRewardRecordHolder does the actual recording; its events drive a timer animation
 * overlay and are passed on to an outer OnEventListener. The class also holds a photo and a
 * video-verification item. startUpload uploads whichever of voice, photo and video is still local,
 * one at a time through a single UploadS3Manager; each success writes the returned URL back into
 * the item and calls uploadSuccessItem, which checks again in the same order until nothing is
 * local and onUploadSuccess fires. onCreate must run first, since it finds the views and creates
 * recordHolder.
 */
package com.bralefen.yuewan.minepage.authorize;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.square.publish.PublishRewardRecordHolder;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.io.File;

/**
 *
 * 个人中心授权痕迹模块子页面——录音栏
 *
 */
public class UserAuthRecordHolder extends ItemViewHolder<String> {

	private static final int FUNC_KEY_RECORD = 203;

    private View user_record_control_layout;
    private View user_record_bg;
    private TextView recordHint;
    private TextView animRecordTime;
    private View animLayout;
    private ImageView recordAnim;
    private View viewLoading;

    /**
     * Created in onCreate; its currentMusic field holds the recorded clip that getRecordData and
     * setRecordData read and write.
     */
    private PublishRewardRecordHolder recordHolder;

    /**
     * One manager serves every upload in the chain, so cancelUpload in onBackPressed or onDestroy
     * stops whichever upload is running.
     */
    private UploadS3Manager mUploadS3Manager = new UploadS3Manager();

    private LocalMediaData imageData;//真人认证照片

    private LocalMediaData videoVerifyData;//视频认证

    public void bindImageData(LocalMediaData imageData){
        this.imageData = imageData;
    }


    /**
     * Shows only the panel and its backdrop; the animation layout and the loading view keep their
     * current visibility.
     */
    public void showRecordState(){
        ViewUtils.showView(user_record_control_layout);
        ViewUtils.showView(user_record_bg);
    }

    /**
     * Hides the views but does not stop the AnimationDrawable; closeAnimation does that.
     */
    public void hideRecordState(){
        ViewUtils.hideView(user_record_control_layout);
        ViewUtils.hideView(user_record_bg);
        ViewUtils.hideView(animLayout);
        ViewUtils.hideView(viewLoading);
    }


    /**
     * A clip with an empty path counts as no recording, so callers and the upload chain get null
     * instead of an unusable item; recordHolder must already exist.
     */
    public LocalMediaData getRecordData() {
        if(recordHolder.currentMusic!=null&&!TextUtils.isEmpty(recordHolder.currentMusic.path)) {
            return recordHolder.currentMusic;
        }
        return null;
    }


    public LocalMediaData getImageData() {
        return imageData;
    }


    public LocalMediaData getVideoVerifyData() {
        return videoVerifyData;
    }

    public void setVideoVerifyData(LocalMediaData videoVerifyData) {
        this.videoVerifyData = videoVerifyData;
    }
    @Override
    public int getLayoutId() {
        return R.layout.user_auth_record_holder;
    }

    @Override
    public void onSetValues(String userID, PositionInfo position) {

    }

    @Override
    public void onCreate(int position) {
        // Every other method relies on these lookups, so calls made before onCreate find null
        // views.
        user_record_control_layout = getView().findViewById(R.id.user_record_control_layout);
        user_record_bg = getView().findViewById(R.id.user_record_bg);
        recordHint = (TextView) getView().findViewById(R.id.record_hint);
        animRecordTime = (TextView) getView().findViewById(R.id.anim_record_time);
        animLayout = getView().findViewById(R.id.anim_layout);
        recordAnim = (ImageView) getView().findViewById(R.id.record_anim);
        viewLoading = getView().findViewById(R.id.view_loading);

        // Recorder events map onto the overlay: onRecord starts the timer animation, onComplite
        // and onCancel stop it, and onRecordTimeRefresh updates the elapsed-time text.
        recordHolder = new PublishRewardRecordHolder();
        recordHolder.setOnEventListener(new PublishRewardRecordHolder.OnEventListener() {

            @Override
            public void onRecord() {
                ViewUtils.showView(animLayout);
                animRecordTime.setText("");
                // The record_anim background must be an AnimationDrawable for this cast; a null
                // background just skips the start.
                AnimationDrawable anim = (AnimationDrawable) recordAnim.getBackground();
                // Starting only when not running keeps a repeated onRecord from restarting the
                // frames.
                if (anim != null && !anim.isRunning()) {
                    anim.start();
                }
            }

            @Override
            public void onComplite() {
                closeAnimation();
            }

            @Override
            public void onRecordTimeRefresh(long duration) {
                animRecordTime.setText(convertDuration2Text(duration));
            }

            @Override
            public void onCancel() {
                closeAnimation();
                // Cancelling is reported as deleting the recording.
                if(onEventListener!=null){
                    onEventListener.onDelete();
                }

            }

            @Override
            public void onComfirm() {
                if(onEventListener!=null){
                    // May pass null when no usable clip has been recorded.
                    onEventListener.onUseVoice(getRecordData());
                }

                // The panel closes but the clip stays in recordHolder, so a later startUpload can
                // still upload it.
                hideRecordState();
            }
        });


        recordHint.setText(getContext().getString(R.string.user_auth_record_hint));
        // The recorder is bound to record_layout inside this item's view and then created with
        // position 0.
        recordHolder.bindView(findViewById(R.id.record_layout));

        recordHolder.onCreate(0);
        recordHolder.setRewardMinTime(3000);//录制录音最小的时间时长不能少于3秒
        recordHolder.setRewardMaxTime(15000);//录制录音最长的时间时长不能多于15秒
        // Setting a click listener makes the recorder view clickable, so it consumes taps on
        // itself even though the handler is empty.
        recordHolder.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the backdrop closes the panel without telling the listener, and the recorded
        // clip is kept.
        user_record_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAnimation();
                hideRecordState();
            }
        });
    }

    /**
     * Can be called more than once; the stop only runs while the animation is running.
     */
    public void closeAnimation() {
        ViewUtils.hideView(animLayout);
        AnimationDrawable anim = (AnimationDrawable) recordAnim.getBackground();
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
    }

    /**
     * Rounds to tenths of a second, e.g. 12345 ms gives 123.45, rounded to 123, giving "12.3s";
     * 950 ms gives 9.5, rounded to 10, giving "1.0s".
     */
    public static String convertDuration2Text(long duration) {
        int duration_short = Math.round(duration / 100f);
        return String.valueOf(duration_short / 10) + "." + String.valueOf(duration_short % 10) + "s";
    }

    public void onStop() {
        recordHolder.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAnimation();
        recordHolder.onDestroy();
        mUploadS3Manager.cancelUpload();
    }

    private OnEventListener onEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
    private boolean isHttpPath(String path){
        if (path.startsWith("http:") || path.startsWith("https:")) {
            return true;
        }
        return false;
    }

    /**
     * onDelete follows a cancelled recording, onUseVoice follows a confirmed one, and
     * onUploadSuccess follows the end of an upload chain.
     */
    public static abstract class OnEventListener {
        /**
         * 上传成功
         */
        public abstract void onUploadSuccess();

        /**
         * 删除录音
         */
        public abstract void onDelete();

        /**
         * 使用音频
         */
        public abstract void onUseVoice(LocalMediaData media);

    }

    /**
     * Does nothing when isInActivityPage reports false.
     */
    public void showLoading() {
        if (!isInActivityPage()) {
            return;
        }
        if (viewLoading.getVisibility() == View.GONE) {
            viewLoading.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        if (!isInActivityPage()) {
            return;
        }
        if (viewLoading.getVisibility() == View.VISIBLE) {
            viewLoading.setVisibility(View.GONE);
        }
    }

    public boolean isLoadingShow() {
        return (viewLoading.getVisibility() == View.VISIBLE) ;
    }

    /**
     * While the loading view is shown, a back press cancels the current upload and is consumed
     * (returns true); otherwise the caller handles it.
     */
    public boolean onBackPressed(){
        if(isLoadingShow()){
            dismissLoading();
            mUploadS3Manager.cancelUpload();
            return true;
        }
        return false;
    }

    /**
     * One step of the upload chain: uploads a single file of the item and, on success, moves on
     * through uploadSuccessItem.
     */
    private void excuteUploadItem(final LocalMediaData item) {
        // For a video with a local thumbnail, the thumbnail goes up first; the video file itself
        // is uploaded on a later pass, once the thumbnail is remote.
        if (item.isVideo() && !item.isThumbHttpUrl()) {
            showLoading();
            mUploadS3Manager.uploadFile(new File(item.thumb), new UplloadMediaListener<LocalMediaData>(item) {

                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {

                    LivingLog.writeLog("UploadS3Manager",String.format("UploadS3Manager.UploadS3Task response.size:"+task.getResponse().size()));
                    if (task != null && task.getResponse() != null
                            && task.getResponse().size() > 0) {
                        // The first URL in the response is taken as the uploaded location; an
                        // empty response dismisses the loading view and ends the chain without any
                        // listener call.
                        String httpUrl = task.getResponse()
                                .get(0);
                        // Writes the thumbnail URL into the listener's media item, so the next
                        // pass treats this thumbnail as done.
                        getMediaData().thumb = httpUrl;
                        uploadSuccessItem();
                    } else {
                        dismissLoading();
                    }

                }

                @Override
                public void onProgress(long uploaded, long total) {
                }

                @Override
                public void onFailed(final int error_code) {
                    // A failure dismisses the loading view, shows a toast and ends the chain;
                    // startUpload has to be called again to retry.
                    LivingLog.writeLog("UploadS3Manager","onFailed");
                    dismissLoading();
                    ToastUtils.showToastText(BaseApplication.getContext(), "上传失败");
                }
            });
        } else {
            // A path that is already remote needs no upload, so the chain moves on at once.
            if (item.path.startsWith("http:") || item.path.startsWith("https:")) {
                uploadSuccessItem();
                return;
            }
            showLoading();
            mUploadS3Manager.uploadFile(new File(item.path), new UplloadMediaListener<LocalMediaData>(item) {

                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {
                    LivingLog.writeLog("UploadS3Manager",String.format("UploadS3Manager.UploadS3Task response.size:"+task.getResponse().size()));
                    if (task != null && task.getResponse() != null
                            && task.getResponse().size() > 0) {
                        String httpUrl = task.getResponse()
                                .get(0);
                        // Replacing the local path with the URL marks this item as uploaded for
                        // the checks in uploadSuccessItem.
                        getMediaData().path = httpUrl;
                        uploadSuccessItem();
                    } else {
                        dismissLoading();
                    }
                }

                @Override
                public void onProgress(long uploaded, long total) {

                }

                @Override
                public void onFailed(final int error_code) {
                    LivingLog.writeLog("UploadS3Manager","onFailed");
                    dismissLoading();
                    ToastUtils.showToastText(BaseApplication.getContext(), "上传失败");

                }
            });
        }
    }

    /**
     * Uses the same priority as startUpload: voice, then photo, then video. When everything is
     * remote and a listener is set, the loading view stays visible for that listener to handle;
     * without a listener it is dismissed.
     */
    private void uploadSuccessItem() {
        LocalMediaData soundData = getRecordData();
        if(soundData!=null&&!soundData.isHttpUrl()){
            excuteUploadItem(soundData);
        }
        else{
            if (imageData!=null && !imageData.isHttpUrl()) {
                excuteUploadItem(imageData);
            } else {
                // A video still counts as pending while either its file or its thumbnail is local.
                if(videoVerifyData!=null&&(!videoVerifyData.isHttpUrl()||!videoVerifyData.isThumbHttpUrl())) {
                    excuteUploadItem(videoVerifyData);

                }else {
                    if (onEventListener != null) {
                        onEventListener.onUploadSuccess();
                    }
                    else  dismissLoading();
                }
            }
        }

    }


    /**
     * 开始上传素材照片视频
     */
    public boolean startUpload() {
        // Returns true when an upload chain has started and a callback will follow; false means
        // every item is already remote or absent, and onUploadSuccess is not called.
        LocalMediaData soundData = getRecordData();
        if(soundData!=null&&!soundData.isHttpUrl()){
            excuteUploadItem(soundData);
            return true;
        }
        else{
            if (imageData!=null && !imageData.isHttpUrl()) {
                excuteUploadItem(imageData);
                return true;
            } else {
                if(videoVerifyData!=null&&(!videoVerifyData.isHttpUrl()||!videoVerifyData.isThumbHttpUrl())) {
                    excuteUploadItem(videoVerifyData);
                    return true;
                }else{
                    return false;
                }
            }
        }

    }
    public void setRecordData(LocalMediaData recordData){
        // Replaces the recorder's clip directly; a null or pathless item makes getRecordData
        // return null.
        recordHolder.currentMusic = recordData;
    }


    public void setImageData(LocalMediaData imageData) {
        this.imageData =imageData;
    }


}
