/*
 * Turns an HTTP response into a typed result with an IParser and reports it to a
 * ModelRequestListener. onResponse checks the status and reads the body once. It then parses the
 * body as a JSON envelope through ServerData and passes the envelope's "data" object to the
 * parser. A missing ServerData, a non-zero errno or any exception becomes a failure callback. On
 * success onAsyncResponse runs on the calling thread and onResponse is posted to the main thread;
 * failures are only posted to the main thread.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.R;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ModelAdapterRequestLite<T> extends HttpRequest {
	private static final String logTag="ModelAdapterRequestLite";
	protected ModelRequestListener listener;
	/**
	 * Looked up by responseClass in onResponse when no parser was given; being static, its entries
	 * are shared by every instance.
	 */
	static Map<Class,IParser> parserCache=new HashMap<Class,IParser>();
	private Class responseClass;
	private IParser<T> parser;
	/**
	 * Set when readResponseBody hit an IOException and already posted its own failure, so
	 * onResponse does not report a second one for the resulting empty body.
	 */
	private boolean bodyReadFailed;
	public ModelAdapterRequestLite(String url){
		this(url, null,null);
	}
	public ModelAdapterRequestLite(String url,ModelRequestListener listener) {
		this(0,url,listener,null);
		
	}
	public ModelAdapterRequestLite(int method, String url) {
		this(method,url,null,null);
	}
	 
	public ModelAdapterRequestLite(int method, String url, ModelRequestListener listener) {
		this(method, url, listener,null);
	}
	public ModelAdapterRequestLite(String url,ModelRequestListener listener,IParser parser) {
		this(0,url,listener,parser);
		
	}
	/**
	 * Every other constructor chains here; the url-only forms pass method 0.
	 */
	public ModelAdapterRequestLite(int method, String url, ModelRequestListener listener,IParser parser) {
		super(method, url, null);
		this.listener = listener;
		this.parser=parser;
	}


	@Override
	public void onResponse(Response response) {
		if(response==null)return;
		if(parser==null){
			parser=parserCache.get(responseClass);
		}
		// The cache lookup runs before this check, so a request without a listener still resolves
		// its parser but never reads the body.
		if(listener==null)return;
		if (!response.isSuccessful()) {
			// Non-2xx codes report errno 1 with the status in the message, e.g. a 404 yields "http
			// server error:404".
			deliverFailure(new HttpError("http server error:"+response.code(),1),1,"http server error:"+response.code(),"",null);
			return;
		}
		Class tClass=null;
		if(responseClass==null){
			// Without an explicit response class, the type argument the listener gives to
			// ModelRequestListener decides whether parsing proceeds; below only its being non-null
			// matters, since the parser builds the value.
			tClass = ClassUtils.findTypeArgument(listener.getClass(), ModelRequestListener.class);
		}else{
			tClass=responseClass;
		}
		LivingLog.writeLog(logTag, "onResponse:tClass:"+tClass+"AppConfig.DEBUG:false");
		if (tClass != null) {
			// Reset before each read so a flag left from an earlier response cannot suppress this
			// response's failure.
			bodyReadFailed = false;
			String bodyStr = readResponseBody(response);
			LivingLog.writeLog("http", "url = " + getUrl());
			LivingLog.writeLog("http", "response = " + bodyStr);
			LogUtils.log(logTag, "onResponse:data:"+bodyStr);
			T t = null;
			if (!TextUtils.isEmpty(bodyStr)) {
				try {
					JSONObject object = new JSONObject(bodyStr.trim());
					JSONObject jo = object.optJSONObject("data");
					// ServerData is built from the top level, with "data" passed as a string; the
					// parser later receives the same data JSONObject.
					ServerData server = ServerData.fromJSON(object, jo == null ? null : jo.toString());
					if (server == null) {
						deliverFailure(new HttpError(StringUtilsLite.getAppString(R.string.parse_error), 2),2,StringUtilsLite.getAppString(R.string.parse_error),"",null);
						return;
					}else if(server.errno!=0){
						deliverFailure(new HttpError(server.errmsg, 0),server.errno,server.errmsg,server.data,null);
						return;
					}
					t=parser.parse(jo);
					// Results implementing IStoreData receive the whole envelope, not just the
					// data object.
					if (t instanceof IStoreData) {
						((IStoreData) t).storeData(server);
					}
					// errno is already 0 here, so this only differs on a null parse result, which
					// is delivered as a failure with errno 0.
					if (t != null && server.errno == 0) {
						deliverSuccess(t, server.data);
					} else {
						deliverFailure(new HttpError(server.errmsg, 0),server.errno,server.errmsg,server.data,t);
					}

				} catch (Exception e) {
					e.printStackTrace();
					deliverFailure(new HttpError(StringUtilsLite.getAppString(R.string.parse_error), 2),2,StringUtilsLite.getAppString(R.string.parse_error),"",null);
				}
			}else if(!bodyReadFailed){
				deliverFailure(new HttpError(StringUtilsLite.getAppString(R.string.parse_error), 2),2,StringUtilsLite.getAppString(R.string.parse_error),"",null);
			}
		} else {
			deliverFailure(new HttpError(StringUtilsLite.getAppString(R.string.parse_error), 2),2,StringUtilsLite.getAppString(R.string.parse_error),"",null);
		}
	
	}

	/**
	 * onAsyncResponse runs on whichever thread called onResponse; onResponse is posted to the main
	 * thread and rechecks the listener, since setListener can replace it in between.
	 */
	protected void deliverSuccess(final T result, String msg) {
		if(listener==null)return;
		listener.onAsyncResponse(result);
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if(listener!=null)listener.onResponse(result);
			}
		});
	}

	protected void deliverFailure(final HttpError error,final int errno,final String msg,final String errData, final T result) {
		LivingLog.writeLog("http", "Failure = " + (error == null ? "null" : error.toString()) + " errno = " + errno+ " msg = " + msg);
		if (listener == null)
			return;
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if(listener!=null)listener.onFailure(error, errno, msg, result);
			}
		});
	}

  @Override
	  public void onFailure(final HttpError error) {
		  super.onFailure(error);
		  if (retrysuccess){
			  return;
		  }
		  LivingLog.writeLog("http", "Failure = " + (error == null ? "null" : error.toString()) + " errno = " + -1 + " msg = ");
		  if (listener == null) return;
		  postOnMain(new Runnable() {
			  @Override
			  public void run() {
				  if (listener != null)
					  listener.onFailure(error, -1, "", null);
			  }
		  });
	  }

	/**
	 * Returns "" when the body cannot be read, after setting bodyReadFailed and posting an errno 2
	 * failure itself; callers must check the flag before reporting an empty body.
	 */
	protected String readResponseBody(Response response) {
		String bodyStr = "";
		try {
			bodyStr = response.body().string();
		} catch (IOException exception) {
			exception.printStackTrace();
			bodyReadFailed = true;
			postOnMain(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)listener.onFailure(new HttpError(exception), 2, StringUtilsLite.getAppString(R.string.parse_error), null);				}
			});
		}
		LivingLog.writeLog("selnetor-url_request", "url-request:--->"+bodyStr);
		return bodyStr;
	}
	 


	public void setListener(ModelRequestListener listener) {
		this.listener = listener;
	}
	
	public void setParser(IParser parser){
		this.parser=parser;
	}

	public void setResponseClass(Class responseClass) {
		this.responseClass = responseClass;
	}
	/**
	 * Only true adds refresh=1 to the query; false leaves earlier parameters untouched.
	 */
	public void setRefresh(boolean refresh) {
		if (refresh) {
			addGetParameter("refresh", "1");
		}
	}
	
}
