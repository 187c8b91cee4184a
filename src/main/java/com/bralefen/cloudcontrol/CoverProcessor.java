/*
 * Handles the remote cover setting, whose value is itself a JSON string with image, thumbnail and
 * url members. process does nothing when the cached cover matches and the file exists. Otherwise
 * it refreshes the thumbnail, clears the cover when no image is given, or starts a background
 * download. process returns null on every path, so ControlManager saves nothing for this key
 * itself. The cover record is saved by coverListener only after the image is renamed into place,
 * and the thumbnail record by cacheThumbnail's own listener.
 */
package com.bralefen.cloudcontrol;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 直播封面处理器
 */
public class CoverProcessor implements ControlProcessor {
    private static final String TAG = "CoverProcessor";
    /**
     * Runs after a cover download succeeds: stores the url member under COVER_POINT_URL_KEY and
     * saves the cover record.
     */
    CoverManager.DownloadListener coverListener = new CoverManager.DownloadListener() {
        @Override
        public void onDownloaded(ControlDBInfo dbInfo) {
            PreferenceManager.setString(CoverManager.COVER_POINT_URL_KEY, dbInfo.expand);
            ControlManager controlManager = ControlManager.getInstance();
            controlManager.saveControl(dbInfo);
        }
    };
    @Override
    public ControlDBInfo process(String key, String info) {
    	ControlManager controlManager = ControlManager.getInstance();
        LivingLog.e("devlog", "resolveCover: " + info);
    	try {
            JSONObject json = new JSONObject(info);
	        if (json.isNull("value") || json.isNull("expire")) {
	            return null;
	        }
	        String coverStr = json.getString("value");
            File file = new File(CoverManager.getCoverPath());
            ControlDBInfo cover = controlManager.getControl("cover");
	        // Compares the raw value text, so any change in that text, even member order, counts
	        // as a new cover.
	        if (cover != null && cover.value != null && cover.value.equals(coverStr) && file.exists()) {
                // 相同的封面
	            return null;
	        }
	        JSONObject data = new JSONObject(coverStr);
	        long expire = json.getLong("expire");
	        // The thumbnail is handled before the image check, so it is updated even when the
	        // cover gets cleared.
	        if (!data.isNull("thumbnail")) {
	            String thumbnail = data.getString("thumbnail");
	            cacheThumbnail(thumbnail,expire);
	        }
            final String coverUrl;
	        if (!data.isNull("image")) {
	            coverUrl = data.getString("image");
	        } else{
                coverUrl = null;
            }
	        // A missing, empty or "null" image saves an empty cover record with expiretime 0,
	        // which applyProcessors always refetches, and deletes the cover file.
	        if (TextUtils.isEmpty(coverUrl) || coverUrl.toLowerCase().equals("null")) {
                // 空封面
                controlManager.saveControl(createCoverInfo());
                CoverManager.deleteRecursively(CoverManager.getCoverPath());
	            return null;
	        }
            // The record keeps expiretime 0 from createCoverInfo; only value and expand come from
            // the reply.
            final ControlDBInfo coverInfo = createCoverInfo();
            coverInfo.value = coverStr.trim();
            coverInfo.expand = !data.isNull("url") ? data.getString("url") : null;
            final CoverManager coverManager = CoverManager.getInstance();
            // The listener is set on the shared CoverManager before each download.
            coverManager.setDownloadListener(coverListener);
            // The request is queued from a pool thread, so process returns before the file
            // arrives.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    coverManager.downloadCover(coverUrl.trim(),coverInfo);
                }
            });
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
	    }
    }
    /**
     * Skips when the cached thumbnail has the same url and expiretime and the file exists; an
     * empty url saves an empty record and deletes the file.
     */
    public void cacheThumbnail(final String url, long expiretime) {

        final ControlManager controlManager = ControlManager.getInstance();
        ControlDBInfo cached = controlManager.getControl("cover_thumbnail");
        if (cached != null && cached.value != null && cached.value.equals(url)
                && cached.expiretime == expiretime && new File(CoverManager.getThumbnailPath()).exists()) {
            // 相同的缩略图
            return;
        }
        if (StringUtils.isEmptyOrNull(url)) {
            controlManager.saveControl(createThumbnailInfo());
            CoverManager.deleteRecursively(CoverManager.getThumbnailPath());
            // 空缩略图
            return;
        }
        // With no cached record, a new one is built that already holds this url.
        if (cached == null) {
            cached = new ControlDBInfo();
            cached.key = "cover_thumbnail";
            cached.value = url;
            cached.savetime = System.currentTimeMillis();
            cached.type = ControlManager.TYPE_DEFAULT;
        }
        final ControlDBInfo target = cached;
        target.expiretime = expiretime;
        File file = new File(CoverManager.getThumbnailPath());
        // If the record already holds this url and the file is present, only the new expiretime is
        // saved; for example, the same url with expire changing from 100 to 200 is saved without a
        // download.
        if (url.equals(target.value) && file.exists()) {
            // 相同的缩略图
            controlManager.saveControl(target);
            return;
        }
        // downloadFile does not cancel other tasks, so this can run alongside a cover download.
        final CoverManager manager = new CoverManager();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                manager.downloadFile(url, CoverManager.getThumbnailBakPath(), CoverManager.getThumbnailPath(), target, new CoverManager.DownloadListener() {
                    @Override
                    public void onDownloaded(ControlDBInfo dbInfo) {
                        // The url is written on success because a reused cached record may still
                        // hold the previous url.
                        dbInfo.value = url;
                        controlManager.saveControl(dbInfo);
                    }
                });

            }
        });

    }
    /**
     * Empty cover record; its expiretime of 0 makes applyProcessors refetch the cover key each
     * time.
     */
    public ControlDBInfo createCoverInfo() {
        ControlDBInfo cover = new ControlDBInfo();
        cover.key = "cover";
        cover.savetime = System.currentTimeMillis();
        cover.expiretime = 0;
        cover.type = ControlManager.TYPE_DEFAULT;
        cover.value = "";
        cover.expand = "";
        return cover;
    }
    public ControlDBInfo createThumbnailInfo() {
        // 空缩略图的配置
        ControlDBInfo dbInfo = new ControlDBInfo();
        dbInfo.key = "cover_thumbnail";
        dbInfo.value = "";
        dbInfo.savetime = System.currentTimeMillis();
        return dbInfo;
    }
    @Override
    public void afterApply(ControlDBInfo info) {

    }
}
