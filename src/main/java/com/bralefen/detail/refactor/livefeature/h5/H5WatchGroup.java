/*
 * Connects a live-room screen to an H5 plugin page run by H5PluginManager and to a
 * WatchMoreWanView popup list of web-app items. attachView has to run first, since it stores the
 * container and creates the popup that later calls use without null checks. initPluginManager then
 * builds the plugin once and wires its callbacks into the popup, the group listener and the
 * optional callbacks. Sync pulls and chat type 105 switch the wan state and load a url, and popup
 * clicks go through processors by item key. The shared authorBean, roomId, muted and fromProom
 * fields feed every loadWatchData call.
 */
package com.bralefen.detail.refactor.livefeature.h5;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.ChatWebAppChange;
import com.bralefen.detail.refactor.watchmore.WatchMoreWanListener;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.h5plugin.H5PluginListener;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.proom.page.ProomData;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WatchGroup implements PopupViewObserver {
    private final String logTag = "WatchesActivity";
    public H5PluginManager pluginManager;
    /**
     * Stays true until the first sync pull that reaches a plugin manager, and while true the
     * default url is loaded even when the plugin already shows it.
     */
    private boolean firstSync = true;
    /**
     * Written only through setWanVisible and resetState, and reported to statusListener by
     * setWanVisible.
     */
    private boolean wanVisible = false;
    private H5StatusListener statusListener;
    private WatchMoreWanListener watchMoreView;
    private Activity activity;
    private H5WatchGroupListener watchGroupListener;
    private H5WatchGroupCallback refreshCallback;
    private H5HideGiftPanelCallback hideGiftCallback;
    private AuchorBean authorBean;
    private String roomId;
    private boolean muted;
    private boolean landscape;
    private boolean fullScreen;
    private ViewGroup container;
    private boolean panelVisible;
    /**
     * Touch regions that H5 reports through updateTouchRects, read by isInsideAnchor for hit
     * tests.
     */
    private ArrayList<Rect> anchorRects = new ArrayList<>();

    /**
     * Item handlers looked up by the clicked bean's key. Only "song" is registered here, and every
     * other key uses defaultProcessor.
     */
    private ArrayMap<String, H5ItemProcessor> processors = new ArrayMap<>();
    H5ItemProcessor defaultProcessor;

    {
        // A "song" item is not sent to H5; the group listener gets the room id and the author's
        // uid instead.
        processors.put("song", new H5ItemProcessor() {
            @Override // com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup.H5ItemProcessor
            public void process(WebAppWatchLiveItemBean bean) {
                if (H5WatchGroup.this.watchGroupListener != null) {
                    H5WatchGroup.this.watchGroupListener.onSongSelected(H5WatchGroup.this.roomId, H5WatchGroup.this.authorBean.getUid());
                }
            }
        });
        // A "call_h5" item goes back to H5 as an item click. Any other item's url is first offered
        // to H5 through notifyMenuClick. The url is loaded into the plugin page only when that call
        // returns false.
        this.defaultProcessor = new H5ItemProcessor() {
            @Override // com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup.H5ItemProcessor
            public void process(WebAppWatchLiveItemBean bean) {
                if (TextUtils.equals("call_h5", bean.type)) {
                    H5WatchGroup.this.pluginManager.notifyMenuItemClick(bean, H5WatchGroup.this.fromProom);
                } else {
                    boolean doNative = H5WatchGroup.this.pluginManager.notifyMenuClick(bean.url, H5WatchGroup.this.fromProom);
                    if (!doNative) {
                        H5WatchGroup.this.pluginManager.loadUrl(bean.url);
                    }
                }
            }
        };
    }

    /**
     * Popup callbacks: item clicks are routed to a processor, cancel reloads watch data, and show
     * and hide are passed to the plugin and the listener.
     */
    private WatchMoreWanView.OnWanClickListener wanClickListener = new WatchMoreWanView.OnWanClickListener() {
        @Override // com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView.OnWanClickListener
        public void onItemClick(View view, WebAppWatchLiveItemBean bean) {
            if (bean != null) {
                // A key that is present but mapped to null falls back to defaultProcessor, just
                // like a key that is missing.
                if (H5WatchGroup.this.processors.containsKey(bean.key)) {
                    H5ItemProcessor processor = H5WatchGroup.this.processors.get(bean.key);
                    if (processor != null) {
                        processor.process(bean);
                    } else {
                        H5WatchGroup.this.defaultProcessor.process(bean);
                    }
                } else {
                    H5WatchGroup.this.defaultProcessor.process(bean);
                }
            }
            // The popup is dismissed after every click, including one with a null bean that
            // nothing processes.
            if (H5WatchGroup.this.watchMoreView != null) {
                H5WatchGroup.this.watchMoreView.dismiss();
            }
        }

        @Override // com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView.OnWanClickListener
        public void onCancel() {
            if (H5WatchGroup.this.authorBean != null && H5WatchGroup.this.pluginManager != null) {
                // On cancel, watch data for the current author and room is requested again with
                // the third argument false, the same call dismissPopup and requestPlayIfReady
                // make.
                H5WatchGroup.this.pluginManager.loadWatchData(H5WatchGroup.this.authorBean.uid, H5WatchGroup.this.roomId, false, H5WatchGroup.this.muted, H5WatchGroup.this.fromProom);
            }
        }

        @Override // com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView.OnWanClickListener
        public void onShow() {
            // When the popup shows, the plugin host is resumed and the listener is asked to
            // refresh.
            if (H5WatchGroup.this.pluginManager != null) {
                H5WatchGroup.this.pluginManager.onHostResume();
            }
            if (H5WatchGroup.this.watchGroupListener != null) {
                H5WatchGroup.this.watchGroupListener.onH5Refresh();
            }
        }

        @Override // com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView.OnWanClickListener
        public void onHide() {
            if (H5WatchGroup.this.watchGroupListener != null) {
                H5WatchGroup.this.watchGroupListener.onWatchMoreAction();
            }
        }
    };

    /**
     * Must come before setWatchGroupListener and initPluginManager: the first reads watchMoreView
     * and the second reads container, and neither checks for null.
     */
    public void attachView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.watchMoreView = new WatchMoreWanView(activity);
        this.watchMoreView.setWanClickListener(this.wanClickListener);
    }

    public WatchMoreWanView getWatchMoreView() {
        // The field has the listener type, so it is cast back to the concrete popup view that
        // attachView created.
        return (WatchMoreWanView) this.watchMoreView;
    }

    public void setWatchGroupListener(H5WatchGroupListener watchGroupListener) {
        this.watchGroupListener = watchGroupListener;
        if (this.watchGroupListener != null) {
            // The listener also receives the popup's invisible callbacks. The plugin is told the
            // stored orientation again so the new listener starts in step with it.
            this.watchMoreView.setInvisibleCallBack(this.watchGroupListener);
            if (this.pluginManager != null) {
                this.pluginManager.notifyScreenOrientationChange(this.landscape);
            }
        }
    }

    /**
     * Only the first call creates the manager, so the activity passed to later calls is ignored.
     * The plugin view goes into the container's R.id.wQ layout, its web view starts hidden, and
     * the popup reports show and hide to this object through showPopup and hidePopup.
     */
    public void initPluginManager(Activity activity) {
        if (this.pluginManager == null) {
            this.pluginManager = new H5PluginManager(activity);
            this.pluginManager.initView(this.container, (LinearLayout) this.container.findViewById(R.id.wQ), new H5PluginListener() {
                @Override // com.bralefen.h5plugin.H5PluginListener
                public void showWatchLiveList(List<WebAppWatchLiveItemBean> list, String title, String color, String icon) {
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void updateTouchRects(ArrayList<Rect> rects) {
                    if (H5WatchGroup.this.anchorRects == null) {
                        H5WatchGroup.this.anchorRects = new ArrayList();
                    } else {
                        H5WatchGroup.this.anchorRects.clear();
                        if (rects == null || rects.size() == 0) {
                            return;
                        }
                        H5WatchGroup.this.anchorRects.addAll(rects);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public HashMap<String, Rect> getViewRects() {
                    HashMap<String, Rect> result = new HashMap<>();
                    View target = H5WatchGroup.this.container.findViewById(R.id.fq);
                    Rect globalVisibleRect = new Rect();
                    if (target != null && target.getGlobalVisibleRect(globalVisibleRect)) {
                        LivingLog.e("WatchesActivity", "PlayView onH5GetAnchors  rect=" + globalVisibleRect.toString());
                        result.put("btnPlay", globalVisibleRect);
                    } else {
                        LivingLog.e("WatchesActivity", "PlayView onH5GetAnchors  rect not found!");
                    }
                    return result;
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void onJsMessage(String action, String msg) {
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void dismissPopup() {
                    // A user with no login token is sent to the login screen and nothing else
                    // happens. Otherwise the reload only runs in proom mode with an author set.
                    if (!UserUtils.hasToken()) {
                        if (H5WatchGroup.this.activity != null) {
                            ActivityJumpUtils.jumpLoginActivity(H5WatchGroup.this.activity);
                            return;
                        }
                        return;
                    }
                    if (H5WatchGroup.this.pluginManager != null && H5WatchGroup.this.pluginManager.getProomMode() && H5WatchGroup.this.authorBean != null) {
                        if (H5WatchGroup.this.refreshCallback != null) {
                            H5WatchGroup.this.refreshCallback.onRefreshRequested();
                        }
                        H5WatchGroup.this.pluginManager.onHostResume();
                        H5WatchGroup.this.pluginManager.loadWatchData(H5WatchGroup.this.authorBean.uid, H5WatchGroup.this.roomId, false, H5WatchGroup.this.muted, H5WatchGroup.this.fromProom);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void onPageClose() {
                    if (H5WatchGroup.this.watchMoreView != null) {
                        // On close, the popup's source becomes the plugin's token, where loadUrl
                        // sets it to the url.
                        H5WatchGroup.this.watchMoreView.setSource(H5WatchGroup.this.pluginManager.getToken());
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void loadUrl(String url) {
                    if (H5WatchGroup.this.watchMoreView != null) {
                        H5WatchGroup.this.watchMoreView.setSource(url);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void onResult(int code, String msg) {
                    if (H5WatchGroup.this.watchMoreView != null) {
                        // Any result clears the popup's data. The code and message are not read.
                        H5WatchGroup.this.watchMoreView.setWebAppData((WebAppData) null);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void updateVideoRect(String name, int left, int top, int right, int bottom) {
                    if (H5WatchGroup.this.watchGroupListener != null) {
                        H5WatchGroup.this.watchGroupListener.onH5Action(name, left, top, right, bottom);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void openWebApp(WebAppData webAppData, String title, String color, String icon) {
                    if (H5WatchGroup.this.authorBean == null) {
                        return;
                    }
                    if (webAppData == null || webAppData.webAppEntireList == null) {
                        H5WatchGroup.this.setWanVisible(false);
                        H5WatchGroup.this.pluginManager.setProomMode(false);
                        return;
                    }
                    if (webAppData.webAppEntireList.isEmpty()) {
                        if (H5WatchGroup.this.watchMoreView != null) {
                            H5WatchGroup.this.watchMoreView.setWebAppData(webAppData);
                        }
                        H5WatchGroup.this.setWanVisible(false);
                        H5WatchGroup.this.pluginManager.setProomMode(false);
                        return;
                    }
                    H5WatchGroup.this.setWanVisible(true);
                    if (H5WatchGroup.this.watchMoreView != null) {
                        H5WatchGroup.this.watchMoreView.setWebAppData(webAppData);
                    }
                    H5WatchGroup.this.pluginManager.setProomMode(true);
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void handleJsCall(JSONObject msg) {
                    if (H5WatchGroup.this.watchGroupListener != null) {
                        H5WatchGroup.this.watchGroupListener.onH5Message(msg);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void onResume() {
                    if (H5WatchGroup.this.hideGiftCallback != null) {
                        H5WatchGroup.this.hideGiftCallback.onHideGiftPanel();
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public JSONObject handleBridgeCall(JSONObject request) throws JSONException {
                    if (H5WatchGroup.this.watchGroupListener != null) {
                        return H5WatchGroup.this.watchGroupListener.handleH5Request(request);
                    }
                    return null;
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public void onStateChanged(JSONObject data) {
                    if (H5WatchGroup.this.watchGroupListener != null) {
                        H5WatchGroup.this.watchGroupListener.onH5Notify(data);
                    }
                }

                @Override // com.bralefen.h5plugin.H5PluginListener
                public JSONObject handleShareCall(JSONObject params) throws JSONException {
                    if (H5WatchGroup.this.watchGroupListener != null) {
                        return H5WatchGroup.this.watchGroupListener.handleH5Query(params);
                    }
                    return null;
                }
            });
            // The web view stays hidden until setPluginFlag passes true; orientation changes and
            // refreshPlugin hide it again.
            this.pluginManager.setWebViewVisible(false);
            if (this.watchMoreView != null) {
                this.watchMoreView.setPopupObserver(this);
            }
        }
    }

    public void sendToH5(JSONObject data) {
        // Returns early once release has cleared activity, like the other activity-guarded senders
        // below.
        if (this.activity == null || data == null) {
            return;
        }
        if (this.pluginManager != null) {
            this.pluginManager.notifySyncPullInfo(data);
        }
    }

    public void notifyPluginState(boolean actionDown, String source) {
        if (this.activity == null) {
            return;
        }
        if (this.pluginManager != null) {
            this.pluginManager.notifyPLayoutClick(actionDown, source);
            return;
        }
    }

    public void sendH5Event(String event, String param1, String param2) {
        if (this.pluginManager != null) {
            this.pluginManager.sendRoomMessage(event, param1, param2);
        }
    }

    public void sendH5Data(JSONObject data) {
        if (this.pluginManager != null) {
            this.pluginManager.sendDataMessage(data);
        }
    }

    public void loadUrl(String url) {
        if (this.pluginManager != null) {
            this.pluginManager.loadUrlWithUid(url);
        }
    }

    public void sendH5Object(String key, String method, Object value) {
        if (this.pluginManager != null) {
            this.pluginManager.sendMessage(key, method, value);
        }
    }

    /**
     * Bounds are inclusive on all four sides. Example: for a rect with left 10, top 20, right 110
     * and bottom 70, the point (110, 70) is inside and (111, 70) is not. A null rect in the list
     * is skipped.
     */
    public boolean isInsideAnchor(float x, float y) {
        if (this.anchorRects != null && this.anchorRects.size() > 0) {
            Iterator<Rect> it = this.anchorRects.iterator();
            while (it.hasNext()) {
                Rect rect = it.next();
                if (rect != null && x <= rect.right && x >= rect.left && y <= rect.bottom && y >= rect.top) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void onAuthorChanged(AuchorBean oldAuchor, AuchorBean newAuthor, String roomId) {
        // The room id is set before the author because setAuthor passes roomId to the popup as
        // extra info.
        setRoomId(roomId);
        setAuthor(newAuthor);
        if (H5PluginManager.isH5Supported() && this.pluginManager != null) {
            this.pluginManager.onRoomChanged(oldAuchor, newAuthor, roomId);
        }
    }

    public void setPanelVisible(boolean visible) {
        this.panelVisible = visible;
        // While the listener reports an active live room, H5 is always told to clear the screen;
        // otherwise the flag follows visible.
        if (H5PluginManager.isH5Supported() && this.pluginManager != null) {
            if (this.watchGroupListener != null && this.watchGroupListener.isLiveRoomActive()) {
                this.pluginManager.notifyClearScreen(true);
            } else {
                this.pluginManager.notifyClearScreen(visible);
            }
        }
    }

    public void releasePluginRef() {
        if (this.pluginManager != null) {
        }
    }

    /**
     * Returns true only when H5 is supported, the plugin exists in proom mode and an author is
     * set. In that case the popup is shown, the host resumed and watch data requested.
     */
    public boolean requestPlayIfReady() {
        LivingLog.d(WatchMoreWanView.Companion.getTAG(), "是否可以显示玩儿:isPluginOpen:" + H5PluginManager.isH5Supported());
        if (this.pluginManager != null) {
            LivingLog.d(WatchMoreWanView.Companion.getTAG(), "existH5Plugin:" + this.pluginManager.getProomMode());
        }
        LivingLog.d(WatchMoreWanView.Companion.getTAG(), "mAuthorBean:不为空:" + (this.authorBean != null));
        if (H5PluginManager.isH5Supported() && this.pluginManager != null && this.pluginManager.getProomMode() && this.authorBean != null) {
            LivingLog.d(WatchMoreWanView.Companion.getTAG(), "请求数据");
            if (this.watchMoreView != null) {
                this.watchMoreView.show();
            }
            this.pluginManager.onHostResume();
            this.pluginManager.loadWatchData(this.authorBean.uid, this.roomId, false, this.muted, this.fromProom);
            return true;
        }
        return false;
    }

    public void setPluginFlag(boolean closeFlag) {
        if (this.pluginManager != null) {
            // The flag is passed straight through as web view visibility, so true shows the page.
            this.pluginManager.setWebViewVisible(closeFlag);
        }
    }

    /**
     * Returns false when the popup takes the back press and is dismissed. It returns true when
     * there is no popup or the popup does not take it, which leaves the back press to the caller.
     */
    public boolean handleBackPressed() {
        if (this.watchMoreView == null || !this.watchMoreView.onBackPressed()) {
            return true;
        }
        this.watchMoreView.dismiss();
        return false;
    }

    public void pausePlugin() {
        if (this.pluginManager != null) {
            this.pluginManager.onHostPause();
        }
    }

    public void stopPlugin() {
        if (this.pluginManager != null) {
            this.pluginManager.onHostResume();
        }
    }

    /**
     * Releases the popup and destroys the plugin host, then drops the activity and listeners.
     * After that the activity-guarded methods return at once.
     */
    public void release() {
        if (this.watchMoreView != null) {
            this.watchMoreView.release();
        }
        if (this.pluginManager != null) {
            this.pluginManager.onHostDestroy();
        }
        this.activity = null;
        this.watchGroupListener = null;
        this.statusListener = null;
    }

    public void onOrientationChanged(boolean isLand, boolean isFullScreen) {
        // The stored landscape value is what setWatchGroupListener sends to the plugin later.
        this.landscape = isLand;
        this.fullScreen = isFullScreen;
        if (H5PluginManager.isH5Supported() && this.pluginManager != null) {
            LivingLog.e("WatchesActivity", "orientationChanged " + isLand);
            // The web view is hidden before H5 learns the new orientation, and only
            // setPluginFlag(true) shows it again.
            this.pluginManager.setWebViewVisible(false);
            this.pluginManager.notifyScreenOrientationChange(isLand);
        }
    }

    public void resetState() {
        // Clears the room-level flags and resets the plugin. firstSync keeps its value.
        this.wanVisible = false;
        this.muted = false;
        this.fullScreen = false;
        this.landscape = false;
        if (this.pluginManager != null) {
            this.pluginManager.reset();
        }
    }

    @Override // com.bralefen.h5plugin.PopupViewObserver
    public void showPopup(String popupName) {
        if (this.pluginManager != null) {
            this.pluginManager.notifyPopViewChange(popupName, true);
        }
    }

    @Override // com.bralefen.h5plugin.PopupViewObserver
    public void hidePopup(String popupName) {
        if (this.pluginManager != null) {
            this.pluginManager.notifyPopViewChange(popupName, false);
        }
    }

    public void attachScrollController(ScrollController controller) {
        if (this.watchMoreView != null) {
            this.watchMoreView.setScrollController(controller);
        }
        if (this.pluginManager != null) {
            this.pluginManager.setScrollController(controller);
        }
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * A null author is stored but leaves the popup as it was. Otherwise the popup gets the
     * author's uid as page name and the current roomId, so set the room id first.
     */
    public void setAuthor(AuchorBean author) {
        this.authorBean = author;
        if (this.authorBean == null) {
            return;
        }
        if (this.watchMoreView != null) {
            this.watchMoreView.setPageName(this.authorBean.getUid());
            this.watchMoreView.setExtraInfo(this.roomId);
        }
    }

    public void refreshPlugin(boolean muted, boolean fromProom) {
        // Needs an attached activity, H5 support and an author, and creates the plugin if it is
        // missing. The muted argument only decides whether to switch rooms and load. The mute
        // value passed on is the field set by setMuted.
        if (this.activity == null || !H5PluginManager.isH5Supported() || this.authorBean == null) {
            return;
        }
        initPluginManager(this.activity);
        this.pluginManager.setWebViewVisible(false);
        if (muted) {
            // The room is switched from a bean built from the current user to the author, and the
            // load is then made with the third argument true.
            this.pluginManager.onRoomChanged(UserUtils.buildAuchorBean(), this.authorBean, this.roomId);
            this.pluginManager.loadWatchData(this.authorBean.getUid(), this.roomId, true, this.muted, fromProom);
        }
    }

    public void destroyPlugin() {
        if (this.pluginManager != null) {
            this.pluginManager.refreshRoomLayout();
        }
    }

    /**
     * Type 104 carries JSON text for the plugin's message channel, and text that does not parse is
     * printed and dropped. Type 105 switches wan and may load a url. All other types are ignored.
     */
    public void dispatchChat(BaseChat message) {
        if (message == null) {
            return;
        }
        switch (message.type) {
            case 104:
                if (H5PluginManager.isH5Supported() && this.pluginManager != null) {
                    try {
                        LivingLog.e("WatchesActivity", "on dispatch TYPE_WEB_APP_PLUGIN_MSG. msg=" + message.text);
                        JSONObject msgJson = new JSONObject(message.text);
                        this.pluginManager.notifyMessageChannel(msgJson);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 105:
                if (H5PluginManager.isH5Supported() && this.pluginManager != null && (message instanceof ChatWebAppChange)) {
                    ChatWebAppChange webAppChange = (ChatWebAppChange) message;
                    // Only isWan equal to 1 turns wan and proom mode on, and any other value turns
                    // both off.
                    if (webAppChange.isWan == 1) {
                        setWanVisible(true);
                        this.pluginManager.setProomMode(true);
                    } else {
                        setWanVisible(false);
                        this.pluginManager.setProomMode(false);
                    }
                    String url = webAppChange.loadUrl;
                    // There is no firstSync check here, so a url the plugin already shows is never
                    // loaded again.
                    boolean load = !TextUtils.isEmpty(url) && !this.pluginManager.isCurrentUrl(url);
                    if (load) {
                        this.pluginManager.loadUrl(url);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing unless the message has h5_wan. It switches wan by getIswan, sets guest support
     * and loads the default url as the rules below allow, then notifies the listener through
     * onProomSynced.
     */
    public void onProomSync(ProomData bean) {
        // bean.msgBean is read before the activity check, so bean must be non-null even after release.
        MsgBean msgBean = bean.msgBean;
        if (this.activity == null) {
            return;
        }
        if (msgBean.h5_wan != null) {
            initPluginManager(this.activity);
            if (this.pluginManager != null) {
                H5WanBean wanBean = msgBean.h5_wan;
                LivingLog.d("H5PluginManager", "onLinkSyncPull: bean=" + wanBean.toString());
                HLog.a("WatchesActivity", "H5PluginManager PlayView onLinkSyncPull bean=" + wanBean.toString());
                if (wanBean.getIswan() == 1) {
                    setWanVisible(true);
                    this.pluginManager.setProomMode(true);
                } else {
                    setWanVisible(false);
                    this.pluginManager.setProomMode(false);
                }
                String url = wanBean.getDefault_url();
                this.pluginManager.setH5Enabled(msgBean.h5_wan.isSupport_guest());
                // Example: on the first sync a url equal to the current one still loads because
                // firstSync is true; on later syncs the same url is skipped and only a different,
                // non-empty one loads.
                boolean load = !TextUtils.isEmpty(url) && (this.firstSync || !this.pluginManager.isCurrentUrl(url));
                if (load) {
                    LivingLog.e("H5PluginManager", "onLinkSyncPull: load: " + url + "      isFirstSync=" + this.firstSync);
                    if (ProomData.isProomMode) {
                        // In proom mode the trimmed url gets encoded query parameters through
                        // Uri.Builder, each added only when non-empty. Example: "game/index" with
                        // proom id "5" and an empty live id becomes "game/index?proomId=5",
                        // followed by userId and authorId when those exist.
                        String url2 = url.trim();
                        Uri.Builder realUrl = Uri.parse(url2).buildUpon();
                        if (!TextUtils.isEmpty(bean.getProomId())) {
                            realUrl.appendQueryParameter("proomId", bean.getProomId());
                        }
                        if (!TextUtils.isEmpty(bean.liveId)) {
                            realUrl.appendQueryParameter("liveId", bean.liveId);
                        }
                        if (!TextUtils.isEmpty(UserUtils.getUid())) {
                            realUrl.appendQueryParameter("userId", UserUtils.getUid());
                        }
                        if (!TextUtils.isEmpty(bean.getAnchorUid())) {
                            realUrl.appendQueryParameter("authorId", bean.getAnchorUid());
                        }
                        this.pluginManager.loadUrl(realUrl.toString());
                    } else {
                        // Both values are appended raw and only as a pair. Example: "game/index"
                        // with anchor id "7" and box id "9" becomes "game/index?anchorid=7&boxid=9".
                        StringBuilder urlBuilder = new StringBuilder(url);
                        if (!TextUtils.isEmpty(bean.getAnchorId()) && !TextUtils.isEmpty(bean.boxId)) {
                            urlBuilder.append("?");
                            urlBuilder.append("anchorid=");
                            urlBuilder.append(bean.getAnchorId());
                            urlBuilder.append("&");
                            urlBuilder.append("boxid=");
                            urlBuilder.append(bean.boxId);
                        }
                        this.pluginManager.loadUrl(urlBuilder.toString());
                    }
                }
                HLog.a("WatchesActivity", "H5PluginManager PlayView onLinkSyncPull bean=" + wanBean + " isFirstSync: " + this.firstSync + " current loading url: " + this.pluginManager.getCurrentUrl() + " isNotSameUrl: " + (!this.pluginManager.isCurrentUrl(url)));
                // Cleared after the first sync that reaches a plugin manager, whether or not a url
                // was loaded.
                this.firstSync = false;
            }
            if (this.watchGroupListener != null) {
                this.watchGroupListener.onProomSynced();
            }
        }
    }

    /**
     * The live room's h5_wan sync pull: the same wan switch and url load as onProomSync, with the
     * url loaded as given.
     */
    public void onSyncPull(MsgBean msgBean) {
        // Unlike onProomSync, a null msgBean is accepted, no query parameters are added and the
        // listener gets no onProomSynced call.
        if (this.activity == null || msgBean == null || msgBean.h5_wan == null) {
            return;
        }
        initPluginManager(this.activity);
        if (this.pluginManager != null) {
            H5WanBean wanBean = msgBean.h5_wan;
            boolean wan = wanBean.getIswan() == 1;
            setWanVisible(wan);
            this.pluginManager.setProomMode(wan);
            this.pluginManager.setH5Enabled(wanBean.isSupport_guest());
            String url = wanBean.getDefault_url();
            if (!TextUtils.isEmpty(url) && (this.firstSync || !this.pluginManager.isCurrentUrl(url))) {
                this.pluginManager.loadUrl(url);
            }
            this.firstSync = false;
        }
    }

    public void sendProomData(JSONObject data) {
        if (this.activity == null || data == null) {
            return;
        }
        if (this.pluginManager != null) {
            this.pluginManager.updateProomLayout(data);
        }
    }

    public void setProomActionCallback(H5PluginManager.ProomActionCallback callback) {
        if (this.activity == null) {
            return;
        }
        LivingLog.log("setProomActionCallback", new Object[0]);
        if (this.pluginManager != null) {
            this.pluginManager.setActionCallback(callback);
        }
    }

    public void setH5Size(String sceneId, int width, int height) {
        if (this.pluginManager != null) {
            this.pluginManager.forwardScreenSize(sceneId, width, height);
        }
    }

    public void onProomIncome(ChatPRoomInComeBean message) {
        if (this.activity == null) {
            return;
        }
        if (this.pluginManager != null) {
            this.pluginManager.onProomIncome(message);
        }
    }

    private void setWanVisible(boolean wanVisible) {
        // The listener is notified on every call, even when the value has not changed.
        this.wanVisible = wanVisible;
        if (this.statusListener != null) {
            this.statusListener.onWanStateChanged(wanVisible);
        }
    }

    public void setStatusListener(H5StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setRefreshCallback(H5WatchGroupCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setHideGiftCallback(H5HideGiftPanelCallback hideGiftCallback) {
        this.hideGiftCallback = hideGiftCallback;
    }

    public boolean isWanVisible() {
        return this.wanVisible;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Passed to H5 with menu clicks and every loadWatchData call except the one in refreshPlugin,
     * which uses its own argument; false until setFromProom.
     */
    private boolean fromProom = false;

    public void setFromProom(boolean fromProom) {
        this.fromProom = fromProom;
    }

    public void setPluginVisible(boolean visible) {
        if (this.pluginManager != null) {
            // Visibility here maps to the plugin's full-screen state, not to the web view flag
            // that setPluginFlag sets.
            this.pluginManager.setFullScreen(visible);
        }
    }

    public void setLayoutListener(H5PluginManager.ProomLayoutInfoListener listener) {
        if (this.pluginManager != null) {
            this.pluginManager.setLayoutInfoListener(listener);
        }
    }

    public void flushEmotion() {
        if (this.pluginManager != null) {
            this.pluginManager.showEmotionCells();
        }
    }

    /**
     * Told whenever setWanVisible runs, from sync pulls, chat type 105 and openWebApp.
     */
    public interface H5StatusListener {
        void onWanStateChanged(boolean wanVisible);
    }

    public interface H5WatchGroupCallback {
        void onRefreshRequested();
    }

    public interface H5HideGiftPanelCallback {
        void onHideGiftPanel();
    }

    /**
     * A handler for one popup item key, registered in processors or used as defaultProcessor.
     */
    public interface H5ItemProcessor {
        void process(WebAppWatchLiveItemBean bean);
    }
}
