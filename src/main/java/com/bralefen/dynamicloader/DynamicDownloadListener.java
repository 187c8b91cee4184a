/*
 * Decides whether each downloaded file for the dynamic loader is accepted or retried. On an error
 * callback it deletes the file from task.b().e(), reports the failure and maps the error code and
 * network state to a CompleteType. On a result callback it checks the file's size against the
 * config entry, then on an IO worker unzips it into downloadDir, deletes the archive and compares
 * the unzipped file's MD5 with the config. Accepted entries go into the manager's finishedList,
 * and then progress and the all-finished check are posted through ThreadUtils. Every rejection
 * goes through handleDownloadError, which either schedules a retry with a lowered task.c() value
 * or reports a failed completion.
 */
package com.bralefen.dynamicloader;

import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.engine.logfile.ZipUtils;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtils;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 下载回调：
 * 1，下载完成后校验文件大小
 * 2，解压后根据md5信息进行校验
 * 3，失败时重试下载
 */
class DynamicDownloadListener implements OnDownloadingListener {

    /**
     * Owner of pendingList, finishedList, lastFailLogTime, mainHandler and the download objects;
     * the callbacks read and write these package-private fields directly.
     */
    final DynamicLoaderMgr manager;

    DynamicDownloadListener(DynamicLoaderMgr manager) {
        this.manager = manager;
    }

