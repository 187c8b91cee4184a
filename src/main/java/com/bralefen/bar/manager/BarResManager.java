/*
 * A singleton that requests the bar configuration from the server, keeps its sections in memory,
 * and makes sure the resource packs on disk match the configured versions before the bar is shown.
 * startDownload sends the request; the response handler stores the lists and checks each resource
 * kind, queueing a FileInfo in pendingFiles and a starter task for each resource that is missing
 * or stale, then runs the starters. InternalDownloadListener checks md5, unzips or moves each
 * finished file, records its version and counts completions under downloadLock, while
 * InternalProgressListener sums bytes across the queued files. The downloading and ready flags and
 * the single downloadListener are shared by all of these. The getters then build image paths from
 * the scene and virtual folders and pick faces and effects by the current wine rate.
 */
package com.bralefen.bar.manager;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.ZipUtils;
import com.hjy.http.download.DownloadConfiguration;
import com.hjy.http.download.DownloadManager;
import com.hjy.http.download.FileDownloadInfo;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.BarCoverActivity;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.bean.BarList;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.png.CheckPngManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds both the download state and the parsed configuration, so every screen
 * reads the same lists and flags.
 */
public class BarResManager {

    private static final String TAG = "BarResManager";

    /**
     * Codes handed to DownloadListener.onError: ERROR_REQUEST when the config request fails or a
     * download fails with any code other than 3, ERROR_DOWNLOAD for fail code 3, and ERROR_UNZIP
     * when a finished file fails its md5 check or cannot be unzipped.
     */
    public static final int ERROR_UNKNOWN = 525;
    public static final int ERROR_REQUEST = 51;
    public static final int ERROR_UNZIP = 644;
    public static final int ERROR_DOWNLOAD = 649;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile BarResManager instance;

    public interface DownloadStateListener{

        void onFinish(boolean needClearCache);

        void onError(int code);

        void onProgress(int progress);
    }

    /**
     * Every directory and file path below is built by plain string concatenation onto this value,
     * with no separator inserted between them.
     */
    public static final String BAR_RES_DIR = FileUtils.BarResFolder.getPath();

    private final String barResRootDir = BAR_RES_DIR + "bar_res" + File.separator;
    /**
     * Not final: checkBarResource repoints it to the folder named by the config's bar filename,
     * and all the scene image getters read it.
     */
    private String pepperBarDir = barResRootDir + "pepper_bar" + File.separator;
    /**
     * Copied from the config's button section; isWanShown and isGameShown read it and report false
     * while it is null.
     */
    private BarConfig.Button buttonConfig;

    private final String sceneVersionKey = "bar_scene_version";

    private final String virtualDir = BAR_RES_DIR + "virtual" + File.separator;
    /**
     * Preference key holding a JSON object that maps each virtual resource id to its installed
     * version, kept up to date by checkResourceList.
     */
    private final String virtualVersionKey = "bar_virtual_version";
    private final String cheersDir = BAR_RES_DIR + "cheers" + File.separator;
    /**
     * Not final: checkCheersResource repoints it to the folder named by the config's cheers
     * filename, and loadPosterAnimation reads its frames from there.
     */
    private String cheersPath = cheersDir + "cheers" + File.separator;
    private final String cheersVersionKey = "bar_cheers_version";
    private final String musicDir = BAR_RES_DIR + "music" + File.separator;
    /**
     * Used both as the download id and as the file name under musicDir, so the finished download
     * lands at the path getMusicPath returns.
     */
    private final String musicKey = "bar_music";

    private final String effectVersionKey = "bar_effect_version";
    /**
     * Effects and faces share one directory because both fields take the same
     * FileUtils.getFaceuResDir() value; their version maps are kept under separate keys.
     */
    private final String effectDir = FileUtils.getFaceuResDir();
    private final String mengyanVersionKey = "bar_mengyan_version";
    private final String mengyanDir = FileUtils.getFaceuResDir();

    /**
     * Guards pendingFiles and completedFiles, which the config handler, the progress callbacks and
     * the completion callbacks all touch.
     */
    private final Object downloadLock = new Object();
    /**
     * One entry per resource queued in the current round; completedFiles gets an entry once that
     * resource is downloaded and unpacked. The round ends when both lists are the same size.
     */
    private final List<FileInfo> pendingFiles = new ArrayList<>();
    private final List<FileInfo> completedFiles = new ArrayList<>();
    /**
     * Only one listener at a time: startDownload replaces it, and it is set to null when a round
     * ends, when a round fails, or through clearDownloadListener.
     */
    private volatile BarCoverActivity.DownloadListener downloadListener;
    private volatile DownloadManager downloadManager;
    /**
     * downloading is true while a round has files queued; ready is true once every resource is in
     * place. Both are read without the lock, hence volatile.
     */
    private volatile boolean downloading;
    private volatile boolean ready;

    private BarConfig.UnLock unlockConfig;
    private List<Integer> relations;
    private List<Integer> stages;
    private List<String> topics;
    private List<BarConfig.Virtual> virtuals;
    List<BarConfig.Wine> wines;
    private List<BarConfig.Mengyan> defaultMengyans;
    private List<BarConfig.Mengyan> mengyans;
    /**
     * Reused by getMengyanList, which clears and refills this same object on each call, so a list
     * returned earlier changes when the method is called again.
     */
    private CopyOnWriteArrayList<BarConfig.Mengyan> mengyanCache = new CopyOnWriteArrayList<>();
    private List<BarConfig.Effect> defaultEffects;
    private List<BarConfig.Effect> effects;
    private CopyOnWriteArrayList<BarConfig.Effect> effectCache = new CopyOnWriteArrayList<>();
    /**
     * The lastFaceuId, lastEffectId and lastMengyanId values are only stored and returned here;
     * nothing in this class reads them.
     */
    private String lastFaceuId = "";
    private String lastEffectId = "";

    private String lastMengyanId = "";

    public String getLastMengyanId() {
        return lastMengyanId;
    }

    public void setLastMengyanId(String lastMengyanId) {
        this.lastMengyanId = lastMengyanId;
    }

    public String getLastEffectId() {
        return lastEffectId;
    }

    public void setLastEffectId(String lastEffectId) {
        this.lastEffectId = lastEffectId;
    }

