/*
 * Uploads a recorded video to the server in fixed-size slices, then either hands back the
 * resulting URL or goes on to upload a cover image and publish a video topic. startUpload asks the
 * server for a ticket, slice count and slice size, splits the file into numbered pieces in a temp
 * directory, and sends each piece with its offset and MD5. When every piece has succeeded,
 * completeUpload sends the whole-file MD5 and reads back the video URL. With the handlerArg
 * constructor the chain stops there; otherwise uploadCover and addVideoTopic run in turn. Every
 * outcome is reported to the Handler as one of the MSG_ codes below.
 */
package com.bralefen.videorecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseApplication;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频及其截图，同时上传topic
 */
public class UploadVideo {
    /**
     * Log tag passed to every LivingLog call in this class.
     */
    private static final String TAG = "UploadVideo";
    /**
     * Message "what" codes sent to the caller's Handler; with the handlerArg constructor most are
     * sent with arg1 set to handlerArg so the receiver can tell uploads apart.
     */
    public final static int MSG_VIDEO_ID = 0;
    public final static int MSG_NO_FILE = 1;
    public final static int MSG_REQUEST_FAILED = 2;
    public final static int MSG_TICKET_EXPIRED = 3;
    public final static int MSG_COMPLETE_FAILED = 4;
    public final static int MSG_COVER_FAILED = 5;
    public final static int MSG_SLICE_FAILED = 6;
    public final static int MSG_SLICE_PROGRESS = 7;
    public final static int MSG_VIDEO_URL = 8;

    /**
     * Sent as "uploadid" on the init, slice and complete requests, and also used as the directory
     * name under the no-media dir that holds the pieces.
     */
    public final static String UPLOAD_ID = "video";

    /**
     * Local path of the video; both the slicing step and the duration and size probes read it.
     */
    private String filePath;
    private String content;
    private HttpTask uploadTask;
    private Handler handler;
    private String coverUrl;
    private double latitude;
    private double longitude;
    private String coverPath;

    String name;
    String suffix;


    private boolean isFrontCamera;


    //for segmented upload
    private BlockingQueue<String> pendingPieces = new LinkedBlockingQueue<String>();
    /**
     * Number of slices the server expects; completion is only attempted once completedCount
     * reaches it.
     */
    private int sliceCount; //sliceCount
    private int startOffset = 0;//此次上传start offset
    private int sliceSize = 0; //slice size
    private String ticket = "";
    private String videoUrl = "";
    /**
     * Maps each pending piece path to its MD5; an entry is removed when its piece uploads, so an
     * empty map means nothing is left to send.
     */
    private HashMap<String, String> pieceMd5s = new HashMap<String, String>();// <path, md5>
    /**
     * Set by compareAndSet just before completeUpload, so completion starts at most once per
     * start() even if several piece callbacks reach the check.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Not reset by startUpload, so on a resumed run it still counts pieces sent earlier.
     */
    private AtomicInteger completedCount = new AtomicInteger(0); //Finished counts of upload pieces
    private final Object lock = new Object(); // guards pieceMd5s
    private AtomicInteger progress = new AtomicInteger(0); //upload progress
    /**
     * Percent added to progress per successful piece, computed in uploadPieces.
     */
    private int progressStep = 0;
    /**
     * Slice requests of the current run, kept so cancel can stop them; cleared at each start.
     */
    private List<HttpTask> tasks = new ArrayList<HttpTask>();

    /**
     * True only for the three-argument constructor; it selects the short chain that ends with
     * MSG_VIDEO_URL and makes messages carry handlerArg in arg1.
     */
    boolean hasHandlerArg = false;
    int handlerArg;

    /**
     * Upload-only constructor: no content, cover or location, so after completion the caller gets
     * MSG_VIDEO_URL with the URL in obj instead of a published topic.
     */
    public UploadVideo(String filePath, Handler handler, int handlerArg) {
        hasHandlerArg = true;
        this.filePath = filePath;
        this.handler = handler;
        this.handlerArg = handlerArg;
    }

    /**
     * Full publish constructor with a start offset of 0.
     */
    public UploadVideo(String filePath, String content, String coverPath,
                       String coverUrl, double latitude, double longitude,
                       Handler handler, boolean isFrontCamera) {
        this(filePath, content, coverPath, coverUrl, latitude, longitude, handler, 0, isFrontCamera);
    }

