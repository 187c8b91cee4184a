/*
 * Downloads a PNG for an effect bean into the medal directory, names it after the bean's ver, and
 * reports the outcome through OnDownloadPngListener. An existing file for that ver counts as a
 * cache hit and skips the network. Network results arrive through HttpListener callbacks. A
 * missing response file is routed into the same failure path as transport errors. With nextImv
 * set, each path ends by calling the shared LoadNextListener so queued downloads advance one at a
 * time.
 */
package com.bralefen.lashou.manager;

import android.graphics.Bitmap;
import android.util.SparseArray;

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

import java.io.File;

public class LaShouMedalManager {
    private static String TAG="LaShouMedalManager";
    /**
     * Per-request callbacks. The success path is getMedalDir() + ver + ".png", which is also the
     * request's output file.
     */
    public interface OnDownloadPngListener {
        void onDownloadSuccess(EquipmentEffectBean bean, final String pngPath);
        void onDownloadFailed(EquipmentEffectBean bean);
    }
    
	private static LaShouMedalManager instance;
	/**
	 * Two int-keyed bitmap caches. In the code shown they are only ever emptied, by clearCache.
	 */
	private final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
    private final SparseArray<Bitmap> secondBitmapCache = new SparseArray<Bitmap>();
    /**
     * Shared by all downloads on this instance. It is replaced, not added to, by
     * setLoadNextListener.
     */
    private LoadNextListener loadNextListener;

	private LaShouMedalManager() {
	}

	/**
	 * Double-checked lazy creation under the class lock yields one instance per process.
	 */
	public static final LaShouMedalManager getInstance() {
		if (instance == null) {
			synchronized (LaShouMedalManager.class) {
				if (instance == null) {
					instance = new LaShouMedalManager();
				}
			}
		}
		return instance;
	}

    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }
    
    /**
     * The directory string is joined straight onto the name, as in hasCachedPng. Ver "m7" becomes
     * getMedalDir() + "m7.png".
     */
    private String getPngPath(final String verName) {
    	return FileUtilsLite.getMedalDir() + verName + ".png";
    }
    
	public void downloadMedal(final EquipmentEffectBean bean, final OnDownloadPngListener listener, final boolean nextImv) {
        // Invalid or null input fails at once. If nextImv is set, the chain still advances so the
        // queue does not stall.
        if (bean == null || !bean.isValidPng()) {
            if (listener != null) listener.onDownloadFailed(bean);
            if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            return;
        }

		final String verName = bean.ver;
        // A file already present for this ver is returned directly, with no request.
        if (hasCachedPng(verName)) {
            if (null != listener) listener.onDownloadSuccess(bean, getPngPath(verName));
            if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            return;
        }

        final String pngPath = getPngPath(verName);
        LivingLog.writeLog("ywl", pngPath);

        HttpListener<File> httpLListener = new HttpListener<File>() {

            @Override
            public void onResponse(File responseData) {
                handleDownloadedFile(responseData);
            }

            // Success needs a non-null file that exists. Anything else becomes a failure with its
            // own error object.
            public void handleDownloadedFile(final File file) {
                HLog.log(TAG,"lashou,border download onResponse");
                if (file != null && file.exists()) {
                    if (listener != null) listener.onDownloadSuccess(bean, pngPath);
                    if (nextImv && null != loadNextListener) loadNextListener.loadNext();
                    HLog.log(TAG,"lashou,border download success");
                } else {
                    onFailure(new HttpError("下载失败", 3));
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // Removes any partial file first. The existence check that follows decides between
                // success and failure, using the same path.
                FileUtilsLite.deletePath(pngPath);
                if (hasCachedPng(bean.ver)) {
                    if (listener != null) listener.onDownloadSuccess(bean, pngPath);
                } else {
                    if (listener != null) listener.onDownloadFailed(bean);
                    // The detail text is read only from DownloadError. Other error types log an
                    // empty string in its place.
                    String errerStr = error instanceof DownloadError ? ((DownloadError) error).detail : "";
                    HLog.log(TAG,"lashou, medal download failed! url:" + bean.url + ", ver:" + bean.ver + ", md5:" + errerStr +
                            ", type:" + error.errorType);
                }
                if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            }
        };

        // An anonymous request whose progress hook is empty and whose getFile sends the body to
        // pngPath.
        DownloadFileRequest downloadReq = new DownloadFileRequest(bean.url, httpLListener) {

            @Override
            public void onDownloadProgress(long totalSize, long currSize, boolean finished) {

            }

            @Override
            public File getFile() {
                return new File(pngPath);
            }
        };
        downloadReq.setNoCache(true);
        HttpClient.enqueue(downloadReq, false);
        HLog.log(TAG,"lashou,border download start");
    }

	/**
	 * Empties both bitmap caches. No download state is touched.
	 */
	public void clearCache() {
		bitmapCache.clear();
        secondBitmapCache.clear();
	}

    private boolean hasCachedPng(final String verName) {
        return FileUtilsLite.exists(FileUtilsLite.getMedalDir() + verName + ".png");
    }

}
