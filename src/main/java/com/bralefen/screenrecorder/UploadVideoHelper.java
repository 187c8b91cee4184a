/*
 * Uploads a recorded video and its cover image through UploadS3Manager, then publishes both URLs
 * and the clip's metadata to the server in one request. startUpload checks the bundle's file
 * paths, reads video metadata in a background job, and then starts the video and cover uploads
 * side by side. Each upload result goes through postUploadResult, which records the URL and
 * per-step state; once both uploads succeed, publishToBralefen sends the publish request.
 * Progress, messages, success and errors all go to the one UploadVideoListener given to the
 * constructor. resumeUpload retries whatever is still missing, and replaceCover uploads a new
 * cover and then sends a cover-change request for publishedVideoId.
 */
package com.bralefen.screenrecorder;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传辅助类，上传视频和封面后发布到服务器
 */
public class UploadVideoHelper {
    public static final String TAG = "UploadVideoHelper";
    /**
     * Step identifiers passed through the progress and result callbacks to tell the video upload,
     * the cover upload and the publish request apart.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_COVER = 1;
    public static final int TYPE_PUBLISH = 2;
    /**
     * Values returned by getStatus; status stays -1 until the first upload step starts or a
     * failure is reported.
     */
    public static final int STATUS_GENERATING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_SUCCESS = 2;
    /**
     * Per-upload outcome kept in videoState and coverState, where 0 means that upload has not
     * finished yet.
     */
    public static final int UPLOAD_FAILED = 1;
    public static final int UPLOAD_SUCCESS = 2;
    private File videoFile;
    private File coverFile;
    private String videoUrl;
    private String coverUrl;
    private String publishedVideoId;
    /**
     * Set by replaceCover so that resumeUpload retries a missing cover through the cover-change
     * path instead of the first-upload path.
     */
    private boolean coverFromFile = false;
    /**
     * Counts successful video and cover uploads, and reaching 2 triggers publishing. Only failures
     * leave it unchanged, and this class never resets it.
     */
    private int finishedCount = 0;
    private String content = null;
    private List<String> labels = null;
    private int status = -1;
    /**
     * When true, release deletes the local video and cover files named by the bundle.
     */
    private boolean deleteTempFiles = false;
    /**
     * Set by setShouldPublish; a successful publish that returns a non-empty video id is then
     * followed by relateFeed.
     */
    private boolean shouldPublish = false;
    private UploadVideoListener listener;
    private BundleData bundle;
    private int videoState = 0;
    private int coverState = 0;
    /**
     * Kept so that release and cancel can stop the uploads; each new upload call replaces the
     * previous instance.
     */
    private UploadS3Manager videoUploader;
    private UploadS3Manager coverUploader;

    public UploadVideoHelper(final UploadVideoListener listener) {
        this.listener = listener;
    }

    public static void log(String format, Object... args) {
    }

    public void setDeleteTempFiles(boolean deleteTempFiles) {
        this.deleteTempFiles = deleteTempFiles;
    }

