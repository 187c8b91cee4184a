/*
 * Downloads zipped avatar-frame animations, unpacks each into a cache folder derived from its URL,
 * and turns the numbered images there into a looping AnimationDrawable. downloadAvatarFrame runs
 * each request on a cached thread pool. It works out the folder, claims it through acquire and
 * tries loadFromCache. On a miss it hands the claim to a download listener, which unzips, builds
 * the frames through loadResource and calls release. The inFlight map of latches, shared by all
 * tasks, keeps one task per folder at a time. Results reach the caller's listener through
 * ThreadUtils.post rather than on the worker thread.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.universalimageloader.utils.ImageSize;
import com.universalimageloader.utils.ImageSizeUtils;
import com.universalimageloader.utils.ViewScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarFrameDownloader {
	private static final String TAG = "AvatarFrameDownloader";

	private static AvatarFrameDownloader instance;
	/**
	 * Threads are added as needed, so a task blocked in await on another task's latch holds only
	 * its own thread and doesn't hold up other requests.
	 */
	private final ExecutorService executor;
	/**
	 * Maps a cache folder to the latch of whoever owns it now. It is guarded by locking the map
	 * itself, and an entry exists exactly while a task or its download listener holds that folder.
	 */
	private final Map<String, CountDownLatch> inFlight = new HashMap<>();
	/**
	 * Target size for decoded frames, read from the avatar_frame dimensions in the constructor;
	 * decodeFrame subsamples larger images toward it.
	 */
	private ImageSize imageSize = null;
	/**
	 * Display time of every frame in the built animation; the config's interval is stored in
	 * AvatarFrameInfo, but frame timing comes from this constant.
	 */
	public static final int FRAME_DURATION_MS = 100;

	/**
	 * 加载完成的监听器
	 */
	public interface AvatarFrameDownloaderListern {

		/**
		 * 加载成功监听
		 */
		void onLoadSuccess(AvatarFrameInfo info);

		/**
		 * 加载失败监听
		 */
		void onLoadFailed();
	}

	/**
	 * Passed to onLoadSuccess: the config.json flags plus the built animation. It is an inner
	 * class, so each instance belongs to a downloader.
	 */
	public class AvatarFrameInfo {
		boolean alwaysShowStatic;
		int singleLoop;
		int interval;
		AnimationDrawable drawable;
	}
	/**
	 * Checks outside and again inside the class lock, so concurrent first calls create only one
	 * shared instance.
	 */
	public static AvatarFrameDownloader getInstance() {
		if (instance == null) {
			synchronized (AvatarFrameDownloader.class) {
				if (instance == null) {
					instance = new AvatarFrameDownloader();
				}
			}

		}
		return instance;
	}

	/**
	 * Needs BaseApplication's context to be ready, because it reads the frame dimensions from
	 * resources. Each instance built here has its own pool and inFlight map, separate from the
	 * shared one.
	 */
	public AvatarFrameDownloader() {
		executor = Executors.newCachedThreadPool();
		int width = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_frame_width);
		int height = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_frame_height);
		imageSize = new ImageSize(width,height);
	}


	/**
	 * 获取URL对应的缓存路径
	 */
	public String getCachePath(String url) {
		// Joins the cache directory, the URL's authority, File.pathSeparator and the URL's path.
		// The same string is the lock key in inFlight, and with ".zip" added it is the download
		// target. A malformed URL is logged and gives "", so all such URLs share one key.
		String zipFile = "";
		LivingLog.e(TAG,String.format("getDistiantion"));
		try {
			URL myfileUrl = new URL(url);
			zipFile = FileUtils.getCacheDir() + myfileUrl.getAuthority() + File.pathSeparator + myfileUrl.getPath();
		} catch (Exception e) {
			LivingLog.warn(TAG,e.getLocalizedMessage());
		}

		return zipFile;
	}

	/**
	 * 从指定URL下载或者从缓存加载头像框资源
	 */
	public void downloadAvatarFrame(final String url, final AvatarFrameDownloaderListern listner) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String path = null;
				boolean owned = false;
				try {
					// fileName is only used in the failure log in onFailure.
					final String fileName = getFileNameFromZipUrl(url);
					path = getCachePath(url);
					// One task per path at a time; later tasks wait, then check the cache.
					CountDownLatch pending = acquire(path);
					// acquire returns null once this task has stored its own latch; otherwise it
					// returns the owner's latch. When that latch counts down, every waiter
					// retries: one wins the next round and the rest wait again.
					while (pending != null) {
						pending.await();
						pending = acquire(path);
					}
					// From here until release, this task owns path; owned tells the catch block
					// whether it still has to release it.
					owned = true;

					// A folder that exists but lacks config.json or frames, or fails to parse,
					// gives null here and falls through to a fresh download into the same folder.
					final AvatarFrameInfo info = loadFromCache(path);
					if(info!=null){
						HLog.log(TAG,"downloadZip cache hit!!");
						if(listner!=null){
							if(info!=null){
								ThreadUtils.post(new Runnable() {
									@Override
									public void run() {
										listner.onLoadSuccess(info);
									}
								});
							}else{
								LivingLog.warn(TAG,"load resource failed!!!");
							}
						}
						// Cache hit: the path is given up at once so waiting tasks can load the
						// same folder.
						release(path);
						owned = false;
					}else {
						// 没有本地缓存，下载资源
						DownloadFileListener listener = new DownloadFileListener(path,fileName) {

							@Override
							public void onResponse(Object object) {
								this.onFileDownloaded((File) object);
							}


							@Override
							public void onFileDownloaded(File file) {
								if (file != null && file.exists() && file.isFile()) {
									LivingLog.e(TAG,String.format("zipFile.getAbsolutePath():%s,path:%s",file.getAbsolutePath(),path));
									// Extracts into path, the folder that loadFromCache reads on
									// later calls.
									boolean result = FileUtils.unzip(file.getAbsolutePath(),path,"");
									// If extraction fails, or loadResource returns null or throws,
									// the listener gets onLoadFailed.
									if (result) {
										try{
											// getPath() is the listener's copy of path, the same
											// value as the task's local one.
											final AvatarFrameInfo info = loadResource(getPath());
											if(listner!=null){
												if(info!=null){
													ThreadUtils.post(new Runnable() {
														@Override
														public void run() {
															if(listner!=null){
																listner.onLoadSuccess(info);
															}
														}
													});
												}else{
													LivingLog.warn(TAG,"laod resource failed!!!");
													postLoadFailed(listner);
												}
											}
										}catch(Exception e){
											LivingLog.warn(TAG,e.getLocalizedMessage());
											postLoadFailed(listner);
										}
									} else {
										HLog.log(TAG,String.format("path:%s,解压失败!!!",path));
										postLoadFailed(listner);
									}
									// Once extraction has been tried, the zip is removed in every
									// branch and then the path is released. A waiting task wakes
									// to find the unpacked folder, or downloads again if loading
									// from it fails.
									FileUtils.deleteFile(file);
									release(getPath());
								} else {
									// A missing or non-file result is routed to onFailure with
									// error type 3, so cleanup and the failure callback live in
									// one place.
									HttpError httpError = new HttpError("[download failed]");
									httpError.setErrorType(3);
									onFailure(httpError);
								}
							}

							@Override
							public void onFailure(HttpError error) {
								HLog.log(TAG, "[repeat] ver:" + fileName + ", load failed");
								// Removes any partial archive at path + ".zip", the file
								// DownloadFaceRequest.getFile names.
								FileUtils.deleteFile(new File(getPath() + ".zip"));
								release(getPath());
								if(listner!=null){
									ThreadUtils.post(new Runnable() {
										@Override
										public void run() {
											if(listner!=null){
												listner.onLoadFailed();
											}
										}
									});
								}
							}
						};
						// The request saves the archive to path + ".zip". After addRequest the
						// claim belongs to the listener, so owned is cleared and the catch block
						// won't release it a second time.
						DownloadFaceRequest req = new DownloadFaceRequest(path,url, listener);
						HttpClient.addRequest(req);
						owned = false;
					}
				}catch(Exception e){
					HLog.log(TAG,e.getLocalizedMessage());
					// Releases only while this task still holds the path: not before acquire
					// succeeded, and not after a cache-hit release or the hand-off to the
					// listener.
					if (owned) {
						release(path);
					}
					if(listner!=null){
						ThreadUtils.post(new Runnable() {
							@Override
							public void run() {
								if(listner!=null){
									listner.onLoadFailed();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns null when path was free; a fresh latch is then stored and the caller owns the path.
	 * Otherwise it returns the current owner's latch and leaves the map unchanged. Check and put
	 * run under one lock, so two tasks can't both see the path as free.
	 */
	private CountDownLatch acquire(String path) {
		synchronized (inFlight) {
			CountDownLatch latch = inFlight.get(path);
			if (latch == null) {
				inFlight.put(path, new CountDownLatch(1));
			}
			return latch;
		}
	}

	/**
	 * Removes the latch and counts it down, waking every task blocked on it. A second release for
	 * the same path finds no entry and does nothing.
	 */
	private void release(String path) {
		synchronized (inFlight) {
			CountDownLatch latch = inFlight.remove(path);
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	private static void postLoadFailed(final AvatarFrameDownloaderListern listner) {
		if (listner != null) {
			ThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					listner.onLoadFailed();
				}
			});
		}
	}

	/**
	 * Children are deleted before their folder, because File.delete fails on a non-empty
	 * directory. listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Only an existing directory counts. Any exception from loadResource, such as bad JSON or an
	 * IO error, is logged and treated as a miss.
	 */
	private AvatarFrameInfo loadFromCache(String path){
		try {
			File file = new File(path);
			if(file.exists()&&file.isDirectory()){
				LivingLog.e(TAG,String.format("loadAvatarFrameInfoFromCache path:%s",path));
				return loadResource(path);
			}
		}catch(Exception e){
			LivingLog.warn(TAG,e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Returns null when config.json is missing or empty, when no frame images are found, or when
	 * building any frame throws. A malformed config throws JSONException to the caller. optInt and
	 * optBoolean give 0 and false for absent keys.
	 */
	private AvatarFrameInfo loadResource(String path)throws IOException,JSONException{
		LivingLog.e(TAG,String.format("AvatarFrameDownloader loadResource folder:%s",path));
		AvatarFrameInfo info = new AvatarFrameInfo();
		File configFile = new File(path, "config.json");
		File staticFile = new File(path,"static.png");
		if (!configFile.exists()) {
			HLog.log(TAG, String.format("AvatarFrameDownloader config.json can't found in %s ", configFile
					.getPath()));
			return null;
		}
		String content = FileUtils.readFileToString(configFile.getPath());

		if(TextUtils.isEmpty(content)){
			return null;
		}
		JSONObject json = new JSONObject(content);
		int singleLoop= json.optInt("single_loop");
		int interval = json.optInt("interval");
		info.singleLoop = singleLoop;
		info.interval = interval;
		info.alwaysShowStatic = json.optBoolean("always_show_static");
		File folder = new File(path);
		File[] files = null;
		if (folder.exists()) {
			files = folder.listFiles(new FileNameFilter());
		}

		if (files != null&&files.length>0) {
			List<String> list = new ArrayList<>(files.length);
			for(int i=0,n=files.length;i<n;i++){
				File file = files[i];
				list.add(file.getAbsolutePath());
			}
			// Sorts by the number in each file name, so "2.png" comes before "10.png", where a
			// text sort would put it after; names without a number sort as 0.
			Collections.sort(list, new FileComparator());

			// Each pass appends the whole list to itself, doubling it: 3 frames with single_loop 2
			// become 6 and then 12. With 0 or a negative value the list stays as sorted.
			for (int i=0;i<singleLoop;i++) {
				list.addAll(list);
			}
			AnimationDrawable anim = new AnimationDrawable();
			// Looping is on whatever single_loop says.
			anim.setOneShot(false);
			try {
				for(String str:list) {
					LivingLog.e(TAG,String.format("add animationDrawable str:%s",str));
					Bitmap bp = decodeFrame(str);
					anim.addFrame(new BitmapDrawable(bp), FRAME_DURATION_MS);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
			info.drawable = anim;
			return info;
		}
		return null;
	}

	/**
	 * Text after the last "/": "a/b/frame.zip" gives "frame.zip"; with no "/" the whole string
	 * comes back.
	 */
	private static String getFileNameFromZipUrl(String url) {
		String filename = url.substring(url.lastIndexOf("/") + 1);
		LivingLog.e(TAG,String.format("getFileNameFromZipUrl url:%s,filename:%s",url,filename));
		return filename;
	}

	/**
	 * 判断资源是否已经下载并解压，目录内容不足时删除该目录
	 */
	public boolean isCached(String path){
		// Unlike getCachePath, the argument is appended straight to FileUtilsLite's cache
		// directory. A folder with one entry or none is deleted and reported as not cached; two or
		// more entries count as cached without their content being checked.
		path = FileUtilsLite.getCacheDir() + path;
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String[] files = file.list();
			if (files != null && files.length > 1) {
				return true;
			} else {
				deleteRecursively(file);
			}
		}
		return false;
	}

	private boolean hasEnoughFrames(String path) {
		boolean isCached = false;
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String[] files = file.list(new FileNameFilter());
			if (files != null && files.length > 2) {
				isCached = true;
			}
		}
		return isCached;
	}

	/**
	 * 创建缓存目录
	 *
	 * @return 返回缓存的路径
	 */
	private String createCacheDir(String path) {
		path = FileUtilsLite.getCacheDir() + File.separator + path + File.separator;
		FileUtilsLite.mkdirs(path);
		return path;
	}

	/**
	 * Takes the text after the last "/" and before the last ".": ".../12.png" gives 12. Anything
	 * unparseable, such as "a.png" or a name without ".", returns 0.
	 */
	private static int getFileNumber(String str) {
		try {
			LivingLog.e(TAG,String.format("getFileNumber path:%s",str));
			str = str.substring(str.lastIndexOf("/") + 1);
			return Integer.parseInt(str.substring(0, str.lastIndexOf(".")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Accepts .png and .jpg frames but leaves out static.png, so the still image never joins the
	 * animation. The suffix match is case-sensitive: "1.PNG" is skipped.
	 */
	private static class FileNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			if (filename == null || filename.equals("static.png")) {
				return false;
			}
			return filename.endsWith(".png") || filename.endsWith(".jpg");
		}

	}

	/**
	 * A raw Comparator over absolute path strings; compare casts both arguments to String.
	 */
	private static class FileComparator implements Comparator {
		// 按文件名中的数字比较
		@Override
		public int compare(Object obj1, Object obj2) {
			String name1 = (String) obj1;
			String name2 = (String) obj2;
			return compareFileNumbers(name1, name2);
		}

		// 比较两个文件名对应的数字
		public int compareFileNumbers(String name1, String name2) {
			// 取出文件中的数字
			int frames1 = getFileNumber(name1);
			int frames2 = getFileNumber(name2);
			return (frames1 > frames2) ? 1 : (frames1 < frames2 ? -1 : 0);
		}
	}

	/**
	 * Carries the cache folder and file name for a download. The default callbacks do nothing, so
	 * the anonymous subclass in downloadAvatarFrame supplies the behaviour.
	 */
	private static class DownloadFileListener implements HttpListener {
		public String fileName;
		public String path;

		@Override
		public void onResponse(Object object) {
			this.onFileDownloaded((File) object);
		}

		public DownloadFileListener(String path, String fileName) {
			this.path = path;
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}
		public String getPath(){
			return path;
		}


		public void onFileDownloaded(File file) {}

		@Override
		public void onFailure(HttpError error) {
		}
	}

	/**
	 * The downloaded file is basePath + ".zip", a sibling of the extraction folder rather than
	 * inside it. Progress updates are ignored.
	 */
	private static class DownloadFaceRequest extends DownloadFileRequest {
		private String basePath;
		public DownloadFaceRequest(String folder, String url, DownloadFileListener listener) {
			super(url, listener);
			this.basePath = folder;
			setNoCache(true);
		}

		@Override
		public void onDownloadProgress(long bytesWritten, long totalSize, boolean done) {
			
		}
		
		@Override
		public File getFile() {
			return new File(basePath + ".zip");
		}
	}

	/**
	 * Reads the image's width and height first, then asks ImageSizeUtils for a sample size that
	 * fits the image inside imageSize, so large frames are decoded at reduced size.
	 */
	private Bitmap decodeFrame(String file) {
		BitmapUtilsLite.BitmapWH wh = BitmapUtils.getBitmapWH(file);
		int scale = ImageSizeUtils.computeImageSampleSize(new ImageSize(wh.width, wh.height), imageSize, ViewScaleType.FIT_INSIDE, true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file, options);
	}
}
