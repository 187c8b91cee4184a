/*
 * Drives publishing of a composed screen recording. It takes the composer's output, uploads the
 * video and the cover at the same time through two uploader instances, and then sends one publish
 * request that carries both URLs. Composer callbacks come from the ComposeVideoManager singleton
 * and are passed on through a WeakHandler; the MSG_PUBLISH_SUCCESS_BROADCAST message fills
 * videoData and starts the upload. Both upload results arrive in postUploadResult and
 * onUploadStepDone, which share videoState, coverState, completedStepCount and uploadState, and
 * the final request goes to either the topic endpoint or the Pengpeng endpoint depending on the
 * video mode. setVideoData must be called before composing finishes or before startUpload, because
 * a null videoData stops both paths.
 */
package com.bralefen.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo360.loader2.PMF;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the handler target and the composer listener. One instance serves one publish,
 * because completedStepCount and the URL fields are never cleared.
 */
public class PublishVideoManager implements WeakHandler.IHandler, ComposeVideoManager.ComposeListener {
    private static final String PUBLISH_TYPE_KEY = "publish_type";
    /**
     * Private codes that are only dispatched through this instance's own handler in handleMessage,
     * so their values only need to differ from one another.
     */
    private static final int MSG_UPLOAD_PROGRESS = 8193;
    private static final int MSG_PUBLISH_SUCCESS_BROADCAST = 8194;
    private static final int MSG_PUBLISH_DONE = 8195;
    /**
     * Step identifiers used by postUploadResult, publishUploadProgress and onUploadStepDone.
     * TYPE_BRALEFEN marks the final publish request on either endpoint.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_COVER = 1;
    public static final int TYPE_BRALEFEN = 2;
    /**
     * Outcome values held by videoState and coverState, and also by uploadState, which starts at
     * -1 before any upload has begun.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    /**
     * Sent through Context.sendBroadcast by the two publish broadcast methods.
     * ACTION_SEND_VIDEO_SUCCESS goes only through LocalBroadcastManager.
     */
    public static final String ACTION_PUBLISH_SUCCESS = "com.bralefen.video.publish_success";
    public static final String ACTION_PUBLISH_FAILED = "com.bralefen.video.publish_failed";
    public static final String EXTRA_VIDEO_MODE = "video_mode";
    public static final String ACTION_SEND_VIDEO_SUCCESS = "com.bralefen.broadcast.sendvideo.success";
    private static final String TAG = "PublishVideoManager";
    private File coverFile;
    /**
     * Set when the cover upload succeeds, or in onUploadUrlResult. While it is null, the publish
     * request is refused and video progress is held at 90%.
     */
    private String coverUrl;
    /**
     * The videoid returned by the topic publish request. The Pengpeng path reports success with
     * null, so it stays null there.
     */
    private String bralefenVideoId;
    private List<String> labels;
    private PublishVideoListener listener;
    private UploadS3Manager coverUploader;
    private String title;
    private UploadS3Manager videoUploader;
    private WeakHandler handler;
    private File videoFile;
    private VideoUploadData videoData;
    private String videoUrl;
    /**
     * Progress already reached before uploading starts. Upload progress is scaled into the range
     * from this value to 100.
     */
    private int basePercent;
    private boolean isUploading;
    /**
     * Counts successful video and cover uploads only. Failures do not increment it.
     */
    private int completedStepCount;
    /**
     * -1 until startUpload or an upload begins, STATE_PENDING while any step runs, and then
     * STATE_FAILED or STATE_SUCCESS. isPublished reads it.
     */
    private int uploadState;
    private boolean notifyEnabled;
    /**
     * Set by abandon. It refuses the publish request, suppresses the two global broadcasts, and
     * makes a publish response that is still in flight link the video to the feed.
     */
    private boolean isAbandoned;
    /**
     * Per-upload outcomes. postUploadResult compares them so that a failure is reported once the
     * other upload's result is known.
     */
    private int videoState;
    private int coverState;