    public String getLastFaceuId() {
        return lastFaceuId;
    }

    public void setLastFaceuId(String lastFaceuId) {
        this.lastFaceuId = lastFaceuId;
    }

    /**
     * Set when the config request is queued; reportDownloadResult measures the round's duration
     * from it.
     */
    private long downloadStartTime = 0;

    private BarResManager() {

    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from each creating an instance.
     */
    public static BarResManager getInstance() {
        if (instance == null) {
            synchronized (BarResManager.class) {
                if (null == instance) {
                    instance = new BarResManager();

                }
            }
        }
        return instance;
    }

    /**
     * Handles one file's download; a new one is built for each queued resource. targetDir is where
     * the raw download is renamed to, and unzipDir is where its contents end up.
     */
    class InternalDownloadListener implements OnDownloadingListener {

        private VersionCallBack callback;

        private String targetDir;

        private String unzipDir;

        private String resourceName;

        private boolean isZip;

        private boolean keepZip;

        /**
         * Set by the creator after construction; when it is left empty, matchesMd5 accepts any
         * file.
         */
        private String md5;

        InternalDownloadListener(VersionCallBack callback, String targetDir, String unzipDir, String resourceName, boolean isZip, boolean enableKeepZip) {
            this.callback = callback;
            this.targetDir = targetDir;
            this.unzipDir = unzipDir;
            this.resourceName = resourceName;
            this.isZip = isZip;
            this.keepZip = enableKeepZip;
        }

        /**
         * Returns true with no md5 to compare against. Any exception while hashing counts as a
         * mismatch, so an unreadable file is rejected rather than kept.
         */
        private boolean matchesMd5(File file) {
            if (TextUtils.isEmpty(md5)) {
                return true;
            }
            try {
                return TextUtils.equals(MD5FileUtil.getFileMd5(file), md5);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Fail code 3 is reported as ERROR_DOWNLOAD and every other code as ERROR_REQUEST. The
         * listener is dropped and both flags cleared, so the next startDownload sends a fresh
         * config request.
         */
        @Override
        public void onDownloadFailed(FileDownloadTask task, int failCode, String msg) {
            LivingLog.log(TAG, " download failed: " + task.getDownloadInfo().getId() + msg + " " + failCode);
            if (downloadListener != null) {
                if (failCode != 3) {
                    downloadListener.onError(ERROR_REQUEST);
                } else {
                    downloadListener.onError(ERROR_DOWNLOAD);
                }
            }
            downloadListener = null;
            ready = false;
            LogManager.getInstance().e("down load failed task info: " + task.getDownloadInfo().getId() + " msg " + msg);
            downloading = false;
        }

        /**
         * Renaming, hashing and unzipping run in a JobWorker background task; the bookkeeping
         * happens in onComplete with the returned Boolean.
         */
        @Override
        public void onDownloadSucceed(FileDownloadTask task, final File file) {
            final FileDownloadInfo downloadInfo = task.getDownloadInfo();
            JobWorker.submit(new JobWorker.Task() {
                @Override
                public Object doInBackground() {
                    boolean result = true;
                    // Zip packs are renamed to targetDir/<id>.zip. If the rename fails, it is only
                    // logged, and the md5 check then reads the new path.
                    if (isZip) {
                        File newFile = new File(targetDir, downloadInfo.getId() + ".zip");
                        boolean renameSucc = file.renameTo(newFile);
                        if (!renameSucc) {
                            LivingLog.log(TAG, "rename failed");
                        }
                        // A mismatching archive is deleted so that the next config check cannot
                        // reuse it; returning false makes onComplete report ERROR_UNZIP.
                        if (!matchesMd5(newFile)) {
                            LivingLog.log(TAG, "md5 mismatch");
                            LogManager.getInstance().e("Bar res md5 mismatch when download successful : file: " + newFile.getAbsolutePath());
                            FileUtils.delete(newFile);
                            return false;
                        }
                        // An unzip failure marks the result false but does not return early, so
                        // the keepZip copy below still runs.
                        try {
                            ZipUtils.unzip(newFile.getAbsolutePath(), unzipDir);
                        } catch (Exception e) {
                            result = false;
                            LivingLog.log(TAG, "Zip exception" + e.getMessage());
                            LogManager.getInstance().e("Bar res unzip exception when download successful : file: " + newFile.getAbsolutePath() + " exception: " + e.getMessage());
                        }
                        // With keepZip, the archive is moved into unzipDir. Without it, the
                        // archive stays in targetDir, where checkResource looks for a reusable zip
                        // on the next check when its zipDir is that same directory.
                        if (keepZip) {
                            File zipBackupFile = new File(unzipDir, downloadInfo.getId() + ".zip");
                            FileUtils.prepareFile(zipBackupFile.getAbsolutePath());
                            FileUtils.copyFile(newFile, zipBackupFile);
                            FileUtils.delete(newFile);
                        }
                    } else {
                        // Plain files, such as the music, are renamed, checked and then copied to
                        // unzipDir/<id>. Only a successful rename goes on to the md5 check and the
                        // copy.
                        File newFile = new File(targetDir, downloadInfo.getId());
                        boolean renameSucc = file.renameTo(newFile);
                        if (!renameSucc) {
                            LivingLog.log(TAG, "rename failed");
                        } else if (!matchesMd5(newFile)) {
                            LivingLog.log(TAG, "md5 mismatch");
                            LogManager.getInstance().e("Bar res md5 mismatch when download successful : file: " + newFile.getAbsolutePath());
                            FileUtils.delete(newFile);
                            return false;
                        } else {
                            File endFile = new File(unzipDir, downloadInfo.getId());
                            FileUtils.prepareFile(endFile.getAbsolutePath());
                            FileUtils.copy(newFile, endFile);
                            FileUtils.delete(newFile);
                        }
                    }
                    return result;
                }

                @Override
                public void onComplete(Object result) {
                    // A null result, or one that is not true, takes the failure branch.
                    boolean success = result != null && (Boolean) result;
                    if (success) {
                        // The version is written to preferences as soon as this one file is in
                        // place, even if another file in the same round fails later.
                        if (callback != null) {
                            callback.onVersionUpdated();
                        }

                        synchronized (downloadLock) {
                            // Entries are matched by name, which equals the download id given to
                            // downloadManager. For example, with three files queued, the third
                            // success brings completedFiles to 3 and ends the round.
                            for (FileInfo info : pendingFiles) {
                                if (TextUtils.equals(downloadInfo.getId(), info.name)) {
                                    info.progress = 100;
                                    info.totalSize = task.getTotalSize();
                                    info.downloadedSize = task.getDownloadedSize();
                                    completedFiles.add(info);
                                }
                            }
                            // The round ends only when every queued file has completed; the lists
                            // and the listener are then reset so the next startDownload begins a
                            // new round. A file finishing after its round failed finds the lists
                            // empty and ends nothing.
                            if (!pendingFiles.isEmpty() && completedFiles.size() == pendingFiles.size()) {
                                if (downloadListener != null) {
                                    downloadListener.onFinish(true);
                                }
                                ready = true;
                                downloading = false;
                                pendingFiles.clear();
                                completedFiles.clear();
                                downloadListener = null;

                                reportDownloadResult(true, downloadStartTime);
                            }
                        }

                    } else {
                        // On failure, both lists are cleared, so files from this round that finish
                        // later match nothing and cannot end a round.
                        if (downloadListener != null) {
                            downloadListener.onError(ERROR_UNZIP);
                        }
                        downloadListener = null;
                        synchronized (downloadLock) {
                            pendingFiles.clear();
                            completedFiles.clear();
                        }
                        ready = false;
                        downloading = false;
                        reportDownloadResult(false, downloadStartTime);

                    }
                }
            });

        }
    }

    /**
     * The byte counts come from the progress callbacks and feed the overall percentage. md5
     * travels from checkResource to the download listener.
     */
    class FileInfo {
        int progress;
        String name;
        long downloadedSize;
        long totalSize;
        String md5;

        private FileInfo() {
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "progress=" + progress +
                    ", name='" + name + '\'' +
                    ", downloadedSize=" + downloadedSize +
                    ", totalSize=" + totalSize +
                    '}';
        }
    }

    /**
     * 资源下载的回调
     */
    interface VersionCallBack {

        /**
         * Compared with the configured version to decide whether the files on disk are current;
         * onVersionUpdated records the new version once the content is in place.
         */
        String getLocalVersion();

        void onVersionUpdated();
    }

    /**
     * 资源下载进度
     */
    class InternalProgressListener implements OnDownloadProgressListener {

        private InternalProgressListener() {
        }

        @Override
        public void onProgressUpdate(FileDownloadTask task, long count, long total) {
            FileDownloadInfo info = task.getDownloadInfo();
            long t = 0;
            long c = 0;
            synchronized (downloadLock) {
                for (FileInfo i : pendingFiles) {
                    if (TextUtils.equals(i.name, info.getId())) {
                        i.totalSize = total;
                        i.downloadedSize = count;
                        i.progress = (int) (count * 1.0f / total * 100);
                    }
                    t += i.totalSize;
                    c += i.downloadedSize;
                }
            }
            // A zero total means no file has reported a size yet; instead of reporting a
            // percentage, the queued entries are logged.
            if (t != 0) {
                int progress = (int)(c * 1.0f / t * 100);
                if(downloadListener != null) {
                    downloadListener.onProgress(progress);
                }

                LivingLog.log(TAG, " total progress: " + progress);
            }else {
                StringBuilder builder = new StringBuilder();
                synchronized (downloadLock) {
                    for(FileInfo i : pendingFiles) {
                        builder.append(i);
                    }
                }
                LogManager.getInstance().e("invalid bar res update: " + builder);
            }
        }
    }

    /**
     * The listener is replaced first, so a round already in flight reports to the newest caller.
     */
    public void startDownload(@Nullable String barId, @NotNull BarCoverActivity.DownloadListener listener) {

        downloadListener = listener;
        if (downloading) {
            // An empty queue while downloading means the round queued nothing that can finish it,
            // so the round is closed here as done. Otherwise the caller just gets the current
            // percentage, and no second request is sent.
            if (pendingFiles.isEmpty()) {
                if (downloadListener != null) {
                    downloadListener.onFinish(false);
                }
                downloading = false;
                ready = true;
            } else {
                updateDownloadProgress();
            }
            return;

        }
        // Stays false until the config handler decides whether anything has to be downloaded.
        ready = false;

        final ModelRequestListener requestListener = new ModelRequestListener() {

            // Starters are collected here and run only after every check has queued its FileInfo.
            // Starting downloads earlier could let a fast completion see completedFiles match a
            // still-growing pendingFiles and end the round too soon.
            private final List<Runnable> pendingTasks = new ArrayList<>();

            @Override
            public void onAsyncResponse(Object object) {
                applyConfig((BarConfig) object);
            }

            @Override
            public void onFailure(HttpError error, int id, String msg, Object object) {
                handleFailure(error, id, msg, (BarConfig) object);
            }

            @Override
            public void onResponse(Object object) {
                onConfigResponse((BarConfig) object);
            }

            public void onConfigResponse(BarConfig config) {

            }

            // Any request failure is reported as ERROR_REQUEST and resets both flags, so a later
            // startDownload retries from scratch.
            void handleFailure(HttpError error, int id, String msg, BarConfig entry) {
                if (downloadListener != null) {
                    downloadListener.onError(ERROR_REQUEST);
                }
                downloading = false;
                ready = false;
            }

            void applyConfig(final BarConfig entry) {
                wines = entry.wine;
                stages = entry.stage;
                // 此处的升级等级设置
                if (stages != null) {
                    Collections.sort(stages);
                }
                BarConstant.MAX_BAR_COUNT = stages == null || stages.isEmpty() ? BarConstant.MAX_BAR_COUNT : stages.get(stages.size() - 1);
                relations = entry.relation;
                mengyans = entry.mengyan;
                defaultMengyans = entry.default_mengyan;
                virtuals = entry.virtual;
                topics = entry.topics;
                effects = entry.effect;
                defaultEffects = entry.default_effect;
                unlockConfig = entry.unlock;
                buttonConfig = entry.button;
                // Created once, on the first config response, with BAR_RES_DIR as its cache
                // directory; later rounds reuse it.
                if (downloadManager == null) {
                    downloadManager = new DownloadManager(BaseApplication.getContext());
                    downloadManager.init(new DownloadConfiguration.Builder(BaseApplication.getContext()).setCacheDir(new File(BAR_RES_DIR)).build());
                }

                // The folders are created before the checks, because the checks delete, unzip into
                // and look for files in them.
                FileUtils.mkdirs(BAR_RES_DIR);
                FileUtils.mkdirs(barResRootDir);
                FileUtils.mkdirs(cheersDir);
                FileUtils.mkdirs(musicDir);
                FileUtils.mkdirs(virtualDir);

                // Each check returns true when it queued something or needs a round. The |=
                // operator, unlike ||, makes every check run, so all stale resources are queued in
                // the same round.
                boolean needDownload = checkBarResource(entry);

                needDownload |= checkCheersResource(entry);

                needDownload |= checkMusicResource(entry);

                needDownload |= checkVirtualResource(entry);



                needDownload |= checkDefaultEffect(entry);


                needDownload |= checkEffectSelection();

                needDownload |= checkDefaultMengyan(entry);


                needDownload |= checkFaceuSelection();

                if (needDownload) {
                    for (Runnable task : pendingTasks) {
                        task.run();
                    }
                }

                // With nothing to fetch, the manager is ready at once and the listener gets
                // onFinish(false) through JobWorker.submitOnUiThread; otherwise the round stays
                // open until the completions finish it.
                ready = !needDownload;
                downloading = !ready;


                if (!needDownload) {
                    JobWorker.submitOnUiThread(new JobWorker.Task() {
                        @Override
                        public void onComplete(Object result) {
                            notifyFinished((Void) result);
                        }

                        public void notifyFinished(Void result) {
                            if (downloadListener != null) {
                                downloadListener.onFinish(false);
                            }
                        }
                    });
                }
            }

            // Re-checks the face the user selected, using the id, url and md5 stored in
            // preferences; if any of the three is empty, nothing is done. Because both versions
            // are empty strings, they always compare equal, so an existing folder passes as long
            // as it holds the png config file.
            private boolean checkFaceuSelection() {
                String faceuId = PreferenceManager.getString("bar_select_faceu");
                String faceuUrl = PreferenceManager.getString("bar_select_faceu_url");
                String faceuMd5 = PreferenceManager.getString("bar_select_faceu_md5");
                if (TextUtils.isEmpty(faceuId)
                        || TextUtils.isEmpty(faceuUrl)
                        || TextUtils.isEmpty(faceuMd5)) {
                    return false;
                }
                String faceuFullPath = mengyanDir + faceuId;
                String version = "";
                return !checkResource(faceuId, new VersionCallBack() {
                    @Override
                    public String getLocalVersion() {
                        return version;
                    }

                    @Override
                    public void onVersionUpdated() {
                    }
                }, version, faceuFullPath, mengyanDir, BAR_RES_DIR, faceuMd5, faceuUrl, true, true);
            }

            // Does the same for the selected effect, using its own three preference keys and
            // effectDir.
            private boolean checkEffectSelection() {
                String effectId = PreferenceManager.getString("bar_select_effect");
                String effectUrl = PreferenceManager.getString("bar_select_effect_url");
                String effectMd5 = PreferenceManager.getString("bar_select_effect_md5");
                if (TextUtils.isEmpty(effectId)
                        || TextUtils.isEmpty(effectUrl)
                        || TextUtils.isEmpty(effectMd5)) {
                    return false;
                }
                String effectFullPath = effectDir + effectId;
                String version = "";
                return !checkResource(effectId, new VersionCallBack() {
                    @Override
                    public String getLocalVersion() {
                        return version;
                    }

                    @Override
                    public void onVersionUpdated() {
                    }
                }, version, effectFullPath, effectDir, BAR_RES_DIR, effectMd5, effectUrl, true, true);
            }

            // A missing bar section returns true without queueing anything. If nothing else is
            // queued either, the round has an empty pendingFiles that no callback here can end;
            // the next startDownload closes it through its empty-queue branch.
            private boolean checkBarResource(final BarConfig entry) {
                if (entry.bar == null) {
                    return true;
                }

                // The resource name contains the version, for example bar_12, so a new version
                // looks for a new zip name and never unzips the old archive.
                return !checkResource("bar_" + entry.bar.version, new VersionCallBack() {
                    @Override
                    public String getLocalVersion() {
                        return PreferenceManager.getString("bar_scene_version");
                    }

                    @Override
                    public void onVersionUpdated() {
                        PreferenceManager.putString("bar_scene_version", entry.bar.version);
                    }
                }, entry.bar.version, pepperBarDir = TextUtils.isEmpty(entry.bar.filename) ? pepperBarDir : barResRootDir + entry.bar.filename + File.separator, barResRootDir, BAR_RES_DIR, entry.bar.md5, entry.bar.resource, false, false);
            }

            // Follows the same rules as checkBarResource: a missing section returns true, the name
            // is cheers_<version>, and a configured filename repoints cheersPath before the check
            // runs.
            private boolean checkCheersResource(final BarConfig entry) {
                if (entry.cheers == null) {
                    return true;
                }

                return !checkResource("cheers_" + entry.cheers.version, new VersionCallBack() {
                    @Override
                    public String getLocalVersion() {
                        return PreferenceManager.getString("bar_cheers_version");
                    }

                    @Override
                    public void onVersionUpdated() {
                        PreferenceManager.putString("bar_cheers_version", entry.cheers.version);
                    }
                }, entry.cheers.version, cheersPath = TextUtils.isEmpty(entry.cheers.filename) ? cheersPath : cheersDir + entry.cheers.filename + File.separator, cheersDir, BAR_RES_DIR, entry.cheers.md5, entry.cheers.resource, false, false);
            }

            // The default face and effect lists keep their zips and require the png config file;
            // the virtual list does neither and unzips into BAR_RES_DIR itself.
            private boolean checkDefaultMengyan(final BarConfig entry) {
                return checkResourceList(entry.default_mengyan, "", mengyanDir, mengyanDir, mengyanVersionKey, true, true);
            }

            private boolean checkDefaultEffect(final BarConfig entry) {
                return checkResourceList(entry.default_effect, "", effectDir, effectDir, effectVersionKey, true, true);
            }

            private boolean checkVirtualResource(final BarConfig entry) {
                return checkResourceList(entry.virtual, "virtual_", virtualDir, BAR_RES_DIR, virtualVersionKey, false, false);
            }

            boolean checkResourceList(List<? extends BarConfig.Resource> resources, final String prefix, final String targetDir,
                                      final String unzipDir, final String versionKey, final boolean enableKeepZip, final boolean shouldCheckPng) {
                // A missing or empty list needs nothing and leaves the version map untouched.
                if (resources == null || resources.isEmpty()) {
                    return false;
                }
                boolean needDownload = false;
                String virtualVersionCache = PreferenceManager.getString(versionKey);
                // An empty stored map is replaced with "{}", so a first run parses cleanly and
                // every id reads as version "".
                if (TextUtils.isEmpty(virtualVersionCache)) {
                    virtualVersionCache = "{}";
                    PreferenceManager.putString(versionKey, virtualVersionCache);
                }
                JSONObject jsonObject = null;
                for (final BarConfig.Resource resource : resources) {
                    // When a number is present it overwrites id on the config object itself, so
                    // later lookups by id see the number. For example, id 7 with number 100002 is
                    // stored, looked up and downloaded as 100002.
                    resource.id = TextUtils.isEmpty(resource.number) ? resource.id : resource.number;
                    try {
                        if (jsonObject == null) {
                            jsonObject = new JSONObject(virtualVersionCache);
                        }
                        final String localVersion = jsonObject.optString(resource.id);
                        // Every callback from this call writes into this one shared JSONObject, so
                        // each save stores the whole map with all updates so far rather than only
                        // its own entry.
                        final JSONObject v = jsonObject;
                        boolean success = checkResource(prefix + resource.id, new VersionCallBack() {
                            @Override
                            public String getLocalVersion() {
                                return localVersion;
                            }

                            @Override
                            public void onVersionUpdated() {
                                try {
                                    v.put(resource.id, resource.version);
                                    PreferenceManager.putString(versionKey, v.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, resource.version, targetDir + resource.id, targetDir, unzipDir, resource.md5, resource.resource, enableKeepZip, shouldCheckPng);
                        needDownload |= !success;
                    } catch (JSONException e) {
                    }
                }
                return needDownload;
            }

            // Returns true when the resource can be used from disk and false once a download has
            // been queued. The target is deleted when its version differs, when it is not a
            // directory, when it is empty, or when a required png config file is missing.
            private boolean checkResource(String resourceName, VersionCallBack callBack, String version, String targetPath, final String unzipDir
                    , String zipDir, String md5, String url, boolean enableKeepZip, boolean checkPngFile) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.name = resourceName;
                fileInfo.md5 = md5;
                String localVersion = callBack.getLocalVersion();
                File dir = new File(targetPath);
                boolean versionEquals = TextUtils.equals(localVersion, version);
                if (FileUtils.exists(dir.getAbsolutePath())) {
                    if (!versionEquals) {
                        FileUtils.delete(dir);
                    } else if (dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (files == null || files.length <= 0) {
                            FileUtils.delete(dir);
                        } else {
                            if (!checkPngFile) {
                                return true;
                            }
                            File pngFile = new File(targetPath + File.separator + CheckPngManager.getConfigFolderName(targetPath));
                            if (pngFile.isFile()) {
                                return true;
                            }
                            FileUtils.delete(dir);
                        }
                    } else {
                        FileUtils.delete(dir);
                    }
                }
                // Before downloading, a zip left from an earlier download is reused if its md5
                // matches: it is unzipped and its version recorded. A mismatching zip is deleted,
                // and an exception while reading it falls through to a download.
                String downZipFilePath = zipDir + fileInfo.name + ".zip";
                if (FileUtils.exists(downZipFilePath)) {
                    try {
                        File zipFile = new File(downZipFilePath);
                        String zipMd5 = MD5FileUtil.getFileMd5(zipFile);
                        if (zipMd5.equals(md5)) {
                            ZipUtils.unzip(downZipFilePath, unzipDir);
                            if (!versionEquals) {
                                callBack.onVersionUpdated();
                            }
                            return true;
                        } else {
                            FileUtils.deleteFile(downZipFilePath);
                        }
                    } catch (Exception e) {
                        LogManager.getInstance().e("Bar res unzip exception when unzip exist  : zipResPath: " + downZipFilePath + " exception: " + e.getMessage());
                    }
                }
                queueDownload(resourceName, callBack, targetPath, unzipDir, url, enableKeepZip, fileInfo);
                return false;
            }

            // The FileInfo is added now, under the lock; the download itself starts only when
            // applyConfig runs the starter. The raw file lands in BAR_RES_DIR and is unpacked into
            // unzipDir.
            private void queueDownload(final String resourceName, final VersionCallBack callBack, final String targetPath, final String unzipDir,
                                       final String url, final boolean keepZip, final FileInfo fileInfo) {
                synchronized (downloadLock) {
                    pendingFiles.add(fileInfo);
                }
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        LivingLog.log(TAG, " file name: " + fileInfo.name);
                        InternalDownloadListener listener = new InternalDownloadListener(callBack, BAR_RES_DIR
                                , unzipDir, targetPath, true, keepZip);
                        listener.md5 = fileInfo.md5;
                        downloadManager.download(3, resourceName, url, null, 10, listener, new InternalProgressListener());
                    }
                });
            }

            // The music file has no version key; only its presence and md5 decide. A missing file
            // or a different md5 queues a download, and in the mismatch case the current file is
            // deleted at once.
            private boolean checkMusicResource(final BarConfig entry) {
                if (entry.music == null) {
                    return false;
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.name = musicKey;
                String musicPath = musicDir + fileInfo.name;
                if (!FileUtils.exists(musicPath)) {
                    synchronized (downloadLock) {
                        pendingFiles.add(fileInfo);
                    }
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            InternalDownloadListener listener = new InternalDownloadListener(null, BAR_RES_DIR
                                    , musicDir, "", false, false);
                            listener.md5 = entry.music.md5;
                            downloadManager.download(3, fileInfo.name, entry.music.resource, null, 10, listener, new InternalProgressListener());
                        }
                    });
                    return true;
                }
                try {
                    File musicFile = new File(musicPath);
                    String musicMd5 = MD5FileUtil.getFileMD5(musicFile);
                    if (!TextUtils.equals(musicMd5, entry.music.md5)) {
                        synchronized (downloadLock) {
                            pendingFiles.add(fileInfo);
                        }
                        pendingTasks.add(new Runnable() {
                            @Override
                            public void run() {
                                InternalDownloadListener listener = new InternalDownloadListener(null, BAR_RES_DIR, musicDir, "", false, false);
                                listener.md5 = entry.music.md5;
                                downloadManager.download(3, fileInfo.name, entry.music.resource, null, 10, listener,
                                        new InternalProgressListener());
                            }
                        });
                        FileUtils.deleteFile(musicPath);
                        return true;
                    }

                } catch (IOException e) {
                }

                return false;
            }
        };
        HashMap<String, String> params = new HashMap<>();

        // barId may be null. The configs parameter names every section that applyConfig reads.
        params.put("barid", barId);
        String additional = "unlock,cheers,topics,relation,stage,wine,bar,virtual,default_mengyan,mengyan,default_effect,effect,music,button";
        params.put("configs", additional);
        String url = HttpUtils.buildUrl(HttpConstant.Bar.CONFIG, params);
        ModelRequest request = new ModelRequest(0, url, requestListener);
        request.setResponseClass(BarConfig.class);
        HttpClient.addRequest(request);
        downloadStartTime = System.currentTimeMillis();
    }

    /**
     * Sums bytes the same way InternalProgressListener does, but stays silent while no file has
     * reported a size.
     */
    private void updateDownloadProgress() {
        long total = 0;
        long progress = 0;
        synchronized (downloadLock) {
            for (FileInfo i : pendingFiles) {
                total += i.totalSize;
                progress += i.downloadedSize;
            }
        }
        if (total != 0) {
            int progressNumb = (int) (progress * 1.0f / total * 100);
            if (downloadListener != null) {
                downloadListener.onProgress(progressNumb);
            }

        }
    }

    /**
     * Type 1 updates faces, 2 effects and 3 virtuals; any other type is ignored. Only the first
     * entry with a matching id changes, and the change is made on the cached config object, so the
     * list getters reflect it.
     */
    public void applyResourceLock(BarResourceLock bodyEntry) {
        switch (bodyEntry.type) {
            case 1:
                if (mengyans != null) {
                    for (BarConfig.Mengyan mengyan : mengyans) {
                        if (TextUtils.equals(mengyan.id, bodyEntry.resource_id)) {
                            mengyan.unlocked = bodyEntry.unlocked;
                            break;
                        }
                    }
                }
                break;
            case 2:
                if (effects != null) {
                    for (BarConfig.Effect effect : effects) {
                        if (TextUtils.equals(effect.id, bodyEntry.resource_id)) {
                            effect.unlocked = bodyEntry.unlocked;
                            break;
                        }
                    }
                }
                break;
            case 3:
                if (virtuals != null) {
                    for (BarConfig.Virtual virtual : virtuals) {
                        if (TextUtils.equals(virtual.id, bodyEntry.resource_id)) {
                            virtual.unlocked = bodyEntry.unlocked;
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Searches only the default faces and skips null entries; findDefaultEffect does the same over
     * the default effects.
     */
    public BarConfig.Mengyan findDefaultMengyan(String mengyaId) {
        if (defaultMengyans != null) {
            for (BarConfig.Mengyan mengyan : defaultMengyans) {
                if(mengyan != null) {
                    if (TextUtils.equals(mengyan.id, mengyaId)) {
                        return mengyan;
                    }
                }
            }
        }
        return null;
    }

    public BarConfig.Effect findDefaultEffect(String mengyaId) {
        if (defaultEffects != null) {
            for (BarConfig.Effect effect : defaultEffects) {
                if(effect != null) {
                    if (TextUtils.equals(effect.id, mengyaId)) {
                        return effect;
                    }
                }
            }
        }
        return null;
    }



    /**
     * Reports only once, because the preference flag is set before the first event. Seconds are
     * truncated by integer division, so 12,500 ms is sent as "12".
     */
    private void reportDownloadResult(boolean succ, long startTime) {
        boolean reported = PreferenceManager.getBoolean("bar_download_result", false);
        if (!reported) {
            PreferenceManager.putBoolean("bar_download_result", true);
            long timedValue = System.currentTimeMillis() - startTime;
            EventAgentWrapper.onEvent(AppEnv.getContext(), "dl_resource_bar",
                    "result", succ ? "0" : "1", "time", String.valueOf(timedValue / 1000));
        }
    }

    public void clearDownloadListener() {
        downloadListener = null;
    }

    /**
     * The value falls in 0..100 and is reduced modulo the list size. With three topics, for
     * example, 100 picks index 1.
     */
    public String randomTopic() {
        if (topics == null || topics.isEmpty()) {
            return "";
        }
        Random random = new Random();
        int value = random.nextInt(101);// 0 - 100
        return topics.get(value % topics.size());
    }

    /**
     * The scene image paths follow pepperBarDir, which means the folder named by the latest
     * config, even before that pack has finished downloading.
     */
    public String getBarBgPath() {
        return pepperBarDir + "barbg@3x.png";
    }

    public String getFramePath() {
        return pepperBarDir + "frame@3x.png";
    }

    public String getLightPath() {
        return pepperBarDir + "light@3x.png";
    }

    public String getBartenderPath() {
        return pepperBarDir + "bartender@3x.png";
    }

    public String getTablePath() {
        return pepperBarDir + "table@3x.png";
    }

    // <virtualDir>/<number>/<number>-<type>-<stage level>@3x.png; the wine rate token is replaced by its stage level
    public String buildResPath(String ...tokens) {
        StringBuilder builder = new StringBuilder(virtualDir);
        builder.append(tokens[0]).append(File.separator);
        int wineRate = Integer.valueOf(tokens[2]);
        if (stages == null) {
            tokens[2] = String.valueOf(1);
        } else {
            tokens[2] = String.valueOf(getStageLevel(wineRate));
        }
        for(int i=0;i < tokens.length; i++) {
            builder.append(tokens[i]);
            if (i != tokens.length - 1) {
                builder.append("-");
            }
        }
        builder.append("@3x.png");
        return builder.toString();
    }

    /**
     * Builds the same path for the fallback number 100001 that resolveVirtualNumber returns;
     * tokens[0] is the type and tokens[1] the wine rate.
     */
    public String buildDefaultResPath(String ...tokens) {
        return buildResPath("100001", tokens[0], tokens[1]);
    }

    /**
     * Returns the number as given only when a matching entry exists and none of the matching
     * entries is locked; otherwise it returns the fallback 100001. A matching unlocked entry does
     * not stop the loop, so a later locked duplicate still causes the fallback.
     */
    public String resolveVirtualNumber(String virtualNumber) {
        boolean found = false;
        if (virtuals != null) {
            for(BarConfig.Virtual v : virtuals) {
                if (v != null) {
                    if (TextUtils.equals(virtualNumber, v.number)) {
                        found = true;
                        if (!v.isUnLock()) {
                            virtualNumber = "100001";
                            break;
                        }
                    }
                }
            }
        }
        if (!found) {
            virtualNumber = "100001";
        }
        return virtualNumber;
    }

    public String buildVirtualPath(String virtualNumber, String type, String wineRate) {
       return buildResPath(resolveVirtualNumber(virtualNumber), type, wineRate);
    }

    /**
     * The chosen default face comes first, followed by the whole configured list; the same cache
     * object is returned on every call.
     */
    public List<BarConfig.Mengyan> getMengyanList() {
        mengyanCache.clear();
        BarConfig.Mengyan mengyan = selectDefaultMengyan();
        if (mengyan != null) {
            mengyanCache.add(mengyan);
        }
        if (mengyans != null) {
            mengyanCache.addAll(mengyans);
        }
        return mengyanCache;
    }

    /**
     * The setting dialog's tab items: 1 the faces, 2 the effects; the beauty tab (0) lists none.
     */
    public List<? extends BarConfig.BaseEffect> getTabResources(int tab) {
        switch (tab) {
            case 1:
                return getMengyanList();
            case 2:
                return getEffectList();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Builds the effect list the same way as getMengyanList, over effectCache.
     */
    public List<BarConfig.Effect> getEffectList() {
        effectCache.clear();
        BarConfig.Effect effect = selectDefaultEffect();
        if (effect != null) {
            effectCache.add(effect);
        }
        if (effects != null) {
            effectCache.addAll(effects);
        }
        return effectCache;
    }

    /**
     * Picks the default entry with the highest unlock_wine_rate that does not exceed the current
     * rate; a later entry wins ties, and entries with negative rates never qualify. Each entry
     * that becomes the best so far is marked isDef and unlocked, not only the one returned. For
     * example, with rates 0, 20 and 50 and a current rate of 30, both 0 and 20 are marked and 20
     * is returned.
     */
    public BarConfig.Mengyan selectDefaultMengyan() {
        BarConfig.Mengyan defaultMengyan = null;
        if (defaultMengyans != null) {
            int wineRate = 0;
            for(BarConfig.Mengyan mengyan : defaultMengyans) {
                if(mengyan.unlock_wine_rate <= BarStateManager.getInstance().getCurrentWineRate()
                        && wineRate <= mengyan.unlock_wine_rate) {
                    wineRate = mengyan.unlock_wine_rate;
                    defaultMengyan = mengyan;
                    mengyan.isDef = true;
                    defaultMengyan.unlocked = 1;
                }
            }
        }
        return defaultMengyan;
    }

    /**
     * Does the same as selectDefaultMengyan, over the default effects.
     */
    public BarConfig.Effect selectDefaultEffect() {
        BarConfig.Effect defaultEffect = null;
        if (defaultEffects != null) {
            int wineRate = 0;
            for(BarConfig.Effect effect : defaultEffects) {
                if(effect.unlock_wine_rate <= BarStateManager.getInstance().getCurrentWineRate()
                        && wineRate <= effect.unlock_wine_rate) {
                    wineRate = effect.unlock_wine_rate;
                    defaultEffect = effect;
                    effect.isDef = true;
                    defaultEffect.unlocked = 1;
                }
            }
        }
        return defaultEffect;
    }

    /**
     * Returns null when updateBelowLevel1() is true. Otherwise it falls back to the default face
     * when the stored selection is not found or is locked.
     */
    public BarConfig.Mengyan getSelectedMengyan() {
        if(BarStateManager.getInstance().updateBelowLevel1()) {
            return null;
        }
        BarConfig.Mengyan mengyan = findMengyanById(PreferenceManager.getString("bar_select_faceu"));
        if (mengyan == null
                || (mengyan != null && !mengyan.isUnLock())) {
            return selectDefaultMengyan();
        }
        return mengyan;
    }

    /**
     * Does the same as getSelectedMengyan, gated by updateBelowLevel2() and using the stored
     * effect selection.
     */
    public BarConfig.Effect getSelectedEffect() {
        if(BarStateManager.getInstance().updateBelowLevel2()) {
            return null;
        }
        BarConfig.Effect effect = findEffectById(PreferenceManager.getString("bar_select_effect"));
        if (effect == null
                || (effect != null && !effect.isUnLock()))  {
            return selectDefaultEffect();
        }
        return effect;
    }

    /**
     * Returns null when isWineEnough() is true or the id is empty, which sends getSelectedMengyan
     * to the default face.
     */
    private BarConfig.Mengyan findMengyanById(String id) {
        if (BarStateManager.getInstance().isWineEnough()) {
            return null;
        }
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (BarConfig.Mengyan mengyan : mengyans) {
            if (TextUtils.equals(id, mengyan.id)) {
                return mengyan;
            }
        }
        return null;
    }

    private BarConfig.Effect findEffectById(String id) {
        if (BarStateManager.getInstance().isWineEnough()) {
            return null;
        }
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (BarConfig.Effect effect : effects) {
            if (TextUtils.equals(id, effect.id)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Level is 1 plus the number of thresholds at or below the rate, relying on the ascending sort
     * done in applyConfig. With [10, 30, 60]: rate 0 gives 1, 10 gives 2, 45 gives 3, and 60 or
     * more gives 4.
     */
    public int getStageLevel(int wineRate) {
        if (stages == null) {
            return 1;
        }
        int level = 1;
        for (int i : stages) {
            if (wineRate >= i) {
                level++;
            } else {
                break;
            }
        }
        return level;
    }

    public int getStageIndex(int wineRate) {
        return getStageLevel(wineRate) - 1;
    }

    /**
     * The virtual pager's page for a stage level: page 0 is the image at wine rate 0 (level 1),
     * page i the image at the i-th stage threshold (level i + 1).
     */
    public int getVirtualIndex(int level) {
        return Math.max(level - 1, 0);
    }

    public String getStageName(int roomWineRate) {
        return getVirtualName(getStageLevel(roomWineRate));
    }

    /**
     * The name of a stage level, as the setting dialog's virtual tip shows it.
     */
    public String getVirtualName(int level) {

        // Levels 0 and 1 share the first name; any level outside 0 to 4 returns an empty string,
        // for example level 5 when five stages are configured.
        String grade = "";
        switch (level) {
            case 0:
            case 1:
                grade = "清醒";
                break;
            case 2:
                grade = "微醺";
                break;
            case 3:
                grade = "酣畅";
                break;
            case 4:
                // 注意最多显示4
                grade = "酩酊";
                break;
            default:
                break;
        }
        return grade;
    }


    /**
     * Types 0 to 3 map to the four unlock fields of the config; with no config or any other type,
     * the result is 10.
     */
    public int getUnlockLevel(int type) {
        if (unlockConfig != null) {
            switch (type) {
                case 0:
                    return unlockConfig.meiyan;
                case 1:
                    return unlockConfig.mengyan;
                case 2:
                    return unlockConfig.effect;
                case 3:
                    return unlockConfig.voice;
            }
        }
        return 10;

    }

    /**
     * Sorts the stored list in place and returns it directly rather than a copy; when there is no
     * config, a new empty list is returned.
     */
    public List<Integer> getRelations() {
        if (relations == null) {
            return new ArrayList<>();
        }
        Collections.sort(relations);
        return relations;
    }

    /**
     * Values are read by position in the sorted list, with defaults of 10, 30 and 100. For
     * example, [50, 5, 20] gives min 5, middle 20 and max 50, and a max of zero or less is
     * replaced by 100.
     */
    public int getRelationMin() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 0) {
            return relations.get(0);
        }
        return 10;
    }

    public int getRelationMiddle() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 1) {
            return relations.get(1);
        }
        return 30;
    }

    public int getRelationMax() {
        List<Integer> relations = getRelations();
        if (relations != null && relations.size() > 2) {
            int max = relations.get(2);
            if (max <= 0) {
                return 100;
            }
            return max;
        }
        return 100;
    }

    /**
     * This is the same path the music download is copied to, unzipDir plus the download id.
     */
    public String getMusicPath() {
        return musicDir + musicKey;
    }

    /**
     * Frames are ordered by File's natural ordering, which compares path names. The method returns
     * null when the cheers folder is missing or empty.
     */
    public AnimationDrawable loadPosterAnimation(int duration) {
        AnimationDrawable animationDrawable = null;
        File dir = new File(cheersPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                return null;
            }
            Arrays.sort(files);
            ArrayList<String> resources = new ArrayList<>();
            for (File file : files) {
                resources.add(file.getAbsolutePath());
            }
            animationDrawable = Utils.createAnimationDrawable(BaseApplication.getContext(), duration, resources);
        }
        return animationDrawable;
    }

    /**
     * Returns the live config list, so changes made by applyResourceLock show through it.
     */
    public List<BarConfig.Virtual> getVirtualList() {
        if (virtuals == null) {
            return new ArrayList<>();
        } else {
            return virtuals;
        }
    }

    /**
     * Produces one path for wine rate 0 plus one per stage, using only the first virtual with the
     * number. For example, stages [10, 30, 60] give levels 1 to 4, which are pages 0 to 3 for
     * getVirtualIndex. The result is empty when the virtuals or stages are missing or nothing
     * matches.
     */
    public List<String> getVirtualFramePaths(String virtualNumber, String type) {
        List<String> paths = new ArrayList<>();
        if (virtuals == null) {
            return new ArrayList<>();
        }
        if (stages == null) {
            return paths;
        }
        List<Integer> localStage = new ArrayList<>(stages);
        localStage.add(0, 0);
        for (BarConfig.Virtual v : virtuals) {
            if (!TextUtils.equals(virtualNumber, v.number)) {
                continue;
            }
            for (Integer wine : localStage) {
                paths.add(buildResPath(v.number, type, wine == null ? "" : String.valueOf(wine)));
            }
            break;
        }
        return paths;
    }

    public boolean isWanShown() {
        return buttonConfig != null && buttonConfig.show_wan == 1;
    }

    public boolean isGameShown() {
        return buttonConfig != null && buttonConfig.show_game == 1;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isReady() {
        return ready;
    }

    public void checkLogin() {
        if (!UserUtils.isLogin()) {
            return;
        }
    }

    public final static String PRELOAD_POSTER_KEY = "bar_preload_poster";
    /**
     * The key names both the preference entry and the file that the poster is downloaded to.
     */
    public final static String PRELOAD_POSTER_PATH = BAR_RES_DIR + PRELOAD_POSTER_KEY;

    /**
     * Downloads the poster to a fixed path, overwriting the old file. The preference then holds
     * that poster's url on success and an empty string on failure, recording which poster the file
     * contains.
     */
    public static void preloadPoster(final BarList barList) {
        if (barList == null) {
            return;
        }
        final HttpListener httpListener = new HttpListener<File>() {
            @Override
            public void onResponse(File result) {
                PreferenceManager.putString(PRELOAD_POSTER_KEY, barList.poster);
            }

            @Override
            public void onFailure(HttpError error) {
                PreferenceManager.putString(PRELOAD_POSTER_KEY, "");
            }
        };
        DownloadFileRequest request = new DownloadFileRequest(barList.poster, httpListener) {
            @Override
            public File getFile() {
                return new File(PRELOAD_POSTER_PATH);
            }

            @Override
            public void onDownloadProgress(long count, long total, boolean done) {

            }
        };
        request.setOverwrite(true);
        HttpClient.addRequest(request, false);
    }

    // The secret panels' art sits in the bar scene pack beside the other scene images; a pack
    // without it leaves the views their layout's.
    public String getSecretCreateBgPath() {
        return pepperBarDir + "secretbg@3x.png";
    }

    public String getSecretUnlockIconUrl() {
        return pepperBarDir + "secretunlock@3x.png";
    }
}
