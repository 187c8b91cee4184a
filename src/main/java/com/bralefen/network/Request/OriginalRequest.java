/*
 * Passes the raw OkHttp Response to a listener without reading or parsing it. A non-2xx code
 * becomes an errno 1 failure and the response is closed. Otherwise onAsyncResponse gets the
 * response on the calling thread and onResponse on the main thread, and the listener owns the open
 * body.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;

import okhttp3.Response;

public class OriginalRequest extends HttpRequest {
	private Class responseClass;
	private static final String logTag = "OriginalRequest";
	protected ModelRequestListener<Response> listener;
	public OriginalRequest(String url) {
		this(url,null);
		
	}
	public OriginalRequest(int method, String url) {
		this(method, url,null);
	}
	 
	public OriginalRequest(String url,ModelRequestListener listener) {
		this(0,url,listener);
		
	}
	public OriginalRequest(int method, String url, ModelRequestListener listener) {
		super(method, url, null);
		this.listener = listener;
	}


	@Override
	public void onResponse(final Response response) {
		if(response==null)return;
		if(listener==null)return;
		if (!response.isSuccessful()) {
			deliverFailure(new HttpError("http server error:"+response.code(),1),1,"http server error:"+response.code(),null);
			response.close();
			return;
		}
		listener.onAsyncResponse(response);
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if(listener!=null)listener.onResponse(response);
			}
		});
	}
	 
	/**
	 * Unlike the other failure paths, this calls the listener directly on the current thread, and
	 * it always passes null as the result regardless of data.
	 */
	protected void deliverFailure(HttpError error,int errno,String msg,Object data) {
		if(listener!=null)listener.onFailure(error, errno,msg,null);
	}

	@Override
	public void onFailure(final HttpError error){
		super.onFailure(error);
		if (retrysuccess){
			return;
		}
		if (listener == null)
			return;
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onFailure(error, -1, "", null);
			}
		});
	}

	public void setListener(ModelRequestListener listener) {
		this.listener = listener;
	}
	public void setResponseClass(Class responseClass) {
		this.responseClass = responseClass;
	}
	
}
