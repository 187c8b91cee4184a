/*
 * Gets face-effect gift resources ready and plays them through a LiveControlListener. loadGift is
 * the entry point. For gifts with tuya render info it checks each per-gift PNG directory and
 * downloads the missing ones through TuyaResDownloadManager. For other gifts it unpacks bundled
 * asset zips, reuses a verified cached effect directory, or downloads through FaceAnimManager.
 * Once resources are ready, showGift asks the listener to play and schedules an optional capture
 * 3.5 seconds later; onGiftPlayed counts successful plays until requiredCount is reached. loadGift
 * resets currentKey, requiredCount, completedCount and needsCallback, and async callbacks read
 * those fields when they run, so a new load changes what pending callbacks see.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderInfo;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.faceanim.FaceAnimManager;
import com.bralefen.gift.tuya.TuyaResDownloadManager;
import com.bralefen.live.LiveControlListener;
import com.bralefen.png.CheckPngManager;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FaceuGiftManager {
    public FaceuGiftManager(Context context, EffectAnimCallback callback, AnimCaptureCallback capturecallback, LiveControlListener listener) {
        init(context, callback, capturecallback, listener);
    }

    /**
     * Stores the application context rather than the given one, falling back to BaseApplication
     * when it is null. The listener is held weakly, so every use checks get() for null. It always
     * returns true.
     */
    public boolean init(Context context, EffectAnimCallback callback, AnimCaptureCallback capturecallback, LiveControlListener listener) {
        if (context != null)
            appContext = context.getApplicationContext();
        else
            appContext = BaseApplication.getContext();
        effectCallback = callback;
        captureCallback = capturecallback;
        listenerRef = new WeakReference<LiveControlListener>(listener);
        return true;
    }

    /**
     * Every call to effectCallback and captureCallback is null-checked, so results that arrive
     * after this reach neither callback, while the listener is still messaged.
     */
    public void cancel() {
        this.cancelled = true;
        effectCallback = null;
        captureCallback = null;
    }

    private Context appContext;
    private EffectAnimCallback effectCallback;
    private AnimCaptureCallback captureCallback;
    private boolean cancelled = false;

    /**
     * Ver of the last non-tuya gift being loaded; download results for any other id are treated as
     * failures, and the tuya path leaves it unchanged.
     */
    private String currentVer = "";
    private long startTime;


    /**
     * needsCallback starts false here and becomes true only for a long enough display time. If
     * tuyaRenderInfo or renderPointList is null, nothing is shown and no callback fires.
     */
    public void downloadTuyaRes(GiftEffectModel giftEffectModel) {
        TuyaRenderInfo tuyaRenderInfo = giftEffectModel.tuyaRenderInfo;
        needsCallback = false;
        if (tuyaRenderInfo != null) {
            if (tuyaRenderInfo.renderScript != null) {
                // 展示时长不少于5秒时才回调截图
                needsCallback = tuyaRenderInfo.renderScript.displayTime >= 5.0f;
            }
            if (tuyaRenderInfo.renderPointList != null) {

                HashMap<String, GiftEffectModel> giftmap = tuyaRenderInfo.renderPointList.giftmap;
                List<GiftEffectModel> nonePngList = new ArrayList<>();
                if (giftmap != null) {

                    for (Map.Entry<String, GiftEffectModel> entry : giftmap.entrySet()) {
                        GiftEffectModel effectModel = entry.getValue();
                        String pngDir = FileUtils.getGiftPngDir() + effectModel.ver;
                        // A directory without PNGs is queued and emptied so that the download
                        // writes into a fresh directory.
                        if (!CheckPngManager.hasPngFiles(pngDir)) {
                            nonePngList.add(effectModel);
                            FileUtils.delete(pngDir);

                        }

                    }
                }

                // When the map is null or every directory is ready, the gift is shown at once
                // without downloading.
                if (nonePngList.size() > 0) {
                    downloadTuyaResList(giftEffectModel, nonePngList);
                } else {
                    showGift(giftEffectModel);
                }
            }
        }
    }

    private void downloadTuyaResList(final GiftEffectModel giftEffectModel, final List<GiftEffectModel> failedList) {
        if (failedList == null || failedList.size() == 0)
            return;
        // onFinished carries no result, so success is judged by checking each directory again
        // after the download.
        TuyaResDownloadManager.getInstance().download(failedList, new TuyaResDownloadManager.OnTuyaDownloadListener() {
            @Override
            public void onFinished() {
                int count = failedList.size();
                int finishCount = 0;
                for (GiftEffectModel model : failedList) {
                    String pngDir = FileUtils.getGiftPngDir() + model.ver;
                    if (CheckPngManager.hasPngFiles(pngDir)) {
                        finishCount++;
                    }

                }

                // Success needs every listed directory to be ready. For example, if 2 of 3 are
                // ready, onEffectAnimFailed is called.
                if (count == finishCount) {
                    showGift(giftEffectModel);
                } else {
                    if (effectCallback != null)
                        effectCallback.onEffectAnimFailed();
                }

            }
        });
    }

    /**
     * Decides whether showGift's delayed capture fires; it is true for plain gifts, depends on
     * display time for tuya gifts, and is cleared when a bundled asset was copied.
     */
    private boolean needsCallback = true;

    /**
     * cnt becomes the number of successful plays needed before success is reported; tuya gifts
     * always need one.
     */
    public void loadGift(GiftEffectModel giftEffectModel, String key, int cnt) {
        TuyaRenderInfo tuyaRenderInfo = giftEffectModel.tuyaRenderInfo;

        if (tuyaRenderInfo != null) {
            completedCount = 0;
            requiredCount = 1;
            this.currentKey = key;
            downloadTuyaRes(giftEffectModel);
            return;
        }
        completedCount = 0;
        requiredCount = cnt;
        needsCallback = true;
        this.currentKey = key;

        LivingLog.d("random_gift", "URL is:" + giftEffectModel.url);
        String id = giftEffectModel.ver;
        // Without a ver there is no effect directory to check, so the load fails at once.
        if (TextUtils.isEmpty(id)) {
            LogManager.getInstance().e("faceU-error, id is empty, str_url:" + giftEffectModel.url);
            if (effectCallback != null)
                effectCallback.onEffectAnimFailed();
            return;
        }
        currentVer = id;
        final String effectDir = getFaceEffectDir() + id + File.separator;
        final String effectJsonPath = effectDir + CheckPngManager.getConfigFolderName(effectDir);
        final String unzipDoingFlag = getFaceEffectDir() + id + ".zip";//表示正在解压的标志
        copyAssetZip(giftEffectModel.url);
        // Interactive gifts only need some PNGs; other gifts must pass verifyPngFiles against the
        // config file.
        boolean isFinishedWithNoInteractive = (giftEffectModel.interactiveInfo != null && CheckPngManager.hasPngFiles(effectDir))
                || CheckPngManager.verifyPngFiles(effectDir, effectJsonPath);
        // The zip left in the effect directory marks an extraction still in progress, so its
        // directory cannot be trusted.
        boolean isFinishedWithUnzipDoing = FileUtils.exists(unzipDoingFlag);

        //IF it is still unzip, we should delete the effectDir
        if (!isFinishedWithUnzipDoing && isFinishedWithNoInteractive) {
            //do nothing
        } else {
            FileUtils.delete(effectDir);
        }

        // The cache is used only if the directory and config file exist, no extraction is pending
        // and the contents passed the check above.
        boolean isFileExist = new File(effectDir).isDirectory() && new File(effectJsonPath).isFile() && !isFinishedWithUnzipDoing
                && (isFinishedWithNoInteractive);
        if (isFileExist) {
            LogManager.getInstance().e("faceU, cached:" + effectJsonPath);
            LivingLog.d("random_gift", "cached:" + effectJsonPath);
            showGift(giftEffectModel);
        } else {
            LivingLog.d("random_gift", "un  cached:" + effectJsonPath);
            FileUtils.delete(effectDir);
            downloadSingleRes(giftEffectModel);
        }
    }

    private void copyAssetZip(String assetZip) {
        if (!assetZip.startsWith("assets"))
            return;
        // 去掉 "assets://" 前缀
        String giftname = assetZip.substring(9);
        String tmpZipPath = GlobalFunctions.getNoMediaDir(BaseApplication.getContext()) + "face_tmp.zip";
        AssetManager am = BaseApplication.getContext().getAssets();
        try (InputStream is = am.open(giftname);
             FileOutputStream fos = new FileOutputStream(tmpZipPath)) {

            byte[] buff = new byte[2048];
            int ret = 0;
            // Copies the asset into a temporary zip in 2048-byte chunks.
            while ((ret = is.read(buff)) != -1) {
                fos.write(buff, 0, ret);
            }

            is.close();
            fos.close();
            needsCallback = false;
        } catch (Throwable e) {
            return;
        }
        // The result of unzip is ignored; loadGift's own checks decide whether the extracted files
        // are usable.
        unzip(tmpZipPath, getFaceEffectDir());
        FileUtils.delete(tmpZipPath);
    }

    /**
     * Successful plays so far and plays needed; loadGift overwrites both before any gift starts.
     */
    private int completedCount = 0;
    private int requiredCount = 2;

    /**
     * Failures neither count nor reset the tally. With requiredCount 2, the first success returns
     * false and the second posts success and returns true. Later calls keep posting success until
     * loadGift resets the count.
     */
    public boolean onGiftPlayed(boolean success) {
        if (success)
            completedCount++;
        if (completedCount >= requiredCount) {

            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object o) {
                    if (effectCallback != null)
                        effectCallback.onEffectAnimSuccess();
                    try {
                        LiveControlListener listener = listenerRef.get();
                        if (listener!=null)
                            listener.sendGiftMessage(false, "", false, currentKey, null,0);
                    } catch (Exception e) {

                    }
                }
            });
            return true;
        } else {
            return false;
        }

    }
    /**
     * Reports success and sends the same listener message as onGiftPlayed, without checking the
     * play count.
     */
    public void notifyCompleted() {
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {
                if (effectCallback != null)
                    effectCallback.onEffectAnimSuccess();
                try {
                    LiveControlListener listener = listenerRef.get();
                    if (listener!=null)
                        listener.sendGiftMessage(false, "", false, currentKey, null,0);
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Reports failure, but sends the listener the same completion message used for success.
     */
    public void notifyFailed() {
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {
                if (effectCallback != null)
                    effectCallback.onEffectAnimFailed();
                try {
                    LiveControlListener listener = listenerRef.get();
                    if (listener!=null)
                        listener.sendGiftMessage(false, "", false, currentKey, null,0);
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * The listener is told to play first. onEffectAnimStart fires right after the capture task is
     * scheduled, and any exception is swallowed.
     */
    private void showGift(final GiftEffectModel model) {
        try {
            LiveControlListener listener = listenerRef.get();
            if (listener!=null)
                listener.sendGiftMessage(true, currentVer, true, null, model,requiredCount);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // needsCallback and captureCallback are read only after this 3.5 second
                        // wait, so cancel or a new load in between decides whether the capture
                        // happens.
                        Thread.sleep(3500);
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object o) {
                                if (captureCallback != null) {
                                    if (needsCallback)
                                        captureCallback.onCapture();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (effectCallback != null)
                effectCallback.onEffectAnimStart();
        } catch (Exception e) {

        }

    }

    public static final String FACE_EFFECT_90036 = "assets://eff/90036_11.zip";
    public static final String FACE_EFFECT_90039 = "assets://eff/90039_11.zip";
    public static final String FACE_EFFECT_90040 = "assets://eff/90040_11.zip";

    /**
     * Creates the faceeff directory if needed on every call, so callers can write into the path at
     * once.
     */
    private String getFaceEffectDir() {
        String path = GlobalFunctions.getNoMediaDir(appContext) + "faceeff" + File.separator;
        GlobalFunctions.ensureDirectory(path);
        return path;
    }

    private void downloadSingleRes(final GiftEffectModel model) {
        // Kept only for timing in the download log lines.
        startTime = System.currentTimeMillis();
        FaceAnimManager.getInstance().loadFaceAnim(model, new FaceAnimManager.OnFaceULoadListener() {
            @Override
            public void onSuccess(String id) {
                LivingLog.e("wzt-u", "download single res success, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
                boolean success = false;
                // A result for a different id means another gift was loaded meanwhile, so it
                // counts as a failure.
                if (id != null && id.equals(currentVer)) {
                    String effectDir = getFaceEffectDir() + currentVer + File.separator;
                    String effectJsonPath = effectDir + CheckPngManager.getConfigFolderName(effectDir);
                    boolean isFileExist = CheckPngManager.verifyPngFiles(effectDir, effectJsonPath) ||
                            (model.interactiveInfo != null && CheckPngManager.hasPngFiles(effectDir));
                    if (isFileExist) {
                        success = true;
                        showGift(model);
                    } else {
                        //tongji
                        GiftUtil.reportEvent(32, model.url);
                    }
                    if (!success) {
                        // A directory that fails verification is removed so that the next load
                        // downloads it again.
                        FileUtils.delete(effectDir);
                    }
                }
                if (!success) {
                    if (effectCallback != null)
                        effectCallback.onEffectAnimFailed();
                }
            }

            @Override
            public void onFailure(String id) {
                LivingLog.e("wzt-u", "download single res failed, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
                if (effectCallback != null)
                    effectCallback.onEffectAnimFailed();
            }
        }, false);
    }

    /**
     * Returns false on any error, including an entry rejected by resolveEntry; entries written
     * before the error stay on disk.
     */
    public static boolean unzip(String zipFile, String targetDir) {
        boolean success = true;
        int BUFFER = 1024;
        String strEntry; // 保存每个zip的条目名称

        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry entry; // 每个zip条目的实例

            while ((entry = zis.getNextEntry()) != null) {
                strEntry = entry.getName();

                if (entry.isDirectory()) {

                    // Directory entry names end in a slash, which is dropped; for example a/
                    // becomes targetDir/a.
                    String parentDir = targetDir + File.separator + strEntry.substring(0, strEntry.length() - 1);

                    File creatFile = resolveEntry(targetDir, parentDir);
                    creatFile.mkdirs();

                } else {
                    // Checked before any file is created, so a rejected entry stops extraction
                    // without writing it.
                    File entryFile = resolveEntry(targetDir, targetDir + File.separator + strEntry);
                    int index = strEntry.lastIndexOf("/");
                    // Creates the parent folders of a nested file; for example a/b.png needs
                    // targetDir/a.
                    if (index != -1) {
                        String parentDir = targetDir + File.separator + strEntry.substring(0, index);
                        File creatFile = new File(parentDir);
                        if (!creatFile.isDirectory()) {
                            creatFile.mkdirs();
                        }
                    }
                    entryFile.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(entryFile)) {
                        int count;
                        byte data[] = new byte[BUFFER];

                        // Writes the current entry in 1024-byte chunks, reading until the stream
                        // returns -1 at the end of that entry.
                        while ((count = zis.read(data)) != -1) {
                            fos.write(data, 0, count);
                            fos.flush();
                        }
                        fos.close();
                    }
                }
            }
            zis.close();
        } catch (Throwable e) {
            success = false;
        }
        return success;
    }

    /**
     * Both paths are made canonical so that .. segments are resolved first; for example ../x under
     * faceeff resolves outside it and throws IOException. A path equal to the base itself is also
     * accepted.
     */
    private static File resolveEntry(String targetDir, String entryPath) throws IOException {
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        File file = new File(entryPath);
        String path = file.getCanonicalPath();
        if (!path.startsWith(basePath) && !(path + File.separator).equals(basePath)) {
            throw new IOException("zip entry outside target dir: " + entryPath);
        }
        return file;
    }

    /**
     * Completion messages carry currentKey back to the listener; setCurrentKey changes it without
     * starting a load.
     */
    WeakReference<LiveControlListener> listenerRef;
    String currentKey = "";

    public void setCurrentKey(String key) {
        currentKey = key;
    }
}