    /**
     * Handles a task that ended with an error code and message. It finds the matching pending
     * entry, deletes the leftover file, reports the failure and passes a CompleteType to
     * handleDownloadError. Code 3 maps to NO_DISK_FREE_SPACE. Any other code maps to NETWORK_ERROR
     * when a network is available and to NO_NETWORK_ERROR when it isn't.
     */
    @Override
    public void a(FileDownloadTask task, int errcode, String errMsg) {
        // Logs at most once per 30 seconds; lastFailLogTime is shared with handleDownloadError and
        // the manager, so a log from any of them silences the others for that window.
        if (System.currentTimeMillis() - manager.lastFailLogTime > 30000L) {
            manager.lastFailLogTime = System.currentTimeMillis();
            Log.e("DynamicLoaderMgr", "onDownloadFailed task=" + task + " error=" + errcode + "  msg="
                    + errMsg);
            LogManagerLite.getInstance().e(
                    "onDownloadFailed task=" + task + " error=" + errcode + "  msg=" + errMsg);
        }

        // 此处检索下载失败的原因，从而得到不同的结果
        FileInfoBean fileInfo = manager.findFileById(manager.pendingList, task.b().a());
        // A task whose value from task.b().a() matches no id in pendingList is dropped here, with
        // no retry and no completion notification.
        if (fileInfo == null) {
            Log.e("DynamicLoaderMgr", "onDownloadFailed getFileInfoByID==null. list=" + manager.pendingList
                    + " task=" + task.b());
            return;
        }

        //删除临时文件
        try {
            // Any Throwable from the delete is only logged, so the failure is still reported and
            // retried.
            task.b().e().delete();
        } catch (Throwable e) {
            Log.e("DynamicLoaderMgr", "clear temp files.", e);
        }
        manager.reportDownloadFailure(fileInfo, "onDownloadFailed " + errMsg);
        if (errcode != 3) {
            if (HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
                handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.NETWORK_ERROR);
            } else {
                handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.NO_NETWORK_ERROR);
            }
        } else {
            handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.NO_DISK_FREE_SPACE);
        }
    }

    /**
     * Handles a task that produced a file. A missing file ends as
     * CHECK_DOWNLOAD_FILE_NOEXIST_ERROR. A byte count that differs from getFileSize(), or an
     * IOException while reading it, ends as CHECK_DOWNLOAD_FILE_SIZE_ERROR. Otherwise unzipping
     * and hashing move to JobWorker's IO queue, so this callback returns without doing that work.
     */
    @Override
    public void a(final FileDownloadTask task, final File file) {
        final FileInfoBean fileInfo = manager.findFileById(manager.pendingList, task.b().a());
        if (fileInfo == null) {
            Log.e("DynamicLoaderMgr", "onDownloadSucc getFileInfoByID==null. list=" + manager.pendingList
                    + " task=" + task.b());
            return;
        }

        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // available() on a freshly opened stream is taken as the download's size; a
                // 1048576-byte file passes only when getFileSize() is also 1048576.
                long downloadSize = fis.available();
                //如果下载的文件大小和config的不一致，则直接删除下载并且重新下载
                if (downloadSize != fileInfo.getFileSize()) {
                    Log.e("DynamicLoaderMgr", "onDownloadSucc download get size error. " + file.getAbsolutePath() + "  download=" + downloadSize + " config" +
                           "=" + fileInfo.getFileSize());
                    LogManagerLite.getInstance().e("onDownloadSucc download get size error. " + file.getAbsolutePath() + "  download=" + downloadSize + " config="
                            + fileInfo.getFileSize());
                    // The bad file is deleted before the retry is scheduled, so the retry can't
                    // pick it up. The report that follows is throttled by the manager to one every
                    // 30 seconds.
                    file.delete();
                    handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_SIZE_ERROR);
                    manager.reportDownloadFailure(fileInfo, "size of download=" + downloadSize
                            + " config=" + fileInfo.getFileSize() + " freespace=" + file.getFreeSpace());
                } else {
                    JobWorker.submit_IO(new JobWorker.Task<Object>() {
                        @Override
                        public Object doInBackground() {
                            // Target path is downloadDir plus the config filename. Any older copy
                            // is deleted first, so the existence check below only passes for
                            // output from this unzip.
                            File finalFile = new File(DynamicLoaderMgr.downloadDir + fileInfo.getFilename());
                            try {
                                finalFile.delete();

                                // Creates the target's parent folder (downloadDir itself for a
                                // plain filename) before extracting into it.
                                finalFile.getParentFile().mkdirs();
                                //解压文件
                                ZipUtils.unzip(file.getAbsolutePath(), finalFile.getParent());

                                // 删除下载的压缩文件
                                file.delete();
                                // The archive must yield an entry at exactly finalFile's path;
                                // anything else counts as an unzip error.
                                if (!finalFile.exists()) {
                                    manager.reportDownloadFailure(fileInfo, "unzip file not exist. " + finalFile.getAbsolutePath() + " freespace=" + file
                                            .getFreeSpace());
                                    //解压缩问题
                                    handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_UNZIP_ERROR);
                                    return null;
                                }

                                //检查MD5是否正确
                                String downloadMD5 = MD5FileUtil.getFileMD5(
                                        finalFile);
                                // TextUtils.equals treats two nulls as equal, so a null hash
                                // passes only when the config MD5 is null too. On a mismatch the
                                // unzipped file is deleted before the retry is scheduled.
                                if (!TextUtils.equals(downloadMD5, fileInfo.getMd5())) {
                                    Log.e("DynamicLoaderMgr", "onDownloadSucc MD5 error. download=" + downloadMD5 + " config=" + fileInfo
                                            .getMd5());
                                    LogManagerLite.getInstance().e("DynamicLoaderMgr onDownloadSucc MD5 error. download=" + downloadMD5 + " config=" + fileInfo
                                            .getMd5());
                                    finalFile.delete();
                                    manager.reportDownloadFailure(fileInfo, "DynamicLoaderMgr onDownloadSucc MD5 error. download=" + downloadMD5
                                            + " config=" + fileInfo.getMd5());
                                    handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_HASH_ERROR);
                                    return null;
                                }
                            } catch (Exception e) {
                                // Any exception from the deletes, the unzip or the hashing removes
                                // both the archive and any partial output and ends as
                                // UNKNOWN_ERROR. notifyComplete may relabel that as
                                // NO_DISK_FREE_SPACE when free space is low.
                                Log.e("DynamicLoaderMgr", "onDownloadSucc", e);
                                LogManagerLite.getInstance().e("DynamicLoaderMgr onDownloadSucc " + e.toString());
                                file.delete();
                                finalFile.delete();
                                manager.reportDownloadFailure(fileInfo, "DynamicLoaderMgr onDownloadSucc " + e.toString() + " freespace=" + file.getFreeSpace());
                                handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.UNKNOWN_ERROR);
                                return null;
                            }

                            //记录已完成的文件
                            synchronized (manager.finishedList) {
                                // The add is done under the finishedList lock because this runs on
                                // an IO worker while checkAllFinished compares list sizes under
                                // the same lock. Setting the downloaded size to getFileSize()
                                // afterwards makes the file count in full in notifyProgress, even
                                // if the last progress callback reported less.
                                manager.finishedList.add(fileInfo);
                            }
                            //下载进度置为完成
                            fileInfo.setDownloadsize(fileInfo.getFileSize());

                            //下载完成最后通知一下
                            ThreadUtils.post(new Runnable() {
                                // notifyProgress runs before checkAllFinished, so listeners see
                                // this file counted before a successful completion clears them.
                                @Override
                                public void run() {
                                    //更新进度条
                                    manager.notifyProgress();
                                    //下载完成后检查一次，因为不是所有文件监听都需要全部下载完成的
                                    manager.checkAllFinished();
                                }
                            });
                            return null;
                        }
                    });
                }
            } catch (IOException e) {
                // An IOException from opening the file or from available() is handled like a size
                // mismatch: the file is deleted, reported and retried.
                Log.e("DynamicLoaderMgr", "onDownloadSucc download IOException. " + file.getAbsolutePath(), e);
                LogManagerLite.getInstance().e("onDownloadSucc download IOException. " + file.getAbsolutePath() + e);
                file.delete();
                manager.reportDownloadFailure(fileInfo, "onDownloadSucc download IOException. " + file.getAbsolutePath() + " freespace=" + file
                        .getFreeSpace() + e);
                handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_SIZE_ERROR);
            } finally {
                // The stream is closed whether the check passed or threw; a close error is only
                // printed.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A callback whose file doesn't exist still goes through delete, report and retry like
            // the other rejections.
            Log.e("DynamicLoaderMgr", "onDownloadSucc download not exist. " + file.getAbsolutePath());
            LogManagerLite.getInstance().e("onDownloadSucc download not exist. " + file.getAbsolutePath());
            file.delete();
            manager.reportDownloadFailure(fileInfo, "onDownloadSucc download not exist. " + file.getAbsolutePath() + " freespace=" + file
                    .getFreeSpace());
            handleDownloadError(task, fileInfo, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_NOEXIST_ERROR);
        }
    }

    /**
     * Logs the rejection with a stack trace, throttled to once per 30 seconds. It then picks the
     * retry URL and either gives up or schedules a retry. The file entry newTitle isn't used.
     */
    private void handleDownloadError(final FileDownloadTask task, FileInfoBean newTitle, DynamicLoadListener.CompleteType type) {
        if (System.currentTimeMillis() - manager.lastFailLogTime > 30000L) {
            manager.lastFailLogTime = System.currentTimeMillis();
            Log.e("DynamicLoaderMgr", "onCheckFileError (" + type + ") task=" + task,
                    new Exception("onCheckFileError"));
            LogManagerLite.getInstance().e("onCheckFileError(" + type + ") task=" + task);
        }

        String url = task.b().d();
        if (url.startsWith("http://")) {
            url = url.replaceFirst("http://", "https://");
        } else {
            if (DynamicLoadListener.CompleteType.NETWORK_ERROR != type) {
                manager.notifyComplete(false, type);
            }
        }
        //优先级低于10时，退出下载
        if (task.c() < 10) {
            // Each retry lowers task.c() by 10, and once the value is under 10 the chain stops
            // with a failed completion. A task at 25 is retried at 15, then at 5, and a third
            // error ends it.
            manager.notifyComplete(false, type);
            return;
        }
        // The retry runs on the manager's main-looper handler after a 1000 ms delay. It resubmits
        // the same value from task.b().a() with the chosen URL.
        final String retryUrl = url;
        //1秒后重新下载
        manager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //出现了下载错误的情况，重试
                LivingLog.log("DynamicLoaderMgr", "onDownloadFailed retry url=" + retryUrl);
                // The manager's downloadManager and both listeners are read when the retry runs,
                // not when it was scheduled.
                manager.downloadManager.a(3, task.b().a(), retryUrl,
                        task.c() - 10, // priority
                        manager.downloadingListener, manager.progressListener);
            }
        }, 1000);
    }
}
