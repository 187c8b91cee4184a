/*
 * Wraps the app's HTTP client for music features: ranking fetches, search, play reporting and file
 * downloads. Each call builds a request, attaches a listener that turns the client's callbacks
 * into one of the interfaces declared here, and hands the request to HttpClient.addRequest.
 * Results therefore arrive later, through those callbacks. File downloads name their destination
 * through getFile and forward progress as it comes in.
 */
package com.bralefen.music.helper;

import com.bralefen.music.bean.ranking.KMusicRanking;
import com.bralefen.music.bean.search.MusicSearchBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 歌曲网络控制器
 */

public class MusicHTTPController {
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private volatile static MusicHTTPController instance;
	private LinkedHashMap<String, String> params;

	/**
	 * Singleton
	 */
	private MusicHTTPController() {
		params = new LinkedHashMap<String, String>();
	}

	/**
	 * get instance
	 * @return
	 */
	public static MusicHTTPController getInstance() {
		if (instance == null) {
			synchronized (MusicHTTPController.class) {
				if (instance == null) {
					instance = new MusicHTTPController();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取k歌榜单列表
	 *
	 * @param url
	 * @param offset
	 * @param callBack
	 */
	public void fetchRanking(String url,String offset,final KMusicRankingCallBack callBack) {
		ModelRequestListener listener = new ModelRequestListener<KMusicRanking>() {

			@Override
			public void onResponse(KMusicRanking ranking) {
				// callBack is called without a null check, here and in searchMusic, so callers
				// must supply one.
				callBack.onSuccess(ranking);
			}

			@Override
			public void onFailure(HttpError error, int responseCode, String errorMsg, KMusicRanking ranking) {
				callBack.onError(error,errorMsg,responseCode);
			}

			// Nothing is done in the async hook; callers hear only through onResponse and
			// onFailure.
			@Override
			public void onAsyncResponse(KMusicRanking t) {
			}

		};
		ModelRequest request = new ModelRequest(url, listener);
		// offset is sent as a GET parameter on the given url.
		request.addGetParameter("offset", offset);
		HttpClient.addRequest(request);
	}

	/**
	 * 发送带songid的请求
	 * 
	 * @param url
	 * @param songId
	 */
	public void reportSongPlay(String url,String songId){
		// A null listener is passed, so this method gives the caller no way to learn the result.
		ModelRequest request = new ModelRequest(url, null);
		request.addGetParameter("songid",songId);
		HttpClient.addRequest(request);
	}
	
	/**
	 * search
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public void searchMusic(String url,HashMap<String, String> params,final SearchMusicCallBack callBack) {
		
		ModelRequestListener listener = new ModelRequestListener<MusicSearchBean>() {

			@Override
			public void onResponse(MusicSearchBean searchBean) {
				callBack.onSuccess(searchBean);
			}

			@Override
			public void onFailure(HttpError error, int responseCode, String errorMsg, MusicSearchBean searchBean) {
				callBack.onError(error,errorMsg,responseCode);
			}

			@Override
			public void onAsyncResponse(MusicSearchBean t) {
			}

		};
		ModelRequest request = new ModelRequest(url, listener);
		request.setParams(params);
		HttpClient.addRequest(request);
	}
	
	/**
	 * download file
	 * @param url
	 * @param savePath
	 * @param callBack
	 */
	protected void downloadFile(final String url,final String savePath,final DownLoadCallBack callBack) {
		
		HttpListener<File> listener = new HttpListener<File>() {

			@Override
			public void onResponse(File f){
				// A response with no file on disk is reported as an error with a null exception, a
				// null message and code 0. A transport failure reports the HttpError, an empty
				// message and code -1. The download manager handles both the same way.
				if(f!=null && f.exists()){
					if(callBack!=null){
						callBack.onSuccess(f);
					}
				}
				else{
					if(callBack!=null){
						callBack.onError(null, null, 0);
					}
				}
			}

			@Override
			public void onFailure(HttpError e){
				if(callBack!=null){
					callBack.onError(e, "", -1);
				}
			}

		};
		
		DownloadFileRequest request = new DownloadFileRequest(url, listener){
			@Override
			public File getFile() {
				// The caller controls the destination this way; for example, the download manager
				// passes a temp path and renames it afterwards.
				return new File(savePath);
			}
			
			@Override
			public void onDownloadProgress(long current, long totalSize, boolean isFinished) {
				if(callBack!=null){
					// The request reports (current, total), but the callback takes (total,
					// current), so the arguments are swapped here.
					callBack.onProgress(totalSize,current,isFinished);
				}
			}
		};
		HttpClient.addRequest(request);
	}

	/**
	 * ktv ranking call back
	 */
	public interface KMusicRankingCallBack {
		/**
		 * success
		 * 
		 * @param ranking
		 */
		public abstract void onSuccess(KMusicRanking ranking);

		/**
		 * fail
		 * 
		 * @param e
		 * @param errorMsg
		 * @param responseCode
		 */
		public abstract void onError(Exception e, String errorMsg, int responseCode);
	}
	
	/**
	 * 搜索call back
	 */
	public interface SearchMusicCallBack {
		/**
		 * success
		 * 
		 * @param searchBean
		 */
		public abstract void onSuccess(MusicSearchBean searchBean);

		/**
		 * fail
		 * 
		 * @param e
		 * @param errorMsg
		 * @param responseCode
		 */
		public abstract void onError(Exception e, String errorMsg, int responseCode);
	}

	/**
	 * download call back
	 */
	public interface DownLoadCallBack {
		/**
		 * success
		 * 
		 * @param file
		 */
		public abstract void onSuccess(File file);

		/**
		 * fail
		 * 
		 * @param e
		 * @param errorMsg
		 * @param responseCode
		 */
		public abstract void onError(Exception e, String errorMsg, int responseCode);
		
		/**
		 * download progress
		 * @param totalSize
		 * @param currentSize
		 * @param isFinished
		 */
		public abstract void onProgress(long totalSize,long currentSize,boolean isFinished);
	}
}
