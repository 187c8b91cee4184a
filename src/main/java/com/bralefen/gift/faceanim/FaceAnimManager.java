/*
 * Makes face-animation packages available on disk, one per version, under the face animation
 * directory. loadFaceAnim checks the cases in order. An invalid model fails at once, and an
 * existing unzipped directory succeeds at once. A local zip is unzipped on the single-thread
 * executor. Otherwise the package is downloaded through HttpClient, then checked against its MD5,
 * renamed to a zip, unzipped and reported back on the UI thread. When loadNext is true, each path
 * triggers loadNextListener once, so preloads can chain from one package to the next.
 */
package com.bralefen.gift.faceanim;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceAnimManager {
    private static final Object LOCK = new Object();
    private static FaceAnimManager instance = null;
    private long lastUpdateTime;
    private LoadNextListener loadNextListener;
    /**
     * One worker thread, so unzips of local zip files run one at a time.
     */
    private ExecutorService singleExecutor;
    public interface OnFaceULoadListener {
        void onSuccess(String ver);

        void onFailure(String ver);
    }

    private FaceAnimManager() {
        singleExecutor = Executors.newSingleThreadExecutor();
        ensureNoMediaFile();
    }

    private void ensureNoMediaFile() {
        String faceulabpath = FileUtils.getFaceAnimDir();
        // Creating a ".nomedia" file in the directory tells Android's media scanner to skip its
        // images. A failure to create it is only logged.
        File f = new File(faceulabpath, ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public synchronized static FaceAnimManager getInstance() {
        if (instance == null) {
            instance = new FaceAnimManager();
        }
        return instance;
    }

    /**
     * A single listener serves all loads and is replaced on each call.
     */
    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    public void loadFaceAnim(final GiftEffectModel model, final OnFaceULoadListener listener, final boolean loadNext) {
        // Invalid input still advances the preload chain, so one bad model does not stall it.
        if (model == null || !model.isValidZip()) {
            if (listener != null) {
                listener.onFailure(model != null ? model.ver : null);
            }
            notifyLoadNext(loadNext);
            return;
        }
        final String path = FileUtils.getFaceAnimDir();
        final String ver = model.ver;
        final String filePath = path + ver;
        final String url = model.url;
        // An already unzipped version reports success at once, on the caller's thread.
        if (isUnzipped(ver)) {
            if (listener != null) {
                listener.onSuccess(ver);
            }
            notifyLoadNext(loadNext);
            return;
        }
        // The chain is advanced right away, before the background unzip has finished.
        if (hasZipFile(ver)) {
            unzipLocalFile(model, listener);
            notifyLoadNext(loadNext);
            return;
        }

        DownloadGiftFileListener downloadGiftFileListener = new DownloadGiftFileListener(filePath, ver) {
            @Override
            public void onFileDownloaded(final File packageFile) {
                // Hashing, renaming and unzipping run on a fresh thread. Failures are passed back
                // to onFailure through the UI thread.
                new Thread("FaceAnimManager") {
                    @Override
                    public void run() {
                        // A missing or non-file download is reported as error type 3 through
                        // onFailure on the UI thread.
                        if (packageFile == null || !packageFile.exists() || !packageFile.isFile()) {
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object result) {
                                    HttpError error = new HttpError("[download failed]");
                                    error.setErrorType(3);
                                    onFailure(error);
                                }
                            });
                            return;
                        }

                        try {
                            String fileMd5 = MD5FileUtil.getFileMD5(packageFile);
                            // The check is skipped when the model carries no MD5. On a mismatch
                            // the download is deleted, and the computed hash goes into the error
                            // detail.
                            if (!TextUtils.isEmpty(model.md5) && !model.md5.equalsIgnoreCase(fileMd5)) {
                                FileUtils.deleteFile(packageFile);
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object result) {
                                        DownloadError error = new DownloadError(StringUtils.getString(R.string.gift_download_error, new Object[0]), 3, fileMd5);
                                        onFailure(error);
                                    }
                                });
                                return;
                            }
                            File zipFile = new File(getFilePath() + ".zip");
                            boolean rename = packageFile.renameTo(zipFile);
                            if (rename) {
                                boolean voted = true;
                                // Without a listener nothing is unzipped and the zip is kept, so a
                                // later load takes the hasZipFile path.
                                if (listener != null) {
                                    boolean unzip = FileUtils.unzip(zipFile.getAbsolutePath(), FileUtils.getFaceAnimDir());
                                    if (unzip) {
                                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                            @Override
                                            public void onComplete(Object result) {
                                                if (listener != null) {
                                                    listener.onSuccess(getVersion());
                                                }
                                            }
                                        });
                                    } else {
                                        // With voted false, loadNext is not called here.
                                        // onFailure triggers it through notifyLoadNext, so
                                        // it fires only once.
                                        voted = false;
                                        FileUtils.deleteFile(new File(getFilePath()));
                                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                            @Override
                                            public void onComplete(Object result) {
                                                DownloadError error = new DownloadError(StringUtils.getString(R.string.gift_unzip_error, new Object[0]), 4, fileMd5);
                                                onFailure(error);
                                            }
                                        });
                                    }
                                    // The zip is removed after any unzip attempt, successful or
                                    // not.
                                    FileUtils.deleteFile(zipFile);
                                }
                                // This runs on the worker thread, while the success callback was
                                // posted to the UI thread, so the two have no fixed order.
                                if (voted && loadNext && loadNextListener != null) {
                                    loadNextListener.loadNext();
                                }
                            } else {
                                // A failed rename is reported as error type 5, and the chain then
                                // advances from onFailure.
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object result) {
                                        DownloadError error = new DownloadError(StringUtils.getString(R.string.gift_rename_error, new Object[0]), 5, fileMd5);
                                        onFailure(error);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception during hashing, renaming or unzipping is reported as
                            // type 4, with no MD5 detail.
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object result) {
                                    DownloadError error = new DownloadError(StringUtils.getString(R.string.gift_unzip_error, new Object[0]), 4);
                                    onFailure(error);
                                }
                            });
                        }
                    }
                }.start();

            }

            @Override
            public void onFailure(HttpError httpError) {
                // The download path is cleared first. If the version turns out to be unzipped
                // already, the load reports success instead of failure.
                FileUtils.deleteFile(new File(getFilePath()));
                if (FaceAnimManager.this.isUnzipped(ver)) {
                    if (listener != null) {
                        listener.onSuccess(getVersion());
                    }
                } else {
                    String md5 = "";
                    if(listener!=null) {
                        // Error type 4 is reported as event 31 and every other type as event 30.
                        // These events, the listener failure and the first log line happen only
                        // when a listener is set.
                        if (httpError != null && httpError.errorType == 4) {
                            GiftUtil.reportEvent(31,getVersion());
                        } else {
                            GiftUtil.reportEvent(30,getVersion());
                        }
                        listener.onFailure(getVersion());
                        LogManager.getInstance().e("faceU, download failed url:" + getVersion() + ", e:" + httpError);
                    }

                    // Only a DownloadError carries an MD5 detail; otherwise the report gets an
                    // empty string.
                    if (httpError instanceof DownloadError) {
                        md5 = ((DownloadError) httpError).detail;
                    }
                    GiftManagerCache.reportDownloadFailure(ver, url, httpError.errorType, md5);
                    LogManager.getInstance().e("gift-res,faceu download failed! url:" + url + ", ver:" + getVersion() + ", md5:" + md5 + ", type:" + httpError.errorType);
                }
                // Every failure path advances the chain exactly once from here, which is why the
                // worker thread skips its own loadNext call when unzipping fails.
                FaceAnimManager.this.notifyLoadNext(loadNext);
            }
        };
        DownloadGiftFileRequest downloadGiftFileRequest = new DownloadGiftFileRequest(filePath, model.url, downloadGiftFileListener);
        HttpClient.enqueue(downloadGiftFileRequest, false);
        GiftManagerCache.reportDownloadStart(model.ver, model.url);
    }

    private void notifyLoadNext(boolean loadNext) {
        if (loadNext && loadNextListener != null) {
            loadNextListener.loadNext();
        }
    }

    private void unzipLocalFile(final GiftEffectModel model, final OnFaceULoadListener listener) {
        // Without a listener nothing happens and the local zip stays in place.
        if (listener != null) {
            singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String path = FileUtils.getFaceAnimDir();
                    String filePath = path + File.separator + model.ver;
                    if (listener != null) {
                        // The result is posted to the UI thread and the zip is then deleted
                        // whatever the outcome. After a failed unzip, the next load therefore
                        // downloads again.
                        final boolean unzip = FileUtils.unzip(filePath + ".zip", path);
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object result) {
                                if(listener!=null) {
                                    if (unzip) {
                                        listener.onSuccess(model.ver);
                                    } else {
                                        listener.onFailure(model.ver);
                                    }
                                }
                            }
                        });

                        FileUtils.deletePath(filePath + ".zip");
                    }
                }
            });
        }
    }


    /**
     * Checking also cleans up: a directory with too few entries is deleted as well as reported
     * missing.
     */
    public boolean isUnzipped(String ver) {
        boolean unziped = false;
        String faceulabpath = FileUtils.getFaceAnimDir() + ver;
        File file = new File(faceulabpath);
        if (file != null && file.exists() && file.isDirectory()) {
            String[] files = file.list();
            // a directory with at most one entry counts as an incomplete unzip
            if (files != null && files.length > 1) {
                unziped = true;
            } else {
                // File.delete removes only empty directories, so a directory with one entry stays
                // on disk even though it counts as not unzipped.
                file.delete();
            }
        }
        return unziped;
    }

    public boolean hasZipFile(String ver) {
        boolean hasZip = false;
        String faceulabpath = FileUtils.getFaceAnimDir() + ver + ".zip";
        File file = new File(faceulabpath);
        if (file != null && file.exists()) {
            hasZip = true;
        }
        return hasZip;
    }

    /**
     * A zip file alone counts as ready. Otherwise the same directory test as isUnzipped applies,
     * including its delete.
     */
    public boolean isReady(String ver) {
        String filePath = FileUtils.getFaceAnimDir() + ver;
        String zipPath = filePath + ".zip";

        File file = new File(zipPath);
        if (file != null && file.exists()) {
            return true;
        }
        File f = new File(filePath);
        if (f != null && f.exists() && f.isDirectory()) {
            String[] files = f.list();
            if (files != null && files.length > 1) {
                return true;

            } else {
                f.delete();
            }
        }

        return false;
    }

}
