/*
 * Turns an HTTP response into a BaseBean subclass, or into any other class via JSONUtils, and
 * reports it to a ModelRequestListener. onResponse resolves the target class and reads the body
 * through readBody, which subclasses override. It then either builds a bean from the JSON envelope
 * with parseBean or maps the whole body to the class. deliverSuccess and deliverFailure log the
 * request. deliverFailure also posts a UserStateBean on the event bus for errno 1105, and for 1104
 * while a token exists.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.UserStateBean;
import com.lidroid.xutils.BaseBean;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ModelRequest<T extends com.lidroid.xutils.BaseBean> extends HttpRequest{
	private static final String logTag="ModelRequest";
	protected ModelRequestListener listener;
	private Class responseClass;
	protected boolean bodyReadFailed;
	public ModelRequest(String url) {
		this(url,null);
		
	}
	public ModelRequest(int method, String url) {
		this(method, url,null);
	}
	 
	public ModelRequest(String url,ModelRequestListener listener) {
		this(0,url,listener);
		
	}
	public ModelRequest(int method, String url, ModelRequestListener listener) {
		super(method, url, null);
		this.listener = listener;
	}


	@Override
	public void onResponse(Response response) {
		if (response == null) {
			return;
		}
		if (listener == null) {
			// With no listener the body is closed unread so the connection is released.
			if(response.body() != null) response.body().close();
			return;
		}
		
		if (!response.isSuccessful()) {
			if(response.body() != null) response.body().close();
			deliverFailure(new HttpError("http server error:"+response.code(), 1),1,"http server error:"+response.code(),null);
			return;
		}
		
		Class tClass;
		if (responseClass == null) {
			// The listener's type argument to ModelRequestListener picks the target class; if none
			// is found, BaseBean is used so the envelope is still parsed.
			tClass = ClassUtils.findTypeArgument(listener.getClass(), ModelRequestListener.class);
		} else {
			tClass = responseClass;
			LivingLog.logVerboseTagged(logTag, "onResponse:tClass:"+tClass+"AppConfig.DEBUG:false");
		}
		if (tClass == null) {
			tClass = BaseBean.class;
		} 
		String bodyStr = readBody(response);
		// readBody returns "" after an IOException it already reported, and null when there is no
		// body; only the second case is reported here.
		if (TextUtils.isEmpty(bodyStr)) {
			if (bodyReadFailed) return;
			deliverFailure(new HttpError("解析失败 data = " + bodyStr, 2),2,"解析失败",null);
			return;
		}
		
		// BaseBean subclasses expect the errno/errmsg/data envelope, e.g. {"errno":0,"data":{...}}
		// parses data into the class and succeeds, while errno 1105 is delivered as a failure with
		// the bean attached.
		if (BaseBean.class.isAssignableFrom(tClass)) {
			T t = (T) parseBean(bodyStr, tClass);
	        if (t == null) {
				deliverFailure(new HttpError("解析失败", 2),2,"解析失败 bean parse fail "+bodyStr,null);
				return;
			}
	        if (t.errno == 0) {
	        	deliverSuccess(t);
			} else {
				deliverFailure(new HttpError(t.errmsg, 0),t.errno, t.errmsg, t);
			}
	        return;
		} else {
			// Other classes are mapped from the whole trimmed body, with no envelope or errno
			// check, so any successful mapping counts as success.
			bodyStr = bodyStr.trim();
			try {
				T t = (T) JSONUtils.fromJson(tClass, bodyStr);
				deliverSuccess(t);
			} catch (Exception e) {
				deliverFailure(new HttpError("解析失败", 2),2,"解析失败 data parse fail "+bodyStr,null);
				e.printStackTrace();
			}
		}
	}
	 

	/**
	 * Logging runs before the listener check, so every outcome is recorded even without a
	 * listener.
	 */
	protected void deliverSuccess(final T result) {
		printRequestInfo(true);
		printRequestResult(0, "");
		if(listener==null)return;
		listener.onAsyncResponse(result);
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if(listener!=null)listener.onResponse(result);
			}
		});
	}

	protected void deliverFailure(final HttpError error,final int errno,final String msg, final T result) {
		printRequestInfo(false);
		printRequestResult(errno,(error == null ? "null" : error.toString()) +msg);
		// 1105 posts state 34 carrying the message and the bean's data string, so callers passing
		// 1105 must supply the bean; 1104 posts state 39 only while a token is stored.
		if (errno == 1105) {
			UserStateBean bean = new UserStateBean(34);
			bean.errno = errno;
			bean.errmsg = msg;
			bean.data = result.data;
			EventBusManager.getInstance().getEventBus().post(bean);
		}else if(errno==1104){
			if(UserUtilsLite.hasToken()){
				UserStateBean bean = new UserStateBean(39);
				bean.errno = errno;
				EventBusManager.getInstance().getEventBus().post(bean);
			}
		}
		// Every failure is written to HLog whether or not a listener is set.
		HLog.log(logTag, appendRequestResult("","",errno, msg));
		if (listener == null){return;}
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if(listener!=null) {
					listener.onFailure(error, errno, msg, result);
				}
			}
		});
	}

	@Override
	public void onFailure(final HttpError error){
		super.onFailure(error);
		// When the superclass's retrysuccess flag is set, nothing is logged or reported.
		if (retrysuccess) return;
		printRequestInfo(false);
		printRequestResult(-1,error == null ? "null" : error.toString());
		if (listener == null)return;
		postOnMain(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onFailure(error, -1, "", null);
			}
		});
	}
	
	/**
	 * Resets bodyReadFailed, then reads and closes the body; on IOException it posts an errno 2
	 * failure itself and returns "" with the flag set, so onResponse stays silent.
	 */
	protected String readBody(Response response) {
		String bodyStr = null;
		bodyReadFailed = false;
		try {
			ResponseBody body = response.body();
			if (body != null) {
				bodyStr = body.string();
				body.close();
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			postOnMain(new Runnable() {
				@Override
				public void run() {
					if(listener!=null)listener.onFailure(new HttpError(exception),2,"解析失败",null);
				}
			});
			bodyStr = "";
			bodyReadFailed = true;
		}

		return bodyStr;
	}
	
	/**
	 * Public and static so an envelope can be parsed without a request. When "data" is empty or
	 * maps to null, a fresh no-argument instance is used, so errno and errmsg still arrive. Any
	 * exception or error, such as a class without a usable no-argument constructor, returns null.
	 */
	public static <T extends com.lidroid.xutils.BaseBean> T parseBean(String bodyStr, Class<T> tClass) {

        T t = null;
        try {
            JSONObject joUpRoot = new JSONObject(bodyStr);
            // optString gives "" when "data" is absent and the JSON text when it is an object,
            // which is the form fromJson takes.
            String jo = joUpRoot.optString("data");
			if (! TextUtils.isEmpty(jo)) {
				BaseBean temp = JSONUtils.fromJson(tClass, jo.toString());
                if (temp != null) {
				    t = (T) temp;
			    }
			}
			if (t == null) {
				t = tClass.newInstance();
			}
			// data keeps the raw string even when it was also mapped into the bean's fields.
			t.data = jo;
            t.errno = joUpRoot.optInt("errno");
            t.errmsg = joUpRoot.optString("errmsg");
            t.time = joUpRoot.optLong("time");
            t.consume = joUpRoot.optInt("consume");
            t.md5 = joUpRoot.optString("md5");
        } catch (Exception e) {
            e.printStackTrace();
			t = null;
        } catch (Throwable e) {
            e.printStackTrace();
			t = null;
        }

		return t;
	}

	public void setListener(ModelRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Only true adds refresh=1 to the query; false leaves earlier parameters untouched.
	 */
	public void setRefresh(boolean refresh) {
		if (refresh) {
			addGetParameter("refresh", "1");
		}
	}

	public void setResponseClass(Class responseClass) {
		this.responseClass = responseClass;
	}
	
}
