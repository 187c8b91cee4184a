/*
 * Keeps cover images on disk and picks the one to show now. downloadAll() fetches each item's
 * image into the cover directory under its md5 name, and getCurrentCover() reads the stored JSON
 * list from preferences and returns the first entry whose time window contains the current time.
 * getCurrentCoverPath() maps that entry to its file path.
 */
package com.bralefen.cover;

import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CoverMultiManager {

    public void downloadAll(List<CoverMultiItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (CoverMultiItem temp : list) {
            downloadItem(temp);
        }
    }

    /**
     * Skips items with no image or md5 and files already present. The download goes to a .part
     * file and is renamed only on success, so a file under the final name exists only once a
     * download finishes; a failure leaves no final file, so a later downloadAll() tries again.
     */
    private void downloadItem(final CoverMultiItem item) {
        if (item == null || TextUtils.isEmpty(item.image) || TextUtils.isEmpty(item.md5)) {
            return;
        }
        String localPath = getLocalPath(item);
        if (localPath == null) {
            return;
        }
        final File file = new File(localPath);
        if (file.exists()) {

            return;
        }
        final File tempFile = new File(file.getAbsolutePath() + ".part");
        // A leftover .part from an earlier attempt is removed first; a failed delete is only
        // reported as an event.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "cover_delete_part_failed");
            }
        }
        HttpListener<File> httpListener = new HttpListener<File>() {
            @Override
            public void onFailure(HttpError error) {

            }

            @Override
            public void onResponse(File response) {
                if (!response.renameTo(file)) {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "cover_rename_failed");
                }
            }
        };
        DownloadFileRequest downloadFileRequest = new DownloadFileRequest(item.image, httpListener) {

            @Override
            public File getFile() {
                return tempFile;
            }

            @Override
            public void onDownloadProgress(long mDownloadedLength, long totalLength, boolean finished) {
            }
        };

        HttpClient.addRequest(downloadFileRequest);
    }

    public String getCoverDir() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(DiskUtils.getBaseDir());
        buffer.append("cover");
        buffer.append(File.separator);
        // Creates the directory on every call so downloads and path lookups can rely on it.
        FileUtilsLite.ensureDir(buffer.toString());
        return buffer.toString();
    }

    /**
     * Entries are checked in list order and both ends of the window count, so at a time equal to
     * expire the item still matches. Entries lacking either date are skipped, and any error gives
     * null.
     */
    public CoverMultiItem getCurrentCover() {
        long now = System.currentTimeMillis();
        String json = PreferenceManager.getStringValue("hualian_cover_list");
        try {
            List<CoverMultiItem> list = CoverMultiItem.parse(json);
            for (CoverMultiItem temp : list) {
                if (temp.start == null || temp.expire == null) {
                    continue;
                }
                if (now >= temp.start.getTime() && now <= temp.expire.getTime()) {
                    return temp;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null when md5 is empty or the joined path, once made canonical, lands outside the
     * cover directory, as when md5 holds separators and parent steps.
     */
    public String getLocalPath(CoverMultiItem item) {
        if (item == null || TextUtils.isEmpty(item.md5)) {
            return null;
        }
        String dir = getCoverDir();
        String path = dir + item.md5;
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * Does not check that the file has been downloaded yet; callers must test that it exists.
     */
    public String getCurrentCoverPath() {
        CoverMultiItem item = getCurrentCover();
        return getLocalPath(item);
    }

}
