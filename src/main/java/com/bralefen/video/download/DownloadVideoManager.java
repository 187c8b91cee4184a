/*
 * Downloads a video to a temporary file in the app's videocache folder, then passes the temp path
 * and a camera-folder save path to VideoWaterMarkManager.enqueueWatermark. When that succeeds, the
 * saved file is added to the gallery. One job runs at a time, guarded by the volatile downloading
 * flag. Each stage checks the flag, so after cancel the stages stop reporting and delete their
 * files. The progress sent to the listener covers both stages: the download maps to 0–80 and the
 * watermark pass to 80–100, after onStart and before onSuccess or onFailed.
 */
package com.bralefen.video.download;

import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.io.File;

public class DownloadVideoManager {

    /**
     * The download's share of the overall progress; the watermark stage takes the remaining 20
     * points.
     */
    private static final float DOWNLOAD_PROGRESS_RATIO = 0.8f;

    private DownloadFileRequest downloadRequest;

    private String fileName;
    private String tempFilePath;
    private String savePath;

    /**
     * Volatile so that the value written by cancel is seen by the HTTP and watermark callbacks
     * that read it.
     */
    private volatile boolean downloading = false;
    private volatile DownloadVideoListener listener;

    private String cacheFolder;
    private String cameraFolder;

    public DownloadVideoManager() {
        File videoFolder = new File(GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getContext()), "videocache");
        videoFolder.mkdirs();
        cacheFolder = videoFolder.getAbsolutePath();
        cameraFolder = GlobalUtils.getCameraFolder();
    }

    public void download(final String id, String url, String relateId, final int width,
                         final int height, DownloadVideoListener listener) {
        // The listener is replaced even while a download is running, so a repeat call sends the
        // running job's callbacks to the new listener but starts nothing new.
        this.listener = listener;
        if (downloading) {
            return;
        }
        downloading = true;

        // The temp file and the saved copy share this timestamp-based name, one in each folder.
        fileName = System.currentTimeMillis() + ".mp4";
        tempFilePath = cacheFolder + File.separator + fileName;
        savePath = cameraFolder + File.separator + fileName;

        if (!TextUtils.isEmpty(url)) {
            if (this.listener != null) {
                this.listener.onStart();
            }

            HttpListener<File> callback = new HttpListener<File>() {

                @Override
                public void onResponse(File file) {
                    // The file argument is not used; the downloaded data is at tempFilePath, where
                    // getFile below points the request.
                    VideoWaterMarkManager.getInstance().enqueueWatermark(id,
                            tempFilePath, savePath, width, height, 0, new VideoWaterMarkManager.VideoWaterMarkListener() {
                                @Override
                                public void onSuccess(String id) {
                                    // A cancel during watermarking leaves downloading false; both
                                    // files are then removed and the listener is not called.
                                    if (!downloading) {
                                        FileUtilsLite.deleteFile(tempFilePath);
                                        FileUtilsLite.deleteFile(savePath);
                                        return;
                                    }

                                    FileUtilsLite.deleteFile(tempFilePath);
                                    // The temp file is deleted and the saved copy added to the
                                    // gallery before the listener hears of success, and the flag
                                    // is cleared last.
                                    FileUtilsLite.addToGallery(savePath);

                                    if (DownloadVideoManager.this.listener != null) {
                                        DownloadVideoManager.this.listener.onSuccess();
                                    }

                                    downloading = false;
                                }

                                @Override
                                public void onFailure(String id) {
                                    // Both files are removed even after a cancel; in that case
                                    // only the callback is skipped.
                                    FileUtilsLite.deleteFile(tempFilePath);
                                    FileUtilsLite.deleteFile(savePath);
                                    if (!downloading) {
                                        return;
                                    }
                                    downloading = false;
                                    if (DownloadVideoManager.this.listener != null) {
                                        DownloadVideoManager.this.listener.onFailed();
                                    }
                                }

                                // Example: current 5 of total 10 gives 5*20/10 = 10, reported as
                                // 90; the integer division rounds down.
                                @Override
                                public void onProgress(int total, int current) {
                                    if (!downloading) {
                                        return;
                                    }

                                    // Watermarking fills the last 20% of the overall progress
                                    int cur = current * 20 / total;
                                    if (DownloadVideoManager.this.listener != null) {
                                        DownloadVideoManager.this.listener.onProgress(cur + 80);
                                    }
                                }
                            });
                }

                @Override
                public void onFailure(HttpError error) {
                    // The partial download is deleted whether or not the job was cancelled.
                    FileUtilsLite.deleteFile(tempFilePath);
                    if (!downloading) {
                        return;
                    }

                    downloading = false;
                    if (DownloadVideoManager.this.listener != null) {
                        DownloadVideoManager.this.listener.onFailed();
                    }
                }
            };

            downloadRequest = new DownloadFileRequest(url, callback) {
                @Override
                public File getFile() {
                    return new File(tempFilePath);
                }

                @Override
                public void onDownloadProgress(long bytesReadOrWritten, long totalSize,
                                   boolean updateProgress) {
                    if (!downloading) {
                        return;
                    }

                    // Downloading fills the first 80% of the overall progress
                    DownloadVideoListener currentListener = DownloadVideoManager.this.listener;
                    // The volatile listener was copied once above, so a cancel between this check
                    // and the call cannot make it null.
                    if (currentListener != null) {
                        // Example: 50 of 100 bytes gives 100*50*0.8/100 = 40.
                        currentListener.onProgress((int) (100 * bytesReadOrWritten * DOWNLOAD_PROGRESS_RATIO / totalSize));
                    }
                }
            };
            downloadRequest.setReportProgress(true);
            HttpClient.addRequest(downloadRequest, false);
        }
    }

    /**
     * Clears the flag so later callbacks stop, drops the listener, cancels the HTTP request and
     * deletes the temp file; a watermark pass already queued sees the cleared flag and deletes
     * both files. Once downloadRequest is null, a repeat call only clears the fields.
     */
    public void cancel() {
        downloading = false;
        listener = null;
        if (downloadRequest != null) {
            downloadRequest.cancel();
            downloadRequest = null;
            FileUtilsLite.deleteFile(tempFilePath);
        }
    }

    /**
     * DownloadVideoDialog moves each of these calls onto the UI thread before touching views.
     */
    public interface DownloadVideoListener {
        void onStart();

        void onProgress(int progress);

        void onFailed();

        void onSuccess();
    }
}
