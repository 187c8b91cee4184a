/*
 * Runs watermark transcodes one at a time through LocalVideoManager.transcodeWithWaterMark, with a
 * single shared instance owning a queue whose head is the running job. enqueueWatermark adds a job
 * and posts a main-looper message only when the queue was empty; handleMessage takes the head as
 * currentData and starts the transcode in a JobWorker background task; endCurrent removes the
 * head, notifies its listener and callback, and posts again while jobs remain. Queue and
 * currentData are changed under the instance lock, and bindCallback lets a second observer join
 * the running job by output path.
 */
package com.bralefen.effvideo;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.base.WeakHandler;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.util.LinkedList;

/**
 * 为视频添加水印，全局只能有一个实例
 */
public class VideoWaterMarkManager implements WeakHandler.IHandler {

    private static final int MSG_ADD_WATERMARK = 9009;
    /**
     * Created lazily under the class lock in getInstance and never released.
     */
    private static VideoWaterMarkManager instance;
    /**
     * The head is the job that is running or about to run; any later element waits behind it.
     */
    private LinkedList<WaterMarkData> pendingQueue = new LinkedList<WaterMarkData>();
    /**
     * Volatile because the background task and the transcode callbacks read it without holding the
     * lock.
     */
    private volatile WaterMarkData currentData;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whatever thread enqueues.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private VideoWaterMarkManager() {
    }

    public static synchronized VideoWaterMarkManager getInstance() {
        if (instance == null) {
            instance = new VideoWaterMarkManager();
        }
        return instance;
    }

    /**
     * The watermark label is the user name, or the user id when the name is empty, formatted by
     * ShareUtil.formatIdLabel.
     */
    public void addWatermark(String oldFilePath, String newPath, int videoWidth, int videoHeight, int videoDegress, VideoWaterMarkListener listener) {
        String userName = UserUtilsLite.getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = UserUtilsLite.getUserId();
        }
        String popName = ShareUtil.formatIdLabel(userName);
        this.enqueueWatermark(popName, oldFilePath, newPath, videoWidth, videoHeight, videoDegress, listener);
    }

    public synchronized void enqueueWatermark(String popName, String sourcePath, String destPath, int videoWidth, int videoHeight, int rotation, VideoWaterMarkListener listener) {
        LivingLog.e("watermark_log", "addwaterMarking----------------------------------");
        // 队列最多保留一个等待中的任务，新任务替换旧的等待任务
        if (pendingQueue.size()>1){
            pendingQueue.pollLast();
        }
        // A non-empty queue means a job is running and endCurrent will post for the next one, so
        // no message is sent here.
        if (pendingQueue.size() > 0) {
            pendingQueue.add(new WaterMarkData(popName, sourcePath, destPath, videoWidth, videoHeight, rotation, listener));
        } else {
            pendingQueue.add(new WaterMarkData(popName, sourcePath, destPath, videoWidth, videoHeight, rotation, listener));
            // Removing any pending message first keeps at most one start request in the handler
            // queue.
            handler.removeMessages(MSG_ADD_WATERMARK);
            handler.sendEmptyMessage(MSG_ADD_WATERMARK);
        }
    }

    /**
     * Removes the finished head before notifying its listener with the file path or the error
     * code, then posts again so the next waiting job, if any, starts.
     */
    private void endCurrent(boolean success, String result) {
        final WaterMarkData data;
        final boolean hasNext;
        // State changes under the lock, while listeners are called outside it so their code does
        // not run while the manager is locked.
        synchronized (this) {
            pendingQueue.poll();
            data = currentData;
            currentData = null;
            hasNext = !pendingQueue.isEmpty();
        }
        if (data != null) {
            if (success) {
                data.notifySuccess(result);
            } else {
                data.notifyFailure(result);
            }
        }
        if (hasNext) {
            handler.removeMessages(MSG_ADD_WATERMARK);
            handler.sendEmptyMessage(MSG_ADD_WATERMARK);
        }
    }

    /**
     * currentData is set to the head for any message; with an empty queue it becomes null and the
     * background task does nothing.
     */
    @Override
    public synchronized void handleMessage(Message msg) {
        currentData = pendingQueue.peek();
        if (msg.what == MSG_ADD_WATERMARK) {
            JobWorker.submit(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    LivingLog.e("watermark_log", "add waterMarking submit mCurrentMarkData= " + String.valueOf(currentData));
                    if (currentData != null) {
                        LocalVideoManager.transcodeWithWaterMark(currentData.userName, currentData.sourcePath, currentData.outputPath,
                                currentData.width, currentData.height, currentData.rotation, new LocalVideoManager.AddWaterMarkListener() {
                                    @Override
                                    public void onFinished(String filePath) {
                                        LivingLog.e("watermark_log", "add waterMark success");
                                        endCurrent(true, filePath);
                                    }

                                    @Override
                                    public void onFailed2(String errorCode) {
                                        LivingLog.e("watermark_log", "add waterMark fail");
                                        endCurrent(false, errorCode);
                                    }

                                    @Override
                                    public void onProgress2(int p, int total) {
                                        if (currentData != null) {
                                            currentData.notifyProgress(p, total);
                                        }
                                    }
                                });

                    }
                    return null;
                }
            });
        }
    }

    /**
     * Replaces any callback already bound; returns false when nothing is running or the running
     * job writes to another path.
     */
    public boolean bindCallback(String outputPath, Callback callback) {
        if (currentData != null && TextUtils.equals(outputPath, currentData.outputPath)) {
            currentData.callback = callback;
            return true;
        }
        return false;
    }

    public interface Callback {
        void onSuccess(String filePath);

        void onFailure(String errorCode);

        void onProgress(int p, int total);
    }

    public interface VideoWaterMarkListener {
        void onSuccess(String filePath);

        void onFailure(String errorCode);

        void onProgress(int p, int total);
    }

    /**
     * The listener is fixed at creation and the callback may be attached later; each notify method
     * calls the listener first, then the callback, skipping whichever is null.
     */
    public static class WaterMarkData {
        public String sourcePath;
        public String userName;
        public VideoWaterMarkListener listener;
        public Callback callback;
        public String outputPath;
        public int width;
        public int height;
        public int rotation;

        public WaterMarkData(String userName, String sourcePath, String outputPath, int width, int height, int rotation, VideoWaterMarkListener listener) {
            this.userName = userName;
            this.sourcePath = sourcePath;
            this.outputPath = outputPath;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.listener = listener;
        }

        public void notifySuccess(String filePath) {
            if (listener != null) {
                listener.onSuccess(filePath);
            }
            if (callback != null) {
                callback.onSuccess(filePath);
            }
        }

        public void notifyFailure(String errorCode) {
            if (listener != null) {
                listener.onFailure(errorCode);
            }
            if (callback != null) {
                callback.onFailure(errorCode);
            }
        }

        public void notifyProgress(int p, int total) {
            if (listener != null) {
                listener.onProgress(p, total);
            }
            if (callback != null) {
                callback.onProgress(p, total);
            }
        }
    }

}
