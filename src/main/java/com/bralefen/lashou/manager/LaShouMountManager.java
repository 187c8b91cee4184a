/*
 * Downloads a zip pack for an effect bean, unpacks it into a folder named after the bean's ver
 * under the mount directory, and reports that folder through OnDownloadPngListener. A folder that
 * already holds more than one entry counts as done unless forceDown is set. After the download,
 * unpacking runs on a new thread. The unpack goes to a "pngtemp_"-prefixed folder first and is
 * then renamed to the final name. Failures at any stage go to onFailure, which removes the zip and
 * falls back to any existing unpacked folder. With nextImv set, each outcome path ends by calling
 * the shared LoadNextListener.
 */
package com.bralefen.lashou.manager;

import com.engine.logfile.HLog;
import com.bralefen.lashou.model.list.EquipmentEffectBean;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;

import java.io.File;

public class LaShouMountManager {
    public interface OnDownloadPngListener {
        void onDownloadSuccess(EquipmentEffectBean bean, final String path);
        void onDownloadFailed(EquipmentEffectBean bean);
    }

    /**
     * Tag shared by HLog and LivingLog output from this class.
     */
    public static final String TAG = "lashou_tag";
	private static LaShouMountManager instance;
    private LoadNextListener loadNextListener;

	private LaShouMountManager() {
	}

	/**
	 * Double-checked lazy creation under the class lock, giving one shared instance.
	 */
	public static final LaShouMountManager getInstance() {
		if (instance == null) {
			synchronized (LaShouMountManager.class) {
				if (instance == null) {
					instance = new LaShouMountManager();
				}
			}
		}
		return instance;
	}

    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    /**
     * Builds the path with separators on both sides and creates the directory as a side effect.
     * Every success report therefore points at a folder that exists, even if it is empty.
     */
    private String getUnzipDir(final String verName) {
        String finalFolder = FileUtilsLite.getMountDir() + File.separator + verName + File.separator;
        FileUtilsLite.makeDirs(finalFolder);
        return finalFolder;
    }

    /**
     * A folder counts as unpacked only when it lists at least two entries. A folder with zero or
     * one entry returns false after a delete attempt, and java.io.File.delete removes a directory
     * only when it is empty. For example, a folder holding just one file returns false and stays
     * on disk.
     */
    public boolean isUnzipped(final String verName) {
        String destFolder = FileUtilsLite.getMountDir() + verName;
        File finalFolder = new File(destFolder);
        if (finalFolder.exists() && finalFolder.isDirectory()) {
            String[] unzipFileLists = finalFolder.list();
            if (unzipFileLists != null && unzipFileLists.length > 1) {
                return true;
            } else {
                finalFolder.delete();
                return false;
            }
        } else {
            return false;
        }
    }

	/**
	 * Convenience form: does not advance the queue and reuses an existing folder.
	 */
	public void downloadMount(final EquipmentEffectBean bean, final OnDownloadPngListener listener) {
        downloadMountPack(bean, listener, false, false);
	}