    /**
     * The context argument is not stored. Registering with the composer singleton routes its
     * progress, results and completion into onProgress, onSuccess and onComplete below.
     */
    public PublishVideoManager(Context context, PublishVideoListener listener) {
        this.basePercent = 0;
        this.isUploading = false;
        this.handler = new WeakHandler(this);
        this.title = "";
        this.labels = null;
        this.completedStepCount = 0;
        // -1 matches none of the STATE_ values, so isPublished is false before anything has run.
        this.uploadState = -1;
        this.notifyEnabled = true;
        this.isAbandoned = false;
        this.videoState = STATE_PENDING;
        this.coverState = STATE_PENDING;
        this.listener = listener;
        ComposeVideoManager.getInstance().setListener(this);
    }

    /**
     * Title and labels are copied out for postVideoToBralefen. A null argument clears videoData
     * but leaves the previous title and labels in place.
     */
    public void setVideoData(VideoUploadData videoData) {
        this.videoData = videoData;
        if (videoData != null) {
            this.title = videoData.getTitle();
            this.labels = videoData.getLabels();
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    /**
     * baseProgress is the percent already shown to the user. A validation failure is reported as a
     * failed TYPE_VIDEO result, so the listener gets onError and uploadState becomes STATE_FAILED,
     * and onPublishStart is not called.
     */
    public void startUpload(int baseProgress) {
        this.basePercent = baseProgress;
        if (this.listener == null || this.videoData == null || !prepareFiles()) {
            LogManager.getInstance().e("UploadVideoHelper:startUploadTask," + (this.listener == null) + "," + (this.videoData == null));
            postUploadResult(false, 0, null);
            return;
        }
        this.listener.onPublishStart();
        // The job first runs onBackgroundReady through doInBackground, and then its completion
        // starts both uploads one after the other, so they proceed at the same time.
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return runBackgroundUpload();
            }

            @Override
            public void onComplete(Object result) {
                // The cast holds because runBackgroundUpload always returns null.
                onUploadTaskComplete((Void) result);
            }

            protected Void runBackgroundUpload() {
                PublishVideoManager.this.onBackgroundReady();
                return null;
            }

            protected void onUploadTaskComplete(Void result) {
                // Runs the base Task completion before the uploads are started.
                super.onComplete(result);
                // Start order does not affect the outcome, because both results meet in
                // onUploadStepDone and the publish waits for the second success.
                PublishVideoManager.this.uploadVideo();
                PublishVideoManager.this.uploadCover();
            }
        });
    }

    /**
     * Both paths must be non-empty and both files must exist. videoFile and coverFile are assigned
     * before the existence check, so getCoverUrl(false) can still consult coverFile after a failed
     * check.
     */
    private boolean prepareFiles() {
        String videoPath = this.videoData.getVideo();
        String coverPath = this.videoData.getCover();
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(coverPath)) {
            LogManager.getInstance().e("UploadVideoHelper:initBundleData isEmpty = " + TextUtils.isEmpty(videoPath) + "," + TextUtils.isEmpty(coverPath));
            return false;
        }
        this.videoFile = new File(videoPath);
        this.coverFile = new File(coverPath);
        if (this.videoFile.exists() && this.coverFile.exists()) {
            return true;
        }
        LogManager.getInstance().e("UploadVideoHelper:initBundleData exists = " + (!this.videoFile.exists()) + "," + (!this.coverFile.exists()) + "," + this.videoFile + "," + this.coverFile);
        return false;
    }

    public int getUploadState() {
        return this.uploadState;
    }

    /**
     * Resets videoState and uploadState to pending before the uploader starts. The duration is
     * narrowed to int for the uploader.
     */
    private void uploadVideo() {
        this.videoState = STATE_PENDING;
        this.uploadState = STATE_PENDING;
        this.videoUploader = new UploadS3Manager();
        this.videoUploader.uploadVideo(this.videoFile, (int) this.videoData.getDuration(), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onProgress(long current, long total) {
                // Fraction of bytes sent. For example, 50 of 200 gives 0.25, which
                // publishUploadProgress then maps into the visible range.
                float percent = (1.0f * ((float) current)) / (1.0f * ((float) total));
                PublishVideoManager.this.publishUploadProgress(PublishVideoManager.TYPE_VIDEO, percent);
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                // The first URL of the finished task is taken as the video URL.
                PublishVideoManager.this.postUploadResult(true, PublishVideoManager.TYPE_VIDEO, task.getUrls().get(0));
            }

            @Override
            public void onFailed(int errno) {
                LogManager.getInstance().e("upload-video, falied, errno:" + errno);
                PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_VIDEO, null);
            }
        });
    }

    /**
     * Cover byte progress is ignored, so only completion matters. The 1.0 reported on success is
     * filtered out in publishUploadProgress.
     */
    private void uploadCover() {
        this.uploadState = STATE_PENDING;
        this.coverState = STATE_PENDING;
        this.coverUploader = new UploadS3Manager();
        this.coverUploader.uploadImage(this.coverFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                PublishVideoManager.this.publishUploadProgress(PublishVideoManager.TYPE_COVER, 1.0f);
                PublishVideoManager.this.postUploadResult(true, PublishVideoManager.TYPE_COVER, task.getUrls().get(0));
            }

            @Override
            public void onFailed(int errno) {
                LogManager.getInstance().e("upload-cover, falied, errno:" + errno);
                PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_COVER, null);
            }
        });
    }

    /**
     * Reached from onUploadStepDone after both uploads have succeeded. A missing URL or an
     * abandoned publish ends with the generic generation error instead of a request.
     */
    private void postVideoToBralefen() {
        String labelJson = "";
        if (this.videoUrl == null || this.coverUrl == null || this.isAbandoned) {
            onGenerateFailed();
            return;
        }
        this.uploadState = STATE_PENDING;
        // Labels are sent as a JSON array string, for example ["a","b"]. Null labels leave the
        // parameter as an empty value.
        if (this.labels != null) {
            JSONArray labelArray = new JSONArray();
            for (String label : this.labels) {
                labelArray.put(label);
            }
            labelJson = labelArray.toString();
        }
        ModelRequestListener cb = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onResponse(Object response) {
                handleSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                handleFailure(error, errno, msg, (BaseBean) response);
            }

            // Success requires a non-null body whose data field parses as JSON. optString yields
            // an empty id when videoid is absent, and that still counts as success.
            public void handleSuccess(BaseBean response) {
                if (response == null) {
                    PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                    LogManager.getInstance().e("upload-bralefen, falied, response is null");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.data);
                    String videoId = json.optString("videoid");
                    PublishVideoManager.this.publishUploadProgress(PublishVideoManager.TYPE_BRALEFEN, 1.0f);
                    PublishVideoManager.this.postUploadResult(true, PublishVideoManager.TYPE_BRALEFEN, videoId);
                    // The guard above stops abandoned publishes before sending, so this branch
                    // runs only when abandon was called while the request was in flight.
                    if (isAbandoned && !TextUtils.isEmpty(videoId)) {
                        relateToFeed(videoId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                    LogManager.getInstance().e("upload-bralefen, falied, json data:" + response);
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, BaseBean response) {
                PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                LogManager.getInstance().e("upload-bralefen, falied, errno:" + errno + ", msg:" + msg);
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.PUBLISH_VIDEO, cb);
        request.addPostParameter("content", this.title);
        request.addPostParameter("labels", labelJson);
        request.addPostParameter("mp4", this.videoUrl);
        // Duration, width, height and mode come from videoData as the composer set them in
        // onSuccess.
        request.addPostParameter("duration", String.valueOf(this.videoData.getDuration()));
        request.addPostParameter("cover", this.coverUrl);
        request.addPostParameter("width", String.valueOf(this.videoData.getWidth()));
        request.addPostParameter("height", String.valueOf(this.videoData.getHeight()));
        request.addPostParameter("mode", "" + this.videoData.getMode());
        // Sent as "latitude,longitude" in a single parameter.
        request.addPostParameter("point", Location.getLatitude() + "," + Location.getLongitude());
        request.addPostParameter("location", Location.getLoc());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        // Y or N depending on whether the user enabled position.
        request.addPostParameter("position", this.videoData.isPositionOn() ? "Y" : "N");
        // The theme is added only when it is non-empty, so the request omits it otherwise.
        if (!TextUtils.isEmpty(this.videoData.getFestival_theme())) {
            request.addPostParameter("festival_theme", this.videoData.getFestival_theme());
        }
        HttpClient.addRequest(request);
    }

    /**
     * Same guard as the topic publish. Here success is read from the errno field of the JSON body,
     * and a missing errno defaults to -1 and counts as failure.
     */
    private void postPengpengVideo() {
        if (this.videoUrl == null || this.coverUrl == null || this.isAbandoned) {
            onGenerateFailed();
            return;
        }
        this.uploadState = STATE_PENDING;
        JsonRequestListener cb = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                    LogManager.getInstance().e("upload-bralefen, falied, response is null");
                    EventAgentWrapper.onEvent(PMF.a(), "upload_id_video_failed");
                    return;
                }
                int errno = response.optInt("errno", -1);
                if (errno == 0) {
                    // Records that the user now has profile video data. The success result carries
                    // null, so bralefenVideoId stays null.
                    PreferenceManager.setBoolean("pengpeng_has_user_info", true);
                    PublishVideoManager.this.publishUploadProgress(PublishVideoManager.TYPE_BRALEFEN, 1.0f);
                    PublishVideoManager.this.postUploadResult(true, PublishVideoManager.TYPE_BRALEFEN, null);
                    EventAgentWrapper.onEvent(PMF.a(), "upload_my_id_video_success");
                } else {
                    PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                    LogManager.getInstance().e("upload-bralefen, falied, errno:" + errno);
                    EventAgentWrapper.onEvent(PMF.a(), "upload_id_video_failed");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                PublishVideoManager.this.postUploadResult(false, PublishVideoManager.TYPE_BRALEFEN, null);
                LogManager.getInstance().e("upload-bralefen, falied, errno:" + errno + ", msg:" + msg);
                EventAgentWrapper.onEvent(PMF.a(), "upload_id_video_failed");
            }
        };
        JsonRequest request = new JsonRequest(1, HttpConstant.PengPeng.UPLOAD_VIDEO, cb);
        request.addPostParameter("video", this.videoUrl);
        request.addPostParameter("image", this.coverUrl);
        request.addPostParameter("width", String.valueOf(this.videoData.getWidth()));
        request.addPostParameter("height", String.valueOf(this.videoData.getHeight()));
        HttpClient.addRequest(request);
    }

    /**
     * Links a published video id to the feed. Both callbacks are empty, so the outcome changes no
     * state and reaches no listener.
     */
    private void relateToFeed(String videoId) {
        ModelRequestListener cb = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onResponse(Object response) {
                handleSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                handleFailure(error, errno, msg, (BaseBean) response);
            }

            public void handleSuccess(BaseBean response) {
            }

            public void handleFailure(HttpError error, int errno, String msg, BaseBean response) {
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.FEED.RELATE_FEED, cb);
        request.addPostParameter("relateid", videoId);
        HttpClient.addRequest(request);
    }

    /**
     * Video and cover uploads run concurrently and meet here. The count reaches 2 only after both
     * have succeeded, and it is never reset, so the publish request is sent only on the second
     * success seen by this instance. The TYPE_BRALEFEN step ends the flow with onSuccess.
     */
    private void onUploadStepDone(int type) {
        if (type == TYPE_BRALEFEN) {
            this.uploadState = STATE_SUCCESS;
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
        if (type == TYPE_COVER || type == TYPE_VIDEO) {
            this.completedStepCount++;
            if (this.completedStepCount == 2) {
                // A null videoData or a non-Pengpeng mode takes the topic endpoint; only a
                // Pengpeng mode uses postPengpengVideo.
                if (this.videoData == null || !VideoUploadData.isPengpengVideo(this.videoData.getMode())) {
                    postVideoToBralefen();
                } else {
                    postPengpengVideo();
                }
            }
        }
    }

    /**
     * Collects every step result. A success stores its URL or id in the matching field and
     * advances the flow; a failure ends in onGenerateFailed. Traced cases: if the cover fails
     * while the video is pending, nothing is reported yet, and the later video success sees
     * coverState FAILED and reports it. If the video fails, it reports at once.
     */
    private void postUploadResult(boolean isSuccess, int type, String url) {
        log("postUploadResult on thread : %s", Thread.currentThread());
        if (isSuccess) {
            if (type == TYPE_VIDEO) {
                this.videoUrl = url;
                log("视频上传成功 result =%s ", url);
                this.videoState = STATE_SUCCESS;
                // The cover failed earlier while the video was still pending, so the failure is
                // reported now that the video's result is in.
                if (this.coverState == STATE_FAILED) {
                    onGenerateFailed();
                }
            }
            if (type == TYPE_COVER) {
                this.coverUrl = url;
                log("封面上传成功 result =%s ", url);
                this.coverState = STATE_SUCCESS;
                if (this.videoState == STATE_FAILED) {
                    onGenerateFailed();
                }
            }
            if (type == TYPE_BRALEFEN) {
                this.bralefenVideoId = url;
                log("发布到花音成功 result =%s ", url);
            }
            // Called only after the field and state above are set, so onUploadStepDone and the
            // publish request read the new URL.
            onUploadStepDone(type);
        } else {
            if (type == TYPE_VIDEO) {
                log("视频上传失败", new Object[0]);
                this.videoState = STATE_FAILED;
                onGenerateFailed();
            }
            if (type == TYPE_COVER) {
                log("封面上传失败", new Object[0]);
                this.coverState = STATE_FAILED;
                // While the video is still pending, the report waits for the video result, which
                // triggers it from the success branch above.
                if (this.videoState == STATE_FAILED || this.videoState == STATE_SUCCESS) {
                    onGenerateFailed();
                }
            }
            if (type == TYPE_BRALEFEN) {
                log("发布到花音失败", new Object[0]);
                onGenerateFailed();
            }
        }
    }

    /**
     * Maps a step fraction onto the range from basePercent to 100. Only TYPE_VIDEO and
     * TYPE_BRALEFEN reach the listener, and they are posted to the UI thread, so the cover's 1.0 is
     * never shown on its own.
     */
    private void publishUploadProgress(final int step, float progress) {
        if (this.listener == null) {
            return;
        }
        LivingLog.d("publishUploadProgress on thread : %s , progress = %f", Thread.currentThread().getName() + "-----" + progress + "  type=" + step);
        // Clamps the fraction to 0..1 before scaling.
        if (progress < 0.0f) {
            progress = 0.0f;
        }
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        // While coverUrl or bralefenVideoId is unset, the video step is held at 90%, so the bar
        // cannot reach 100 before the publish request returns. For example, basePercent 30 and
        // progress 0.95 is capped to 0.9, giving 30 + 70 * 0.9 = 93.
        if (step == 0 && progress >= 0.9f && (this.coverUrl == null || this.bralefenVideoId == null)) {
            progress = 0.9f;
        }
        // The publish step always counts as complete, whatever fraction is passed.
        if (step == TYPE_BRALEFEN) {
            progress = 1.0f;
        }
        // For example, basePercent 40 and progress 0.5 give 40 + 60 * 0.5 = 70.
        int percent = (int) (((float) this.basePercent) + (((float) (100 - this.basePercent)) * progress));
        // A full step always reports exactly 100.
        if (((double) progress) == 1.0d) {
            percent = 100;
        }
        // Step 0 is TYPE_VIDEO.
        if (step == TYPE_BRALEFEN || step == 0) {
            final int progressPercent = percent;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again inside the runnable because release may clear
                    // it before the posted task runs.
                    if (PublishVideoManager.this.listener != null) {
                        PublishVideoManager.this.listener.onProgress(progressPercent);
                    }
                }
            });
        }
    }

    /**
     * Shared end point of every failure path. The message is sent before uploadState becomes
     * STATE_FAILED.
     */
    private void onGenerateFailed() {
        notifyError(StringUtils.getString(R.string.video_generate_fail, new Object[0]));
        this.uploadState = STATE_FAILED;
    }

    /**
     * Has no effect after release, because the listener is cleared there.
     */
    private void notifyError(String msg) {
        if (this.listener != null) {
            this.listener.onError(msg);
        }
    }

    /**
     * Follow-up path for cover replacement. A null result only shows a message and leaves
     * uploadState unchanged. A TYPE_BRALEFEN success marks the video published.
     */
    private void onUploadUrlResult(int step, String result) {
        if (step == TYPE_COVER) {
            if (result == null) {
                notifyError(StringUtils.getString(R.string.screenrecorder_upload_fail, new Object[0]));
            } else {
                // Stores the new cover URL so that submitVideoCover sends it with the existing
                // video id.
                this.coverUrl = result;
                submitVideoCover();
            }
        }
        if (step == TYPE_BRALEFEN) {
            if (result == null) {
                notifyError(StringUtils.getString(R.string.screenrecorder_upload_fail, new Object[0]));
            } else {
                this.uploadState = STATE_SUCCESS;
                if (this.listener != null) {
                    this.listener.onSuccess();
                }
            }
        }
    }

    /**
     * Sends the uploaded cover for an existing bralefenVideoId. On success the result is that id,
     * so a null id still leads to the failure message in onUploadUrlResult.
     */
    private void submitVideoCover() {
        if (this.coverUrl == null) {
            return;
        }
        ModelRequestListener cb = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onResponse(Object response) {
                handleSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                handleFailure(error, errno, msg, (BaseBean) response);
            }

            public void handleSuccess(BaseBean response) {
                PublishVideoManager.this.onUploadUrlResult(TYPE_BRALEFEN, PublishVideoManager.this.bralefenVideoId);
            }

            public void handleFailure(HttpError error, int errno, String msg, BaseBean response) {
                PublishVideoManager.this.onUploadUrlResult(TYPE_BRALEFEN, null);
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.MODIFY_COVER, cb);
        request.addPostParameter("videoid", this.bralefenVideoId);
        request.addPostParameter("image", this.coverUrl);
        HttpClient.addRequest(request);
    }

    /**
     * Clears the listener first, so later callbacks and pending UI runnables no longer reach the
     * caller. It then releases the composer singleton and cancels both uploaders; the step states
     * and URLs are kept.
     */
    public void release() {
        this.listener = null;
        ComposeVideoManager.getInstance().release();
        if (this.coverUploader != null) {
            this.coverUploader.cancel();
            this.coverUploader = null;
        }
        if (this.videoUploader != null) {
            this.videoUploader.cancel();
            this.videoUploader = null;
        }
        if (this.videoData == null) {
            return;
        }
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    /**
     * With fromServer true, this returns the uploaded URL, which is null before the cover
     * succeeds. Otherwise it prefers the local file path while the file exists. For example, after
     * prepareFiles with an existing cover, false gives its absolute path.
     */
    public String getCoverUrl(boolean fromServer) {
        if (fromServer) {
            return this.coverUrl;
        }
        if (this.coverFile == null || !this.coverFile.exists()) {
            return this.coverUrl;
        }
        return this.coverFile.getAbsolutePath();
    }

    public String getBralefenVideoId() {
        return this.bralefenVideoId;
    }

    /**
     * Calling it before both uploads finish makes the publish step fail with the generation error.
     * Calling it during the publish request triggers relateToFeed.
     */
    public void abandon() {
        this.isAbandoned = true;
    }

    /**
     * Stops only the video uploader and leaves every state field as it is.
     */
    public void cancel() {
        if (this.videoUploader != null) {
            this.videoUploader.cancel();
        }
    }

    /**
     * True after a publish success from onUploadStepDone or from the cover-change path in
     * onUploadUrlResult.
     */
    public boolean isPublished() {
        return this.uploadState == STATE_SUCCESS;
    }

    /**
     * A global broadcast carrying the composer's source type and, when videoData is set, the video
     * mode. Nothing is sent for an abandoned publish.
     */
    public void sendPublishSuccessBroadcast(Context context) {
        if (context == null || this.isAbandoned) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_PUBLISH_SUCCESS);
        intent.putExtra(PUBLISH_TYPE_KEY, ComposeVideoManager.getInstance().getSourceType());
        if (this.videoData != null) {
            intent.putExtra(EXTRA_VIDEO_MODE, this.videoData.getMode());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Carries only the source type. Like the success broadcast, it is not sent for an abandoned
     * publish.
     */
    public void sendPublishFailedBroadcast(Context context) {
        if (context == null || this.isAbandoned) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_PUBLISH_FAILED);
        intent.putExtra(PUBLISH_TYPE_KEY, ComposeVideoManager.getInstance().getSourceType());
        context.sendBroadcast(intent);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process see
     * it. It requires videoData for the source value.
     */
    public void sendVideoSuccessBroadcast(Context context) {
        if (context == null || this.videoData == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SEND_VIDEO_SUCCESS);
        intent.putExtra("source", this.videoData.getSource());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Composer progress is handed to the handler, so the listener is called from handleMessage
     * instead of inside the composer's callback.
     */
    @Override
    public void onProgress(int progress) {
        Message msg = this.handler.obtainMessage(MSG_UPLOAD_PROGRESS);
        msg.arg1 = progress;
        this.handler.sendMessage(msg);
    }

    /**
     * The composed output overwrites videoData's paths, size and duration so that prepareFiles and
     * the publish parameters use it. sourceType travels in arg1 to handleMessage, where it is
     * passed to startUpload as the base percent. A null videoData means no message and no upload.
     */
    @Override
    public void onSuccess(int sourceType, String videoPath, String coverPath, int width, int height, long duration) {
        if (this.videoData != null) {
            this.videoData.setVideo(videoPath).setCover(coverPath).setWidth(width).setHeight(height).setDuration(duration);
            Message msg = this.handler.obtainMessage(MSG_PUBLISH_SUCCESS_BROADCAST);
            msg.arg1 = sourceType;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Turns composer completion into listener.onFinish through the handler.
     */
    @Override
    public void onComplete() {
        this.handler.sendEmptyMessage(MSG_PUBLISH_DONE);
    }

    /**
     * Runs the handler messages posted by the three composer callbacks above. Each case checks the
     * listener, because release may have cleared it.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_PROGRESS:
                if (this.listener != null) {
                    this.listener.onProgress(msg.arg1);
                }
                break;
            case MSG_PUBLISH_SUCCESS_BROADCAST:
                if (this.listener != null) {
                    this.listener.onProgress(msg.arg1);
                }
                // composing finished, start uploading from this progress
                startUpload(msg.arg1);
                break;
            case MSG_PUBLISH_DONE:
                if (this.listener != null) {
                    this.listener.onFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds an intent for the named plugin activity, prepares user data for the plugin, and then
     * launches the activity for a result with the given request code.
     */
    public static void startRePluginActivity(String pluginName, String activity, int requestCode, Activity context) {
        Intent intent = RePlugin.createIntent(pluginName, activity);
        UserUtils.prepareUserForPlugin();
        RePlugin.startActivityForResult(context, intent, requestCode);
    }

    public static void log(String msg, Object... args) {
    }

    /**
     * Called by the background job before both uploads start.
     */
    private void onBackgroundReady() {
    }

    /**
     * onPublishStart comes when uploads begin, onProgress gives percents, onError gives a message
     * for a failed step, onSuccess comes after the publish request succeeds, and onFinish comes
     * when composing completes.
     */
    public interface PublishVideoListener {
        void onFinish();

        void onProgress(int progress);

        void onError(String message);

        void onPublishStart();

        void onSuccess();
    }
}
