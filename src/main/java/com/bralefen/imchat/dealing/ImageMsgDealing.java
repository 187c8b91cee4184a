/*
 * Sends image messages through one background worker thread. sendImages runs on an IO job: for
 * each path it makes a thumbnail, builds and publishes a MessageBean, then queues a SendImageTask.
 * The worker takes tasks, compresses the source image, asks the server for an upload sign, and
 * uploads the file while posting progress events. On success it hands a clone carrying url1 and
 * url2 JSON to ImDealing.sendMessage. The queue doubles as the wait/notify monitor. The idle flag
 * decides whether enqueue wakes a waiting worker, and wakeUp sets it back after each send finishes
 * or fails.
 */
package com.bralefen.imchat.dealing;

import android.content.Context;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ProcessBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.imchat.pickimage.ImageHelper;
import com.bralefen.imchat.utils.ImHandler;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ProgressRequestBody;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsgDealing {
    public static String TAG = "ImageMsgDealing";

    private static ImageMsgDealing instance;

    private Context context;

    private boolean running = true;

    /**
     * Starts true; the worker clears it when it takes a task, and wakeUp sets it again. While it
     * is false, enqueue adds the task without notifying, so a worker waiting on an empty queue
     * picks the task up only at the next wakeUp.
     */
    private volatile boolean idle = true;
    private BlockingQueue<SendImageTask> taskQueue = new LinkedBlockingQueue<SendImageTask>();

    /**
     * Tasks already in the queue are taken back to back, because sendTask returns once the sign
     * request is queued and does not wait for the upload.
     */
    private Thread sendThread = new Thread("ImageMsgDealing-send") {
        @Override
        public void run() {
            while (running) {
                // poll does not block. On null the worker re-checks emptiness under the queue lock
                // before waiting, and enqueue's notify needs the same lock, so a task offered in
                // between is not slept past. An interrupt just loops back to poll.
                SendImageTask task = taskQueue.poll();
                if (task == null) {
                    synchronized (taskQueue) {
                        try {
                            if (taskQueue.isEmpty()) {
                                taskQueue.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    continue;
                }
                idle = false;

                // The task constructor never sets imagePath, so the compressed copy of the source
                // is made here on the worker thread.
                if (TextUtils.isEmpty(task.imagePath)) {
                    task.imagePath = ImageHelper.getInstance().createCompressedImage(task.sourcePath).url;
                }

                sendTask(task);
            }
        }
    };

    /**
     * The first call also starts the worker thread, through the constructor.
     */
    public static ImageMsgDealing getInstance() {
        synchronized (ImageMsgDealing.class) {
            if (instance == null) {
                instance = new ImageMsgDealing();
            }
            return instance;
        }
    }

    /**
     * offer on the unbounded LinkedBlockingQueue always succeeds; the notify happens only while
     * idle is true.
     */
    public void enqueue(SendImageTask imageTask) {
        taskQueue.offer(imageTask);
        if (idle) {
            synchronized (taskQueue) {
                taskQueue.notifyAll();
            }
        }
    }

    /**
     * Called at the end of every send outcome, so a task enqueued during the upload can wake the
     * worker.
     */
    private void wakeUp() {
        idle = true;

        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }
    }

    /**
     * Temp directory prefix; deleteCacheFile removes only files under it.
     */
    private String cacheDir;

    /**
     * The thread field is initialized before the constructor body, so it starts only after context
     * and cacheDir are set.
     */
    private ImageMsgDealing() {
        context = AppEnvLite.getAppContext();
        cacheDir = DiskUtils.getTempDir();
        sendThread.start();
    }

    public void sendImage(String uid, String imagePath, boolean isMystery) {
        List<String> list = new ArrayList<String>();
        list.add(imagePath);
        sendImages(uid, list, isMystery);
    }

    /**
     * Thumbnail creation and message building run on an IO job, not on the caller's thread.
     */
    public void sendImages(final String uid, final List<String> imagePaths, final boolean isMystery) {
        JobWorker.submit_IO(new Runnable() {

            @Override
            public void run() {
                prepareAndEnqueue("", uid, imagePaths, isMystery);
            }

        });
    }

    /**
     * All messages are published before any task is queued, so every picked image appears before
     * the first upload starts. The thumbnail's width and height are carried in the task and later
     * written into the url2 JSON.
     */
    private void prepareAndEnqueue(String id, String uid, List<String> images, boolean isMystery) {
        long start = System.currentTimeMillis();

        List<SendImageTask> tasks = new ArrayList<SendImageTask>();
        List<MessageBean> sendings = new ArrayList<MessageBean>();
        for (String sourcePath : images) {

            ImageHelper.ImageParam param = ImageHelper.getInstance().createThumbnail(sourcePath);

            final String imagePath = param.url;

            MessageBean msg = ImApi.getInstance().buildMessage(id, uid, ImConst.imageMessageContent, MessageBean.TYPE_IMAGE, sourcePath, imagePath);
            msg.isMystery = isMystery;
            MessageBean message = ImApi.getInstance().fillMessageFields(msg);

            sendings.add(message);

            SendImageTask task = new SendImageTask(message, sourcePath, param.width, param.height);
            tasks.add(task);
            ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(message, true));
        }

        for (SendImageTask task : tasks) {
            enqueue(task);
        }

        long end = System.currentTimeMillis();
    }

    private void postMessage(MessageBean message) {

        ChatInfoProvider.getInstance().onMessageReceived(XMessage.fromMessageBean(message, true));
    }

    /**
     * Both failures use code 2. The given message itself is marked failed, given a description and
     * published, and the toast goes through ImHandler. A false return tells the caller not to
     * upload.
     */
    public boolean checkSendable(MessageBean message) {
        int code = 0;
        String desc = "";
        if (!HttpUtils.isNetAvailable(context)) {
            code = 2;
            desc = ImConst.networkUnavailableTip;
        } else if (BlackManager.getInstance().isBlacked(message.getUid())) {
            code = 2;
            desc = ImConst.blackedTip;
        }

        if (code == 2) {
            message.setStatus(MessageBean.STATUS_FAIL);
            message.setDesc(desc);

            ImHandler.getInstance().sendToastMessage(desc);

            postMessage(message);

            return false;
        }

        return true;
    }

    private void sendTask(SendImageTask task) {
        uploadAndSend(task.message, task.imagePath, task.width, task.height);
    }

    /**
     * Paths outside the temp directory are left alone, and the result of delete is ignored.
     */
    private void deleteCacheFile(String path) {
        if (path.startsWith(cacheDir)) {
            File cacheFile = new File(path);
            cacheFile.delete();
        }
    }

    /**
     * Every exit from the upload chain ends in wakeUp: a failed check, a failed sign, and upload
     * success or failure. A received sign does not, because the upload follows it.
     */
    private void uploadAndSend(final MessageBean message, final String imagePath, final int width, final int height) {
        if (!checkSendable(message)) {
            wakeUp();

            return;
        }

        SendImageCallback callback = new SendImageCallback() {

            @Override
            public void onSignReceived(ImFileBean fileBean) {
                // The message id and uid are copied into the bean so that upload progress events
                // can be matched to this message.
                fileBean.messageId = message.getId();
                fileBean.uid = message.getUid();
                uploadFile(this, fileBean);
            }

            @Override
            public void onSignFailed(Exception e) {
                message.setStatus(MessageBean.STATUS_FAIL);
                message.setDesc(StringUtilsLite.getAppString(R.string.aZ));
                postMessage(message);

                deleteCacheFile(imagePath);

                wakeUp();
            }

            @Override
            public void onUploadSuccess(ImFileBean fileBean) {
                // The send goes out on a clone: url1 becomes
                // {"sign":downloadSign,"url":downloadUrl}, and url2 adds thumbnail URLs, signs and
                // the thumbnail size. ImDealing.sendMessage then repeats the network and block
                // checks and publishes the result.
                MessageBean sendBean = message.clone();
                sendBean.setUrl1(makeFileJson(fileBean.downloadUrl, fileBean.downloadSign));
                sendBean.setUrl2(makeImageUrlJson(fileBean.downloadUrl, fileBean.thumbUrl, fileBean.thumbSign, width, height, fileBean.thumbUrl2, fileBean.thumbSign2));

                ImDealing.getInstance().sendMessage(sendBean);

                deleteCacheFile(imagePath);

                wakeUp();
            }

            @Override
            public void onUploadFailed(Exception e) {
                message.setStatus(MessageBean.STATUS_FAIL);
                message.setDesc(StringUtilsLite.getAppString(R.string.bq));
                postMessage(message);

                deleteCacheFile(imagePath);

                wakeUp();
            }

        };

        requestUploadSign(callback, message.getUid(), imagePath);
    }

    /**
     * Reads data.url as the upload target and the first item of data.data for the upload sign and
     * the download and thumb objects. A missing object throws a NullPointerException, which
     * reaches onSignFailed. An exception thrown by onSignReceived itself, including upload setup,
     * lands in the same catch. The request body is one JSON array item, for example
     * [{"r":"42","t":"img","w":"800","h":"600"}] for an 800x600 file. If building it fails, the
     * request is still sent without data.
     */
    public void requestUploadSign(final SendImageCallback callback, final String uid, final String imagePath) {
        JsonRequestListener requestListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject result) {
                try {
                    LivingLog.logWarn("ImgUploadSign", "图片上传获取签名===" + result);
                    ImFileBean fileBean = new ImFileBean();

                    JSONObject data = result.optJSONObject("data");

                    String url = data.optString("url");
                    fileBean.uploadUrl = url;

                    JSONArray entries = data.optJSONArray("data");
                    JSONObject entry = entries.optJSONObject(0);

                    fileBean.token = entry.optString("sign");

                    JSONObject down = entry.optJSONObject("download");
                    fileBean.downloadUrl = down.optString("url");
                    fileBean.downloadSign = down.optString("sign");

                    JSONObject thumb = entry.optJSONObject("thumb");
                    if (thumb.has("url")) {
                        fileBean.thumbUrl = thumb.optString("url");
                    }
                    if (thumb.has("sign")) {
                        fileBean.thumbSign = thumb.optString("sign");
                    }
                    if (thumb.has("url2")) {
                        fileBean.thumbUrl2 = thumb.optString("url2");
                    }
                    if (thumb.has("sign2")) {
                        fileBean.thumbSign2 = thumb.optString("sign2");
                    }
                    fileBean.filePath = imagePath;

                    callback.onSignReceived(fileBean);
                } catch (Exception e) {
                    callback.onSignFailed(e);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String message, JSONObject errData) {
                HLog.log(TAG, "get upload sign fail! " + errno + ":" + message);
                callback.onSignFailed(httpError);
            }
        };

        String url = HttpConstant.FEED.ossUploadSignUrl;
        JsonRequest req = new JsonRequest(1, url, requestListener);
        BitmapUtilsLite.BitmapWH bwh = BitmapUtilsLite.readBitmapSize(imagePath);
        try {
            JSONObject obj = new JSONObject();
            obj.put("r", uid);
            obj.put("t", "img");
            obj.put("w", String.valueOf(bwh.width));
            obj.put("h", String.valueOf(bwh.height));
            JSONArray arr = new JSONArray();
            arr.put(obj);
            req.addPostParameter("data", arr.toString());
        } catch (Exception e) {

        }
        HttpClient.enqueue(req);
    }

    /**
     * Posts the sign token and the file; the response body is ignored on success. Each progress
     * callback posts a ProcessBean with the message id, total length, bytes written, uid and
     * extra.
     */
    public void uploadFile(final SendImageCallback callback, final ImFileBean fileBean) {
        HttpListener requestListener = new HttpListener() {

            @Override
            public void onResponse(Object result) {
                callback.onUploadSuccess(fileBean);
            }

            @Override
            public void onFailure(HttpError httpError) {
                callback.onUploadFailed(httpError);
            }

        };

        String url = fileBean.uploadUrl;
        StringRequest req = new StringRequest(1, url, requestListener);
        req.addPostParameter("token", fileBean.token);
        req.addFile(fileBean.filePath);
        req.setProgressListener(new ProgressRequestBody.ProgressRequestListener() {

            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {
                EventBusManager.getInstance().getEventBus().post(new ProcessBean(fileBean.messageId, contentLength, bytesWritten, fileBean.uid, fileBean.extra));
            }

        });
        HttpClient.enqueue(req);
    }

    private String makeFileJson(String url, String sign) {
        JSONObject json = new JSONObject();
        try {
            json.put("sign", sign);
            json.put("url", url);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * original_url holds the full download URL. Thumb fields that the sign response lacked are
     * null, so their keys are left out.
     */
    private String makeImageUrlJson(String originalUrl, String url, String sign, int width, int height, String url2, String sign2) {
        JSONObject json = new JSONObject();
        try {
            json.put("original_url", originalUrl);
            json.put("sign", sign);
            json.put("url", url);
            json.put("width", width);
            json.put("height", height);
            json.put("url2", url2);
            json.put("sign2", sign2);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Callbacks run in one of two orders: onSignReceived then onUploadSuccess or onUploadFailed,
     * or onSignFailed alone.
     */
    interface SendImageCallback {
        void onSignReceived(ImFileBean fileBean);

        void onSignFailed(Exception e);

        void onUploadSuccess(ImFileBean fileBean);

        void onUploadFailed(Exception e);
    }

    /**
     * Carries the sign response, file path and message identity from requestUploadSign through
     * uploadFile to the callbacks.
     */
    class ImFileBean {
        String uploadUrl;
        String downloadUrl;
        String filePath;
        String token;

        String downloadSign;
        String thumbUrl;
        String thumbSign;
        String thumbUrl2;
        String thumbSign2;

        int messageId;

        String uid;
        String extra;
    }

    /**
     * One queued image send: the message published by prepareAndEnqueue, its source path, and the
     * thumbnail size. imagePath is filled in by the worker.
     */
    public static class SendImageTask {
        private MessageBean message;
        private String sourcePath;
        private String imagePath;
        private int width;
        private int height;

        public SendImageTask(MessageBean message, String sourcePath, int width, int height) {
            this.message = message;
            this.sourcePath = sourcePath;
            this.width = width;
            this.height = height;
        }
    }
}
