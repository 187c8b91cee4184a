/*
 * Hosts a room page (ProomItemPage) inside rootLayout, a FrameLayout that is moved onto whichever
 * page of a vertical ViewPager has settled; in roll mode it fetches a list of rooms so that
 * swiping opens another room. Intent extras fill the room fields, and the page transformer calls
 * switchRoom when the settled position changes; switchRoom destroys the old page and calls
 * showItemPage to open the new one. The minimize manager obtained through getInstance shares state
 * with the page: minimizing hands it the link holder and room id before finishing, and reopening
 * the same room takes that holder back. Lifecycle calls are forwarded to the page, while a
 * connectivity receiver and EventBus mic events turn swiping on and off, and other events open
 * binding screens or close the room.
 */
package com.bralefen.proom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.LivePlayerService;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.minimize.WatchesMinimizeInfo;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.proom.holder.LinkHolder;
import com.bralefen.proom.page.ProomItemPage;
import com.bralefen.push.bean.AppUserBanBean;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.adapter.ProomRollAdapter;
import com.bralefen.yuewan.bean.PRoomMicStateBean;
import com.bralefen.yuewan.bean.RoomRollBean;
import com.bralefen.yuewan.message.chat.common.ChatConversationDialog;
import com.bralefen.yuewan.message.chat.common.PrivateMsgDialog;
import com.bralefen.yuewan.minepage.auth.AuthIdentityAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.views.VerticalViewPager;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns at most one ProomItemPage at a time; every path that replaces it calls destroyItemPage on
 * the old page and sets itemPage to null before showItemPage creates the next one.
 */
public class ProomPlayActivity extends BaseFragmentActivity {
    public static final String KEY_FROM_MAIN = "from_main";
    public static final String KEY_RELATIVE_ID = "relative_id";
    public static final String KEY_NEW_FROM = "new_from";
    public static final String KEY_ANCHOR_NAME = "AUCHOR_NAME";
    public static final String KEY_SKILL_NAME = "SKILL_NAME";
    public static final String KEY_GIFT_ANIM_JSON = "GIFT_ANIM_JSON";
    public static final String KEY_FORM_ANCHOR_ID = "form_anchor_id";
    public static final String KEY_FORM_BOX_ID = "form_box_id";
    public static final String KEY_PROOM_PLAY_ROOM_ROLL = "proom_play_room_roll";
    public static final String KEY_PROOM_PLAY_CATE = "proom_play_cate";
    /**
     * Log tag used with HLog and LivingLog throughout this activity.
     */
    public static String TAG = "ProomPlayActivity_tag";
    /**
     * Created in onCreate but not attached until the page transformer adds it to the settled
     * ViewPager page; the item page's view is added into it.
     */
    private FrameLayout rootLayout;
    private ProomItemPage itemPage;
    private LiveFeed liveFeed;
    private String relativeId;
    private String formBoxId;
    private PushBeanNew pushBean;
    /**
     * A value of 1 means roll mode: swiping is allowed and a room list is requested. It is reset
     * to 0 when the roll request fails or returns no extra rooms.
     */
    private int rollMode;
    private String cate;
    private boolean fromMain = true;
    private String newFrom = "";
    private String anchorName = "";
    private String skillName = "";
    private String giftAnimJson = "";
    private String formAnchorId = "";
    private VerticalViewPager viewPager;
    private ProomRollAdapter rollAdapter;
    /**
     * Updated on every onPageScrolled call and compared with each page's view id in the
     * transformer.
     */
    private int currentPosition;
    /**
     * Starts at -1, so the first page that settles at offset 0, including position 0, counts as a
     * change and triggers switchRoom.
     */
    private int lastPosition = -1;
    /**
     * Passed to openRoom (combined with rollMode == 1) and set after a page view is added in roll
     * mode. The roll response clears it before jumping to the list, so the first room opened there
     * gets false and later swiped rooms get true.
     */
    private boolean pendingRollScroll = false;
    private boolean networkReceiverRegistered = false;
    private NetworkChange networkChange;
    /**
     * Replaced wholesale by the roll response; index 0 always holds the room this activity was
     * opened with, and positions map onto it modulo its size.
     */
    private List<RoomRollBean> roomRolls = new ArrayList<>();
    /**
     * Set only by the page's onFinish callback; onStop checks it to skip starting the foreground
     * live service.
     */
    private boolean pageFinished = false;
    /**
     * Mirrors the last PRoomMicStateBean so the network receiver does not re-enable swiping during
     * an active link.
     */
    private boolean linkActive = false;