    public void downloadMountPack(final EquipmentEffectBean bean, final OnDownloadPngListener listener, final boolean nextImv, final boolean forceDown) {
        // Validity is checked with isValidZip, not isValidPng. A failed check reports failure
        // without a request.
        if (bean == null || !bean.isValidZip()) {
            if (null != listener) listener.onDownloadFailed(bean);
            if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            return;
        }

		final String verName = bean.ver;
        // forceDown bypasses the folder reuse, and the line after it removes the existing folder
        // so the new pack replaces it.
        if (isUnzipped(verName) && !forceDown) {
            if (null != listener) listener.onDownloadSuccess(bean,getUnzipDir(verName));
            if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            return;
        }

        if (forceDown) FileUtilsLite.deletePath(FileUtilsLite.getMountDir()+verName);

        // The zip sits beside the unpacked folders under the name ver + ".zip". onFailure deletes
        // it, and so does the success path after renaming.
        final String zipPath = FileUtilsLite.getMountDir() + verName + ".zip";
        LivingLog.writeLog(TAG,"[png] ver:" + bean.ver + ", url:" + bean.url);

        HttpListener<File> httpLListener = new HttpListener<File>() {

            @Override
            public void onResponse(File responseData) {
                handleDownloadedFile(responseData);
            }

            public void handleDownloadedFile(final File file) {
                HLog.log(TAG,"lashou,mount download onResponse");
                // 解压缩文件夹
                if (file == null || !file.exists() || !file.isFile()) {
                    this.onFailure(new HttpError("下载失败", 3));
                    LivingLog.logWarn(TAG,"下载失败");
                    return;
                }
                // Hashing and unpacking run on a new thread, so the listener and loadNext are
                // called from that thread, not from the HttpClient callback thread.
                new Thread("LashouMountManager-download") {
                    @Override
                    public void run() {
                        try {
                            // The digest is taken before unpacking so that DownloadError can carry
                            // it on the unzip and rename failure paths.
                            String md5 = SecurityUtils.fileDigestHex(file);
                            boolean bFolder = FileUtilsLite.unzip(file.getAbsolutePath(), FileUtilsLite.getMountDir(), "pngtemp_");
                            String itemver = bean.ver;
                            // Expected location of the unpacked content: the mount directory, then
                            // the prefix, then ver. For ver "v3" this is getMountDir()/pngtemp_v3,
                            // which is renamed to getMountDir()/v3.
                            String destFolder = FileUtilsLite.getMountDir()+File.separator+"pngtemp_"+itemver;
                            if (bFolder) {
                                String finalPath = FileUtilsLite.getMountDir() + File.separator+ itemver;
                                File finalFile = new File(finalPath);
                                // Any existing final folder is removed first so the rename target
                                // is free.
                                if(finalFile.exists()) FileUtilsLite.deleteFile(finalFile);
                                LivingLog.logWarn(TAG,"destFolder: " + destFolder);
                                LivingLog.logWarn(TAG,"finalFile: " + finalFile);
                                File destFile = new File(destFolder);
                                boolean success = destFile.renameTo(finalFile);
                                if (success) {
                                    if (null != listener) listener.onDownloadSuccess(bean, getUnzipDir(bean.ver));
                                    if (nextImv && null != loadNextListener) loadNextListener.loadNext();
                                    FileUtilsLite.deleteFile(file);
                                    LivingLog.logWarn(TAG,"下载压缩包并解压重命名成功");
                                    HLog.log(TAG,"lashou,mount download and unzip success");
                                } else {
                                    // Both folders are cleared on rename failure, which leaves
                                    // nothing half-made behind. onFailure then reports the error.
                                    FileUtilsLite.deleteFile(new File(destFolder));
                                    FileUtilsLite.deleteFile(new File(finalPath));
                                    onFailure(new DownloadError("重命名失败", 5, md5));
                                    LivingLog.logWarn(TAG,"重命名失败");
                                }
                            } else {
                                FileUtilsLite.deleteFile(new File(destFolder));
                                onFailure(new DownloadError("解压失败", 4, md5));
                                LivingLog.logWarn(TAG,"解压失败");
                            }
                        } catch (Exception e) {
                            onFailure(new HttpError("解压失败", 4));
                            LivingLog.logWarn(TAG,"解压失败: " + e);
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(final HttpError e) {
                // Deletes the downloaded zip, then reports success if a usable folder for this ver
                // still exists, for example one left by an earlier download.
                FileUtilsLite.deleteFile(new File(zipPath));
                if (isUnzipped(bean.ver)) {
                    if (null != listener) listener.onDownloadSuccess(bean, getUnzipDir(bean.ver));
                } else {
                    if (listener != null) listener.onDownloadFailed(bean);
                    String errerStr = e instanceof DownloadError ? ((DownloadError) e).detail : "";
                    HLog.log(TAG,"lashou,mount download failed! url:" + bean.url + ", ver:" + bean.ver + ", md5:" + errerStr +
                            ", type:" + e.errorType);
                }
                if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            }
        };

        DownloadFileRequest downloadReq = new DownloadFileRequest(bean.url, httpLListener) {

            @Override
            public void onDownloadProgress(long totalSize, long currSize, boolean finished) {

            }

            @Override
            public File getFile() {
                // The request writes the body to zipPath, which handleDownloadedFile later
                // receives as its file.
                return new File(zipPath);
            }
        };
        downloadReq.setNoCache(true);
        HttpClient.enqueue(downloadReq, false);
        HLog.log(TAG,"lashou,mount download start,bean.ver="+bean.ver+"  ,bean.url="+bean.url);
    }

}