    /**
     * A missing listener, bundle or file fails at once through the same video-failure path a
     * failed upload uses. Otherwise metadata extraction runs first, because uploadVideo and the
     * publish request read the values it writes into the bundle; both uploads start only after it
     * completes.
     */
    public void startUpload(BundleData bundle) {
        if (listener == null || bundle == null || !initBundleData(bundle)) {
            LogManager.getInstance().e("UploadVideoHelper:startUploadTask," + (listener == null) + "," + (bundle == null));
            postUploadResult(false, TYPE_VIDEO, null);
            return;
        }

        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public Void doInBackground() {
                extractVideoMeta();
                return null;
            }

            @Override
            public void onComplete(Void result) {
                super.onComplete(result);
                showGeneratingMessage();
                uploadVideo();
                startCoverUpload();
            }
        });

    }

    /**
     * The video path comes from the bundle's name and the cover path from its tag, and both must
     * be non-empty and exist on disk. The bundle is stored before these checks, so
     * onGenerateFailed and release still see a rejected bundle.
     */
    private boolean initBundleData(BundleData bundle) {
        this.bundle = bundle;
        String path = bundle.getName();
        String coverPath = bundle.getTag();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(coverPath)) {
            LogManager.getInstance().e("UploadVideoHelper:initBundleData isEmpty = " + TextUtils.isEmpty(path) + "," + TextUtils.isEmpty(coverPath));
            return false;
        }
        videoFile = new File(path);
        coverFile = new File(coverPath);
        if (!videoFile.exists() || !coverFile.exists()) {
            LogManager.getInstance().e("UploadVideoHelper:initBundleData exists = " + (!videoFile.exists()) + "," + (!coverFile.exists()) + "," + videoFile + "," + coverFile);

            return false;
        }

        return true;
    }

    public UploadVideoHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public UploadVideoHelper setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    /**
     * Return generate status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Resets videoState to "not finished" and starts a fresh uploader. The number passed with the
     * file is the bundle's width slot, which in mode two holds the duration in seconds written by
     * extractVideoMeta.
     */
    private void uploadVideo() {
        videoState = 0;
        status = STATUS_GENERATING;
        videoUploader = new UploadS3Manager();
        videoUploader.uploadVideo(videoFile, bundle.getWidth(), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onProgress(long done, long total) {
                // Fraction of bytes sent; for example, 45 of 180 gives 0.25. publishUploadProgress
                // then clamps it and may hold it at 0.9.
                float progress = (float) done * 1.f / (float) total * 1.f;
                publishUploadProgress(TYPE_VIDEO, progress);
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                String url = uploadS3Task.getUrls().get(0);
                postUploadResult(true, TYPE_VIDEO, url);
            }

            @Override
            public void onFailed(int errno) {
                LogManager.getInstance().e("upload-video" + ", falied, errno:" + errno);
                postUploadResult(false, TYPE_VIDEO, null);
            }

        });
    }

    private void startCoverUpload() {
        status = STATUS_GENERATING;
        uploadCover(false);
    }

    /**
     * change picks the flow: in the first-upload flow the URL goes through postUploadResult and
     * can trigger publishing; in the replacement flow it goes to onCoverChanged and leads to a
     * cover-change request.
     */
    private void uploadCover(final boolean change) {
        coverState = 0;
        coverUploader = new UploadS3Manager();
        coverUploader.uploadImage(coverFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onProgress(long done, long total) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task uploadS3Task) {
                String url = uploadS3Task.getUrls().get(0);
                if (change) {
                    onCoverChanged(TYPE_COVER, url);
                } else {
                    // publishUploadProgress only logs cover progress and never forwards it to the
                    // listener.
                    publishUploadProgress(TYPE_COVER, 100.f);
                    postUploadResult(true, TYPE_COVER, url);
                }
            }

            @Override
            public void onFailed(int errno) {
                LogManager.getInstance().e("upload-cover" + ", falied, errno:" + errno);
                if (change) {
                    onCoverChanged(TYPE_COVER, null);
                } else {
                    postUploadResult(false, TYPE_COVER, null);
                }
            }
        });
    }

    /**
     * An empty or nonexistent path is ignored and no callback is made. Clearing coverUrl makes
     * getCoverPath(true) return null and lets resumeUpload retry this cover through the change
     * path until the new URL arrives.
     */
    public void replaceCover(String coverPath) {
        File file = null;
        if (!TextUtils.isEmpty(coverPath)) {
            file = new File(coverPath);
            if (file.exists()) {
                coverFile = file;
                uploadCover(true);
                coverFromFile = true;
                coverUrl = null;
            }
        }
    }

    private void publishToBralefen() {
        LogManager.getInstance().d("upload-bralefen begin" + " url" + videoUrl + " path=" + videoFile);

        // Publishing needs both URLs; without them the whole generation is reported failed and no
        // request is sent.
        if (videoUrl == null || coverUrl == null) {
            onGenerateFailed();
            return;
        }

        status = STATUS_GENERATING;

        String title = content;
        // Labels are sent as a JSON array string such as ["a","b"], or as an empty string when no
        // labels were set.
        String labelString = "";
        if (labels != null) {
            JSONArray array = new JSONArray();
            for (String label : labels) {
                array.put(label);
            }
            labelString = array.toString();
        }

        ModelRequestListener<BaseBean> mRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response == null) {
                    postUploadResult(false, TYPE_PUBLISH, null);
                    LogManager.getInstance().e("upload-bralefen" + ", falied, response is null");
                    return;
                }

                JSONObject object = null;
                try {
                    object = new JSONObject(response.data);
                    // optString returns an empty string when "videoid" is absent, so the step
                    // still counts as a success, but relateFeed is skipped.
                    String videoId = object.optString("videoid");
                    publishUploadProgress(TYPE_PUBLISH, 100.f);
                    postUploadResult(true, TYPE_PUBLISH, videoId);
                    if (shouldPublish && !TextUtils.isEmpty(videoId))
                        relateFeed(videoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postUploadResult(false, TYPE_PUBLISH, null);

                    LogManager.getInstance().e("upload-bralefen" + ", falied, json data:" + response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                postUploadResult(false, TYPE_PUBLISH, null);
                LogManager.getInstance().e("upload-bralefen" + ", falied, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean data) {

            }
        };

        ModelRequest request = null;
        request = new ModelRequest(1, HttpConstant.TOPIC.PUBLISH_VIDEO, mRequestListener);
        request.addParam("content", title);
        request.addParam("labels", labelString);
        request.addParam("mp4", videoUrl);
        // These read the bundle slots as extractVideoMeta filled them: the width slot holds the
        // duration in seconds, the height slot the video width and the bitrate slot the video
        // height.
        request.addParam("duration", String.valueOf(bundle.getWidth()));
        request.addParam("cover", coverUrl);
        request.addParam("width", String.valueOf(bundle.getHeight()));
        request.addParam("height", String.valueOf(bundle.getBitrate()));
        request.addParam("mode", "" + bundle.getMode());
        request.addParam("originid", bundle.getOutputPath());
        // Latitude and longitude are joined into one comma-separated value, such as "31.2,121.5".
        request.addParam("point", Location.getLatitude() + "," + Location.getLongitude());
        request.addParam("location", Location.getLoc());
        request.addParam("province", Location.getProvince());
        request.addParam("city", Location.getCity());
        request.addParam("district", Location.getDistrict());
        request.addParam("position", bundle.isEnabled() ? "Y" : "N");
        request.addParam("recordtime", String.valueOf(bundle.getStartTime()));
        request.addParam("recordflag", String.valueOf(bundle.getQuality()));
        // The optional fields below are sent only when the matching bundle value is non-empty.
        if (!TextUtils.isEmpty(bundle.getSessionId())) {
            request.addParam("festival_theme", bundle.getSessionId());
        }
        if (!TextUtils.isEmpty(bundle.getWatermark())) {
            request.addParam("musicid", bundle.getWatermark());
        }
        if (!TextUtils.isEmpty(bundle.getMusicPath())) {
            request.addParam("music_title", bundle.getMusicPath());
        }
        HttpClient.addRequest(request);
    }

    /**
     * 关联动态
     */
    private void relateFeed(String relateId) {
        // Request that links the published video id; its outcome is ignored and changes neither
        // status nor the listener.
        ModelRequestListener<BaseBean> mRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {

            }

            @Override
            public void onAsyncResponse(BaseBean data) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.FEED.RELATE_FEED, mRequestListener);
        request.addParam("relateid", relateId);
        HttpClient.addRequest(request);
    }

    public void showGeneratingMessage() {
        // Mode two overrides the valid-mode text, and with neither an empty message is still sent
        // to onMessage. This dereferences bundle, so it needs the one stored by startUpload.
        String message = bundle.isModeValid() ? StringUtils.getString(R.string.screenrecorder_video_generating) : "";
        message = bundle.isModeTwo() ? StringUtils.getString(R.string.generating) : message;
        notifyStatus(message);
    }

    private void notifyStatus(String message) {
        listener.onMessage(message);
    }

    /**
     * Retries only what is missing. A null videoUrl re-uploads the video. A null coverUrl
     * re-uploads the cover, through the change path if it came from replaceCover and through the
     * first-upload path otherwise. Only when both URLs exist does it move on: it re-sends the
     * cover change for an already published id, or else sends the publish request.
     */
    public void resumeUpload() {
        boolean begin = true;
        // Check whether need to reupload video and upload cover
        if (videoUrl == null) {
            showGeneratingMessage();

            uploadVideo();
            begin = false;
        }

        if (coverUrl == null) {
            if (coverFromFile) {
                notifyStatus(StringUtils.getString(R.string.screenrecorder_cover_setting));
                uploadCover(true);
            } else {
                showGeneratingMessage();

                startCoverUpload();
            }
            begin = false;
        }

        if (begin) {
            if (publishedVideoId != null) {
                notifyStatus(StringUtils.getString(R.string.screenrecorder_cover_setting));
                changeCover();
            } else {
                showGeneratingMessage();
                publishToBralefen();
            }
        }
    }

    /**
     * A publish success ends the flow with STATUS_SUCCESS. Video and cover successes are counted,
     * and the second one starts publishing; for example, video done (1) and then cover done (2)
     * calls publishToBralefen.
     */
    private void onStepFinished(int from) {

        if (from == TYPE_PUBLISH) {
            status = STATUS_SUCCESS;
            listener.onSuccess();
        }

        if (from == TYPE_COVER || from == TYPE_VIDEO) {
            finishedCount++;

            if (finishedCount == 2) {
                publishToBralefen();
            }
        }

    }

    /**
     * Records each step's outcome and decides when to report failure. Failure is reported for a
     * video success while the cover has already failed, or for a cover failure once the video has
     * finished either way, because publishing needs both. A cover failure while the video is still
     * running stays silent until the video result arrives. A video or publish failure is always
     * reported. Every success then goes on to onStepFinished, even right after a failure was
     * reported.
     */
    private void postUploadResult(boolean succ, int step, String rspContent) {
        // Make sure save the result.
        log("postUploadResult on thread : %s", Thread.currentThread());
        if (succ) {

            String result = rspContent;
            if (step == TYPE_VIDEO) {
                videoUrl = result;
                log("\u89c6\u9891\u4e0a\u4f20\u6210\u529f result =%s ", result);
                videoState = UPLOAD_SUCCESS;
                if (coverState == UPLOAD_FAILED)
                    onGenerateFailed();
            }
            if (step == TYPE_COVER) {
                coverUrl = result;
                log("\u5c01\u9762\u4e0a\u4f20\u6210\u529f result =%s ", result);
                coverState = UPLOAD_SUCCESS;
                if (videoState == UPLOAD_FAILED)
                    onGenerateFailed();
            }
            if (step == TYPE_PUBLISH) {
                publishedVideoId = result;
                log("\u53d1\u5e03\u5230\u82b1\u97f3\u6210\u529f result =%s ", result);
            }

            onStepFinished(step);
        } else {
            if (step == TYPE_VIDEO) {
                log("\u89c6\u9891\u4e0a\u4f20\u5931\u8d25");
                videoState = UPLOAD_FAILED;
                onGenerateFailed();
                //TODO 错误展示界面

            }
            if (step == TYPE_COVER) {
                log("\u5c01\u9762\u4e0a\u4f20\u5931\u8d25");
                coverState = UPLOAD_FAILED;
                if (videoState == UPLOAD_FAILED || videoState == UPLOAD_SUCCESS)
                    onGenerateFailed();
                //TODO 错误展示界面

            }
            if (step == TYPE_PUBLISH) {
                log("\u53d1\u5e03\u5230\u82b1\u97f3\u5931\u8d25");
                onGenerateFailed();
                //TODO 错误展示界面

            }
        }
    }

    /**
     * 上传进度
     *
     * @param from 上传类型：视频、封面或发布
     */
    private void publishUploadProgress(int from, float progress) {
        LivingLog.d("publishUploadProgress on thread : %s , progress = %f", Thread.currentThread().getName() + "-----" + progress + "  type=" + from);
        // Clamps the value to the range 0 to 1; for example, 1.2 becomes 1.
        if (progress < 0) {
            progress = 0.f;
        }
        if (progress > 1) {
            progress = 1.f;
        }

        // Video progress of 0.9 or more is held at 0.9 while the cover URL or the published id is
        // missing, which leaves the last stretch to the publish step; that step always reports 1.
        if (from == TYPE_VIDEO && progress >= 0.9f) {
            if (coverUrl == null || publishedVideoId == null) {
                progress = 0.9f;
            }
        }

        if (from == TYPE_PUBLISH) {
            progress = 1.f;
        }
        if (from == TYPE_PUBLISH || from == TYPE_VIDEO) {
            listener.onProgress(progress);
        }
    }

    private void onGenerateFailed() {
        // Both modes give the same failure text, and other modes get an empty message. The null
        // checks cover startUpload failing before any bundle was stored.
        String message = bundle != null && bundle.isModeTwo() ? StringUtils.getString(R.string.video_generate_fail) : "";
        message = bundle != null && bundle.isModeValid() ? StringUtils.getString(R.string.video_generate_fail) : message;
        notifyError(message);
        status = STATUS_FAILED;
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Handles the two stages of a cover replacement. TYPE_COVER carries the newly uploaded image
     * URL, which is stored and sent through changeCover. TYPE_PUBLISH carries the server's answer,
     * where a non-null value means success. A null at either stage reports the cover-change error
     * and leaves status unchanged.
     */
    private void onCoverChanged(int from, String newCoverUrl) {
        if (from == TYPE_COVER) {
            if (newCoverUrl == null) {
                notifyError(StringUtils.getString(R.string.screenrecorder_change_cover_fail));
            } else {
                coverUrl = newCoverUrl;
                changeCover();
            }
        }
        if (from == TYPE_PUBLISH) {
            if (newCoverUrl == null) {
                notifyError(StringUtils.getString(R.string.screenrecorder_change_cover_fail));
            } else {
                status = STATUS_SUCCESS;
                listener.onSuccess();
            }
        }
    }

    /**
     * Sends the stored coverUrl as the new image for publishedVideoId and does nothing while no
     * cover URL is known. On success it passes publishedVideoId along, so a null id is reported as
     * a failed change.
     */
    private void changeCover() {
        if (coverUrl == null) {
            return;
        }

        ModelRequestListener<BaseBean> mRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                onCoverChanged(TYPE_PUBLISH, publishedVideoId);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                onCoverChanged(TYPE_PUBLISH, null);
            }

            @Override
            public void onAsyncResponse(BaseBean data) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.MODIFY_COVER, mRequestListener);
        request.addParam("videoid", publishedVideoId);
        request.addParam("image", coverUrl);
        HttpClient.addRequest(request);
    }

    /**
     * Cancels and drops both uploaders, then deletes the local files in a background job if
     * deleteTempFiles is set. The paths come from the bundle's name and tag, not from coverFile,
     * so a cover chosen with replaceCover is not deleted here.
     */
    public void release() {
        if (coverUploader != null) {
            coverUploader.cancel();
            coverUploader = null;
        }

        if (videoUploader != null) {
            videoUploader.cancel();
            videoUploader = null;
        }

        if (bundle == null)
            return;

        if (deleteTempFiles) {
            final String videoPath = bundle.getName();
            final String coverPath = bundle.getTag();
            JobWorker.submit(new JobWorker.Task<Void>() {
                @Override
                public Void doInBackground() {
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            // The results of delete are ignored.
                            file.delete();
                        }
                    }
                    if (coverPath != null) {
                        File file = new File(coverPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    return null;
                }
            });
        }
    }

    private void extractVideoMeta() {
        // Runs in the background job started by startUpload, and only in mode two. Any read or
        // parse failure is swallowed, which leaves the later bundle values unset while the earlier
        // ones stay written.
        if (bundle.isModeTwo()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(bundle.getName());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration arrives in milliseconds and integer division truncates it to seconds;
                // for example, "12345" becomes 12.
                bundle.setWidth(Integer.valueOf(duration) / 1000); // milli->second
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                bundle.setHeight(Integer.valueOf(width));
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                bundle.setBitrate(Integer.valueOf(height));
            } catch (Exception e) {
                // Just do nothing
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    // Just do nothing
                }
            }
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverPath(boolean remote) {
        // With remote set, this returns the uploaded URL, which may be null. Otherwise a local
        // cover file that still exists takes precedence, with the uploaded URL as the fallback.
        String url = null;

        if (remote) {
            return coverUrl;
        }
        if (coverFile != null && coverFile.exists()) {
            url = coverFile.getAbsolutePath();
        } else {
            url = coverUrl;
        }
        return url;
    }

    public String getPublishedVideoId() {
        return publishedVideoId;
    }

    public void setShouldPublish() {
        shouldPublish = true;
    }

    public void cancel() {
        // Stops only the video upload. The uploader reference is kept, and any cover upload
        // carries on.
        if (videoUploader != null) {
            videoUploader.cancel();
        }
    }

    /**
     * 上传回调
     */
    public static abstract class UploadVideoListener {
        /**
         * 上传进度回调
         */
        public void onProgress(float progress) {

        }

        /**
         * 上传成功
         */
        public abstract void onSuccess();

        /**
         * 信息提示
         */
        public void onMessage(String message) {

        }

        /**
         * 错误回调
         */
        public abstract void onError(String message);
    }
}
