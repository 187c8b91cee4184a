/*
 * Queues song downloads and runs them one at a time on a dedicated worker thread. Beans passed to
 * download() go into activeList and are served before the batch entries from enqueue(), which wait
 * in pendingList. A MSG_CHECK_QUEUE message starts the head of activeList, or else the head of
 * pendingList. startTask fetches the lyric from dlb.savePath, then downloadAndRename fetches the
 * song from dlb.url into a temp file and renames both into the cache. Each finished or failed task
 * is removed by finishTask, which posts the next check, so the chain keeps going until both lists
 * are empty and the manager shuts its thread down.
 */
package com.bralefen.music.helper;

import android.os.HandlerThread;
import android.os.Message;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.music.bean.DownLoadBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐下载队列管理
 */
public class MusicDownLoaderManager implements WeakHandler.IHandler {
	
	private static final String THREAD_NAME="handlerthread_musicdownload";
	private static final int MSG_CHECK_QUEUE=101;
	private static MusicDownLoaderManager instance;
	/**
	 * User-requested downloads carrying callbacks; handleMessage looks here first, so these run
	 * ahead of pendingList.
	 */
	private List<DownLoadBean> activeList = null;
	/**
	 * Batch entries from enqueue(); one is started only when activeList is empty.
	 */
	private List<DownLoadBean> pendingList = null;
	private HandlerThread workerThread = null;
	/**
	 * Created with workerThread's looper; each MSG_CHECK_QUEUE handled starts at most one task.
	 */
	private WeakHandler handler=null;
	
	private MusicDownLoaderManager(){
		activeList = new ArrayList<>();
		pendingList = new ArrayList<>();
		workerThread = new HandlerThread(THREAD_NAME);
		workerThread.start();
		handler = new WeakHandler(this, workerThread.getLooper());
	}
	
