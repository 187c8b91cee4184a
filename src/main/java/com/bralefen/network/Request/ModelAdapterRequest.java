/*
 * Turns a JSON response into a typed object T through an IParser and reports success or failure to
 * a ModelRequestListener. onResponse first checks the HTTP status. It uses the given parser, or
 * else looks one up by dataClass in the static parsers map. It then reads and trims the body and
 * lets ServerData split out errno, errmsg and data before parsing the data object. Reported
 * failures go through deliverFailure, onFailure or readBody, each posting the listener call
 * through postOnMain. deliverFailure also posts UserStateBean events for errno 1105 and 1104 and
 * writes a request log line. The setters must run before the response arrives, since onResponse
 * reads the fields then.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.UserStateBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ModelAdapterRequest<T> extends HttpRequest {

    private static final String TAG = "ModelAdapterRequest";
    protected ModelRequestListener listener;
    private IParser<T> parser;
    private Class dataClass;
    /**
     * Shared by all instances and keyed by data class; it is read only when no parser was given.
     */
    static Map<Class,IParser> parsers = new HashMap();

    public  ModelAdapterRequest(String url){
        this(url,(ModelRequestListener)null,null);
    }

    public  ModelAdapterRequest(String url,ModelRequestListener listener){
        this(0,url,listener,null);
    }

    public  ModelAdapterRequest(int method,String url){
        this(method,url,(ModelRequestListener)null,null);
    }

    public ModelAdapterRequest(int method,String url,ModelRequestListener listener){
        this(method,url,listener,null);
    }

    public ModelAdapterRequest(String url, ModelRequestListener listener, IParser parser){
        this(0,url,listener,parser);
    }

    public ModelAdapterRequest(int method,String url, ModelRequestListener listener, IParser parser){
        super(method,url,null);
        // Each construction registers the FocusData parser again, and the put replaces the entry
        // under the same key.
        parsers.put(FocusData.class,new FocusData.FocusDataParser());
        this.listener = listener;
        this.parser = parser;
    }

    @Override
    public void onResponse(final Response response) {
        // A null response is dropped without reporting anything to the listener.
        if (response == null) {
            return;
        }
        if(parser == null){
            // This lookup runs even when no listener is set. A null dataClass finds nothing unless
            // a null key was stored.
            parser = parsers.get(dataClass);
        }
        Class tClass = null;
        if (listener == null) {
            return;
        }
        // Example: a 500 status fails with errno 1 and the message http server error:500, before
        // the body is read.
        if(!response.isSuccessful()){
            deliverFailure(new HttpError("http server error:" +response.code(),1),
                    1,"http server error:" +response.code(),"",null);
            return;
        }
        // tClass only gates the request: if neither dataClass nor the listener's generic type is
        // known and no parser was given, it fails with code 2. The parser builds T.
        if(dataClass == null) {
            tClass = ClassUtils.findTypeArgument(listener.getClass(), ModelRequestListener.class);
        }else{
            tClass = dataClass;
        }
        LivingLog.e(TAG,"onResponse:tClass:" +tClass+"AppConfig.DEBUG:false");
        if (tClass == null && parser == null) {
            deliverFailure(new HttpError(StringUtils.getString(R.string.network_data_error, new Object[0]),
                            2),
                    2,
                    StringUtils.getString(R.string.network_data_error, new Object[0]),"",null);
            return;
        }

        // On a read error readBody has already posted a failure and returns null, so nothing more
        // is posted here.
        final String body = readBody(response);
        if (body == null) {
            return;
        }
        if (TextUtils.isEmpty(body)) {
            deliverFailure(new HttpError(StringUtils.getString(R.string.network_data_error, new Object[0]),
                            2),
                    2,
                    StringUtils.getString(R.string.network_data_error, new Object[0]),"",null);
            return;
        }
        final String cachedJsonData = body.trim();
        try {
            JSONObject json = new JSONObject(cachedJsonData);
            // The data field may be absent; ServerData then gets null, and the parser receives a
            // null JSONObject.
            JSONObject jsonData = json.optJSONObject("data");
            ServerData serverData = ServerData.fromJSON(json,
                    jsonData != null ? jsonData.toString() : null);
            if (serverData == null) {
                deliverFailure(new HttpError(StringUtils.getString(R.string.network_data_error, new Object[0]),
                                2),
                        2,
                        StringUtils.getString(R.string.network_data_error, new Object[0]),"",null);
                return;
            } else if (serverData.errno != 0) {
                // A server-side error keeps the server's errno and errmsg and passes its data
                // string as errdata; for 1105 that string ends up in the UserStateBean.
                deliverFailure(new HttpError(serverData.errmsg, 0), serverData.errno,
                        serverData.errmsg,serverData.data,null);
                return;
            } else {
                T data = parser.parse(jsonData);
                // IStoreData results also keep the ServerData envelope.
                if(data != null && data instanceof IStoreData){
                    ((IStoreData)data).storeData(serverData);
                }
                // serverData.errno is already 0 here, so a null parse result is reported with
                // errno 0 and the server's errmsg.
                if (data == null || serverData.errno != 0) {
                    deliverFailure(new HttpError(serverData.errmsg, 0), serverData.errno,
                            serverData.errmsg,serverData.data,data);
                    return;
                }
                deliverSuccess(data,serverData.data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            deliverFailure(new HttpError(StringUtils.getString(R.string.network_data_error, new Object[0]),
                            2),
                    2,
                    StringUtils.getString(R.string.network_data_error, new Object[0]),"",null);
        }
    }

    protected void deliverSuccess(final T data,final String errdata) {
        if (listener == null) {
            return;
        }
        printRequestInfo(true);
        printRequestResult(0,"");
        // onAsyncResponse runs on the calling thread before onResponse is posted, so it sees the
        // data first.
        listener.onAsyncResponse(data);
        postOnMain(new Runnable() {

            @Override
            public void run() {
                // Checked again because setListener(null) between posting and running skips the
                // call.
                if (listener != null) {
                    listener.onResponse(data);
                }
            }
        });
    }

    protected void deliverFailure(final HttpError error, final int errno, final String errmsg,final String errdata,final T data) {
        printRequestInfo(false);
        printRequestResult(errno,(error == null ? "null" : error.toString()) +" msg = "+errmsg);

        // Example: errno 1105 with errdata {"k":1} posts a bean carrying 1105, the message and
        // that string. Errno 1104 posts a bean only while a user is logged in.
        if(errno == 1105){
            UserStateBean bean = new UserStateBean(34);
            bean.errno = errno;
            bean.errmsg = errmsg;
            bean.data = errdata;
            EventBusManager.getInstance().getEventBus().post(bean);
        }else if (errno == 1104 && UserUtils.isLoggedIn()){
            //token失效
            UserStateBean bean = new UserStateBean(39);
            bean.errno = errno;
            EventBusManager.getInstance().getEventBus().post(bean);
        }
        // The log line is written even when no listener is set, because the listener check comes
        // after it.
        HLog.write(TAG, DirAndUploadUtils.getInstance().buildRequestLog(getUrl(),null,errno,errmsg));
        if (listener == null) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(error, errno,errmsg,data);
                }
            }
        });
    }

    @Override
    public void onFailure(final HttpError error){
        super.onFailure(error);
        // When the inherited retrysuccess flag is set, nothing is printed or reported here.
        if(retrysuccess){
            return;
        }
        printRequestInfo(false);
        printRequestResult(-1,error==null?"null":error.toString());
        if (listener == null) {
            return;
        }

        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Transport failures carry errno -1, an empty message and no data.
                    listener.onFailure(error, -1,"",null);
                }
            }
        });
    }

    /**
     * Returns null on a read error, after posting a code 2 failure to the listener itself.
     */
    protected String readBody(Response response) {
        String result = "";
        try {
            result = response.body().string();
        } catch (final IOException e) {
            e.printStackTrace();
            result = null;
            postOnMain(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(
                                new HttpError(e),
                                2,
                                StringUtils.getString(R.string.network_data_error, new Object[0]),null);
                    }
                }
            });
        }

        // Logged after the catch, so a failed read logs null.
        LivingLog.e("selnetor-url_request", "url-request:--->" + result);
        return result;
    }

    public void setListener(ModelRequestListener listener) {
        this.listener = listener;
    }

    public void setParser(IParser parser) {
        this.parser = parser;
    }

    /**
     * Takes priority over the listener's type argument when onResponse picks tClass, and is the
     * key for the parsers lookup.
     */
    public void setDataClass(Class dataClass) {
        this.dataClass = dataClass;
    }

    public void setForceRefresh(boolean refresh) {
        setRefresh(refresh);
    }

    /**
     * Passing false adds nothing and does not remove a refresh parameter that was already added.
     */
    public void setRefresh(boolean refresh) {
        if(refresh){
            addGetParameter("refresh","1");
        }
    }

    /**
     * Stores into an inherited field; this class itself does not read it.
     */
    public void setOnlyFromLocal(boolean onlyFromLocal) {
        this.onlyFromLocal = onlyFromLocal;
    }
}
