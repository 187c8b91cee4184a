/*
 * Gets the toffee plugin installed and preloaded, reporting progress and outcome to a static
 * IToffeePluginPreloadListener. startPreload runs on an IO worker and copies the bundled asset
 * video/toffee.jar to apkPath. If that copy fails, it downloads a zip, unzips it into storageDir
 * and installs the extracted apk. installPlugin installs and preloads through RePlugin. If the
 * dynamic model files are not downloaded yet, it registers with DynamicLoaderMgr and lets
 * loadListener report the final result. The loading flag blocks overlapping preloads and is
 * cleared when installation finishes or a step fails. Static checks compare the installed version
 * with PLUGIN_VERSION.
 */
package com.bralefen.effvideo.manager;

import android.content.Context;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.effvideo.JumpHelper;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.plugin.RepluginPreloadManager;
import com.bralefen.toffee.IToffeePluginPreloadListener;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ToffeePreloadManager {

    private final static String TAG = "ToffeePreloadManager";

    /**
     * needsUpdate treats any mismatch, higher or lower, as needing an update.
     * isVersionBelowRequired counts only lower versions.
     */
    private final static int PLUGIN_VERSION = 31190;

    /**
     * Source of the plugin zip, used only when copying the bundled asset fails.
     */
    private final String downloadUrl = "https://static.cdn.example/Object.access/media-video/YWE4ZTcxNTI5OTI3NGYwNWUxY2RkYTNlMDIzY2Y2MmQuemlw";

    private DownloadFileRequest downloadRequest;

    /**
     * Guards startPreload against a second concurrent run. It is reset by loadListener, by
     * installPlugin's completion and by the download or unzip failure paths.
     */
    private boolean loading = false;

    /**
     * The file names are appended without a separator, so the directory string from getNoMediaDir
     * must already end with one.
     */
    private String storageDir;
    private String zipPath;
    private String apkPath;

    /**
     * Scales download progress into 0–80. With 50 of 100 bytes done, 50*100*0.8/100 gives 40.
     * Later stages report 10 (asset copied), 80–89 (unzipped) and 99 (waiting for model files).
     */
    private final static float PROGRESS_RATIO = 0.8f;

    /**
     * Static, so a listener set through one instance receives callbacks from any instance's work.
     */
    private static IToffeePluginPreloadListener sPreloadListener;

    /**
     * Fires once the files requested in registerDynamicLoad finish. It detaches itself, reports
     * success or failure, and clears loading.
     */
    DynamicLoadListener loadListener = new DynamicLoadListener() {
        @Override
        public void onProgress(float rate) {}

        @Override
        public void onComplete2(boolean success, CompleteType type) {
            DynamicLoaderMgr.getInstance().removeListener(loadListener);
            if (success) {
                if (sPreloadListener != null) {
                    sPreloadListener.onPreloadSuccess();
                }
            } else {
                if (sPreloadListener != null) {
                    sPreloadListener.onPreloadFailed();
                }
            }
            loading = false;
        }
    };

    public ToffeePreloadManager() {
        storageDir = GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getContext());
        zipPath = storageDir + "toffee.zip";
        apkPath = storageDir + "toffee.apk";
    }

    /**
     * True when no plugin info exists, so a missing plugin always needs an update.
     */
    public static boolean needsUpdate() {
        PluginInfo info = RePlugin.getPluginInfo(ToffeePluginUtil.PLUGIN_NAME);
        if (info == null) {
            return true;
        }
        return info.getVersion() != PLUGIN_VERSION;
    }

    /**
     * A missing plugin returns false here; only an installed older version counts.
     */
    public static boolean isVersionBelowRequired() {
        PluginInfo info = RePlugin.getPluginInfo(ToffeePluginUtil.PLUGIN_NAME);
        if (info == null) {
            return false;
        }
        return info.getVersion() < PLUGIN_VERSION;
    }

    /**
     * All three must hold: model files downloaded, exact version installed, and
     * RepluginPreloadManager reporting the plugin preloaded.
     */
    public static boolean isPluginReady() {
        return areDynamicFilesLoaded() && !needsUpdate() && RepluginPreloadManager.isPluginPreloaded(ToffeePluginUtil.PLUGIN_NAME);
    }

    /**
     * Checks only modelFileNames, while registerDynamicLoad waits on modelAndApkFileNames.
     */
    public static boolean areDynamicFilesLoaded() {
        List fileNames = Arrays.asList(FilesWishList.modelFileNames);
        return DynamicLoaderMgr.getInstance().isFilesDownloadFinished(fileNames);
    }

    /**
     * Returns quietly if a preload is already running. In that case the new listener is not stored
     * and receives nothing from this call.
     */
    public void startPreload(IToffeePluginPreloadListener listener) {
        if (loading) {
            return;
        }
        loading = true;
        sPreloadListener = listener;
        JobWorker.submit_IO(new Runnable() {

            @Override
            public void run() {
                // The asset path reports a flat 10 and goes straight to installation. The download
                // path is used only when this copy fails.
                boolean canDealWithts = FileUtilsLite.copyAssetFile(AppEnvLite.getContext(), "video/toffee.jar",apkPath);
                if(canDealWithts){
                    if (sPreloadListener != null) {
                        sPreloadListener.onPreloadProgress(10);
                    }
                    installPlugin(apkPath);
                } else{
                    downloadPlugin();
                }
            }
        });

    }

    /**
     * Cancels only a download that has been started. loading is not reset here.
     */
    public void cancelDownload() {
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
    }

    /**
     * Passing null also detaches loadListener from DynamicLoaderMgr, so a pending file wait
     * reports nowhere.
     */
    public void setPreloadListener(IToffeePluginPreloadListener listener) {
        sPreloadListener = listener;
        if (listener == null) {
            DynamicLoaderMgr.getInstance().removeListener(loadListener);
        }
    }

    /**
     * Requests every model and apk file name, each mapped to 100, with loadListener as the
     * completion callback.
     */
    private void registerDynamicLoad() {
        DynamicLoaderMgr mgr = DynamicLoaderMgr.getInstance();
        HashMap<String, Integer> requestMap = new HashMap<>();
        for (String name : FilesWishList.modelAndApkFileNames) {
            requestMap.put(name, 100);
        }
        mgr.addFilesListener(loadListener, requestMap);
    }

    private void downloadPlugin() {
        // clear downloaded files
        FileUtilsLite.deleteFile(zipPath);
        FileUtilsLite.deleteFile(apkPath);

        HttpListener dmListener = new HttpListener<File>() {

            @Override
            public void onResponse(File file) {
                JobWorker.submit_IO(new JobWorker.Task<Object>() {
                    @Override
                    public Object doInBackground() {
                        // Installation then reads apkPath, so the archive must yield toffee.apk
                        // directly in storageDir. The zip is deleted whether or not unzipping
                        // worked.
                        boolean result = FileUtilsLite.unzip(zipPath, storageDir);
                        FileUtilsLite.deleteFile(zipPath);
                        return result ? "sucess" : null;
                    }
                    @Override
                    public void onComplete(Object o) {
                        if (o == null) {
                            // failed
                            if (sPreloadListener != null) {
                                sPreloadListener.onPreloadFailed();
                            }
                            loading = false;
                        } else {
                            if (sPreloadListener != null) {
                                // Math.abs of nextInt() % 10 falls in 0–9, so the reported
                                // progress is between 80 and 89.
                                sPreloadListener.onPreloadProgress(80 + Math.abs(new Random().nextInt() % 10));
                            }
                            installPlugin(apkPath);
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError httpError) {
                loading = false;
                if (sPreloadListener != null) {
                    sPreloadListener.onPreloadFailed();
                }
            }

        };

        downloadRequest = new DownloadFileRequest(downloadUrl, dmListener) {
            @Override
            public File getFile() {
                return new File(zipPath);
            }

            @Override
            public void onDownloadProgress(long soFarBytes, long totalBytes, boolean isResume) {
                if (sPreloadListener != null) {
                    // Multiplying before dividing keeps precision in the long and float math.
                    // Halfway through a 1000-byte file, 500*100*0.8/1000 gives 40.
                    int progress = (int) (soFarBytes * 100 * PROGRESS_RATIO / totalBytes);
                    sPreloadListener.onPreloadProgress(progress);
                }
            }
        };

        downloadRequest.setResumable(true);

        HttpClient.addRequest(downloadRequest, false);
    }



    /**
     * Installs the apk and then preloads it. A null PluginInfo counts as failure. loading is
     * cleared even when success must still wait on model files through loadListener.
     */
    private void installPlugin(final String path) {
        JobWorker.submit(new JobWorker.Task<Boolean>() {

            public Boolean doInBackground() {
                PluginInfo info = RePlugin.install(path);
                if (info == null) {
                    return false;
                }
                return RePlugin.preload(info);
            }

            @Override
            public void onComplete(Boolean success) {
                super.onComplete(success);
                if (sPreloadListener != null) {
                    if (success) {
                        // Success is reported only if the model files are present. Otherwise it
                        // reports 99 and defers the final result to loadListener.
                        if (areDynamicFilesLoaded()) {
                            sPreloadListener.onPreloadSuccess();
                        } else {
                            if (sPreloadListener != null) {
                                sPreloadListener.onPreloadProgress(99);
                            }
                            registerDynamicLoad();
                        }
                    } else {
                        sPreloadListener.onPreloadFailed();
                    }
                }
                loading = false;
            }
        });
    }

    /**
     * Treats an extracted dex as "preloaded" and returns false when RePlugin has no info for the
     * package.
     */
    public static boolean isPluginPreloaded(String pluginPackageName) {
        PluginInfo pluginInfo = RePlugin.getPluginInfo(pluginPackageName);
        if (pluginInfo == null) {
            LivingLog.log("GNM673","isPluginPreloaded no plugin info");
            return false;
        } else {
            LivingLog.log("GNM673", "isPluginPreloaded is preload="+pluginInfo.isDexExtracted());
            return pluginInfo.isDexExtracted();
        }
    }

    /**
     * Opens the photo picker in photo-only mode when LocalVideoManager.isInBlackWhiteList is true,
     * otherwise for both photos and videos. Exceptions are printed and not rethrown.
     */
    public static void jumpToPreviewPage(Context context) {
        try {
            if (LocalVideoManager.isInBlackWhiteList()) {
                JumpHelper.launchPhotoPick(context, "INTENT_SHOW_PIC", true, false);
            } else {
                JumpHelper.launchPhotoPick(context, "INTENT_SHOW_BOTH", true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