    /**
     * Opens a page for relativeId if none exists, otherwise only hides the existing page's loading
     * state. If relativeId matches the minimized room, the minimized flag is simply cleared so the
     * manager keeps its link holder; any other room quits minimize first.
     */
    private void showItemPage() {
        boolean isMinimizedRoom = TextUtils.equals(relativeId, WatchesMinimizeManager.Companion.getInstance().getLiveId());
        if (!isMinimizedRoom) {
            WatchesMinimizeManager.Companion.getInstance().quitMinimize();
        } else {
            WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        }
        if (itemPage == null) {
            itemPage = new ProomItemPage();
            if (TextUtils.equals(relativeId, WatchesMinimizeManager.Companion.getInstance().getLiveId())) {
                // Reuses the link holder kept by the minimize manager, so reopening the minimized
                // room continues with that holder instead of a fresh one.
                itemPage.setLinkHolder(WatchesMinimizeManager.Companion.getInstance().getLinkHolder());
            }
            itemPage.setListener(new ProomItemPage.MyListener() {

                @Override
                public void onFinish() {
                    // Marking the page finished stops onStop from starting the foreground live
                    // service once finish() runs.
                    pageFinished = true;
                    LivePlayerService.stopForegroundLiveService();
                    HLog.write(TAG, "--->onPageFinish");
                    WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                    finish();
                }

                @Override
                public boolean isDestroyed() {
                    return isFinishing();
                }

                @Override
                public Activity getActivity() {
                    return ProomPlayActivity.this;
                }

                @Override
                public void onRequestClose() {
                    switchToMinimize();
                }
            });
            if (itemPage != null && !isFinishing() && !isDestroyed()) {
                // The room opens before its view is built, with all fields taken from
                // getIntentData, onNewIntent or switchRoom.
                itemPage.openRoom(pendingRollScroll && rollMode == 1, relativeId, liveFeed, fromMain, newFrom, anchorName, skillName, giftAnimJson, formAnchorId, formBoxId);
                ViewGroup content = itemPage.createPageView(this);
                if (rootLayout != null && content != null && !isFinishing() && !isDestroyed()) {
                    rootLayout.addView(content);
                    // The flag is set only after the view is actually attached, so a page that
                    // failed to attach leaves it unchanged.
                    pendingRollScroll = rollMode == 1 ? true : false;
                }
            }
        } else {
            itemPage.hideLoading();
        }
    }

    /**
     * Copies extras into the room fields. cate and rollMode change only when their keys are
     * present, so onNewIntent keeps the previous values otherwise; Bundle.getString returns null
     * for absent keys, which replaces the empty-string defaults. A null bundle finishes the
     * activity.
     */
    private void getIntentData(Bundle data) {
        if (data == null) {
            HLog.write(TAG, "ProomPlayActivity getIntentData error, intent null");
            finish();
            return;
        }
        if (data.containsKey(KEY_PROOM_PLAY_CATE)) {
            cate = data.getString(KEY_PROOM_PLAY_CATE);
        }

        if (data.containsKey(KEY_PROOM_PLAY_ROOM_ROLL)) {
            rollMode = data.getInt(KEY_PROOM_PLAY_ROOM_ROLL);
        }

        relativeId = data.getString(KEY_RELATIVE_ID);
        fromMain = data.getBoolean(KEY_FROM_MAIN, true);
        newFrom = data.getString(KEY_NEW_FROM);
        anchorName = data.getString(KEY_ANCHOR_NAME);
        skillName = data.getString(KEY_SKILL_NAME);
        giftAnimJson = data.getString(KEY_GIFT_ANIM_JSON);
        formAnchorId = data.getString(KEY_FORM_ANCHOR_ID);
        formBoxId = data.getString(KEY_FORM_BOX_ID);
        liveFeed = data.getParcelable("focusinfo");
        if (data.containsKey("push")) {
            pushBean = (PushBeanNew) data.getSerializable("push");
        }
        // A parcelled LiveFeed wins over the explicit id: relativeId becomes liveFeed.relateid.
        if (liveFeed != null) {
            relativeId = liveFeed.relateid;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a re-created instance from registering twice; onDestroy unregisters with
        // the same guard.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HLog.write(TAG, "WatchesListActivity onCreate: " +
                this.hashCode() + ", savedInstanceState = " + (savedInstanceState == null ? "null" : "not null"));


        // rootLayout is kept detached here; the transformer later places it inside the settled
        // pager page.
        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams root = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(root);
        setContentView(R.layout.J);
        if (getIntent() != null) {
            getIntentData(getIntent().getExtras());
        } else {
            getIntentData(savedInstanceState);
        }
        // initViews must follow getIntentData because the adapter is built from liveFeed.image.
        initViews();

        // Does nothing outside roll mode; in that case the page is opened through the transformer,
        // which calls switchRoom(0) and falls through to showItemPage.
        requestRoomRoll(liveFeed);
        // This initial swipe setting may later be overridden by the network receiver or by
        // mic-state events.
        viewPager.setCanScroll(rollMode == 1 ? true : false);


        Log.d("LBM------", "onCreate: ");
        HLog.write("ProomPlayActivity", "onCreate----->isEmulator:" + EmulatorCheck.getInstance().isEmulator());
    }

