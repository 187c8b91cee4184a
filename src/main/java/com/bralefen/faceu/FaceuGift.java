/*
 * Prepares a single face-effect gift playback and times its end. playGift sets playing and takes
 * one of two paths. A tuya gift checks that each referenced resource folder has PNGs and downloads
 * the missing ones in a batch. A normal gift copies an asset-packed zip to storage when its URL
 * points at assets, then checks or downloads its versioned folder on an IO worker. Both paths end
 * in notifyReady, which posts onGiftReady and the animation start and, 3500 ms later, may fire the
 * capture callback, or in notifyFailed. Completion is counted through isActive; reaching
 * requiredCount schedules notifyDone and onGiftFinished once.
 */
package com.bralefen.faceu;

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
import com.bralefen.png.CheckPngManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FaceuGift {
	private AnimCaptureCallback captureCallback;
	private EffectAnimCallback animCallback;
	private FaceUGiftHandleListener handleListener;
	/**
	 * Set inside the IO job before any download starts; download callbacks compare against it, so
	 * a result for an older gift is dropped.
	 */
	private String currentVer = "";
	private boolean playing = false;

	/**
	 * completedCount counts isActive calls since the last prepare, and requiredCount is the
	 * target. finishScheduled makes the finish fire only once per gift.
	 */
	private int completedCount = 0;
	private boolean finishScheduled = false;
	private int requiredCount = 2;
	/**
	 * Gates the delayed capture callback. prepareGift sets it true, a successful asset copy clears
	 * it, and prepareTuya sets it only for long display times.
	 */
	private boolean delayFinish = true;

	public void setHandleListener(FaceUGiftHandleListener handleListener) {
		this.handleListener = handleListener;
	}

	/**
	 * The model must be non-null, because it is dereferenced at once. The count becomes
	 * requiredCount only for normal gifts; tuya gifts always use 1.
	 */
	public void playGift(GiftEffectModel model, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, int count) {
		this.animCallback = animCallback;
		this.captureCallback = captureCallback;
		playing = true;
		if (model.tuyaRenderInfo != null) {
			prepareTuya(model);
		} else {
			prepareGift(model, count);
		}
	}

	/**
	 * Clears the callbacks but not playing. Runnables already posted check for null before
	 * calling.
	 */
	public void release() {
		this.captureCallback = null;
		this.animCallback = null;
		this.handleListener = null;
	}

	/**
	 * The counters are reset before the version check, so even a gift that fails starts from zero.
	 */
	private void prepareGift(final GiftEffectModel model, int count) {
		completedCount = 0;
		finishScheduled = false;
		requiredCount = count;
		delayFinish = true;
		LivingLog.d("random_gift", "URL is:" + model.url);
		final String ver = model.ver;
		if (TextUtils.isEmpty(ver)) {
			LogManager.getInstance().e("faceU-error, id is empty, str_url:" + model.url);
			notifyFailed();
			return;
		}
		JobWorker.submit_IO(new Runnable() {
			@Override
			public void run() {
				currentVer = ver;
				String rootPath = FileUtils.getFaceuRootPath();
				String verPath = rootPath + ver + File.separator;
				String pngPath = verPath + CheckPngManager.getConfigFolderName(verPath);
				String zipPath = rootPath + ver + ".zip";
				//apk assets目录拷贝至内存卡路径
				extractAssetPack(model.url);

				boolean interactiveCheck = model.interactiveInfo != null && CheckPngManager.hasPngFiles(verPath);
				// Looser than the penalty check: an interactive model passes with any PNG files
				// even if full verification fails, but a leftover zip still rejects the folder.
				boolean verOk = (interactiveCheck || CheckPngManager.verifyPngFiles(verPath, pngPath)) && !FileUtils.exists(zipPath);
				if (!verOk) {
					FileUtils.deletePath(verPath);
				}
				File fmod_File = new File(verPath);
				File fpng_file = new File(pngPath);
				final boolean cached = fmod_File.isDirectory() && fpng_file.isFile() && verOk;
				if (cached) {
					LogManager.getInstance().e("faceU, cached:" + pngPath);
					LivingLog.d("random_gift", "cached:" + pngPath);
					notifyReady(model);
				} else {
					LivingLog.d("random_gift", "un  cached:" + pngPath);
					FileUtils.deletePath(verPath);
					downloadModel(model);
				}
			}
		});
	}

	private long startTime;
	private void downloadModel(final GiftEffectModel model) {
		startTime = System.currentTimeMillis();
		FaceAnimManager.getInstance().loadFaceAnim(model, new FaceAnimManager.OnFaceULoadListener() {
			@Override
			public void onSuccess(String verf) {
				LivingLog.e("dev-u", "download single res success, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
				boolean ready = false;
				if (verf != null && verf.equals(currentVer)) {
					String verPath = FileUtils.getFaceuRootPath() + currentVer + File.separator;
					String pngPath = verPath + CheckPngManager.getConfigFolderName(verPath);
					// The same acceptance rule as the cache check. A version mismatch skips it
					// and, like a failed check, ends in notifyFailed.
					if (CheckPngManager.verifyPngFiles(verPath, pngPath) || (model.interactiveInfo != null && CheckPngManager.hasPngFiles(verPath))) {
						notifyReady(model);
						ready = true;
					} else {
						GiftUtil.reportFailure(32);
					}
					if (!ready) {
						FileUtils.deletePath(verPath);
					}
				}
				if (!ready) {
					notifyFailed();
				}
			}

			@Override
			public void onFailure(String verf) {
				LivingLog.e("dev-u", "download single res failed, time:" + (System.currentTimeMillis() - startTime) + ", url:" + model.url);
				notifyFailed();
			}
		}, false);
	}

	/**
	 * Unlike prepareGift, this runs its disk checks on the caller's thread.
	 */
	private void prepareTuya(GiftEffectModel model) {
		completedCount = 0;
		finishScheduled = false;
		requiredCount = 1;
		TuyaRenderInfo info = model.tuyaRenderInfo;
		delayFinish = false;
		if (info != null && info.renderScript != null) {
			// Example: a displayTime of 4.9 leaves delayFinish false, so no capture happens; 5.0
			// sets it true.
			if (info.renderScript.displayTime >= 5f) {
				delayFinish = true;
			}
		}

		if (info != null && info.renderPointList != null) {
			HashMap<String, GiftEffectModel> giftmap = info.renderPointList.giftmap;
			List<GiftEffectModel> tuyaDefaultFaceuList = new ArrayList<>();
			// Only entries whose folder has no PNG files are collected, and those folders are
			// deleted before downloading.
			if (giftmap != null && !giftmap.isEmpty()) {
				for (Map.Entry<String, GiftEffectModel> entry : giftmap.entrySet()) {
					final GiftEffectModel giftInfo = entry.getValue();
					String ver = giftInfo.ver;
					String rootPath = FileUtils.getFaceuRootPath();
					String verPath = rootPath + ver;
					boolean hasPng = CheckPngManager.hasPngFiles(verPath);
					if (!hasPng) {
						tuyaDefaultFaceuList.add(giftInfo);
						FileUtils.deletePath(verPath);
					}
				}
			}
			if (tuyaDefaultFaceuList.size() > 0) {
				downloadTuyaRes(model, tuyaDefaultFaceuList);
			} else {
				notifyReady(model);
			}
		} else {
			// A tuya gift without a render point list fails at once.
			notifyFailed();
		}
	}

	private void downloadTuyaRes(final GiftEffectModel model, final List<GiftEffectModel> models) {
		if (models == null || models.size() == 0) {
			return;
		}
		TuyaResDownloadManager.getInstance().download(models, new TuyaResDownloadManager.OnTuyaDownloadListener() {
			@Override
			public void onFinished() {
				// Succeeds only if every requested folder now has PNGs. Example: 3 requested and 2
				// present leads to notifyFailed.
				int size = models.size();
				int downloadSuccessCount = 0;
				for (GiftEffectModel model : models) {
					String rootPath = FileUtils.getFaceuRootPath();
					String verPath = rootPath + model.ver;
					boolean hasPng = CheckPngManager.hasPngFiles(verPath);
					if (hasPng) {
						downloadSuccessCount++;
					}
				}
				if (size == downloadSuccessCount) {
					notifyReady(model);
				} else {
					notifyFailed();
				}
			}
		});
	}

	/**
	 * Always reports fromRandomGiftOnly as true, together with the current requiredCount.
	 */
	private void notifyReady(final GiftEffectModel model) {
		try {
			ThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					if (handleListener != null) {
						handleListener.onGiftReady(model, true, requiredCount);
					}
					if (animCallback != null) {
						animCallback.onEffectAnimStart();
					}
				}
			});
			//开始计时
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The 3500 ms are counted from scheduling, not from when onEffectAnimStart
						// actually runs.
						Thread.sleep(3500);
						// Capture runs on the UI thread only if the callback is still set and
						// delayFinish is true at that moment, so a newer prepare can change the
						// outcome.
						JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
							@Override
							public void onComplete(Object param) {
								if (captureCallback != null && delayFinish) {
									captureCallback.onCapture();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * 将assets中的资源包释放到存储设备上
	 */
	public void extractAssetPack(String url) {
		if (url.startsWith("assets")) {
			//拿到assets://后面的路径
			String assetsPath = url.substring(9);
			String tmpZip = GlobalFunctions.getCacheRootPath(BaseApplication.getContext()) + "face_tmp.zip";
			//先把zip包拷贝到内存卡
			AssetManager am = BaseApplication.getContext().getAssets();
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				inputStream = am.open(assetsPath);
				fos = new FileOutputStream(tmpZip);
				byte[] buffer = new byte[2048];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				inputStream.close();
				fos.close();
				// delayFinish is cleared only after the copy succeeds. A failed copy returns
				// before unzipping, so the later check falls through to a download.
				delayFinish = false;
			} catch (Throwable ignored) {
				return;
			} finally {
				closeQuietly(inputStream);
				closeQuietly(fos);
			}
			//解压
			unzipFile(tmpZip, FileUtils.getFaceuRootPath());
			//删除临时文件
			FileUtils.deletePath(tmpZip);
		}
	}

	/**
	 * Writes each entry under out_path, creating parent folders as needed. Any Throwable stops
	 * extraction, returns false and leaves the files already written.
	 */
	public static boolean unzipFile(String assetZipFilePath, String out_path) {
		boolean bRet = true;
		ZipInputStream zin = null;
		FileOutputStream output = null;
		try {
			zin = new ZipInputStream(
					new FileInputStream(assetZipFilePath));
			ZipEntry entry = null;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				if (entry.isDirectory()) {
					// Directory entry names end in "/", so the last character is dropped before
					// the folders are created.
					name = name.substring(0, name.length() - 1);
					File dir = new File(out_path + File.separator + name);
					dir.mkdirs();
				} else {
					int _index = name.lastIndexOf("/");
					if (_index != -1) {
						String dirName = out_path + File.separator + name.substring(0, _index);
						File dir = new File(dirName);
						if (!dir.isDirectory()) {
							dir.mkdirs();
						}
					}
					File file = new File(out_path + File.separator + name);
					file.createNewFile();
					// The stream is reassigned for each entry and closed after it; the finally
					// block covers one left open by an exception.
					output = new FileOutputStream(file);
					int len = 0;
					byte[] buf = new byte[1024];
					while ((len = zin.read(buf)) != -1) {
						output.write(buf, 0, len);
						output.flush();
					}
					output.close();
				}
			}
			zin.close();
		} catch (Throwable e) {
			bRet = false;
		} finally {
			closeQuietly(output);
			closeQuietly(zin);
		}
		return bRet;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	public boolean isActive() {
		if (playing) {
			return advanceCount(true);
		} else {
			return false;
		}
	}

	private boolean advanceCount(boolean activate) {
		if (activate) {
			completedCount++;
		}
		// Example with requiredCount 2: the first call gives count 1 and returns false. The second
		// gives 2, schedules the finish and returns true. A third returns true without scheduling
		// again.
		if (completedCount >= requiredCount) {
			if (finishScheduled) {
				return true;
			}
			finishScheduled = true;
			JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
				@Override
				public void onComplete(Object param) {
					notifyDone();
					if (handleListener != null) {
						handleListener.onGiftFinished();
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * playing drops to false immediately, while the failure callback is posted to run later.
	 */
	public void notifyFailed() {
		playing = false;
		ThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				if (animCallback != null) {
					animCallback.onEffectAnimFailed();
				}
			}
		});
	}

	public void notifyDone() {
		playing = false;
		ThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				if (animCallback != null) {
					animCallback.onEffectAnimSuccess();
				}
			}
		});
	}

	/**
	 * Unlike notifyFailed and notifyDone, this sends no animation callback.
	 */
	public void stopPlaying() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public interface FaceUGiftHandleListener {
		void onGiftReady(GiftEffectModel model, boolean fromRandomGiftOnly, int reqCount);

		void onGiftFinished();
	}
}
