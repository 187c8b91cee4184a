/*
 * Downloads, checks, unpacks and removes gift effect archives kept under the gift effect
 * directory, with each effect keyed by its ver string. prepareEffect and downloadEffect follow the
 * same order: an extracted ver folder is reported at once, an existing ver.zip is unzipped on the
 * single-thread executor, and otherwise the archive is fetched through HttpClient, checked against
 * the model's md5, renamed to ver.zip, unzipped and deleted. Every ver or md5 that goes into a
 * path is first checked by isInsideDir. When downloadEffect runs with loadNext true, the
 * registered LoadNextListener is asked for the next item once this one is settled, whether it
 * succeeded or failed.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRepeatPag;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.gift.faceanim.DownloadGiftFileListener;
import com.bralefen.gift.faceanim.DownloadGiftFileRequest;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.yuewan.level.AppResLocalMgr;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GiftVideoManager {
	/**
	 * A single thread, so queued unzips of existing archives run one at a time, in the order they
	 * were submitted.
	 */
	private ExecutorService executor;

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile GiftVideoManager instance;
	public  static  String TAG ="GiftVideoManager";
	/**
	 * Read only by notifyLoadNext, and only for calls made with loadNext true.
	 */
	private LoadNextListener loadNextListener;

	/**
	 * Protected, so callers normally go through getInstance; it builds the executor and prepares
	 * the face animation directory.
	 */
	protected GiftVideoManager() {
		executor = Executors.newSingleThreadExecutor();
		initNoMediaDir();
	}

	/**
	 * Creates the face animation directory and an empty .nomedia marker in it, so the Android
	 * media scanner skips those files; a failure to create the marker is only printed.
	 */
	private void initNoMediaDir() {
		String faceAnimPath = FileUtils.getFaceAnimPath();
		FileUtils.makeDirs(faceAnimPath);
		File noMediaFile = new File(faceAnimPath, ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The second null check inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static GiftVideoManager getInstance() {
		if (instance == null) {
			synchronized (GiftVideoManager.class) {
				if (instance == null) {
					instance = new GiftVideoManager();
				}
			}
		}
		return instance;
	}

	public void setLoadNextListener(LoadNextListener loadNextListener) {
		this.loadNextListener = loadNextListener;
	}

	/**
	 * Creates the directory on every call, so callers can write into the returned path straight
	 * away.
	 */
	protected String getFaceEffectDir() {
		String dir = FileUtils.getGiftEffectPath();
		FileUtils.makeDirs(dir);
		return dir;
	}

	/**
	 * Both paths are made canonical, so ".." segments and links are resolved before comparing, and
	 * the target must lie strictly below base. Example: base /e with name "v1" gives /e/v1, which
	 * starts with "/e/", so true; name "../x" gives /x, so false; "" or "." gives /e itself, which
	 * lacks the trailing separator, so false. A null name or an IOException also gives false.
	 */
	private static boolean isInsideDir(String baseDir, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/* 特效ver版本对应子目录 */
	private String getVerDir(String ver) {
		// Ends with a separator and creates the folder; this is the path listeners receive on
		// success.
		String dir = getFaceEffectDir() + File.separator + ver + File.separator;
		FileUtils.makeDirs(dir);
		return dir;
	}

	/**
	 * Callbacks come from the background task, the unzip executor, the download thread or the HTTP
	 * callback, depending on the path taken, so implementers cannot rely on one fixed thread.
	 */
	public interface OnDownloadPngListener {
		void onSuccess(GiftEffectModel faceEffectModel, String path);

		void onFailed(GiftEffectModel faceEffectModel);
	}

	/**
	 * onResponse casts the response to a File and forwards it to onFileDownloaded; the other
	 * callbacks here do nothing unless overridden.
	 */
	private static class DownloadFileListener implements HttpListener {

		public String filePath;
		public String ver;

		public DownloadFileListener(String filePath, String ver) {
			this.filePath = filePath;
			this.ver = ver;
		}

		public String getVer() {
			return ver;
		}

		public String getFilePath() {
			return filePath;
		}

		public void onFileDownloaded(java.io.File file) {

		}

		@Override
		public void onFailure(HttpError error) {

		}

		@Override
		public void onResponse(Object response) {
			onFileDownloaded((java.io.File)response);
		}

	}


	/**
	 * Makes the same choice as downloadEffect, but inside a JobWorker task and without the
	 * load-next step. A null model, a model whose isValidZip is false, or a ver that escapes the
	 * effect directory all lead to onFailed.
	 */
	public void prepareEffect(final GiftEffectModel faceEffectModel,
							  final OnDownloadPngListener listener) {
		JobWorker.submit(new JobWorker.Task<Void>() {
			@Override
			public Void doInBackground() {
				if (faceEffectModel == null || !faceEffectModel.isValidZip()
						|| !isInsideDir(getFaceEffectDir(), faceEffectModel.ver)) {
					if (listener != null) {
						listener.onFailed(faceEffectModel);
					}
					return null;
				}
				if (isVerExtracted(faceEffectModel.ver)) {
					if (listener != null) {
						listener.onSuccess(faceEffectModel,
								getVerDir(faceEffectModel.ver));
					}
				} else if (hasVerZip(faceEffectModel.ver)) {
					unzipEffect(faceEffectModel, listener);
				} else {
					loadEffect(faceEffectModel, listener);
				}
				return super.doInBackground();
			}

			@Override
			public void onComplete(Void result) {
				super.onComplete(result);

			}
		});
	}

	/**
	 * 礼物是否已经解压到本地
	 */
	public boolean isVerExtracted(String ver) {
		if (!isInsideDir(getFaceEffectDir(), ver)) {
			return false;
		}
		String verDirPath = getFaceEffectDir() + ver;
		File verDirFile = new File(verDirPath);
		// A ver folder with zero or one entry counts as incomplete: delete is attempted so the
		// next check falls through to the zip or to a fresh download, and false is returned.
		if (verDirFile.exists() && verDirFile.isDirectory()) {
			String[] flists = verDirFile.list();
			if (flists == null || flists.length <= 1) {
				verDirFile.delete();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否下载过压缩包
	 */
	public boolean hasVerZip(String ver) {
		// Only tests whether ver.zip exists in the effect directory.
		String verZipPath = getFaceEffectDir() + ver + ".zip";
		File verZipFile = new File(verZipPath);
		if (verZipFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否已经下载或解压
	 */
	public boolean isVerAvailable(String ver) {
		// True as soon as ver.zip exists; otherwise the same folder test as isVerExtracted,
		// including the removal of near-empty folders.
		if (!isInsideDir(getFaceEffectDir(), ver)) {
			return false;
		}
		String verDirPath = getFaceEffectDir() + ver;
		String verZipPath = verDirPath + ".zip";
		File verZipFile = new File(verZipPath);
		if (verZipFile.exists()) {
			return true;
		} else {
			File verDirFile = new File(verDirPath);
			if (verDirFile.exists() && verDirFile.isDirectory()) {
				String[] flists = verDirFile.list();
				if (flists == null || flists.length <= 1) {
					verDirFile.delete();
				} else {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 发送礼物的pag文件是否存在
	 */
	public boolean hasSendPagFile(String md5) {
		// The send pag file is stored under its md5 name, so existence of that name is the whole
		// check.
		String filePath = AppResLocalMgr.Path.DEST_LOCAL_GIFT_SEND_PAG_FILE + File.separator + md5;
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Same as downloadEffect with loadNext false, so the preload listener is never triggered.
	 */
	public void loadEffect(GiftEffectModel effectModel,
							OnDownloadPngListener listener) {
		downloadEffect(effectModel, listener, false);
	}

	public void downloadEffect(final GiftEffectModel effectModel,
							   final OnDownloadPngListener listener,
							   final boolean loadNext) {
		// Even an invalid model calls notifyLoadNext, so a preload chain moves past bad entries
		// instead of stopping.
		if (effectModel == null || !effectModel.isValidZip()
				|| !isInsideDir(getFaceEffectDir(), effectModel.ver)) {
			if (listener != null) {
				listener.onFailed(effectModel);
			}

			notifyLoadNext(loadNext);
			return;
		}
		final String ver = effectModel.ver;
		if (isVerExtracted(ver)) {
			if (listener != null) {
				listener.onSuccess(effectModel, getVerDir(ver));
			}
			notifyLoadNext(loadNext);
		} else if (hasVerZip(ver)) {
			unzipEffect(effectModel, listener);
			// unzipEffect only queues work on the executor, so the next load is requested before
			// this unzip finishes.
			notifyLoadNext(loadNext);
		} else {
			String dirPath = getFaceEffectDir() + File.separator + ver;
			DownloadGiftFileListener downloadFileListener = new DownloadGiftFileListener(dirPath, ver) {
				@Override
				public void onResponse(Object response) {
					onFileDownloaded((File) response);
				}

				@Override
				public void onFileDownloaded(File file) {
					// Hashing and unzipping run on a separate thread, so the thread that delivers
					// the download callback is not blocked by them.
					if (file != null && file.exists() && file.isFile()) {
						new Thread("GiftVideoManager-download") {
							@Override
							public void run() {
								try {
									String md5 = MD5FileUtil.getFileMD5(file);

									// An empty model md5 skips the check; on a mismatch the file
									// is deleted and the failure carries type 3 with the computed
									// md5 as detail.
									if (!TextUtils.isEmpty(effectModel.md5) && !effectModel.md5.equalsIgnoreCase(md5)) {
										FileUtils.deleteFile(file);
										onFailure(new DownloadError(StringUtils.getFormattedString(R.string.ed, new Object[0]), 3, md5));
										return;
									}

									File zipFile = new File(getFilePath() + ".zip");
									// The download is renamed to dirPath plus ".zip", the same
									// ver.zip name hasVerZip looks for; if the rename fails, type
									// 5 is reported.
									if (file.renameTo(zipFile)) {

										boolean success = true;
										// With no listener the archive is neither unzipped nor
										// deleted, so a later call finds it through hasVerZip.
										if (listener != null) {
											if (FileUtils.unzip(zipFile.getAbsolutePath(), getFaceEffectDir())) {
												listener.onSuccess(effectModel, getVerDir(effectModel.ver));
											} else {
												// A failed unzip removes the partial ver folder and
												// reports type 4; success is set false because
												// onFailure already calls notifyLoadNext, and
												// calling it again here would request two loads.
												FileUtils.deleteFile(new File(getFilePath()));

												onFailure(new DownloadError(StringUtils.getFormattedString(R.string.ex, new Object[0]), 4, md5));
												success = false;
											}

											FileUtils.deleteFile(zipFile);
										}
										if (success) {
											notifyLoadNext(loadNext);
										}
									} else {
										onFailure(new DownloadError(StringUtils.getFormattedString(R.string.em, new Object[0]), 5, md5));

									}

								} catch (Exception e) {
									// Any exception while hashing, renaming or unzipping is
									// reported as type 4 with no md5 detail.
									onFailure(new DownloadError(StringUtils.getFormattedString(R.string.ex, new Object[0]), 4));

								}
							}
						}.start();
					} else {
						// A missing or non-file response takes the same failure path as an md5
						// mismatch, with type 3.
						onFailure(new HttpError(StringUtils.getFormattedString(R.string.ed, new Object[0]), 3));

					}

				}

				@Override
				public void onFailure(HttpError error) {
					// 删除已下载的zip文件
					String verZipPath = getFaceEffectDir() + File.separator + effectModel.ver
							+ ".zip";
					// The archive is deleted first; if a usable extracted folder still exists, the
					// listener gets onSuccess instead of onFailed.
					FileUtils.deleteFile(new File(verZipPath));

					if (isVerExtracted(effectModel.ver)) {
						if (listener != null) {
							listener.onSuccess(effectModel,
									getVerDir(effectModel.ver));
						}
					} else {
						if (listener != null) {
							listener.onFailed(effectModel);
						}
						String detail = "";
						// Only a DownloadError carries a detail, the computed md5, for the report
						// and the log; other errors report an empty detail.
						if (error instanceof DownloadError) {
							detail = ((DownloadError) error).detail;
						}
						GiftManagerCache.reportDownloadFailure(effectModel.ver, effectModel.url, error.errorType, detail);
						HLog.log(TAG,"gift-res, download failed! url:" + effectModel.url + ", ver:" + effectModel.ver + ", md5:" + detail + ", type:" + error.errorType);
					}
					// Runs on both branches, so each download that reaches onFailure asks for the
					// next item exactly once.
					notifyLoadNext(loadNext);
				}
			};
			DownloadGiftFileRequest urlRequest = new DownloadGiftFileRequest(dirPath, effectModel.url, downloadFileListener);

			HttpClient.enqueue(urlRequest, false);
			// The start report is sent after the request is queued, whatever its outcome.
			GiftManagerCache.reportDownloadStart(effectModel.ver, effectModel.url);



		}
	}

	/**
	 * Does nothing unless the call asked for it and a listener has been set.
	 */
	private void notifyLoadNext(boolean needLoad){
		if ((needLoad) && (loadNextListener != null)) {
			loadNextListener.loadNext();
		}
	}

	/**
	 * 解压Effect压缩包
	 */
	private void unzipEffect(final GiftEffectModel faceEffectModel,
							 final OnDownloadPngListener listener) {
		// With no listener nothing is queued and ver.zip stays on disk.
		if (listener != null) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					String zipFileDir = getFaceEffectDir();
					String zipFilePath = zipFileDir + faceEffectModel.ver
							+ ".zip";
					String unzipFilePath = zipFileDir + faceEffectModel.ver
							+ File.separator;
					if (listener != null) {
						// The zip is deleted after success or failure alike, so a failed unzip
						// leaves no archive to try again.
						if (FileUtils.unzip(zipFilePath, zipFileDir)) {
							listener.onSuccess(faceEffectModel, unzipFilePath);
						} else {
							listener.onFailed(faceEffectModel);
						}
						// 删除已解压的zip文件
						FileUtils.deletePath(zipFilePath);
					}
				}
			});
		}
	}

	/**
	 * 删除礼物对应的特效文件
	 */
	public static void deleteEffectFiles(final GiftBean giftModel) {
		// Works on its own thread; any null link in the nested property chain leaves ver empty and
		// nothing is deleted. getInstance is used only to get the directory and creates the
		// singleton if needed.
		new Thread("GiftVideoManager-delete") {
			@Override
			public void run() {
				String ver = "";
				if (giftModel != null
						&& giftModel.relativeInfo != null
						&& giftModel.relativeInfo.property != null
						&& giftModel.relativeInfo.property.property_android != null
						&& giftModel.relativeInfo.property.property_android.effect != null) {
					ver = giftModel.relativeInfo.property.property_android.effect
							.getVer();
				}
				String effectDir = getInstance().getFaceEffectDir();
				if (TextUtils.isEmpty(ver) || !isInsideDir(effectDir, ver)) {
					return;
				}
				String dirPath = effectDir + File.separator + ver;
				if (!TextUtils.isEmpty(dirPath)) {
					// 清理文件夹
					try {
						FileUtils.deleteFile(new java.io.File(dirPath));
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * 判断礼物对象引用的特效文件是否已经解压到本地
	 */
	public boolean isModelExtracted(GiftModel giftItemModel) {
		String ver = "";
		// Only the first effect entry of the gift is considered.
		if (giftItemModel != null && giftItemModel.property != null && giftItemModel.property.effect != null && giftItemModel.property.effect.size() > 0) {
			GiftEffectModel effectModel = giftItemModel.property.effect.get(0);
			if (effectModel != null) {
				ver = effectModel.ver;
			}
		}
		if (TextUtils.isEmpty(ver) || !isInsideDir(getFaceEffectDir(), ver)) {
			return false;
		}
		String verDirPath = getFaceEffectDir() + ver;
		File verDirFile = new File(verDirPath);
		if (verDirFile.exists() && verDirFile.isDirectory()) {
			String[] flists = verDirFile.list();
			if (flists == null || flists.length <= 1) {
				verDirFile.delete();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 清理列表中礼物已下载的特效文件
	 */
	public static void clearOldEffectFiles(List<GiftModel> giftList) {
		// Runs on the caller's thread. For PNG gifts that are not WebM, or for 3D gifts, an
		// existing ver.zip means both the folder and the zip are removed; WebM effects lose only
		// their zip; repeat pag files are removed by md5; the preference key is cleared after the
		// whole list has been processed.
		String dirPath = FileUtils.getGiftEffectPath();
		for (GiftModel giftModel : giftList) {
			if (giftModel.property.effect != null) {
				for (GiftEffectModel effect : giftModel.property.effect) {
					if (!effect.isValidZip()) {
						continue;
					}
					String ver = effect.ver;
					if (!isInsideDir(dirPath, ver)) {
						continue;
					}
					if ((giftModel.isPng() && !giftModel.isWebm()) || giftModel.is3DGift()) {
						String verZipPath = dirPath + ver + ".zip";
						if (FileUtils.isFileExists(verZipPath)) {
							String verUnzipDirPath = dirPath + ver;
						    // 清理文件夹
							FileUtils.deletePath(verUnzipDirPath);
						    // 清理zip
							FileUtils.deletePath(verUnzipDirPath + ".zip");
						}
					}
				}
			}
			if (giftModel.property.effectWebm != null) {
				for (GiftEffectModel effect : giftModel.property.effectWebm) {
					if (!effect.isValidZip()) {
						continue;
					}
					String ver = effect.ver;
					if (!isInsideDir(dirPath, ver)) {
						continue;
					}
					String verZipPath = dirPath + ver + ".zip";
					//webm只清理zip
					if (FileUtils.isFileExists(verZipPath)) {
						// 清理zip
						FileUtils.deletePath(verZipPath);
					}
				}
			}
			if (giftModel.property.repeatPag != null) {
				for (GiftRepeatPag repeatPag : giftModel.property.repeatPag) {
					String md5 = repeatPag.md5;
					if (!isInsideDir(AppResLocalMgr.Path.DEST_LOCAL_GIFT_SEND_PAG_FILE, md5)) {
						continue;
					}
					String verUnzipDirPath = AppResLocalMgr.Path.DEST_LOCAL_GIFT_SEND_PAG_FILE + File.separator + md5;
					if (FileUtils.isFileExists(verUnzipDirPath)) {
						// 清理pag文件
						FileUtils.deletePath(verUnzipDirPath);
					}
				}
			}
		}
		//每次过滤完成后清理
		PreferenceCacheManager.removeKey("oldListRemoveKey");

	}


}