    private void initViews() {
        viewPager = findViewById(R.id.If);
        // Scroll callbacks keep currentPosition current, and a drag counts as a room switch event
        // only when there is more than one room to slide to.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING && roomRolls.size() > 1) {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_slide_switch_room");
                }
            }

        });
        // Treats each page's view id as its adapter position. Pages that are off to one side and
        // not current lose their player container; the current page, once fully settled (offset 0)
        // at a new position, receives rootLayout and loads its room.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float v) {


                ViewGroup viewGroup = (ViewGroup) page;
                // A negative offset means the page lies before the visible one, so its player
                // container view is detached from its parent.
                if (v < 0.0f && page.getId() != currentPosition) {
                    View mPlayerContainer = viewGroup.findViewById(R.id.KY);
                    if (mPlayerContainer != null) {
                        if (mPlayerContainer.getParent() != null && mPlayerContainer.getParent() instanceof ViewGroup) {
                            ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
                        }
                    }
                }
                if (viewGroup.getId() == currentPosition && v == 0.0f) {
                    if (currentPosition != lastPosition) {
                        // rootLayout can have only one parent, so it is removed from the previous
                        // page before being added here.
                        if (rootLayout.getParent() != null && rootLayout.getParent() instanceof ViewGroup) {
                            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                        }
                        viewGroup.addView(rootLayout);
                        switchRoom(currentPosition);
                        // Recording the position stops repeated transform calls at offset 0 from
                        // reloading the same room.
                        lastPosition = currentPosition;
                    }

                }
            }
        });
        // liveFeed is read here after getIntentData runs in onCreate.
        rollAdapter = new ProomRollAdapter(liveFeed != null ? liveFeed.image : "");
        viewPager.setAdapter(rollAdapter);
    }

    /**
     * In roll mode, requests rooms for cate and the current room. The response list gets the
     * current room prepended at index 0; with more than one entry the pager jumps into the list,
     * otherwise roll mode is dropped and the single room is shown directly.
     */
    private void requestRoomRoll(LiveFeed feed) {
        if (rollMode == 1) {
            HttpNetHelper.roomRollData(cate, relativeId, feed != null ? feed.publicroom : "", new ModelRequestListener() {


                @Override
                public void onAsyncResponse(Object response) {

                }

                @Override
                public void onResponse(Object object) {
                    handleRollResponse((BaseBean) object);
                }

                public void handleRollResponse(BaseBean baseBean) {
                    // Expects the body's data to be JSON with a "list" array of RoomRollBean; the
                    // cover and public room id of the first entry come from feed when it is
                    // present.
                    JSONObject jsonObject = (JSONObject) JSONObject.parse(baseBean.data);
                    roomRolls = JSONUtils.toList(RoomRollBean[].class, jsonObject.getString("list"));
                    RoomRollBean firstRoom = new RoomRollBean();
                    if (feed != null) {
                        firstRoom.setCover(feed.image);
                        firstRoom.setPrid(feed.publicroom);
                    }
                    firstRoom.setLiveid(relativeId);
                    roomRolls.add(0, firstRoom);
                    rollAdapter.setNewData(roomRolls);
                    if (roomRolls.size() > 1) {
                        // Example: 3 fetched rooms plus the current one give size 4, so the pager
                        // jumps to item 40; the transformer then calls switchRoom(40), and 40 % 4
                        // = 0 selects the original room.
                        viewPager.setCurrentItem(roomRolls.size() * 10);
                        pendingRollScroll = false;
                    } else {
                        // With only the current room there is nothing to roll to; lastPosition is
                        // already 0, so showItemPage is called here rather than through the
                        // transformer.
                        rollMode = 0;
                        viewPager.setCurrentItem(0);
                        showItemPage();
                    }

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, Object object) {
                    handleRollError(error, errno, msg, (BaseBean) object);
                }

                public void handleRollError(HttpError error, int errno, String msg, BaseBean baseBean) {
                    HLog.write(TAG, "msg--" + msg);
                    // 滑动房间接口失败 无法滑动
                    rollMode = 0;
                    // The failure path shows the single room the same way as a one-entry list.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                        showItemPage();
                    }
                }
            });
        }
    }

    /**
     * With a room list, position modulo list size picks the room; a fresh LiveFeed is built from
     * it and the old page is replaced. Example: 4 rooms at position 41 open roomRolls.get(1). In
     * roll mode before the list arrives, position 0 shows nothing and waits for the response;
     * otherwise the current room is shown.
     */
    private void switchRoom(int position) {
        if (roomRolls != null && roomRolls.size() > 1) {
            RoomRollBean rr = roomRolls.get(position % roomRolls.size());
            relativeId = rr.getLiveid();
            liveFeed = null;
            destroyItemPage(itemPage);
            itemPage = null;
            liveFeed = new LiveFeed();
            liveFeed.relateid = rr.getLiveid();
            liveFeed.publicroom = rr.getPrid();
            liveFeed.image = rr.getCover();
            showItemPage();
            WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        } else if (rollMode == 1 && position == 0) {
            WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        } else {
            showItemPage();
            WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LivingLog.d(TAG, "WatchesListActivity onNewIntent: " + this.hashCode());

        WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        getIntentData(intent.getExtras());
        // getIntentData may not carry the roll key, so an existing multi-room list restores roll
        // mode.
        if (roomRolls != null && roomRolls.size() > 1) {
            rollMode = 1;
        }
        // Reopening the room already on screen keeps its page and only passes the new fromMain
        // value.
        if (itemPage != null && itemPage.isSameRoom(relativeId)) {
            itemPage.setFlagK(fromMain);
            return;
        }
        // 关掉原有直播间
        destroyItemPage(itemPage);
        itemPage = null;
        // 开启新直播间
        showItemPage();

        Log.d("LBM------", "onNewIntent: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the room id, feed and fromMain are saved; roll mode, cate and the room list are
        // not.
        outState.putString(KEY_RELATIVE_ID, relativeId);
        if (liveFeed != null) {
            outState.putParcelable("focusinfo", liveFeed);
        }
        outState.putBoolean(KEY_FROM_MAIN, fromMain);
    }

    @Override
    public void onStart() {
        super.onStart();
        LivingLog.d(TAG, "WatchesListActivity onStart: " + this.hashCode());
        EventAgentWrapper.onPagestart(this, getClass().getName());

        // Lifecycle calls reach the page only once it exists; a page created later is not replayed
        // the start call.
        if (this.itemPage != null) {
            itemPage.onStart();
        }

    }

    @Override
    protected void onResume() {
        LivingLog.d(TAG, "WatchesListActivity onResume: " + this.hashCode());

        // Returning to the foreground always clears the minimized flag.
        WatchesMinimizeManager.Companion.getInstance().isMinimized();
        WatchesMinimizeManager.Companion.getInstance().setMinimized(false);
        super.onResume();

        // Paired with the unregister in onStop; the flag inside registerNetworkReceiver prevents
        // double registration.
        registerNetworkReceiver();

        int activityCount = AppPageManager.getInstance().countActivitiesByName(this.getClass().getSimpleName());
        String tips = String.format("there are %d watch activitys, newest activity name: %s",
                activityCount, this.toString());
        LivingLog.e(TAG, tips);

        // AppPageManager counts open instances of this activity by simple class name; with two or
        // more, it finishes the duplicates of this instance.
        if (activityCount >= 2) {
            HLog.write(TAG, tips);
            AppPageManager.getInstance().finishDuplicateActivities(this);
        }

        if (this.itemPage != null) {
            itemPage.onResume();
        }

        // Stops the live service that onStop starts when the activity leaves the foreground.
        LivePlayerService.stopForegroundLiveService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LivingLog.d(TAG, "WatchesListActivity onPause: " + this.hashCode());

        if (this.itemPage != null) {
            itemPage.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LivingLog.d(TAG, "WatchesListActivity onStop: " + this.hashCode());

        if (itemPage != null) {
            itemPage.onStop();
        }
        // Clearing the flag first lets the next onResume register the same receiver again.
        if (networkReceiverRegistered) {
            networkReceiverRegistered = false;
            unregisterReceiver(networkChange);
        }
        // Skipped after the page's onFinish, so a room that was closed does not restart the
        // foreground service.
        if (!pageFinished) {
            LivePlayerService.startForegroundLiveService();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        HLog.write(TAG, "WatchesListActivity onDestroy: " + this.hashCode());
        HLog.write("ProomPlayActivity", "onDestroy---->isEmulator:" + EmulatorCheck.getInstance().isEmulator());

        // The page's link holder is detached before destroy, so the holder stays out of the page's
        // teardown.
        clearItemPageHolder();
        destroyItemPage(itemPage);
        itemPage = null;

        LinkHolder linkHolder = WatchesMinimizeManager.Companion.getInstance().getLinkHolder();
        String liveId = WatchesMinimizeManager.Companion.getInstance().getLiveId();
        // When the destroyed room is the one the minimize manager holds, its holder gets
        // setupListeners called after the page is gone.
        if (linkHolder != null && relativeId != null && relativeId.equals(liveId)) {
            linkHolder.setupListeners();
        }
        System.gc();
    }

    private void clearItemPageHolder() {
        if (itemPage != null) {
            itemPage.setLinkHolder(null);
        }
    }

    /**
     * Back never reaches the default handling while a page exists: a page whose data is ready
     * consumes it whether or not its UI is showing, and a page without ready data is asked to
     * finish through onPageFinish.
     */
    @Override
    public void onBackPressed() {
        if (itemPage != null && itemPage.isDataReady()) {
            if (itemPage.isUiShowing()) {
                return;
            }
        } else if (itemPage != null) {
            HLog.write(TAG, "--->ProomItemPage onBackPressed itemPage != null");
            itemPage.onPageFinish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void finish() {
        // finish is reached from onFinish, switchToMinimize, the ban event and getIntentData; once
        // finishing, later calls return here so the teardown runs only once.
        if (isFinishing()) {
            return;
        }
        // pushBean is null unless the intent carried a "push" extra.
        PushNotificationRouter.openMainTab(this, pushBean);
        HLog.write(TAG, "WatchesListActivity excute finish activity");
        clearItemPageHolder();
        AppPageManager.getInstance().finishActivitiesByName(ChatConversationDialog.class.getSimpleName());
        AppPageManager.getInstance().finishActivitiesByName(PrivateMsgDialog.class.getSimpleName());
        destroyItemPage(itemPage);
        itemPage = null;
        super.finish();
    }

    /**
     * Dismisses the fragments tagged "LiveFinishFragment" and "NotLiveFragment" if present.
     * Allowing state loss lets this run during finish or destroy, after state may already be
     * saved.
     */
    private void dismissFinishDialogs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment liveFinishDialog = (DialogFragment) fragmentManager.findFragmentByTag("LiveFinishFragment");
        if (liveFinishDialog != null) {
            liveFinishDialog.dismissAllowingStateLoss();
        }
        DialogFragment notLiveDialog = (DialogFragment) fragmentManager.findFragmentByTag("NotLiveFragment");
        if (notLiveDialog != null) {
            notLiveDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFinishing()) {
            return;
        }
        // For request code 2001, a RESULT_OK result asks the current page to close.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK && itemPage != null) {
                itemPage.requestClose();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Removes the page's container from rootLayout, destroys it, drops its listener so the
     * destroyed page no longer calls back into this activity, and closes the finish dialogs and
     * chat windows. Any exception is logged and swallowed, so callers always go on to clear
     * itemPage.
     */
    private void destroyItemPage(ProomItemPage page) {
        try {
            if (page != null) {
                if (rootLayout != null) {
                    rootLayout.removeView(page.getContainer());
                }
                page.destroy();
                page.setListener(null);
                dismissFinishDialogs();
                AppPageManager.getInstance().finishActivitiesByName(ChatConversationDialog.class.getSimpleName());
                AppPageManager.getInstance().finishActivitiesByName(PrivateMsgDialog.class.getSimpleName());
            }
        } catch (Exception e) {
            LivingLog.logError("destroyItemPage", "destroyItemPage error!", e);
            HLog.write("destroyItemPage", "destroyItemPage error!" + e.getMessage());
        }
    }


    public LiveFeed getFocusInfo() {
        if (itemPage != null) {
            return itemPage.getLiveFeed();
        }
        return null;
    }

    /**
     * Marks the room minimized, releases the page UI, then hands the minimize manager the room
     * info, link holder and relativeId before finishing. The hand-off must come before finish(),
     * which clears the page's link holder and destroys the page.
     */
    public void switchToMinimize() {
        HLog.write(TAG, "switchToMinimize");
        WatchesMinimizeManager.Companion.getInstance().setMinimized(true);
        // 最小化前，释放资源
        if (itemPage != null) {
            itemPage.onDestroyUi();
        }
        String name = itemPage.getAnchorName();
        String id = itemPage.getAnchorId();
        WatchesMinimizeInfo info = new WatchesMinimizeInfo(itemPage.getLiveFeed().relateid,
                id, name, itemPage.getLiveFeed().out_id, itemPage.getLiveFeed());
        WatchesMinimizeManager.Companion.getInstance().minimize(info);
        WatchesMinimizeManager.Companion.getInstance().setLinkHolder(itemPage.getLinkHolder());
        WatchesMinimizeManager.Companion.getInstance().setLiveId(relativeId);
        finish();
    }

    /**
     * Returns the page's isLinking state, or false when no page exists.
     */
    public boolean isItemPageMicOn() {
        if (itemPage != null) {
            return itemPage.isLinking();
        }
        return false;
    }

    /**
     * Returns the page's isLinkEnabled state, or false when no page exists.
     */
    public boolean isItemPageLinking() {
        if (itemPage != null) {
            return itemPage.isLinkEnabled();
        }
        return false;
    }

    /**
     * A link start always locks swiping; a link end unlocks it only in roll mode. linkActive is
     * stored for the network receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PRoomMicStateBean e) {
        linkActive = e.isLinkStart();
        if (e.isLinkStart()) {
            if (viewPager != null) {
                viewPager.setCanScroll(false);
            }
        } else {
            if (rollMode == 1 && viewPager != null) {
                viewPager.setCanScroll(true);
            }
        }
    }

    /**
     * Inner receiver that reads connectivity through the activity's getSystemService and sets
     * whether the pager may swipe.
     */
    class NetworkChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Swiping is allowed only with an available network, in roll mode and with no active link.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                viewPager.setCanScroll(rollMode == 1 && !linkActive ? true : false);
            } else {
                viewPager.setCanScroll(false);
            }
        }
    }

    /**
     * Creates the receiver once and reuses it; the flag keeps repeated onResume calls from
     * registering it twice.
     */
    private void registerNetworkReceiver() {
        if (!networkReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (networkChange == null) {
                networkChange = new NetworkChange();
            }
            networkReceiverRegistered = true;
            registerReceiver(networkChange, intentFilter);
        }
    }


    /**
     * For code 602, the jump type selects the screen: "real_name_auth" opens identity auth, and
     * "bind_mobile" opens BindMobileActivity with forced true only when force equals 1. Missing
     * data gives force 0, so forced is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent<BindPhoneBean> e) {
        if (e != null) {
            if (e.getCode() == 602) {
                BindPhoneBean model = e.getPayload();
                if (model != null) {
                    BindPhoneBean.JumpDataBean jumpData = model.getJump_data();
                    if (jumpData != null) {
                        String type = jumpData.getType();
                        BindPhoneBean.JumpDataBean.DataBean data = jumpData.getData();
                        int forced = data != null ? data.getForce() : 0;
                        if (TextUtils.equals("real_name_auth", type)) {
                            AuthIdentityAct.startToActivity();
                        } else if (TextUtils.equals("bind_mobile", type)) {
                            Intent intent = new Intent(this, BindMobileActivity.class);
                            intent.putExtra("forced", forced == 1 ? true : false);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 262 leaves minimize if it is active and then closes the room through finish().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppUserBanBean e) {
        if (e != null) {
            if (e.mType == 262) {
                if (WatchesMinimizeManager.Companion.getInstance().isMinimized()){
                    WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                }
                finish();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
