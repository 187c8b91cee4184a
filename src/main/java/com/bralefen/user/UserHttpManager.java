/*
 * Sends the app's user-account HTTP requests and turns each reply into an event on an event bus.
 * These cover fast login, profile loads, third-party binding, praise, room audiences, live notices
 * and verified info. Nearly every public request method takes an optional listener. When the
 * caller passes null, a default listener built in place stores the results and posts a UserBean
 * whose type number tells subscribers which request finished, with errno and errmsg set on
 * failure. A caller's listener replaces this handling entirely. Requests are built as ModelRequest
 * objects and handed to HttpClient.enqueue, whose HttpTask is returned. One shared instance holds
 * the loggingIn flag, and saveUser is the common step that feeds a fetched account into the IM,
 * chat and preference stores.
 */
package com.bralefen.user;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.MessageAuthorBean;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnv;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.im.IMManager;
import com.bralefen.im.bean.ProomNotifyEvent;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.location.Location;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.qchatkit.QChatProxy;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.BindsData;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHttpManager {
    public static final String logTag = "UserHttpManager";
    public static final int eventTypeFirst = 1190;
    public static final int eventTypeSecond = 1191;
    private static UserHttpManager instance;
    /**
     * Time in milliseconds of the last fast-login reply or login-screen success; it is written
     * only by recordLoginTime.
     */
    private long lastLoginTime;
    /**
     * True from the start of fastLogin until the default listener's onResponse or onFailure clears
     * it, and read by tryFastLogin to avoid a second overlapping request. fastLoginSilently never
     * touches it, and when fastLogin gets a caller's listener nothing in this class clears it.
     */
    private boolean loggingIn;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards, so
     * loggingIn and lastLoginTime are held once per process.
     */
    public static synchronized UserHttpManager getInstance() {
        UserHttpManager userHttpManager;
        synchronized (UserHttpManager.class) {
            if (instance == null) {
                instance = new UserHttpManager();
            }
            userHttpManager = instance;
        }
        return userHttpManager;
    }

    /**
     * Starts a fast login with the default listener unless one is already flagged as running, so
     * repeated triggers collapse into one request; the HttpTask is not returned to the caller.
     */
    public void tryFastLogin() {
        if (!this.loggingIn) {
            fastLogin(null);
        }
    }

    public void recordLoginTime() {
        this.lastLoginTime = System.currentTimeMillis();
    }

    public HttpTask fastLogin(ModelRequestListener requestListener) {
        HLog.log("IM_TAG", "excute fastLogin");
        // Set before the request is queued, so a tryFastLogin that arrives before the reply sees
        // the login as running and does nothing.
        this.loggingIn = true;
        if (requestListener == null) {
            // The default listener splits the work: onAsyncResponse stores the account and posts
            // the event, while onResponse and onFailure are where loggingIn is cleared.
            requestListener = (ModelRequestListener<AuchorMeBean>) new ModelRequestListener<AuchorMeBean>() {
                @Override
                public void onAsyncResponse(AuchorMeBean response) {
                    if (response != null) {
                        // Type 13 is used for both outcomes of fast login; subscribers tell
                        // success from failure by errno and by whether anchorBean is set.
                        UserBean model = new UserBean(13);
                        // The cached account is stored before the token check and before saveUser,
                        // so anything reading the cache during the steps below already sees the
                        // new account.
                        UserUtils.setCachedMe(response);
                        // When no token is stored, the static UserBean.needAuth flag is set; this
                        // listener never sets it back to false.
                        if (TextUtils.isEmpty(UserUtils.getToken())) {
                            UserBean.needAuth = true;
                        }
                        // saveUser runs before saveUserInfo and before the event goes out, so the
                        // IM and chat logins are started and the uid stored by the time
                        // subscribers react.
                        UserHttpManager.saveUser(response);
                        UserUtils.saveUserInfo(response);
                        // sun_task is optional in the reply; without it, the stored value is left
                        // as it was.
                        if (response.sun_task != null) {
                            UserUtils.setSunTaskSun(response.sun_task.sun);
                        }
                        UserUtils.setNewbie(response.newbiew);
                        UserUtils.setHasMb(response.hasmb);
                        model.errno = response.errno;
                        model.anchorBean = response;
                        EventBusManager.getInstance().getMainBus().post(model);
                        // Both analytics ids are set from the reply's uid; logout later sets them
                        // back to null.
                        QHStatAgent.setUserId(BaseApplication.getContext(), response.uid);
                        EventAgentWrapper.setUid(response.uid);
                        ImApi.getInstance().saveServerTime(response.time);
                    }
                    // Push is initialised even when the reply is null, so a login that yields no
                    // account still sets up push.
                    PushInitManager.getInstance().initPush();
                }

                @Override
                public void onResponse(AuchorMeBean response) {
                    // The login time is recorded only here, on a reply; a failed fast login leaves
                    // lastLoginTime unchanged.
                    UserHttpManager.this.recordLoginTime();
                    UserHttpManager.this.loggingIn = false;
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean errObj) {
                    // Lets UserNetHelper react to the error code before the failure event is
                    // posted.
                    UserHttpManager.reportLoginError(errno);
                    LivingLog.e("IM_TAG", "fastLogin fail, msg = " + msg);
                    // The message built here is not kept; the posted event carries errno but no
                    // errmsg.
                    UserNetHelper.getErrorMessage(errno, msg);
                    UserBean model = new UserBean(13);
                    model.errno = errno;
                    // errno 1105 carries extra data for the caller
                    if (errno == 1105) {
                        model.data = errObj.data;
                    }
                    EventBusManager.getInstance().getMainBus().post(model);
                    // Cleared on failure as on success so a later tryFastLogin can start again;
                    // push is set up on both paths.
                    UserHttpManager.this.loggingIn = false;
                    PushInitManager.getInstance().initPush();
                }
            };
        }
        // The current longitude and latitude are read when the request is built, and each is sent
        // as the string form of its number.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.fastLoginUrl, requestListener);
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        return HttpClient.enqueue(request);
    }

    /**
     * Same endpoint and parameters as fastLogin. Its default listener, however, neither touches
     * loggingIn nor reports failures: errors are dropped, and push is set up only after a non-null
     * reply.
     */
    public HttpTask fastLoginSilently(ModelRequestListener requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<AuchorMeBean>) new ModelRequestListener<AuchorMeBean>() {
                @Override
                public void onAsyncResponse(AuchorMeBean response) {
                    if (response != null) {
                        // Unlike fastLogin, this path does not set the cached account or the
                        // needAuth flag, though it still runs saveUser, saveUserInfo and posts a
                        // type 13 event.
                        UserBean model = new UserBean(13);
                        UserHttpManager.saveUser(response);
                        UserUtils.saveUserInfo(response);
                        UserUtils.setNewbie(response.newbiew);
                        if (response.sun_task != null) {
                            UserUtils.setSunTaskSun(response.sun_task.sun);
                        }
                        UserUtils.setHasMb(response.hasmb);
                        model.errno = response.errno;
                        model.anchorBean = response;
                        EventBusManager.getInstance().getMainBus().post(model);
                        QHStatAgent.setUserId(BaseApplication.getContext(), response.uid);
                        EventAgentWrapper.setUid(response.uid);
                        ImApi.getInstance().saveServerTime(response.time);
                        PushInitManager.getInstance().initPush();
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean errObj) {
                }

                @Override
                public void onResponse(AuchorMeBean response) {
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.fastLoginUrl, requestListener);
        request.addPostParameter("lng", String.valueOf(Location.getLongitude()));
        request.addPostParameter("lat", String.valueOf(Location.getLatitude()));
        return HttpClient.enqueue(request);
    }

    /**
     * Analytics ids are cleared first. Subscribers get the logout event after
     * UserUtils.clearUserData(errno) has run and before the caches below are reset.
     */
    public void logout(int errno) {
        QHStatAgent.setUserId(BaseApplication.getContext(), null);
        EventAgentWrapper.setUid(null);
        // The same errno goes to clearUserData and into the type 2 event that follows.
        UserUtils.clearUserData(errno);
        UserBean model = new UserBean(2);
        model.errno = errno;
        EventBusManager.getInstance().getMainBus().post(model);
        Utils.onLogout();
        BlackManager.getInstance().clear();
        ExploreTagManager.clearCache();
        MyWalletCache.getInstance().reset();
        FaceuListManager.clearCharmFaceuList();
        // Cookies are removed last, after the account caches have been reset.
        clearCookies();
    }

    /**
     * Removes every WebView cookie. CookieSyncManager.createInstance must run before
     * CookieSyncManager.getInstance, which otherwise throws. The syncs before and after flush
     * pending cookie state around removeAllCookie. Any Throwable is swallowed so that a WebView
     * failure cannot stop the logout.
     */
    private void clearCookies() {
        try {
            CookieSyncManager.createInstance(BaseApplication.getContext()).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies stay accepted after the wipe, so later WebView pages can set new ones.
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable th) {
        }
    }

    /**
     * Loads another user's profile with the extra parts the request flags ask for: gift wall,
     * guard, constellation and gift wish. Unlike getSelfInfo, the default listener does not call
     * saveUser, so loading someone else's profile leaves the stored account alone. Both methods
     * post type 31.
     */
    public HttpTask getUserInfo(String userid, ModelRequestListener<AuchorMeBean> requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<AuchorMeBean>) new ModelRequestListener<AuchorMeBean>() {
                @Override
                public void onAsyncResponse(AuchorMeBean response) {
                    if (response != null) {
                        UserBean model = new UserBean();
                        model.type = 31;
                        model.anchorBean = response;
                        model.errno = response.errno;
                        EventBusManager.getInstance().getMainBus().post(model);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean();
                    model.type = 31;
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                    LivingLog.e(UserHttpManager.logTag, "getUser msg = " + msg);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.getUserInfoUrl, requestListener);
        request.addPostParameter("uid", userid);
        request.addPostParameter("page_position", "mini");
        request.addPostParameter("return_gift_wall", "true");
        request.addPostParameter("return_guard", "true");
        request.addPostParameter("return_constellation", "true");
        request.addPostParameter("need_gift_wish", "1");
        return HttpClient.enqueue(request);
    }

    /**
     * Loads the signed-in account from meUrl with no parameters. On success the reply goes through
     * saveUser and saveUserInfo before the type 31 event. getUserInfo posts the same type, so
     * subscribers cannot tell the two apart by type alone.
     */
    public HttpTask getSelfInfo(ModelRequestListener<AuchorMeBean> requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<AuchorMeBean>) new ModelRequestListener<AuchorMeBean>() {
                @Override
                public void onAsyncResponse(AuchorMeBean response) {
                    if (response != null) {
                        UserHttpManager.saveUser(response);
                        UserUtils.saveUserInfo(response);
                        UserBean model = new UserBean();
                        model.type = 31;
                        model.anchorBean = response;
                        model.errno = response.errno;
                        EventBusManager.getInstance().getMainBus().post(model);
                    }
                }

                @Override
                public void onResponse(AuchorMeBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorMeBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean();
                    model.type = 31;
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                    LivingLog.e(UserHttpManager.logTag, "getUser msg = " + msg);
                }
            };
        }
        return HttpClient.enqueue(new ModelRequest(1, HttpConstant.Login.meUrl, requestListener));
    }

    /**
     * Sends relateid to the RELATE endpoint. The default listener posts type 11 with the id on any
     * reply, without looking at its body, and with errno on failure. relateid is final so the
     * inner listener can capture it.
     */
    public HttpTask fetchRelate(final String relateid, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean model = new UserBean(11);
                    model.mRelateId = relateid;
                    EventBusManager.getInstance().getMainBus().post(model);
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean(11);
                    model.mRelateId = relateid;
                    model.errno = errno;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.RELATE, requestListener);
        request.addPostParameter("relateid", relateid);
        return HttpClient.enqueue(request);
    }

    /**
     * Fire-and-forget form: the task is not returned, and the default listener reports the result
     * as a type 12 event.
     */
    public void bindRelate(final String relateid, String originRelateId) {
        bindRelateWithCallback(relateid, originRelateId, null);
    }

    /**
     * The default listener posts type 12 (the same type praise uses) with the relate id, so
     * subscribers can match the event to an item; on failure errno is set too.
     */
    public HttpTask bindRelateWithCallback(final String relateid, String originRelateId, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean model = new UserBean(12);
                    model.mRelateId = relateid;
                    EventBusManager.getInstance().getMainBus().post(model);
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean(12);
                    model.mRelateId = relateid;
                    model.errno = errno;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.BIND_RELATE, requestListener);
        request.addPostParameter("relateid", relateid);
        // An empty or null originRelateId leaves the parameter out rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(originRelateId)) {
            request.addPostParameter("origin_relateid", originRelateId);
        }
        return HttpClient.enqueue(request);
    }

    public void bindOriginRelate(final String relateid, String originRelateId) {
        bindOriginRelateWithCallback(relateid, originRelateId, null);
    }

    /**
     * Same shape as bindRelateWithCallback, but against BIND_ORIGIN_RELATE and reporting type 46,
     * the type cancelPraise also uses.
     */
    public HttpTask bindOriginRelateWithCallback(final String relateid, String originRelateId, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean model = new UserBean(46);
                    model.mRelateId = relateid;
                    EventBusManager.getInstance().getMainBus().post(model);
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean(46);
                    model.mRelateId = relateid;
                    model.errno = errno;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.BIND_ORIGIN_RELATE, requestListener);
        request.addPostParameter("relateid", relateid);
        if (!TextUtils.isEmpty(originRelateId)) {
            request.addPostParameter("origin_relateid", originRelateId);
        }
        return HttpClient.enqueue(request);
    }

    /**
     * Binds an account using a verification code. rid, source and code are always sent; password,
     * weak, mbregion and mbcode are sent only when non-empty. The default listener posts type 20
     * with the source and, on a non-null reply, a binds list.
     */
    public HttpTask bindAccountWithCode(final String rid, final String source, String code, final String password, final String weak, final String mbregion, final String mbcode, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<BaseBean>) new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (response != null) {
                        // For a mobile bind, hasPass follows whether a password was given; for
                        // example, an empty password stores false. hasMb becomes true only when
                        // the reply's errno is 0 and is otherwise left as it was.
                        if ("mobile".equals(source)) {
                            UserUtils.setHasPass(!TextUtils.isEmpty(password));
                            if (response.errno == 0) {
                                UserUtils.setHasMb(true);
                            }
                        }
                        // Region and code are stored only when given, so an empty value keeps the
                        // one stored earlier.
                        if (!TextUtils.isEmpty(mbregion)) {
                            UserUtils.getInstance().setMbRegion(mbregion);
                        }
                        if (!TextUtils.isEmpty(mbcode)) {
                            UserUtils.getInstance().setMbCode(mbcode);
                        }
                        Utils.initContext(AppEnv.getAppContext());
                        // A user stat with a fixed page name is reported on every non-null reply,
                        // whatever its errno.
                        UserStatBean model2 = new UserStatBean();
                        model2.pageName = "LogiActivity";
                        UserStatManager.reportUserStat(model2);
                        UserBean model = new UserBean(20);
                        // The list holds only the account just bound, built from rid and source,
                        // not the full set; getBinds returns the full list.
                        model.binds = new ArrayList();
                        BindBean bindBean = new BindBean();
                        bindBean.rid = rid;
                        bindBean.source = source;
                        model.binds.add(bindBean);
                        model.errno = response.errno;
                        model.source = source;
                        EventBusManager.getInstance().getMainBus().post(model);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    // The failure event carries the helper's message for errno and msg rather than
                    // the raw msg.
                    String errMsg = UserNetHelper.getErrorMessage(errno, msg);
                    LivingLog.e("jdoe", "errMsg=" + errMsg);
                    UserBean model = new UserBean(20);
                    model.errno = errno;
                    model.errmsg = errMsg;
                    model.source = source;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.bindUrl, requestListener);
        request.addPostParameter("rid", rid);
        request.addPostParameter("source", source);
        request.addPostParameter("code", code);
        if (!TextUtils.isEmpty(password)) {
            request.addPostParameter("password", password);
        }
        if (!TextUtils.isEmpty(weak)) {
            request.addPostParameter("weak", weak);
        }
        if (!TextUtils.isEmpty(mbregion)) {
            request.addPostParameter("mbregion", mbregion);
        }
        if (!TextUtils.isEmpty(mbcode)) {
            request.addPostParameter("mbcode", mbcode);
        }
        return HttpClient.enqueue(request);
    }

    /**
     * Unbinds a third-party account. The default listener posts type 22 with the source, and on
     * failure the server message.
     */
    public HttpTask unbindAccount(final String rid, final String source, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean model = new UserBean(22);
                    model.source = source;
                    EventBusManager.getInstance().getMainBus().post(model);
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean(22);
                    model.errno = errno;
                    model.errmsg = UserNetHelper.getErrorMessage(errno, msg);
                    model.source = source;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.unbindUrl, requestListener);
        request.addPostParameter("rid", rid);
        request.addPostParameter("source", source);
        return HttpClient.enqueue(request);
    }

    /**
     * Loads the bound accounts. The default listener posts type 21 with the reply's binds list as
     * received, or with errno and a message built by UserNetHelper on failure.
     */
    public HttpTask getBinds(ModelRequestListener requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<BindsData>) new ModelRequestListener<BindsData>() {
                @Override
                public void onAsyncResponse(BindsData response) {
                    if (response != null) {
                        UserBean model = new UserBean(21);
                        model.errno = response.errno;
                        model.binds = response.binds;
                        EventBusManager.getInstance().getMainBus().post(model);
                    }
                }

                @Override
                public void onResponse(BindsData response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BindsData errObj) {
                    UserHttpManager.reportLoginError(errno);
                    String errMsg = UserNetHelper.getErrorMessage(errno, msg);
                    UserBean model = new UserBean(21);
                    model.errno = errno;
                    model.errmsg = errMsg;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        return HttpClient.enqueue(new ModelRequest(1, HttpConstant.Login.bindsUrl, requestListener));
    }

    /**
     * Asks for the audience list of a live room and posts a ChatAudiences on the live bus. With an
     * empty roomId nothing is sent and null is returned, so callers must allow for a null task.
     */
    public HttpTask getAudiences(String specialRoom, String invariableId, String roomId, int is_link_in, ModelRequestListener<BaseBean> requestListener) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }
        ModelRequest request;
        if (requestListener == null) {
            requestListener = (ModelRequestListener<BaseBean>) new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    if (response != null) {
                        try {
                            // response.data is parsed as a JSON object; a parse failure or any
                            // other exception below is logged, and no audiences event is posted.
                            JSONObject jsonObject = new JSONObject(response.data);
                            // ishot is cached per room, and a type 1402 ChatStatus goes out on the
                            // main bus only when the value changes. Example: stored 0, reply 1, so
                            // 1 is stored and the event posted; a second reply of 1 posts nothing.
                            if (jsonObject.has("ishot")) {
                                int newIshotValue = jsonObject.optInt("ishot");
                                if (PreferenceManager.getSwitchValue(roomId) != newIshotValue) {
                                    PreferenceManager.putSwitchValue(roomId, newIshotValue);
                                    ChatStatus statusEvent = new ChatStatus();
                                    statusEvent.type = 1402;
                                    statusEvent.roomId = roomId;
                                    EventBusManager.getInstance().getMainBus().post(statusEvent);
                                }
                            } else {
                                HLog.log(UserHttpManager.logTag, String.format("room %s ishot unknown", new Object[]{roomId}));
                            }
                            JSONArray jaAudiences = jsonObject.optJSONArray("audiences");
                            // Without an audiences array the method stops here, so neither the
                            // list nor the room figures below are posted.
                            if (jaAudiences == null) {
                                return;
                            }
                            List<AuchorBean> audiences = new ArrayList();
                            int length = jaAudiences.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jo = jaAudiences.optJSONObject(i);
                                if (jo != null) {
                                    // Each entry is mapped by JSONUtils; entries that are not
                                    // objects or that map to null are skipped.
                                    MessageAuthorBean author = JSONUtils.fromJson(MessageAuthorBean.class, jo.toString());
                                    if (author != null) {
                                        // rank is read from the raw JSON and set after mapping;
                                        // optLong gives 0 when it is missing.
                                        author.rank = jo.optLong("rank");
                                        // uids of 20 or more characters belong to guest users
                                        if (author.uid != null && author.uid.length() >= 20) {
                                            author.isYouke = true;
                                        }
                                        // The nested student verification is copied into flat
                                        // fields on the author, so readers of those fields need
                                        // not go through verify_student.
                                        if (author.verify_student != null) {
                                            author.vs_status = author.verify_student.vs_status;
                                            author.option_student = author.verify_student.option_student;
                                            author.vs_realname = author.verify_student.vs_realname;
                                            author.vs_school = author.verify_student.vs_school;
                                        }
                                        // Duplicates, as judged by equals, are dropped; the first
                                        // entry keeps its position in the list.
                                        if (audiences.contains(author)) {
                                            continue;
                                        } else {
                                            audiences.add(author);
                                        }
                                    }
                                }
                            }
                            // seven_day_first and guard are optional; each stays null when its
                            // object is missing from the reply.
                            JSONObject jSeven = jsonObject.optJSONObject("seven_day_first");
                            AuchorBean seven_day_first = null;
                            if (jSeven != null) {
                                seven_day_first = JSONUtils.fromJson(AuchorBean.class, jSeven.toString());
                            }
                            JSONObject jGuard = jsonObject.optJSONObject("guard");
                            AuchorBean guard = null;
                            if (jGuard != null) {
                                guard = JSONUtils.fromJson(AuchorBean.class, jGuard.toString());
                            }
                            // waittime defaults to 300 when absent; watches, fever and list_cap
                            // default to 0 through the opt getters.
                            long waitTime = jsonObject.optLong("waittime", 300);
                            int watches = jsonObject.optInt("watches");
                            long fever = jsonObject.optLong("fever");
                            int audience_mode = jsonObject.optInt("list_cap");
                            ChatAudiences chatAudiences = ChatAudiences.createAudiences(roomId, audiences, waitTime, watches, fever, audience_mode);
                            chatAudiences.seven_day_first = seven_day_first;
                            chatAudiences.guard = guard;
                            if (chatAudiences != null) {
                                EventBusManager.getInstance().getLiveBus().post(chatAudiences);
                            }
                        } catch (Exception e) {
                            Log.e("UserHttpManager", " exception ", e);
                        }
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    // Only errno 1614 is handled: a non-empty message is shown as a toast, and a
                    // failed ProomNotifyEvent for the room goes on the live bus. Other failures
                    // are dropped without an event, and reportLoginError is not called.
                    if (errno == 1614) {
                        HLog.log(UserHttpManager.logTag, "--->getAudiences onFailure errno 1614");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(BaseApplication.getContext(), msg);
                        }
                        ProomNotifyEvent event = new ProomNotifyEvent();
                        event.failed = true;
                        event.roomId = roomId;
                        EventBusManager.getInstance().getLiveBus().post(event);
                    }
                }
            };
        }
        LivingLog.e(logTag, "getAudience http request");
        // Unlike the other requests here, this one carries its values as GET parameters.
        request = new ModelRequest(HttpConstant.USER.audiencesUrl, requestListener);
        request.addGetParameter("is_link_in", String.valueOf(is_link_in));
        request.addGetParameter("rid", roomId);
        // A user with a token is identified by uid; without one, the guest id from YoukeHelper is
        // sent instead.
        request.addGetParameter("userid", UserUtils.hasToken() ? UserUtils.getUid() : YoukeHelper.getYoukeId());
        // room_type and invariable_id go together: both are sent only when both are non-empty.
        if (!(TextUtils.isEmpty(specialRoom) || TextUtils.isEmpty(invariableId))) {
            request.addGetParameter("room_type", specialRoom);
            request.addGetParameter("invariable_id", invariableId);
        }
        // The guard parameter is added by AudienceParameterInjector after all the others.
        AudienceParameterInjector.addGuardParameter(request);
        return HttpClient.enqueue(request);
    }

    /**
     * Sets the notice option for the user fid. The default listener posts type 32 with fid and
     * notice on success, and with fid, errno and the raw msg on failure.
     */
    public HttpTask setLiveNotice(final String fid, final String notice, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = (ModelRequestListener<BaseBean>) new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    UserBean model = new UserBean(32);
                    model.mUserId = fid;
                    model.notice = notice;
                    EventBusManager.getInstance().getMainBus().post(model);
                    LivingLog.debug("asmith", "设置开播提醒成功");
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserHttpManager.reportLoginError(errno);
                    UserBean model = new UserBean(32);
                    model.mUserId = fid;
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                    LivingLog.debug("asmith", "设置开播提醒失败");
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.setOptionNoticeUrl, requestListener);
        request.addPostParameter("fid", fid);
        request.addPostParameter("notice", notice);
        return HttpClient.enqueue(request);
    }

    /**
     * Shared failure hook that passes errno to UserNetHelper.handleErrorCode. Most default
     * listeners call it first; those of getAudiences, fastLoginSilently, fetchVerifiedInfo,
     * checkNickname and modifyVerifiedInfo do not.
     */
    private static void reportLoginError(int errno) {
        UserNetHelper.handleErrorCode(errno);
    }

    /** Loads a user's profile for the given listener alone. */
    public HttpTask requestUserInfo(String userid, ModelRequestListener<AuchorBean> requestListener) {
        // Only uid is sent, without the gift wall, guard, constellation and gift wish flags that
        // getUserInfo adds.
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.getUserInfoUrl, requestListener);
        request.addPostParameter("uid", userid);
        return HttpClient.enqueue(request);
    }

    /** Activates (logs in) with a third-party code, as UserNetHelper.requestActive does. */
    public HttpTask requestActive(String rid, String source, String code, String mbregion, String mbcode,
                                  String touristNickName, String liveUserId, ModelRequestListener<AuchorMeBean> requestListener) {
        // The arguments are copied field by field into the params object, which is handed to
        // UserNetHelper.requestActive; its task is returned.
        UserRequestActiveParams params = new UserRequestActiveParams();
        params.rid = rid;
        params.source = source;
        params.code = code;
        params.mbregion = mbregion;
        params.mbcode = mbcode;
        params.touristNickName = touristNickName;
        params.liveUserId = liveUserId;
        return UserNetHelper.requestActive(params, requestListener);
    }

    /** After a login screen's success: the login time is kept and the user's data loaded again. */
    public void notifyLoginSuccess() {
        recordLoginTime();
        refreshUserData();
    }

    /** Praises a feed; origin_relateid is sent only when non-empty. The result goes out as a type 12 UserBean (errno set on failure). */
    public HttpTask praise(String relateid, String originRelateId) {
        return sendPraise(HttpConstant.Login.favoriteAddUrl, 12, relateid, originRelateId);
    }

    /**
     * Alias of praise with the same arguments and result.
     */
    public HttpTask addPraise(String relateid, String originRelateId) {
        return praise(relateid, originRelateId);
    }

    /** Takes a praise back; the result goes out as a type 46 UserBean. */
    public HttpTask cancelPraise(String relateid, String originRelateId) {
        return sendPraise(HttpConstant.Login.favoriteDeleteUrl, 46, relateid, originRelateId);
    }

    /**
     * Shared by praise and cancelPraise. Unlike the bind methods, it never takes a caller's
     * listener: every result is posted as a UserBean of the given type with the relate id, plus
     * errno on failure. type and relateid are final so the inner listener can use them.
     */
    private HttpTask sendPraise(String url, final int type, final String relateid, String originRelateId) {
        ModelRequest request = new ModelRequest(1, url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
                UserBean model = new UserBean(type);
                model.mRelateId = relateid;
                EventBusManager.getInstance().getMainBus().post(model);
            }

            @Override
            public void onResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                UserHttpManager.reportLoginError(errno);
                UserBean model = new UserBean(type);
                model.mRelateId = relateid;
                model.errno = errno;
                EventBusManager.getInstance().getMainBus().post(model);
            }
        });
        // relateid is always sent; origin_relateid follows the same non-empty rule as
        // bindRelateWithCallback.
        request.addPostParameter("relateid", relateid);
        if (!TextUtils.isEmpty(originRelateId)) {
            request.addPostParameter("origin_relateid", originRelateId);
        }
        return HttpClient.enqueue(request);
    }

    /**
     * Static, so code without the instance can start a reload of the account through
     * BaseApplication.
     */
    public static void refreshUserData() {
        BaseApplication.getInstance().updateUserData();
    }

    /**
     * Loads the user's verified info; with no listener of the caller's, the result goes out as a
     * type 24 UserBean carrying it (errno set on failure).
     */
    public HttpTask fetchVerifiedInfo(ModelRequestListener<VerifiedInfoBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<VerifiedInfoBean>() {
                @Override
                public void onAsyncResponse(VerifiedInfoBean response) {
                    UserBean model = new UserBean(24);
                    // The reply is stored as received; when it is null, the type 24 event still
                    // goes out without verified info.
                    model.verifiedInfo = response;
                    EventBusManager.getInstance().getMainBus().post(model);
                }

                @Override
                public void onResponse(VerifiedInfoBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, VerifiedInfoBean errObj) {
                    UserBean model = new UserBean(24);
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        return HttpClient.enqueue(new ModelRequest(1, HttpConstant.Login.VERIFIED_INFO, requestListener));
    }

    /**
     * Asks whether a new nickname may be used. With no listener of the caller's, the result goes
     * out as a type 26 UserBean (errno set on failure).
     */
    public HttpTask checkNickname(String nickname, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    // The success event carries only the type, so errno keeps the UserBean
                    // default.
                    EventBusManager.getInstance().getMainBus().post(new UserBean(26));
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserBean model = new UserBean(26);
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.CHECK_NICKNAME, requestListener);
        request.addPostParameter("nickname", nickname);
        return HttpClient.enqueue(request);
    }

    /**
     * Changes the verified info: only the values given (not null) are sent, so the hide switches
     * can be changed alone. withCode sends the mobile's SMS code, which a change of the info itself
     * needs. With no listener of the caller's, the result goes out as a type 25 UserBean.
     */
    public HttpTask modifyVerifiedInfo(String nickname, String signature, String realname, String hideRealname,
                                       String credentials, String hideCredentials, String mobile, String code,
                                       boolean withCode, ModelRequestListener<BaseBean> requestListener) {
        if (requestListener == null) {
            requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean response) {
                    // The success event carries only the type, not the values just sent.
                    EventBusManager.getInstance().getMainBus().post(new UserBean(25));
                }

                @Override
                public void onResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                    UserBean model = new UserBean(25);
                    model.errno = errno;
                    model.errmsg = msg;
                    EventBusManager.getInstance().getMainBus().post(model);
                }
            };
        }
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_VERIFIED_INFO, requestListener);
        String[][] values = {{"nickname", nickname}, {"signature", signature}, {"realname", realname},
                {"hide_realname", hideRealname}, {"credentials", credentials}, {"hide_credentials", hideCredentials},
                {"mobile", mobile}};
        // Pairs whose value is null are left out, while an empty string is still sent. Example:
        // nickname "x" with every other value null sends only nickname=x, plus code when withCode
        // is true.
        for (String[] value : values) {
            if (value[1] != null) {
                request.addPostParameter(value[0], value[1]);
            }
        }
        // The code is added whenever withCode is true, whatever its value; when withCode is false,
        // it is not sent even if given.
        if (withCode) {
            request.addPostParameter("code", code);
        }
        return HttpClient.enqueue(request);
    }

    /**
     * Feeds a fetched account into the app's sessions. A non-empty tim_sig starts the IM login
     * with the broadcast and join group ids. A non-empty uid starts the QChat login and hands an
     * urgent-activity check to ThreadUtils.execute. anchorBean must not be null, since its fields
     * are read straight away.
     */
    public static void saveUser(AuchorMeBean anchorBean) {
        if (!TextUtils.isEmpty(anchorBean.tim_sig)) {
            IMManager.getInstance().login(anchorBean.tim_sig, anchorBean.broadcast_group_id, anchorBean.join_group_id);
        }
        if (!TextUtils.isEmpty(anchorBean.uid)) {
            // The uid is written under the preference key uid before the QChat login starts.
            PreferenceManagerLite.setString("uid", anchorBean.uid);
            QChatProxy.getInstance().login(anchorBean.uid);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    UrgentActivityManager.getInstance().checkUrgentActivity(true);
                }
            });
        }
        // Without a noble object, the new id logged is the empty string; the old id comes from
        // UserUtils.getNobleId, and the two are only written to the log here.
        String newNobleId = "";
        if (anchorBean.noble != null) {
            newNobleId = anchorBean.noble.id;
        }
        HLog.log(logTag, "UserUtils-saveUser-notifyNobleIdChange--oldNobleId=" + UserUtils.getNobleId() + ",newNobleId=" + newNobleId);
    }
}
