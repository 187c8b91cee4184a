/*
 * Bridges a live room's H5 plugin, an H5WatchGroup, with the host screen. onCreate builds and
 * wires the group; room events, chat and link messages are then forwarded into it, and its
 * requests, messages and gift-panel calls go back out through an IH5Listener. Mic layout updates
 * are the main data path: a LiveMicLayoutBean is kept in micLayout, each seat's video view is
 * measured on screen in a posted runnable, and the measured positions replace the layout details.
 * The bean is then serialized to JSON and sent to the page with sendProomData. An EventBus
 * registration that lasts from onCreate to onDestroy delivers gift-panel and user-profile events
 * on the main thread.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.live.layout.bean.LayoutBean;
import com.bralefen.live.layout.bean.LayoutDetailsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpTask;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.page.ProomData;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Holder extends BaseViewHolder {

    private static final String logTag = "H5Holder";
    private HttpTask httpTask;
    private H5WatchGroup watchGroup;
    /**
     * Last layout whose details list was non-empty; a later update without details only copies its
     * contents onto this bean and re-sends it.
     */
    private LiveMicLayoutBean micLayout;
    private int swipeThreshold;
    /**
     * Supplies the video views to measure and receives everything the H5 group asks of the host;
     * set to null in onDestroy, after which the callbacks that check it do nothing.
     */
    private IH5Listener listener;

    /**
     * Forwards the modal flag and title to the plugin; before onCreate has built the group the
     * call is dropped.
     */
    public void updateStatus(boolean isModal, String title) {
        if (this.watchGroup != null) {
            this.watchGroup.notifyPluginState(isModal, title);
        }
    }

    public void dispatchJson(JSONObject json) {
        if (this.watchGroup != null) {
            this.watchGroup.sendToH5(json);
        }
    }

    public H5Holder(IH5Listener listener) {
        // Minimum horizontal fling distance in pixels, 15% of the screen width; on a 1080 px wide
        // screen it is 162.
        this.swipeThreshold = (int) (DisplayUtils.getScreenWidth() * 0.15F);
        this.listener = listener;
    }

    /**
     * Each handled code reads fresh values from getRoomData(): 1 pushes the feed's author and room
     * id and refreshes the plugin, 13 syncs the whole room data, 5 shows the panel, and 2 re-sends
     * the room's mic layout.
     */
    @Override
    public void onEvent(int eventType, EventData data) {
        if (eventType == 1) {
            // Needs both the group and a feed; without a feed the author and room id stay as they
            // were.
            if (this.watchGroup != null && this.getRoomData().feed != null) {
                this.watchGroup.setAuthor(this.getRoomData().feed.author);
                this.watchGroup.setRoomId(this.getRoomData().feed.relateid);
                this.watchGroup.refreshPlugin(false, true);
            }
        } else if (eventType == 13) {
            this.watchGroup.onProomSync(this.getRoomData());
        } else if (eventType == 5) {
            this.showWatchGroup();
        } else if (eventType == 2) {
            this.updateMicLayout(this.getRoomData().micLayout);
        } else if (eventType == 50) {
            this.getRoomData();
            boolean active = ProomData.isActive;
        }

    }

    /**
     * The listener receives the new group before it is attached to the activity and given a plugin
     * manager. All page listeners are set before the panel is hidden, and the author and room id
     * are set last.
     */
    @Override
    public void onCreate(int result) {
        // Checked first so a repeated onCreate does not register twice, which EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        this.watchGroup = new H5WatchGroup();
        this.listener.onWatchGroupCreated(this.watchGroup);
        // Requires getContext() to be an Activity and getView() a ViewGroup; otherwise the cast
        // throws ClassCastException here.
        this.watchGroup.attachView((Activity)this.getContext(), (ViewGroup)this.getView());
        this.watchGroup.initPluginManager((Activity)this.getContext());
        this.watchGroup.setLayoutListener(new H5PluginManager.ProomLayoutInfoListener() {
            @Override
            public void onGetLayoutInfo() {
                // When the page asks for layout info, the current room layout is re-measured and
                // re-sent, if the room has one.
                if (H5Holder.this.getRoomData().micLayout != null) {
                    H5Holder.this.updateMicLayout(H5Holder.this.getRoomData().micLayout);
                }

            }
        });
        this.watchGroup.setStatusListener(new H5WatchGroup.H5StatusListener() {
            @Override
            public void onWanStateChanged(boolean isShow) {
                // Passes the page's show state to the room handler, skipping it when room data or
                // handler is missing.
                if (H5Holder.this.getRoomData() != null && H5Holder.this.getRoomData().roomHandler != null) {
                    H5Holder.this.getRoomData().roomHandler.onH5StatusChanged(isShow);
                }

            }
        });
        this.watchGroup.setPluginFlag(false);
        this.watchGroup.setWatchGroupListener(new H5WatchGroupListener() {
            @Override
            public void onSongSelected(String cmd, String data) {
            }

            @Override
            public void onH5Action(String url, int width, int height, int margin, int radius) {
                if (H5Holder.this.getRoomData().feed != null) {
                    H5Holder.this.listener.onShowH5(url, width, height, margin, radius, H5Holder.this.getRoomData().feed.author);
                }

            }

            @Override
            public void onH5Message(JSONObject chatJson) {
                if (H5Holder.this.listener != null) {
                    H5Holder.this.listener.onJson(chatJson);
                }

            }

            @Override
            public JSONObject handleH5Request(JSONObject upJson) throws JSONException {
                // Page requests map to handleJsonRequest and page queries to handleJsonResponse;
                // both answer null once the listener is gone.
                return H5Holder.this.listener != null ? H5Holder.this.listener.handleJsonRequest(upJson) : null;
            }

            @Override
            public JSONObject handleH5Query(JSONObject upJson) throws JSONException {
                return H5Holder.this.listener != null ? H5Holder.this.listener.handleJsonResponse(upJson) : null;
            }

            @Override
            public void onH5Notify(JSONObject json) {
                if (H5Holder.this.listener != null) {
                    H5Holder.this.listener.onJsonEvent(json);
                }

            }

            @Override
            public boolean isLiveRoomActive() {
                // Reports false when the room has no handler.
                return H5Holder.this.getRoomData().roomHandler != null ? H5Holder.this.getRoomData().roomHandler.isH5Enabled() : false;
            }

            @Override
            public void onH5Refresh() {
            }

            @Override
            public void onWatchMoreAction() {
            }

            @Override
            public void onProomSynced() {
            }

            @Override
            public void onCallback() {
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // A mostly horizontal fling longer than the threshold flips the H5 page
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                // Example with threshold 162: a fling from x=100 to x=400 (300 px) with velocityX
                // 2000 and velocityY 500 shows the panel. From x=400 to x=100 with velocityX -2000
                // it hides it. A 100 px fling, or one whose vertical speed is larger, returns
                // false.
                if (e1 != null && e2 != null && Math.abs((int) (e2.getX() - e1.getX())) > H5Holder.this.swipeThreshold && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX > 0.0F) {
                        H5Holder.this.watchGroup.setPanelVisible(true);
                    } else {
                        H5Holder.this.watchGroup.setPanelVisible(false);
                    }

                    result = true;
                }

                return result;
            }


        });
        // The detector only observes: every event is fed to it and false is returned, leaving the
        // event unconsumed for the view's own handling.
        this.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // Starts hidden; a rightward fling, event code 5 or showWatchGroup shows it.
        this.watchGroup.setPanelVisible(false);
        this.watchGroup.setHideGiftCallback(new H5WatchGroup.H5HideGiftPanelCallback() {
            @Override
            public void onHideGiftPanel() {
                if (H5Holder.this.listener != null) {
                    H5Holder.this.listener.hideGiftPanel();
                }

            }
        });
        // The feed may be absent at creation; event code 1 sets author and room id later.
        if (this.getRoomData().feed != null) {
            this.watchGroup.setAuthor(this.getRoomData().feed.author);
            this.watchGroup.setRoomId(this.getRoomData().feed.relateid);
        }
    }

    public void stopWatch() {
        if (this.watchGroup != null) {
            this.watchGroup.stopPlugin();
        }
    }

    @Override
    public void bindView(ViewGroup view) {
        super.bindView(view);
    }

    /**
     * This and the next two senders forward only after onCreate has built the group; earlier data
     * is dropped, not queued.
     */
    public void sendMessage(String fun, String params, String callback) {
        if (this.watchGroup != null) {
            this.watchGroup.sendH5Event(fun, params, callback);
        }
    }

    public void sendPayload(JSONObject payload) {
        if (this.watchGroup != null) {
            this.watchGroup.sendH5Data(payload);
        }
    }

    public void sendChat(BaseChat chat) {
        if (this.watchGroup != null) {
            this.watchGroup.dispatchChat(chat);
        }

    }

    public void showWatchGroup() {
        if (this.watchGroup != null) {
            this.watchGroup.setPanelVisible(true);
        }
    }

    /**
     * Types 168, 170, 172 and 245 go to handleChatLink whenever the chat is a ChatPRoomBean; 171
     * also needs a non-null link. Any other type, or a chat of another class, is ignored, and a
     * null chat throws when its type is read.
     */
    public void dispatchChat(BaseChat mFullLinkChat) {
        switch (mFullLinkChat.type) {
            case 168:
                if (mFullLinkChat instanceof ChatPRoomBean) {
                    this.handleChatLink((ChatPRoomBean) mFullLinkChat);
                }
                break;
            case 170:
                if (mFullLinkChat instanceof ChatPRoomBean) {
                    this.handleChatLink((ChatPRoomBean) mFullLinkChat);
                }
                break;
            case 171:
                if (mFullLinkChat instanceof ChatPRoomBean) {
                    ChatPRoomBean chatPRoomBean = (ChatPRoomBean) mFullLinkChat;
                    if (chatPRoomBean != null && chatPRoomBean.link != null) {
                        this.handleChatLink((ChatPRoomBean) mFullLinkChat);
                    }
                }

                return;
            case 172:
                if (mFullLinkChat instanceof ChatPRoomBean) {
                    this.handleChatLink((ChatPRoomBean) mFullLinkChat);
                }
                break;
            case 245:
                if (mFullLinkChat instanceof ChatPRoomBean) {
                    this.handleChatLink((ChatPRoomBean) mFullLinkChat);
                }
        }

    }

    /**
     * Ignores null and unknown types; 168, 170 and 172 always go to dispatchLink, 175 only when
     * the bean is a PRRoomMicRemoveBean.
     */
    public void handleLink(PRoomLinkBean link) {
        if (link != null) {
            switch (link.mType) {
                case 168:
                    this.dispatchLink(link);
                    break;
                case 170:
                    this.dispatchLink(link);
                    break;
                case 172:
                    this.dispatchLink(link);
                    break;
                case 175:
                    if (link instanceof PRRoomMicRemoveBean) {
                        this.dispatchLink(link);
                    }
                    break;
            }
        }

    }

    /**
     * A parsed link becomes a measured layout update. Without one, or without a listener to supply
     * video views, the raw link object is sent unchanged. Nothing happens before onCreate.
     */
    public void handleChatLink(ChatPRoomBean chatBean) {
        if (this.watchGroup != null) {
            if (chatBean.link != null && this.listener != null) {
                this.updateMicLayout(chatBean.link);
            } else {
                this.watchGroup.sendProomData(chatBean.getRawDataLinkObject());
            }
        }

    }

    /**
     * Re-measures and re-sends the room's current mic layout; does nothing when the room has none.
     */
    public void applyLayout() {
        if (this.getRoomData().micLayout != null) {
            this.updateMicLayout(this.getRoomData().micLayout);
        }

    }

    /**
     * A bean with a non-empty details list replaces micLayout and is measured and sent. A bean
     * without usable details, once a layout is stored, only updates the stored layout's contents,
     * whose details are measured again. A null bean, or a first bean lacking details, is dropped.
     */
    private void updateMicLayout(final LiveMicLayoutBean bean) {
        if (bean != null && bean.getLayout() != null && bean.getLayout().getDetails() != null && !bean.getLayout().getDetails().isEmpty()) {
            this.micLayout = bean;
            // The measured details are the same objects as in the bean's layout, updated in place,
            // so the bean already holds the new positions when serialized.
            this.collectSeatPositions(bean.getLayout().getDetails(), this.listener.getLinkVideoViews(), new IResult() {
                @Override
                public void onResult(@Nullable List<LayoutDetailsBean> details) {
                    H5Holder.this.watchGroup.sendProomData(H5Holder.this.buildLayoutJson(bean, details));
                }
            });
        } else if (this.micLayout != null && bean != null) {
            // Keep the last known layout and only take over the new contents
            this.micLayout.setContents(bean.getContents());
            this.collectSeatPositions(this.micLayout.getLayout().getDetails(), this.listener.getLinkVideoViews(), new IResult() {
                @Override
                public void onResult(@Nullable List<LayoutDetailsBean> details) {
                    H5Holder.this.watchGroup.sendProomData(H5Holder.this.buildLayoutJson(H5Holder.this.micLayout, details));
                }
            });
        }

    }


    /**
     * Same branching as handleChatLink, applied to link beans.
     */
    private void dispatchLink(PRoomLinkBean linkBean) {
        if (this.watchGroup != null) {
            if (linkBean.link != null && this.listener != null) {
                this.updateMicLayout(linkBean.link);
            } else {
                this.watchGroup.sendProomData(linkBean.getRawDataLinkObject());
            }
        }

    }

    // Measures each seat's video view on screen and reports the positions once the last one is done
    private void collectSeatPositions(final List<LayoutDetailsBean> details, @Nullable List<LinkVideoView> videoViews, final IResult result) {
        // With no details or no views the callback fires at once with null, so buildLayoutJson
        // then yields null.
        if (details != null && !details.isEmpty() && videoViews != null && !videoViews.isEmpty()) {
            final List<LayoutDetailsBean> positions = new LinkedList();
            // Example: 4 details and 3 views give count 3, so the result fires after the third
            // measured view; 2 details and 3 views give count 2.
            final int count = Math.min(details.size(), videoViews.size());

            for (int i = 0; i < details.size(); ++i) {
                final LayoutDetailsBean detail = details.get(i);
                // Details beyond the number of views are not measured and never added. The
                // result is reported once every view that exists has been measured.
                if (i < videoViews.size()) {
                    final LinkVideoView view = videoViews.get(i);
                    // Posting moves the read onto the view's UI-thread queue, so the location and
                    // size are taken after the current call returns rather than during it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] array = new int[2];
                            view.getLocationInWindow(array);
                            // Window y minus the status bar height: a view at y=300 px under a 75
                            // px status bar gives 225 px before the dp conversion.
                            int y = array[1] - DisplayUtils.getStatusBarHeight(H5Holder.this.getContext());
                            detail.setX(DisplayUtils.px2dp((float) array[0]));
                            detail.setY(DisplayUtils.px2dp((float) y));
                            detail.setWidth(DisplayUtils.px2dp((float) view.getWidth()));
                            detail.setHeight(DisplayUtils.px2dp((float) view.getHeight()));
                            // The list fills in the order the runnables run, and that becomes the
                            // order of details in the sent layout.
                            positions.add(detail);
                            // Reports once all measured details have been collected, whatever the
                            // order the runnables run in.
                            if (positions.size() == count) {
                                result.onResult(positions);
                            }

                        }
                    });
                }
            }
        } else {
            result.onResult(null);
        }

    }

    /**
     * Overwrites the layout's details with the measured list, serializes the whole bean with
     * JSONUtils and re-parses the text into a JSONObject. Returns null for a null bean or details,
     * or when parsing fails.
     */
    private JSONObject buildLayoutJson(LiveMicLayoutBean bean, @Nullable List<LayoutDetailsBean> details) {
        if (bean != null && details != null) {
            LayoutBean layout = bean.getLayout();
            layout.setDetails(details);
            bean.setLayout(layout);

            try {
                return new JSONObject(JSONUtils.toJson(bean));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unregisters from EventBus so no gift or profile events arrive afterwards, cancels any
     * pending request, releases the group and drops the listener. Each step in this method checks
     * for null first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

        if (this.httpTask != null) {
            this.httpTask.cancel();
        }

        if (this.watchGroup != null) {
            this.watchGroup.release();
        }

        if (this.listener != null) {
            this.listener = null;
        }

    }

    /**
     * A richGod type shows its own panel whatever the params. Other types need giftParams, whose
     * type becomes 1 for backpack and 0 otherwise; e.g. backpack with show true gives type 1, then
     * showGiftPanel. A hide event ignores type and params.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GiftPanelEvent event) {
        if (event != null && this.listener != null) {
            if (event.show) {
                String giftType = event.giftType;
                if (TextUtils.equals(giftType, "richGod")) {
                    this.listener.showRichGodPanel();
                } else if (event != null && event.giftParams != null) {
                    event.giftParams.type = TextUtils.equals(giftType, "backpack") ? 1 : 0;
                    this.listener.showGiftPanel(event.giftParams);
                }
            } else {
                this.listener.hideGiftPanel();
            }
        }

    }

    /**
     * Forwarded only while a listener is set, which ends at onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null && this.listener != null) {
            this.listener.onUserProfile(event);
        }

    }

    /**
     * Host side of the bridge: supplies the seat video views measured for layouts and receives
     * page messages, requests and gift-panel calls.
     */
    public interface IH5Listener {
        List<LinkVideoView> getLinkVideoViews();

        void onWatchGroupCreated(H5WatchGroup watchGroup);

        void onUserProfile(UserProfileEvent event);

        void onShowH5(String url, int width, int height, int margin, int radius, AuchorBean author);

        void showGiftPanel(ShowGiftPannelParams giftParams);

        void onJson(JSONObject json);

        JSONObject handleJsonRequest(JSONObject json) throws JSONException;

        JSONObject handleJsonResponse(JSONObject json) throws JSONException;

        void showRichGodPanel();

        void hideGiftPanel();

        void onJsonEvent(JSONObject json);
    }

    public static class UserProfileEvent {
        public String userId;
        public boolean enabled;

        public UserProfileEvent(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Constructors without a show argument leave show false, so such an event hides the panel when
     * delivered.
     */
    public static class GiftPanelEvent {
        public boolean show;
        public String giftType;
        public ShowGiftPannelParams giftParams;

        public GiftPanelEvent() {
        }

        public GiftPanelEvent(String giftType) {
            this.giftType = giftType;
        }

        public GiftPanelEvent(boolean isShow) {
            this.show = isShow;
        }

        public GiftPanelEvent(String giftType, boolean show) {
            this.giftType = giftType;
            this.show = show;
        }
    }

    /**
     * Receives the measured details, or null when there was nothing to measure.
     */
    private interface IResult {
        void onResult(@Nullable List<LayoutDetailsBean> details);
    }
}
