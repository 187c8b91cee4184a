/*
 * Singleton that makes sure every file listed in the bundled asset config exists under downloadDir
 * with the right MD5, downloads the missing or broken ones, and tells registered listeners about
 * progress and completion. startDownload deletes leftover .tmp files and runs loadConfig on an IO
 * worker. checkFilesByConfig fills pendingList and submits each entry to the download library; the
 * results go to DynamicDownloadListener and to the progress listener built here. That listener
 * adds verified entries to finishedList and then posts notifyProgress and checkAllFinished, which
 * call notifyComplete once finishedList is as long as pendingList. A listener watches either
 * everything (addListener) or a named subset (addFilesListener) and is dropped once it gets a
 * completion.
 */
package com.bralefen.dynamicloader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hjy.http.download.DownloadConfiguration;
import com.hjy.http.download.DownloadManager;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicLoaderMgr {
    private static final String TAG = "DynamicLoaderMgr";
    /**
     * The app's private files folder plus /dyload/, with a trailing slash so filenames can be
     * appended directly. It is computed when the class loads, so AppEnvLite must already hold a
     * context by then.
     */
    static final String downloadDir = AppEnvLite.getContext().getFilesDir()
            .getAbsolutePath()
            + "/dyload/";
    /**
     * 10 * 1024 * 1024 * 2 = 20971520 bytes (20 MiB). With less free space than this in
     * downloadDir, check failures are reported as NO_DISK_FREE_SPACE.
     */
    private static final long MIN_FREE_SPACE_BYTES = 10 * 1024 * 1024 * 2;  //判断本地机器是否磁盘空间不足
    /**
     * Created during class loading, so the constructor's native-directory call runs on first use
     * of the class.
     */
    private static DynamicLoaderMgr instance = new DynamicLoaderMgr();
    /**
     * Built lazily in checkFilesByConfig and set to null by a successful notifyComplete, together
     * with the two listeners below.
     */
    DownloadManager downloadManager;
    /**
     * Recreated on each checkFilesByConfig run that has pending files; retries in
     * DynamicDownloadListener read the current values when they fire.
     */
    OnDownloadingListener downloadingListener;
    OnDownloadProgressListener progressListener;
    /**
     * Time of the last failure event sent by reportDownloadFailure; it is kept apart from
     * lastFailLogTime, so reporting and logging are throttled independently.
     */
    private long lastReportTime = 0;
    /**
     * Time of the last failure log; DynamicDownloadListener reads and updates it directly.
     */
    long lastFailLogTime = 0;
    private static final int ERROR_LOG_INTERVAL_MS = 30 * 1000;
    /**
     * Main-looper handler on which DynamicDownloadListener schedules its delayed retries.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DynamicLoaderMgr getInstance() {
        return instance;
    }

    private DynamicLoaderMgr() {
        try {
            // Any Throwable from registering downloadDir is logged and swallowed, so the static
            // singleton can still be created.
            PluginNativeHelper.addNativeDirectory(AppEnvLite.getContext(), downloadDir);
        } catch (Throwable e) {
            Log.e(TAG, "PluginNativeHelper.addNativeDirectory ", e);
        }
    }

    /**
     * downloadFinished is set only by notifyComplete: true after a success, false after a failure.
     * started keeps startDownload from running twice at once.
     */
    private AtomicBoolean downloadFinished = new AtomicBoolean(false);
    private AtomicBoolean started = new AtomicBoolean(false);
    public boolean isStarted() {
        return started.get();
    }

    public void startDownload() {
        // Only the first call runs. started is reset after a successful completion or a config
        // failure, so after a download failure later calls return at once.
        if(started.getAndSet(true)){
            return;
        }
        // Nothing more is done once a successful completion has been recorded.
        if(downloadFinished.get()){
            return;
        }
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                //先删除tmp文件
                try {
                    File downloadFolder = new File(DynamicLoaderMgr.downloadDir);
                    // listFiles returns null when the folder doesn't exist yet; the resulting
                    // exception is caught below, so a first run just skips the cleanup. Only plain
                    // files ending in .tmp are removed.
                    for(File f:downloadFolder.listFiles()){
                        if(!f.isDirectory()){
                            if(f.getName().endsWith(".tmp")){
                                //如果tmp结尾，全部删除
                                f.delete();
                            }
                        }
                    }
                }catch (Throwable e){
                    Log.e(TAG, "beginDownload clean temps.", e);
                }
                try {
                    // Any Throwable from reading or parsing the config, or from checking and
                    // submitting files, resets started so startDownload can run again, and reports
                    // UNKNOWN_ERROR.
                    loadConfig();
                } catch (Throwable e) {
                    Log.e(TAG, "parseConfig", e);
                    started.set(false);
                    notifyComplete(false, DynamicLoadListener.CompleteType.UNKNOWN_ERROR);
                }
                return null;
            }
        });
    }

    private void loadConfig() {
        // Config text comes from the app's assets and is parsed by ConfigBean; parse errors reach
        // startDownload's catch.
        String config = Config.readConfig(AppEnvLite.getContext().getAssets());
        ConfigBean bean = new ConfigBean(config);
        checkFilesByConfig(bean);
    }

    private void checkFilesByConfig(ConfigBean bean) {
        // An entry goes into pendingList when its file under downloadDir is missing, hashes to a
        // different MD5, or can't be read. In the last two cases the local file is deleted first.
        for (FileInfoBean item : bean.fileList) {
            File file = new File(downloadDir + item.getFilename());
            if (!file.exists()) {
                pendingList.add(item);
            } else {
                //检查MD5是否正确
                try {
                    String localMd5 = MD5FileUtil.getFileMD5(file);
                    if (!TextUtils.equals(localMd5, item.getMd5())) {
                        //md5不匹配，需要删除重新下载
                        file.delete();
                        pendingList.add(item);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "checkFilesByConfig", e);
                    //读取异常，需要删除重新下载
                    file.delete();
                    pendingList.add(item);
                }
            }
        }
        if (pendingList.isEmpty()) {
            // With nothing to fetch, the run ends at once as a success, which also resets started.
            notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
            return;
        }
        // Both callbacks find their entry by matching the value from task.b().a() against ids in
        // pendingList.
        downloadingListener = new DynamicDownloadListener(this);
        progressListener = new OnDownloadProgressListener() {
            @Override
            public void a(FileDownloadTask task, long offset, long size) {
                LivingLog.e(TAG, "onProgressUpdate" + " priority=" + task.c() + " cur=" + offset
                        + " total=" + size + task.b());
                FileInfoBean fileInfo = findFileById(pendingList, task.b().a());
                if (fileInfo == null) {
                    Log.e(TAG, "onDownloadSucc getFileInfoByID==null. list=" + pendingList
                            + " task=" + task.b());
                    return;
                }
                fileInfo.setDownloadsize(offset);
                notifyProgress();
            }
        };
        if (downloadManager == null) {
            // Built once per cycle and pointed at downloadDir through the configuration builder;
            // it is kept until a successful completion clears it.
            downloadManager = new DownloadManager(AppEnvLite.getContext());
            DownloadConfiguration configuration = new DownloadConfiguration.Builder(
                    AppEnvLite.getContext()).a(new File(DynamicLoaderMgr.downloadDir)).a();
            downloadManager.a(configuration);
        }

        //启动下载任务
        for (FileInfoBean item : pendingList) {
            // Each entry is submitted with its id, URL and config priority, the same argument
            // layout handleDownloadError uses for retries, and a start event is sent for it.
            downloadManager.a(3, item.getId(), item.getUrl(),
                    item.getPriority(),
                    downloadingListener, progressListener);
            reportDownloadStart(item);
        }
    }

    // 根据id从列表中查找FileInfoBean
    FileInfoBean findFileById(List<FileInfoBean> fileList, String fileId) {
        // Linear scan that returns the first entry whose id equals fileId, or null;
        // TextUtils.equals also matches two null ids.
        for (FileInfoBean fileInfo : fileList) {
            if (TextUtils.equals(fileInfo.getId(), fileId)) {
                return fileInfo;
            }
        }
        return null;
    }

    // 根据filename从列表中查找FileInfoBean
    private FileInfoBean findFileByFilename(List<FileInfoBean> fileList, String filename) {
        // Same first-match scan, by filename; callers use it to test membership in pendingList or
        // finishedList.
        for (FileInfoBean fileInfo : fileList) {
            if (TextUtils.equals(fileInfo.getFilename(), filename)) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * pendingList holds every entry this run had to fetch and is only ever added to. finishedList
     * gets each verified entry, so the run is done when the two sizes match. finishedList also
     * serves as the lock between the IO worker and checkAllFinished.
     */
    final List<FileInfoBean> pendingList = new LinkedList<FileInfoBean>();
    final List<FileInfoBean> finishedList = new LinkedList<FileInfoBean>();
    //判断具体fileNames的文件是否下载完成
    static class ListenerData {
        /**
         * Filenames this listener waits for; when null, the listener watches all of pendingList.
         */
        Set<String> fileNames;
        /**
         * Bytes already finished or downloaded for the watched files when the listener was added;
         * notifyProgress subtracts it from both totals, so progress starts near 0.
         */
        long skipSize;

        private ListenerData() {}
    }

    /**
     * Keeps registration order; a null value marks a listener added through addListener.
     */
    private LinkedHashMap<DynamicLoadListener, ListenerData> listeners = new LinkedHashMap<DynamicLoadListener, ListenerData>();

    public boolean isDownloadFinished() {
        boolean ret = downloadFinished.get();
        LivingLog.e(TAG, "isDownloadFinish " + ret);
        return ret;
    }

    /**
     * A name counts as done when its file exists in downloadDir and it is either not pending or
     * already in finishedList. The first missing or unfinished name ends the loop with false, and
     * an empty collection gives true.
     */
    public boolean isFilesDownloadFinished(Collection<String> fileNames) {
        boolean ret = true;
        if(downloadFinished.get()){
            //全部下载完成了，一定ret为true
            ret = true;
            LivingLog.e(TAG, "isFilesDownloadFinish finished." + fileNames);
            return ret;
        }
        for (String filename : fileNames) {
            //如果文件不在本地，ret肯定为false
            File f = new File(downloadDir, filename);
            if (!f.exists()) {
                ret = false;
                LivingLog.e(TAG, "isFilesDownloadFinish notdownload=" + filename);
                break;
            }
            //如果文件本地存在，需要进一步判断
            //1.此filename 没有需要下载的
            //2.或者需要下载且已下载完成
            //则ret为true
            if (findFileByFilename(pendingList, filename) == null) {
                ret = true;
            } else {
                if (findFileByFilename(finishedList, filename) == null) {
                    ret = false;
                    //下载未完成
                    LivingLog.e(TAG, "isFilesDownloadFinish needdownload=" + filename);
                    break;
                }
                ret = true;
            }
        }
        LivingLog.e(TAG, "isFilesDownloadFinish finished=" + ret + "files=" + fileNames);
        return ret;
    }

    /**
     * Records the outcome, posts onComplete2 for every listener through ThreadUtils, then clears
     * all listeners. A success also resets started and releases the download objects, so the next
     * run rebuilds them.
     */
    void notifyComplete(boolean succ, DynamicLoadListener.CompleteType completeType) {
        if (!succ && System.currentTimeMillis() - lastFailLogTime > ERROR_LOG_INTERVAL_MS) {
            lastFailLogTime = System.currentTimeMillis();
            Log.e(TAG, "onComplete FAIL", new RuntimeException("log"));
        }
        downloadFinished.set(succ);
        // 验证返回下载失败的原因
        if (!succ) {
            // Check failures and UNKNOWN_ERROR are relabelled when free space is under
            // MIN_FREE_SPACE_BYTES; e.g. with 15 MiB free, CHECK_DOWNLOAD_FILE_HASH_ERROR becomes
            // NO_DISK_FREE_SPACE. Network errors keep their type.
            switch (completeType) {
                case CHECK_DOWNLOAD_FILE_SIZE_ERROR:
                case CHECK_DOWNLOAD_FILE_NOEXIST_ERROR:
                case CHECK_DOWNLOAD_FILE_UNZIP_ERROR:
                case CHECK_DOWNLOAD_FILE_HASH_ERROR:
                case UNKNOWN_ERROR:
                    //判断本地机器是否磁盘空间不足
                    File downloadDirFile = new File(downloadDir);
                    if(downloadDirFile.getFreeSpace() < MIN_FREE_SPACE_BYTES){
                        completeType = DynamicLoadListener.CompleteType.NO_DISK_FREE_SPACE;
                    }
                    break;
                default:
                    break;
            }
        }
        // Copied into a final local because completeType may have been reassigned above and the
        // posted Runnables can only capture a final value.
        final DynamicLoadListener.CompleteType complete = completeType;
        for (final DynamicLoadListener l : listeners.keySet()) {
            if (l != null) {
                //listener另起一个任务，不阻塞
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onComplete2(succ, complete);
                    }
                });
            }
        }
        // The map is cleared before the posted callbacks run; each Runnable already holds its own
        // listener.
        listeners.clear(); //notify后就删除
        if (succ) {
            started.set(false);

            //下载完成后释放下载相关对象
            downloadingListener = null;
            progressListener = null;

            if (downloadManager != null) {
                downloadManager = null;
            }
        }
    }

    //更新listener
    final void notifyProgress() {
        // For each listener, sums getFileSize and getDownloadsize over its files, removes its
        // skipSize, and reports c / t. Example: watched files of 100 and 200 bytes with 40 already
        // downloaded at registration give t = 300 - 40 = 260; when both files reach 100 bytes, c =
        // 200 - 40 = 160, so progress is about 0.615.
        Iterator<Map.Entry<DynamicLoadListener, ListenerData>> iterator = listeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DynamicLoadListener, ListenerData> entry = iterator.next();

            DynamicLoadListener l = entry.getKey();
            ListenerData md = entry.getValue();
            if (l != null) {

                List<FileInfoBean> files = pendingList;
                // A named-file listener only counts names that are in pendingList; names that
                // never needed a download add nothing.
                if (md != null && md.fileNames != null) {
                    //如果按照文件名称监听，则按照文件名称过滤需要监听的下载任务
                    files = new ArrayList<>();
                    for (String filename : md.fileNames) {
                        FileInfoBean f = findFileByFilename(pendingList, filename);
                        if (f != null) {
                            files.add(f);
                        }
                    }
                }
                long t = 0;
                long c = 0;
                for (FileInfoBean item : files) {
                    long fileSize = item.getFileSize();
                    t += fileSize;
                    long downloadSize = item.getDownloadsize();
                    c += downloadSize;
                }
                if (md != null) {
                    t -= md.skipSize;
                    c -= md.skipSize;
                }
                // When t is 0 or below, for example because every watched file was already
                // finished at registration, progress is reported as 1.
                float progress = t > 0 ? c / (float) t : 1.f;
                //notify listener
                l.onProgress(progress);
                // A named-file listener completes here only once c reaches t and every watched
                // name is in finishedList. It is then removed through the iterator, so the loop
                // can keep going.
                if (md != null && md.fileNames != null && c >= t) {
                    boolean finished = true;
                    for (String filename : md.fileNames) {
                        FileInfoBean f = findFileByFilename(finishedList, filename);
                        if (f != null) {
                            continue;
                        }
                        finished = false;
                        break;
                    }
                    if (finished) {
                        l.onComplete2(true, DynamicLoadListener.CompleteType.SUCCESS);
                        //notify后就删除
                        iterator.remove();
                    }
                }
            }
        }

    }

    // 根据动态需要的文件添需要增加监听地文件名
    public void addFilesListener(DynamicLoadListener l, Map<String, Integer> fileNames) {
        // Keys of fileNames are filenames. Each value is passed with the entry's id to
        // downloadManager.a while that manager exists. md.fileNames is the map's key-set view, so
        // later changes to the caller's map show through.
        ListenerData md = new ListenerData();
        md.fileNames = fileNames.keySet();
        md.skipSize = 0;
        for (Map.Entry<String, Integer> filename : fileNames.entrySet()) {
            FileInfoBean f = findFileByFilename(finishedList, filename.getKey());
            if (f != null) {
                // skip finished
                md.skipSize += f.getFileSize();
                continue;
            } else {
                f = findFileByFilename(pendingList, filename.getKey());
                if (f == null) {
                    //不在下载列表中，不需要计算进度
                    continue;
                }
                md.skipSize += f.getDownloadsize();
                //设置优先级
                if (downloadManager != null) {
                    downloadManager.a(f.getId(), filename.getValue());
                }
            }
        }
        // A listener whose files are already done gets onComplete2 at once, on the calling thread,
        // and is never stored.
        if (isDownloadFinished()) {
            l.onComplete2(true, DynamicLoadListener.CompleteType.SUCCESS);
        } else if (isFilesDownloadFinished(md.fileNames)) {
            l.onComplete2(true, DynamicLoadListener.CompleteType.SUCCESS);
        } else {
            listeners.put(l, md);
        }
    }


    public void addListener(DynamicLoadListener l) {
        // The listener is stored with null data, so notifyProgress counts all of pendingList. If a
        // success was already recorded, notifyComplete runs again, which notifies and removes
        // every registered listener.
        ListenerData md = new ListenerData();
        md.skipSize = 0;
        for (FileInfoBean item : pendingList) {
            md.skipSize += item.getDownloadsize();
        }
        listeners.put(l, null);
        if (isDownloadFinished()) {
            notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
        }
    }

    public void removeListener(DynamicLoadListener l) {
        listeners.remove(l);
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    final void checkAllFinished() {
        // Runs under the finishedList lock so the size comparison can't interleave with an IO
        // worker's add; equal sizes mean every pending entry was verified.
        synchronized (finishedList) {
            if (finishedList.size() == pendingList.size()) {
                notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
            }
        }
    }

    // 上报参数
    private HashMap<String, String> buildReportParams(FileInfoBean fileInfo) {
        // Event parameters common to start and failure reports: url, filename, size and version
        // from the config entry.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", fileInfo.getUrl());
        params.put("filename", fileInfo.getFilename());
        params.put("size", fileInfo.getSize());
        params.put("version", fileInfo.getVersion());
        return params;
    }

    // 上报开始下载
    private void reportDownloadStart(FileInfoBean fileInfo) {
        HashMap<String, String> params = buildReportParams(fileInfo);
        sendEvent("file_download_start", params);
    }

    // 上报下载失败
    void reportDownloadFailure(FileInfoBean fileInfo, String detail) {
        // Sends at most one failure event per 30 seconds; failures inside that window are dropped,
        // not queued.
        if (System.currentTimeMillis() - lastReportTime > ERROR_LOG_INTERVAL_MS) {
            lastReportTime = System.currentTimeMillis();
            HashMap<String, String> params = buildReportParams(fileInfo);
            params.put("reason", detail);
            sendEvent("file_download_failure", params);
        }
    }

    private void sendEvent(String event, HashMap<String, String> params) {
        // All events go out through EventAgentWrapper with the application context.
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), event, params);
    }
}