	public static MusicDownLoaderManager getInstance(){
		if(instance==null){
			synchronized (MusicDownLoaderManager.class) {
				if(instance==null){
					instance = new MusicDownLoaderManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 添加列表
	 * 
	 * @param list
	 */
	public synchronized void enqueue(List<DownLoadBean> list){
		if(list==null || list.size()==0){
			return;
		}
		// This is captured before adding. A check is posted only when nothing was queued, because
		// a running task's finishTask already posts the next check. Posting again would start the
		// current queue head a second time.
		boolean idle = activeList.size()==0 && pendingList.size()==0;
		List<DownLoadBean> repeatlist = new ArrayList<>();
		//把重复的dlb找出来删掉
		if(activeList.size()>0){
			for (DownLoadBean activeBean : activeList) {
				for (DownLoadBean downLoadBean : list) {
					if(activeBean.url.equals(downLoadBean.url)){
						repeatlist.add(downLoadBean);
						break;
					}
				}
			}
			// removeAll edits the caller's list in place. For example, active [A] and list [A, B]
			// leave the list as [B], and pendingList gains only B.
			list.removeAll(repeatlist);
			pendingList.addAll(list);
		}
		else{
			pendingList.addAll(list);
		}
		
		if(idle){
			handler.sendEmptyMessage(MSG_CHECK_QUEUE);
		}
	}
	
	/**
	 * 添加到下载列表，如果已经存在，则不添加
	 * 
	 * @param dlb
	 * @param callBack
	 */
	public synchronized void download(DownLoadBean dlb,DownLoadCallBack callBack){
		if(dlb==null)
			return;
		// Set before the duplicate checks. If a different bean with the same url is already
		// active, this bean is not queued, so this callback is not used.
		dlb.callBack = callBack;
		boolean idle = activeList.size()==0 && pendingList.size()==0;
		//先从等待列表中移除
		if(pendingList.size()>0){
			// A pending entry with the same url is removed, so the request is served from
			// activeList instead. For example, pending [A, B] and download(B) leave pending as [A]
			// and append B to activeList.
			for(DownLoadBean bean : pendingList){
				if(bean.url.equals(dlb.url)){
					pendingList.remove(bean);
					break;
				}
			}
		}
		//如果active list有了,就返回吧
		if(activeList.size()>0){
			for(DownLoadBean bean : activeList){
				if(bean.url.equals(dlb.url)){
					return;
				}
			}
		}
		//如果两个list都是0,就要接管一下下了
		if(idle){
			// When idle, no task chain is running, so a check is posted to start this bean.
			// Otherwise the running chain picks it up after its current task finishes.
			activeList.add(dlb);
			//在没取到length之前,先给个进度显示
			dlb.downloadedSize = 1;
			dlb.totalSize = 11111111;
			handler.sendEmptyMessage(MSG_CHECK_QUEUE);
		}
		else{
			activeList.add(dlb);
		}
		
	}

	@Override
	public synchronized void handleMessage(Message msg) {
		// Runs under the manager lock, so changes from enqueue, download and cancel cannot
		// interleave with picking the next head.
		if(msg.what==MSG_CHECK_QUEUE){
			if(activeList.size()>0){
				// The head stays in its list while it downloads and is removed only by finishTask.
				// The boolean tells finishTask which list to remove it from.
				startTask(activeList.get(0),false);
			}
			else if(pendingList.size()>0){
				startTask(pendingList.get(0),true);
			}
			else{
				// Both lists are empty, so the worker thread is quit and the singleton dropped.
				// The next getInstance call builds a new manager with a new thread.
				workerThread.interrupt();
				workerThread.quit();
				workerThread = null;
				instance = null;
			}
		}
	}
	
	/**
	 *  开始任务：先下载歌词，再下载歌曲
	 *  
	 * @param dlb
	 * @param isPending
	 */
	private void startTask(final DownLoadBean dlb,final boolean isPending){
		// Cache names are MD5-based: the song is keyed by dlb.url, and the lyric by dlb.savePath,
		// which is also the lyric download source.
		final String savePathCache = MusicFileController.getCachePath(dlb.url);
		final String lyricPathCache = MusicFileController.getCachePath(dlb.savePath);
		// Temp names hash the source plus a suffix, so a partial download never occupies a final
		// cache path. downloadAndRename moves them into place only after the song succeeds.
		final String savePathTemp = MusicFileController.getCachePath(dlb.url+"_temp");
		final String lyricPathTemp = MusicFileController.getCachePath(dlb.savePath+"_lyr_temp");
		
		MusicHTTPController.DownLoadCallBack lyricCallBack = new MusicHTTPController.DownLoadCallBack() {
			
			@Override
			public  void onSuccess(File file) {
				// The lyric is now in lyricPathTemp. If the song is already cached, the task ends
				// here without downloading it again.
				if(new File(savePathCache).exists()){
					boolean isSuccess = finishTask(isPending, dlb);
					if(isSuccess && dlb!=null&& dlb.callBack!=null){
						dlb.callBack.onSuccess(lyricPathCache,savePathCache,dlb);
					}
				}else{
					downloadAndRename(isPending,dlb,savePathCache,lyricPathCache,savePathTemp,lyricPathTemp);
				}
			}
			
			@Override
			public void onProgress(long totalSize, long currentDownloaded, boolean isFinished) {
				//歌词的进度不回调
			}
			
			@Override
			public  void onError(Exception e, String errorMsg, int responseCode) {
				// A lyric failure ends the whole task: the song is not downloaded and the queue
				// moves on.
				if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
					ToastUtils.showToastText(BaseApplication.getContext(),
							StringUtils.getAppString(R.string.no_network_please_check));
				}
				boolean isSuccess = finishTask(isPending, dlb);
				if(isSuccess && dlb!=null&& dlb.callBack!=null){
					dlb.callBack.onError(e, errorMsg, responseCode,dlb);
				}
				// Sizes are reset after the callback, so the callback still sees the last values.
				dlb.downloadedSize = -1;
				dlb.totalSize = -1;
			}
		};
		MusicHTTPController.getInstance().downloadFile(dlb.savePath,lyricPathTemp , lyricCallBack);
	}
	
	/**
	 * 从下载队列中移除
	 * 
	 * @param dlb
	 */
	public synchronized void cancel(DownLoadBean dlb){
		// Matching is by url, not identity. A hit in activeList ends the search, so pendingList is
		// checked only otherwise. Only the list entry is removed; a request already started keeps
		// running, and finishTask later finds nothing to remove and skips the callbacks.
		boolean findInActiveList = false;
		if(activeList.size()>0){
			for(DownLoadBean bean : activeList){
				if(bean.url.equals(dlb.url)){
					activeList.remove(bean);
					findInActiveList =true;
					break;
				}
			}
		}
		if(!findInActiveList && pendingList.size()>0 ){
			for(DownLoadBean bean : pendingList){
				if(bean.url.equals(dlb.url)){
					pendingList.remove(bean);
					break;
				}
			}
		}
	}
	
	/**
	 * 下载歌曲到临时文件，成功后改名到缓存路径
	 * @param dlb
	 */
	private void downloadAndRename(final boolean isPending,final DownLoadBean dlb,final String savePathCache,
			final String lyricPathCache,final String savePathTemp,final String lyricPathTemp){
		
		MusicHTTPController.DownLoadCallBack callBack = new MusicHTTPController.DownLoadCallBack() {
			
			@Override
			public void onSuccess(File file) {
				// Success is judged by the temp path on disk, not by the File handed to this
				// callback.
				File songFile = new File(savePathTemp);
				File l_file = new File(lyricPathTemp);
				if(songFile==null || !songFile.exists()){
					if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
						ToastUtils.showToastText(BaseApplication.getContext(),
								StringUtils.getAppString(R.string.no_network_please_check));
					}
					boolean isSuccess = finishTask(isPending, dlb);
					if(isSuccess && dlb!=null && dlb.callBack!=null){
						dlb.callBack.onError(null, null, 0,dlb);
					}
				}
				else{
					// The song temp is moved first; the lyric temp is moved only if the lyric
					// download left a file.
					songFile.renameTo(new File(savePathCache));
					if(l_file!=null && l_file.exists()){
						l_file.renameTo(new File(lyricPathCache));
					}
					boolean isSuccess = finishTask(isPending, dlb);
					if(isSuccess && dlb!=null && dlb.callBack!=null){
						dlb.callBack.onSuccess(lyricPathCache,savePathCache,dlb);
					}
					dlb.downloadedSize = -1;
					dlb.totalSize = -1;
				}
			}
			
			@Override
			public  void onProgress(long totalSize, long currentDownloaded, boolean isFinished) {
				dlb.downloadedSize = currentDownloaded;
				dlb.totalSize = totalSize;
				// Progress is forwarded only for activeList beans that are still listed, so
				// pending batch downloads and cancelled beans report nothing. The bean's sizes are
				// still updated above.
				if(isPending==false && isActive(dlb) && dlb!=null && dlb.callBack!=null){
					dlb.callBack.onProgress(totalSize, currentDownloaded, isFinished,dlb);
				}
			}
			
			@Override
			public  void onError(Exception e, String errorMsg, int responseCode) {
				if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
					ToastUtils.showToastText(BaseApplication.getContext(),
							StringUtils.getAppString(R.string.no_network_please_check));
				}
				boolean isSuccess = finishTask(isPending, dlb);
				if(isSuccess && dlb!=null && dlb.callBack!=null){
					dlb.callBack.onError(e, errorMsg, responseCode,dlb);
				}
				dlb.downloadedSize = -1;
				dlb.totalSize = -1;
			}
		};
		
		// The song is written to the temp path; only the rename in onSuccess makes it appear at
		// savePathCache.
		MusicHTTPController.getInstance().downloadFile(dlb.url,savePathTemp , callBack);
	}

	private synchronized boolean finishTask(boolean isPending, DownLoadBean dlb){
		// Removal uses the bean's equals. The check is posted even when nothing was removed, so
		// the chain continues after a cancel. A false result makes callers skip the bean's
		// callback.
		boolean removed = isPending ? pendingList.remove(dlb) : activeList.remove(dlb);
		handler.sendEmptyMessage(MSG_CHECK_QUEUE);
		return removed;
	}

	private synchronized boolean isActive(DownLoadBean dlb){
		// Takes the manager lock, like the methods that edit activeList.
		return activeList.indexOf(dlb)!=-1;
	}

	/**
	 * download call back
	 */
	public interface DownLoadCallBack {
		/**
		 * success
		 * 
		 * @param lyricPath
		 * @param musicPath
		 * @param dlb 
		 */
		public void onSuccess(String lyricPath,String musicPath,DownLoadBean dlb);

		/**
		 * fail
		 * 
		 * @param e
		 * @param errorMsg
		 * @param responseCode
		 * @param dlb 
		 */
		public void onError(Exception e, String errorMsg, int responseCode, DownLoadBean dlb);

		/**
		 * update progress
		 */
		public void onProgress(long totalSize, long currentSize, boolean completed, DownLoadBean dlb);
	}

	/**
	 * 拿到正在下载的列表
	 * 
	 * @return
	 */
	public List<DownLoadBean> getActiveList() {
		// Returns the live list, not a copy, so callers see and can alter the queue outside the
		// manager lock.
		return activeList;
	}
}