    /**
     * Stores the text, cover path, coordinates and camera flag that uploadCover and addVideoTopic
     * later send after the video itself is complete.
     */
    public UploadVideo(String filePath, String content, String coverPath,
                       String coverUrl, double latitude, double longitude,
                       Handler handler,int startOffset,boolean isFrontCamera) {
        this.filePath = filePath;
        this.content = content;
        this.coverUrl = coverUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.handler = handler;
        this.coverPath = coverPath;
        this.startOffset = startOffset;
        this.isFrontCamera = isFrontCamera;
    }

    /**
     * 设置上传的文件名
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置上传的文件名后缀
     *
     * @param suffix
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Same as cancel().
     */
    public void cancelUpload() {
        cancel();
    }

    /**
     * Same as startUpload().
     */
    public void start() {
        startUpload();
    }

    /**
     * A missing or empty path ends here with MSG_NO_FILE and no request. Without a ticket it runs
     * the init request; with a ticket and slice size left from an earlier run it goes straight to
     * sending the pieces still on disk.
     */
    public void startUpload() {
        if(TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
            if(handler != null){
                handler.sendEmptyMessage(MSG_NO_FILE);
            }
            return;
        }
        // Drops tasks from an earlier run so cancel only affects this one.
        tasks.clear();

        // Reset so this run can trigger completeUpload again.
        finished.set(false);
        // No usable ticket: old pieces are deleted first, because splitFile writes into the same
        // directory and any leftover higher-numbered piece would be reloaded as part of the new
        // file.
        if (TextUtils.isEmpty(ticket) || sliceSize <= 0) {
            clearTempDir();

            ModelRequestListener modelRequestListener = new ModelRequestListener() {

                @Override
                public void onAsyncResponse(Object response) {
                    handleTicket((BaseBean) response);
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String msg, Object response) {
                    handleFailure(error, errorCode, msg, (BaseBean) response);
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((BaseBean) response);
                }

                // Init failures are reported as MSG_REQUEST_FAILED; ticket and sliceSize stay as
                // they were.
                public void handleFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                    if (handler != null) {
                        if (hasHandlerArg) {
                            handler.sendMessage(handler.obtainMessage(
                                    MSG_REQUEST_FAILED, handlerArg, 0));
                        } else {
                            handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                        }
                    }
                }

                // Reads slices, ticket and slicesize from the init response, splits the file with
                // the given slice size and starts the piece uploads.
                public void handleTicket(BaseBean result) {
                    try {
                        JSONObject obj = new JSONObject(result.data);
                        // optInt/optString give 0 or "" for missing keys, which the check below
                        // turns into MSG_REQUEST_FAILED.
                        sliceCount = obj.optInt("slices");
                        ticket = obj.optString("ticket");
                        sliceSize = obj.optInt("slicesize");

                        LivingLog.log(TAG, "m_n_pieces=" + sliceCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (handler != null) {
                            if (hasHandlerArg) {
                                handler.sendMessage(handler.obtainMessage(
                                        MSG_REQUEST_FAILED, handlerArg, 0));
                            } else {
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        }
                        return;
                    }
                    // Both a ticket and a positive slice size are needed; slicesize 0 would make
                    // splitFile allocate an empty buffer.
                    if (!TextUtils.isEmpty(ticket) && sliceSize > 0) {
                        // If splitting fails the ticket is cleared, so the next start() asks for a
                        // fresh one instead of resuming.
                        if (!splitFile(sliceSize)) {
                            sliceSize = 0;
                            ticket = "";
                            if (handler != null) {
                                if (hasHandlerArg) {
                                    handler.sendMessage(handler.obtainMessage(
                                            MSG_TICKET_EXPIRED, handlerArg, 0));
                                } else {
                                    handler.sendEmptyMessage(MSG_TICKET_EXPIRED);
                                }
                            }
                            return;
                        }
                        uploadPieces();
                    } else {
                        if (handler != null) {
                            if (hasHandlerArg) {
                                handler.sendMessage(handler.obtainMessage(
                                        MSG_REQUEST_FAILED, handlerArg, 0));
                            } else {
                                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                            }
                        }
                    }
                }

                // Unused; the work happens in onAsyncResponse.
                public void handleResponse(BaseBean result) {

                }
            };
            // Query carries the file length in bytes so the server can work out the slice count;
            // the response is handled by handleTicket.
            ModelRequest request = new ModelRequest(HttpConstant.VIDEO.UPLOAD_INIT, modelRequestListener);
            request.addGetParameter("filesize", String.valueOf(new File(filePath).length()));

            request.addGetParameter("uploadid", UPLOAD_ID);

            // Kept so cancel can abort the init request.
            uploadTask = HttpClient.addRequest(request);

        }else{
            //繼續上傳
            uploadPieces();
        }

    }

    /**
     * Reloads pieces from disk, sets the progress step and sends each one. With 4 pieces
     * progressStep is 100 / 5 = 20, so progress reaches 80 when all slices are in; the remaining
     * step is never added.
     */
    private void uploadPieces() {
        loadPieces();
        progressStep = 100 / (pendingPieces.size() + 1);
        progress.set(0);
        // The size is taken before polling, because failure callbacks may offer pieces back into
        // the queue while the loop runs.
        int size = pendingPieces.size();
        // A resumed run whose pieces were all sent before has only the completion left.
        if (size == 0 && completedCount.get() >= sliceCount && finished.compareAndSet(false, true)) {
            completeUpload();
        }
        for (int i = 0; i < size; i++) {
            String str_piece_name = pendingPieces.poll();
            LivingLog.log(TAG, "i=" + i);
            LivingLog.log(TAG, "str_piece_name=" + str_piece_name);

            if (str_piece_name != null) {
                uploadPiece(str_piece_name);
            }
        }
    }

    /**
     * Builds and queues one slice request: ticket, slice number from the file name, byte length,
     * offset, MD5 and the file itself.
     */
    private void uploadPiece(final String str_piece_name) {
        if(str_piece_name == null){
            return;
        }
        // Piece files are named with their decimal index by splitFile, so "…/upload_tmp/3" gives
        // slice number 3.
        int index = Integer.valueOf(getFileName(str_piece_name));
        String str_piece_md5 = "";
        synchronized (lock) {
            str_piece_md5 = pieceMd5s.get(str_piece_name);
        }
        // Offset is the index times sliceSize, e.g. piece 3 with slice size 524288 starts at
        // 1572864.
        final int offset = getSliceOffset(str_piece_name);


        ModelRequestListener requestListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handlePieceSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, Object response) {
                handlePieceFailure(error, errorCode, msg, (BaseBean) response);
            }

            @Override
            public void onResponse(Object response) {
                handlePieceResponse((BaseBean) response);
            }

            // The piece file and its MD5 entry stay, so completion cannot fire, and a later
            // start() with the ticket still set reloads and resends it.
            public void handlePieceFailure(HttpError error, int errorCode, String errorMsg, BaseBean baseBean) {
                if (handler != null) {
                    if (hasHandlerArg) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_SLICE_FAILED, handlerArg, 0));
                    } else {
                        handler.sendEmptyMessage(
                                MSG_SLICE_FAILED);
                    }
                }
                // Re-queued for this object, but loadPieces clears the queue and rebuilds it from
                // disk on the next run.
                pendingPieces.offer(str_piece_name);
            }

            // Deleting the file and the MD5 entry marks the piece as done, both for the completion
            // check below and for any later resume.
            public void handlePieceSuccess(BaseBean result) {
                LivingLog.log(TAG, "str_piece_name-success=" + str_piece_name);
                // Once its file is gone, loadPieces will not pick the piece up again.
                new File(str_piece_name).delete();
                synchronized (lock) {
                    pieceMd5s.remove(str_piece_name);
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_SLICE_PROGRESS;
                    // Progress rises by progressStep per success, in whatever order the callbacks
                    // arrive.
                    int pro = progress.addAndGet(progressStep);
                    msg.obj = new Integer(pro);
                    if (hasHandlerArg) {
                        msg.arg1 = handlerArg;
                    }
                    handler.sendMessage(msg);
                }
                // Completion needs both the count and an empty MD5 map; the count alone could be
                // reached while another piece is still pending, since it carries over between
                // runs.
                int completed = completedCount.addAndGet(1);
                if (completed >= sliceCount) {
                    synchronized (lock) {
                        // Checked under the same lock that removes entries, and the compareAndSet
                        // makes only one callback call completeUpload.
                        if (pieceMd5s.size() == 0 && finished.compareAndSet(false, true)) {
                            LivingLog.log(TAG, "uploadFinish");
                            completeUpload();
                        }
                    }
                }
            }

            public void handlePieceResponse(BaseBean result) {

            }
        };

        // Slice upload as a multipart request holding the piece file and its metadata.
        ModelRequest request = new ModelRequest(1,HttpConstant.VIDEO.UPLOAD_SLICE, requestListener);

        request.addPostParameter("ticket", ticket);
        request.addPostParameter("slicenum", Integer.valueOf(index).toString());
        request.addPostParameter("slicesize", Integer.valueOf((int) (new File(str_piece_name).length())).toString());
        request.addPostParameter("offset", Integer.valueOf(offset).toString());
        request.addPostParameter("md5", str_piece_md5);
        request.addPostParameter("uploadid", UPLOAD_ID);
        request.addFile(str_piece_name);
        HttpTask task = HttpClient.addRequest(request);
        tasks.add(task);
    }

    /**
     * Tells the server that all slices are in, sending the ticket and the MD5 of the whole
     * original file, then reacts to the returned video URL.
     */
    private void completeUpload() {
        ModelRequestListener requestListener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                handleCompleteSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, Object response) {
                handleCompleteFailure(error, errorCode, msg, (BaseBean) response);
            }

            @Override
            public void onResponse(Object response) {
                handleCompleteResponse((BaseBean) response);
            }

            public void handleCompleteFailure(HttpError error, int errorCode, String errorMsg, BaseBean baseBean) {
                LivingLog.log(TAG, "taskComplete-onFail");
                LivingLog.log(TAG, "onFail-msg=" + errorMsg);

                if (handler != null) {
                    if (hasHandlerArg) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_COMPLETE_FAILED, handlerArg, 0));
                    } else {
                        handler.sendEmptyMessage(
                                MSG_COMPLETE_FAILED);
                    }
                }
            }

            // The URL from the response is stored in videoUrl. Upload-only callers get it as
            // MSG_VIDEO_URL; publish callers go on to the cover upload, and their final message
            // comes from addVideoTopic.
            public void handleCompleteSuccess(BaseBean result) {
                try {
                    JSONObject obj = new JSONObject(result.data);
                    videoUrl = obj.optString("url");

                    if (hasHandlerArg) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_VIDEO_URL, handlerArg, 0, videoUrl));
                    } else {
                        //执行到此步骤才上传图片，然后完成后，才在addVideoTopic 中调用 sendmessage
                        uploadCover(coverPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        // Sent without arg1, even for callers that passed handlerArg.
                        handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    }
                    return;
                }
            }

            public void handleCompleteResponse(BaseBean result) {

            }
        };

        // The result is handled by the listener above: handleCompleteSuccess or
        // handleCompleteFailure.
        ModelRequest request = new ModelRequest(HttpConstant.VIDEO.UPLOAD_COMPLETE, requestListener);
        String md5 = "";
        try {
            // If hashing throws, the request still goes out with an empty md5.
            md5 = MD5FileUtil.getFileMD5(new File(filePath));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        request.addGetParameter("ticket", ticket);
        request.addGetParameter("md5", md5);
        request.addGetParameter("uploadid", UPLOAD_ID);
        // A set name takes precedence; the suffix is only sent when no name is set.
        if (!TextUtils.isEmpty(name)) {
            request.addGetParameter("name", name);
        } else if (!TextUtils.isEmpty(suffix)) {
            request.addGetParameter("suffix", suffix);
        }

        HttpClient.addRequest(request);
    }

    /**
     * Uploads the cover image file; on success it measures the video and publishes the topic with
     * the returned cover URL.
     */
    private void uploadCover(String coverPath) {
        ModelRequestListener requestListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleCoverSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, Object response) {
                handleCoverFailure(error, errorCode, msg, (BaseBean) response);
            }

            @Override
            public void onResponse(Object response) {
                handleCoverResponse((BaseBean) response);
            }

            // Cover failures and later topic failures all arrive as MSG_COVER_FAILED, never with
            // handlerArg.
            public void handleCoverFailure(HttpError error, int errorCode, String errorMsg, BaseBean baseBean) {
                LivingLog.log(TAG, "upload_image_fail");
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_COVER_FAILED);
                }
            }

            // Duration and size are read from the local video file at this point, not from the
            // server.
            public void handleCoverSuccess(BaseBean result) {
                LivingLog.log(TAG, "upload_image_success");
                try {
                    JSONObject obj = new JSONObject(result.data);
                    String cover = obj.optString("url");
                    VideoSize videoSize = getVideoSize();

                    addVideoTopic(content, videoUrl, cover, longitude, latitude, getDuration(), videoSize.width, videoSize.height);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_COVER_FAILED);
                    }
                }

            }

            public void handleCoverResponse(BaseBean result) {

            }
        };

        ModelRequest request = new ModelRequest(1,HttpConstant.Other.imageUploadUrl, requestListener);
        // The cover goes under uploadid "live", not the video's UPLOAD_ID.
        request.addPostParameter("uploadid", "live");
        request.addFile(coverPath);

        HttpClient.addRequest(request);
    }

    /**
     * Publishes the video post. On success the caller gets MSG_VIDEO_ID with the returned videoid
     * string in obj.
     */
    private void addVideoTopic(String topic, String mp4,
                               String cover, double lng, double lat, int duration, int width, int height) {

        ModelRequestListener requestListener = new ModelRequestListener() {

            @Override
            public void onAsyncResponse(Object response) {
                handleTopicSuccess((BaseBean) response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, Object response) {
                handleTopicFailure(error, errorCode, msg, (BaseBean) response);
            }

            @Override
            public void onResponse(Object response) {
                handleTopicResponse((BaseBean) response);
            }

            public void handleTopicFailure(HttpError error, int errorCode, String errorMsg, BaseBean baseBean) {
                LivingLog.log(TAG, "addVideoTopic-onFailure");
                LivingLog.log(TAG, "addVideoTopic-onFailure" + errorMsg);
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_COVER_FAILED);
                }
            }

            public void handleTopicSuccess(BaseBean result) {
                LivingLog.log(TAG, "addVideoTopic-onSuccess");
                try {
                    JSONObject obj = new JSONObject(result.data);
                    String videoId = obj.optString("videoid");

                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = MSG_VIDEO_ID;
                        msg.obj = videoId;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_COVER_FAILED);
                    }
                }


            }

            public void handleTopicResponse(BaseBean result) {

            }
        };

        ModelRequest request = new ModelRequest(1,HttpConstant.TOPIC.PUBLISH_VIDEO, requestListener);
        request.addPostParameter("content", topic);
        request.addPostParameter("mp4", mp4);
        request.addPostParameter("cover", cover);
        // Sent as "longitude,latitude", e.g. "116.4,39.9"; the order is the reverse of the
        // constructor's arguments.
        request.addPostParameter("point", lng + "," + lat);
        request.addPostParameter("duration", duration + "");
        request.addPostParameter("location", Location.getLoc());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        // "Y" when recorded with the front camera, otherwise "N".
        request.addPostParameter("position", isFrontCamera ? "Y" : "N");
        request.addPostParameter("width", String.valueOf(width));
        request.addPostParameter("height", String.valueOf(height));


        HttpClient.addRequest(request);
    }


    /**
     * Writes the video into files named 0, 1, 2 … of size bytes each, returning false on a missing
     * file or an IOException. When reads fill the buffer, a 2500-byte file with size 1000 gives
     * 1000, 1000 and 500 bytes.
     */
    private boolean splitFile(int size) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }

        // check the file exist or not
        File fileObj = new File(filePath);
        if (!fileObj.isFile()) {
            return false;
        }

        // Builds the same <no-media dir>/video/upload_tmp/ path as loadPieces and clearTempDir,
        // creating each level.
        String path = GlobalFunctions.getNoMediaDir(BaseApplication.getContext()) + UPLOAD_ID;
        path += File.separator;
        GlobalFunctions.ensureDirectory(path);
        path += "upload_tmp";
        path += File.separator;
        GlobalFunctions.ensureDirectory(path);
        try {
            InputStream is = new FileInputStream(fileObj);
            // The buffer has one slice's length, so a full read completes a piece.
            byte[] buff = new byte[size];
            int nRead;
            int nCounter = 0;
            int n_piece_id = 0;
            FileOutputStream os = new FileOutputStream(
                    new File(path + n_piece_id));// one piece
            // nCounter counts bytes in the current piece; after size bytes the piece is closed and
            // the next index is opened.
            while ((nRead = is.read(buff)) != -1) {
                os.write(buff, 0, nRead);
                nCounter += nRead;
                // When the file length is an exact multiple of size, this opens one last piece
                // that stays empty; loadPieces deletes such zero-length files.
                if (nCounter >= size) {
                    n_piece_id++;
                    os.close();
                    os = new FileOutputStream(new File(path + n_piece_id));
                    nCounter = 0;
                }

            }
            // Closes the last, possibly partial or empty, piece.
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Rebuilds pendingPieces and pieceMd5s from the files in upload_tmp, so a resumed run sends
     * exactly the pieces not yet deleted by a success callback.
     */
    private void loadPieces() {
        String path = GlobalFunctions.getNoMediaDir(BaseApplication.getContext()) + UPLOAD_ID;
        path += File.separator;
        GlobalFunctions.ensureDirectory(path);
        path += "upload_tmp";
        path += File.separator;
        synchronized (lock) {
            pieceMd5s.clear();
        }
        // The whole queue is rebuilt, so any pieces re-offered after failures are not sent twice.
        pendingPieces.clear();
        if (new File(path).isDirectory()) {
            File[] files = new File(path).listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    // Zero-length files, such as splitFile's trailing empty piece, are deleted
                    // instead of uploaded. listFiles has no fixed order, which is why each piece
                    // carries its own offset.
                    if (files[i].length() > 0) {
                        pendingPieces.offer(files[i].getAbsolutePath());
                        String md5 = "";
                        try {
                            md5 = MD5FileUtil.getFileMD5(files[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        synchronized (lock) {
                            pieceMd5s.put(files[i].getAbsolutePath(), md5);
                        }
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the last separator: "/a/b/7" gives "7". A path without a separator,
     * or a null or empty one, gives "".
     */
    private String getFileName(String pathandname) {
        int end = 0;
        String path = "";
        if (pathandname != null && pathandname.length() > 0) {
            end = pathandname.lastIndexOf(File.separator);
            if (end != -1) {
                end++;
                path = pathandname.substring(end, pathandname.length());
            }
        }

        return path;
    }

    /**
     * Offset of a piece in the original file: e.g. name "2" with sliceSize 1000 gives 2000. An
     * empty or non-numeric name gives 0.
     */
    private int getSliceOffset(String str_filename) {
        int offset = 0;
        int index = 0;
        String filename = getFileName(str_filename);
        if (filename.length() == 0) {
            return 0;
        }
        try {
            // Parse errors are swallowed, leaving index at 0.
            index = Integer.valueOf(filename);
        } catch (Throwable t) {
        }

        offset = index * sliceSize;
        return offset;
    }

    /**
     * Deletes every file in upload_tmp before a new split; subdirectories are not walked.
     */
    private void clearTempDir() {

        String path = GlobalFunctions.getNoMediaDir(BaseApplication.getContext()) + UPLOAD_ID;
        path += File.separator;
        GlobalFunctions.ensureDirectory(path);
        path += "upload_tmp";
        path += File.separator;
        if (new File(path).isDirectory()) {
            File[] files = new File(path).listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }

    }

    /**
     * Duration in whole seconds; the metadata value is milliseconds and integer division
     * truncates, so 12345 ms gives 12.
     */
    private int getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

    }

    /**
     * Reads the first available frame and reports the longer side as height and the shorter as
     * width, so 1280x720 gives width 720, height 1280. Without a frame both are 0.
     */
    private VideoSize getVideoSize() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        Bitmap frame = retriever.getFrameAtTime();
        int height = 0, width = 0;
        if (frame != null) {
            height = Math.max(frame.getWidth(), frame.getHeight());
            width = Math.min(frame.getWidth(), frame.getHeight());
        }
        return new VideoSize(width, height);
    }

    /**
     * Only the init request and this run's slice requests are held, so these are what cancel can
     * stop; piece files and the ticket are left for a later start().
     */
    public void cancel() {
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        for (HttpTask task : tasks) {
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Plain holder for the frame size that getVideoSize returns and addVideoTopic sends.
     */
    public class VideoSize {
        public int width = 0, height = 0;

        public VideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
