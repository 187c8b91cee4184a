/*
 * Starts accompaniment downloads for karaoke songs through the shared music downloader. The
 * listener form tracks each song by musicid in a pending map from the request until its success or
 * error callback, and it reports progress, success and failure back as KMusicBean objects. The
 * lazily created singleton keeps that map across callers.
 */
package com.bralefen.kmusic.helper;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.kmusic.bean.play.KMusicBean;
import com.bralefen.music.bean.DownLoadBean;
import com.bralefen.music.helper.MusicDownLoaderManager;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

public class KMusicDownloadManager {
	/**
	 * In-flight listener downloads keyed by musicid, so the downloader's callbacks can map tag.id
	 * back to the original bean.
	 */
	private HashMap<String, KMusicBean> pendingDownloads = new HashMap<>();

	private static KMusicDownloadManager instance;

	public synchronized static KMusicDownloadManager getInstance() {
		if (instance == null) {
			instance = new KMusicDownloadManager();
		}
		return instance;
	}

	/** 非监听回调方式 */
	public void downloadMusic(KMusicBean musicBean) {
		DownLoadBean downLoadBean = new DownLoadBean();
		downLoadBean.id = musicBean.musicid;
		downLoadBean.url = musicBean.accompaniment;
		downLoadBean.savePath = musicBean.lyrics;
		// With a null callback the download is neither tracked in pendingDownloads nor reported,
		// and the free-space and duplicate checks below are skipped.
		MusicDownLoaderManager.getInstance().download(downLoadBean, null);
	}

	/** 监听回调方式 */
	public void downloadMusicWithListener(final KMusicBean musicBean, final MusicDownloadListener listener) {
		// Fails early, with a toast and an onDownloadFailed carrying the passed bean, when
		// getAvailableSpaceMb reports less than 100.
		if (MusicFileController.getAvailableSpaceMb() < 100) {
			ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.music_file_nosize));
			if (listener != null) {
				listener.onDownloadFailed(musicBean);
			}
			return;
		}

		// A second request for an id that is still pending is dropped without any listener call;
		// that listener gets no events for the download already running.
		if (pendingDownloads.containsKey(musicBean.musicid)) {
			return;
		}
		pendingDownloads.put(musicBean.musicid, musicBean);
		DownLoadBean downLoadBean = new DownLoadBean();
		downLoadBean.id = musicBean.musicid;
		downLoadBean.savePath = musicBean.lyrics;
		downLoadBean.url = musicBean.accompaniment;

		MusicDownLoaderManager.getInstance().download(downLoadBean, new MusicDownLoaderManager.DownLoadCallBack() {
			@Override
			public void onError(Exception e, String message, int id, DownLoadBean tag) {
				if (pendingDownloads == null)
					return;
				// Removing the entry ends tracking, so the same id can be downloaded again; the
				// removed bean, or null if the id was not pending, is passed to the listener.
				KMusicBean kMusicBean = pendingDownloads.remove(tag.id);
				if (listener != null) {
					listener.onDownloadFailed(kMusicBean);
				}
			}

			@Override
			public void onSuccess(String lyricsPath, String accompanimentPath, DownLoadBean tag) {
				if (pendingDownloads == null)
					return;
				KMusicBean kMusicBean = pendingDownloads.remove(tag.id);
				// Writes the local file paths into the tracked bean before handing it to
				// onDownloadSuccess.
				kMusicBean.musicLocalPath = accompanimentPath;
				kMusicBean.lyricsLocalPath = lyricsPath;
				if (listener != null) {
					listener.onDownloadSuccess(kMusicBean);
				}
			}

			@Override
			public void onProgress(long total, long progress, boolean isAcc, DownLoadBean tag) {
				if (pendingDownloads == null)
					return;
				// Uses get, not remove, so the song stays pending; progress for an id that is not
				// pending is ignored.
				KMusicBean kMusicBean = pendingDownloads.get(tag.id);
				if (kMusicBean == null)
					return;
				if (listener != null) {
					listener.onDownloadProgress(kMusicBean, total, progress);
				}
			}
		});
	}

	/**
	 * 下载状态回调接口
	 */
	public interface MusicDownloadListener {
		void onDownloadSuccess(KMusicBean musicBean);

		void onDownloadProgress(KMusicBean musicBean, long total, long progress);

		void onDownloadFailed(KMusicBean musicBean);
	}
}
