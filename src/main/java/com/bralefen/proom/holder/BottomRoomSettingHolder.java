/*
 * Runs the bottom bar of a live room: onCreate finds the views, wires the chat, tab, more and
 * emoticon clicks, registers on EventBus and loads the default chat hint. The chat, tab, more and
 * emoticon clicks and several EventBus events go out to an IBottomBtnListener. Holder events
 * arrive through onEvent, where key 1 stores publicRoomId and relateId from the feed. The
 * room-check and time-select dialogs later send those ids in their hide, cancel-hide and
 * down-right requests, and fetchRoomHideStatus stores roomHideInfo, which refreshRoomCheckDialog
 * turns into row visibility and text. A main-looper handler drives a 5-second message-tip timeout
 * and two one-second countdown chains, and onDestroy removes their messages. onDestroy also
 * unregisters from EventBus, releases the wish-gift manager and stops the PAG gift animation, so
 * the view fields set in onCreate must exist before events touch them.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.EGLContext;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomSettingDialog;
import com.bralefen.dialog.popup.world.WorldDialogMgr;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.newVersion.provider.ConversationInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyConversationEvent;
import com.bralefen.manager.CheckMessageTipManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.RoomHideBean;
import com.bralefen.proom.dialog.BindPhoneTipsDialog;
import com.bralefen.proom.dialog.OnBtnClickListener;
import com.bralefen.proom.dialog.OnClickBtnListener;
import com.bralefen.proom.dialog.OnItemClickListener;
import com.bralefen.proom.dialog.OnWheelDataChangeListener;
import com.bralefen.proom.dialog.RoomCheckDialog;
import com.bralefen.proom.dialog.RoomCheckTimeSelectDialog;
import com.bralefen.proom.event.EventData;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EmoticonChatView;
import com.bralefen.yuewan.bean.eventmessage.CloseLiveMoreDialogBean;
import com.bralefen.yuewan.bean.eventmessage.ShowFreeGiftPopBean;
import com.bralefen.yuewan.gift.backpack.ShowBubbleEvent;
import com.bralefen.yuewan.message.chat.common.ChatConversationDialog;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.WidgetActivityView;
import com.bralefen.yuewan.view.dialog.RoomBottomMoreDialog;
import com.pelmevio.xinyuan.WishGiftManager;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.CommentBean;
import com.prinono.zego.bean.MsgEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * Implements WeakHandler.IHandler so that handleMessage receives the what codes posted on the
 * handler field below.
 */
public class BottomRoomSettingHolder extends BaseViewHolder implements WeakHandler.IHandler
{
    public static final String keyTodayOpenPMessage = "key_today_open_p_message";
    /**
     * The two hide types are sent by requestHideRoom and the two cancel types by
     * requestCancelHideRoom. Each response handler compares its type against the recommend variant
     * to decide which dialog row to update; any other type updates the room-list row.
     */
    public static final String listHideType         = "list-hide";
    public static final String recommendHideType    = "recommend-hide";
    public static final String cancelListHideType   = "cancel-list-hide";
    public static final String cancelRecommendHideType = "cancel-recommend-hide";

    /**
     * Payloads for String events on EventBus: showPopCardTipsEvent is received in
     * onEventMainThread(String), startFirstItemAnimEvent is posted when the first-item countdown
     * reaches zero, and hideKeyBoardEvent is posted before the bind-phone dialog opens.
     */
    public static final String showPopCardTipsEvent = "show_pop_card_tips";
    public static final String startFirstItemAnimEvent = "start_first_item_anim";
    public static final String hideKeyBoardEvent = "hide_key_bord";

    private static final String logTag                          = "BottomRoomSettingHolder";
    /**
     * Message what codes handled in handleMessage. The value 5000 is only an identifier; the
     * 5-second delay used with it is a separate literal in updateMsgIndicator.
     */
    private static final int    MSG_UPDATE_INDICATOR            = 5000;
    private static final int MSG_POP_CARD_TIP = 1;
    private static final int MSG_FIRST_ITEM_ANIM = 2;

    private Context             appContext;
    private IBottomBtnListener  btnListener;

    private RelativeLayout      chatLayout;
    private ImageView           msgDotView;
    private RelativeLayout      tabLayout;
    private ImageView           animIconView;
    private RelativeLayout      moreLayout;
    private SimpleDraweeView    giftIcon     = null;
    private TextView          tipView;
    private TextView          msgTipText;
    private TextView          popCardTipText;
    private TextView          freeGiftText;
    private TextView          bubbleText;
    private EmoticonChatView emoticonView;
    private PRoomSettingDialog prRoomDialog;
    private String             publicRoomId;
    private RoomBottomMoreDialog moreDialog;
    private WidgetActivityView widgetView;
    /**
     * Set false in onCreate and true in onDestroy; the PRoom list callbacks check it so that a
     * response arriving after destroy neither opens the dialog nor shows a toast.
     */
    private boolean holderDestroyed;
    private WishGiftManager wishGiftMgr;

    /**
     * Bound to the main looper, so handleMessage and every delayed tick run on the UI thread and
     * may touch views directly.
     */
    private WeakHandler handler                             = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Remaining one-second ticks before the pop-card tip hides. It is reset to 60 on every show
     * event, so the tip stays up for about 60 seconds after the latest one.
     */
    private int popCardCountdown                            = 60;
    /**
     * Remaining ticks before startFirstItemAnimEvent is posted. Counting starts one second after a
     * first-chat response: the first tick leaves 29 and the 30th tick reaches 0, which is about 30
     * seconds in.
     */
    private int firstItemCountdown                          = 30;

    private RoomCheckDialog roomCheckDialog;
    /**
     * Last hide status parsed from the server; it stays null until the first successful
     * fetchRoomHideStatus, and refreshRoomCheckDialog does nothing while it is null.
     */
    private RoomHideBean    roomHideInfo;

    /**
     * Overwritten only when the feed carries a non-empty relateid, so an empty value keeps the
     * previous id for the hide requests.
     */
    private String          relateId;
    private RoomCheckTimeSelectDialog timeSelectDialog;
    /**
     * One more than the wheel index last reported, so index 0 gives 1. The default of 1 matches
     * the first row when the wheel never changes, and the value is kept across openings of the
     * time dialog.
     */
    private int             selectedHideHours               = 1;

    private PAGView         giftAnimView                    = null;
    /**
     * Cached after the first asset load in playGiftIconAnim and cleared in onDestroy.
     */
    private PAGFile         giftAnimFile                    = null;
    private BindPhoneTipsDialog bindPhoneDialog;
    /**
     * True when the 601 event payload was 1. It is read when OK is clicked, so the bind-phone
     * dialog always forwards the latest value as the "forced" extra.
     */
    private boolean         forcedBind;
    /**
     * The first-chat hint that the emoticon click sends through onSendMessage. It stays null until
     * a first-chat response and is set to "" once a CommentBean replaces the hint.
     */
    private String firstChatMsg;
    /**
     * Static, so every instance shares the flag; it is rewritten by each default-message response.
     */
    public static boolean isFirstChat;
    private EGLContext eglContext = null;

    /**
     * Hides the static gift icon while the PAG file plays and restores it through stopGiftIconAnim
     * on end or cancel. stopGiftIconAnim also removes this listener, which is why playGiftIconAnim
     * adds it again on every play.
     */
    private PAGView.PAGViewListener animListener  = new PAGView.PAGViewListener() {
        @Override
        public void onAnimationStart(PAGView pagView) {
            if(animIconView != null){
                animIconView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(PAGView pagView) {
            stopGiftIconAnim();
        }

        @Override
        public void onAnimationCancel(PAGView pagView) {
            stopGiftIconAnim();
        }

        @Override
        public void onAnimationRepeat(PAGView pagView) {
        }

    };
    
    /**
     * Creates the wish-gift manager right away so that wish status can arrive before the more
     * dialog is ever opened.
     */
    public BottomRoomSettingHolder(final Context context, IBottomBtnListener btnListener) {
        appContext = context;
        this.btnListener = btnListener;
        wishGiftMgr = new WishGiftManager(context);
        wishGiftMgr.setListener(new WishGiftManager.OnWishGiftManagerListener() {
            @Override
            public void onUpdateWishGift() {
            }

            @Override
            public void onUpdateGiftWishstatus(int status) {
                // A status that arrives before the first showMoreDialog creates the dialog here,
                // so it is not lost. Both paths then share this single moreDialog instance.
                if(moreDialog == null){
                    moreDialog = new RoomBottomMoreDialog(context);
                }
                moreDialog.setGiftWishstatus(status);
            }
        });
    }

    @Override
    public void onEvent(int eventKey, EventData eventData)
    {
        // Dispatches holder event keys. Key 15 rebuilds the more dialog, keys 5 and 31 refresh the
        // controller, key 14 pushes the custom message and key 1 runs the setup from room data;
        // any other key is ignored.
        if (eventKey == 15) {
            showMoreDialog();
        } else if (eventKey == 5) {
            getController().refresh();
        } else if (eventKey == 31) {
            if (getController() != null) {
                getController().refresh();
            }
        } else if (eventKey == 14) {
            // Only updates a setting dialog that already exists; openPRoomSetting reads the custom
            // message from the feed when it builds a new one.
            if (getRoomData().roomInfo != null
                    && !TextUtils.isEmpty(getRoomData().roomInfo.custom_message)
                    && prRoomDialog != null) {
                prRoomDialog.setCustomMessage(getRoomData().roomInfo.custom_message);
            }
        } else if (eventKey == 1) {
            // Key 1 runs the setup from room data: a popped-card check, widget data for the
            // "room_tabbar" slot, the room ids and their hide status, and the gift icon and its
            // animation.
            checkPoppedCard();
            widgetView.updateWidgetViewData("room_tabbar", getRoomData().getLiveId(), getRoomData().widgetExtra, "");
            // Hide status is fetched, and the wish id set, only when feed.publicroom is non-empty,
            // so publicRoomId keeps its previous value otherwise.
            if (getRoomData() != null && getRoomData().feed != null && !TextUtils.isEmpty(getRoomData().feed.publicroom)) {
                publicRoomId = getRoomData().feed.publicroom;
                if (!TextUtils.isEmpty(getRoomData().feed.relateid)) {
                    relateId = getRoomData().feed.relateid;
                }
                if(wishGiftMgr != null){
                    wishGiftMgr.setWishId(publicRoomId);
                }
                fetchRoomHideStatus(publicRoomId);
            }
            // A missing feed counts as already sent, so the animation plays only when a feed
            // exists with today_sent false.
            boolean today_sent = getRoomData().feed == null || getRoomData().feed.today_sent;
            String icon = null;
            icon = getRoomData().feed == null ? null : getRoomData().feed.send_gift_icon;
            if(!today_sent){
                playGiftIconAnim();
            }
            // A null or empty send_gift_icon hides the icon view; otherwise Fresco loads the URL
            // into it.
            if(TextUtils.isEmpty(icon)){
                if(giftIcon != null){
                    giftIcon.setVisibility(View.GONE);
                }
            }else{
                if(giftIcon != null){
                    giftIcon.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(giftIcon, icon);
                }
            }
        }
    }
    
    /**
     * Builds or reuses the more dialog and rebinds its data and click listener on every call. It
     * does not show the dialog; the more-button click calls show() right after it.
     */
    private void showMoreDialog() {
    	if(moreDialog == null){
    		moreDialog = new RoomBottomMoreDialog(getContext());
    	}
    	if(wishGiftMgr != null){
    		moreDialog.setGiftWishstatus(wishGiftMgr.getWishStatus());
    	}
    	// Dereferences feed and feed.author, so callers must make sure both exist; the more-button
    	// click checks this before calling.
    	moreDialog.setData(getRoomData().isSingleAnchorMode(), getRoomData().permission, getRoomData().miniGames,
                getRoomData().feed.relateid, getRoomData().feed.author.uid, new RoomBottomMoreDialog.OnClickMoreListener() {
			@Override
			public void onClickSet() {
			    // When miniGames is null or empty the controller is refreshed first, and the
			    // setting dialog opens in either case.
			    boolean noPk = getRoomData().miniGames == null || getRoomData().miniGames.isEmpty();
			    if (noPk && getController() != null) {
                    getController().refresh();
                }
			    openPRoomSetting();
			}
			
			@Override
			public void onClickMic() {
				if(moreDialog != null){
		    		moreDialog.dismiss();
		    	}
	    		if(btnListener != null){
	    			btnListener.onMicClick();
	    		}
			}

            // Starts a fresh hide-status fetch and shows the dialog at once. The dialog first
            // shows the previous roomHideInfo, and refreshRoomCheckDialog updates it when the
            // response arrives.
            @Override
            public void onClickCheck() {
            	moreDialog.dismiss();
                fetchRoomHideStatus(publicRoomId);
                showRoomCheckDialog();
            }

            @Override
            public void onClickWishGift() {
                if(wishGiftMgr != null)
                wishGiftMgr.askWish();
                moreDialog.dismiss();
            }
        });
    }
    
    /**
     * Sends the chosen hours as a decimal string, for example "3". A success changes no UI, and
     * every failure errno takes the default branch and is only logged.
     */
    private void requestDownRight(String roomId, String relateId, String hours) {
        HttpNetHelper.downRight(roomId, relateId, hours, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            private void handleResponse(BaseBean response) {
            }

            private void handleFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                switch (errno) {
                    default:
                        LivingLog.logWarn(logTag, "downRight onFailure: " + error.toString());
                        break;
                }
            }

            private void handleAsyncResponse(BaseBean response) {
            }
        });
    }

    /**
     * On success, rewrites the text of the row that matches the hide type to the same string id
     * refreshRoomCheckDialog uses for the hidden state.
     */
    private void requestHideRoom(String roomId, String relateId, final String type) {
        HttpNetHelper.hideRoom(roomId, relateId, type, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            private void handleResponse(BaseBean response) {
                LivingLog.writeLog(logTag, "hideRoom onResponse type = " + type);
                // recommendHideType updates the recommend row; listHideType, like any other type,
                // updates the room-list row.
                if (TextUtils.equals(type, recommendHideType)) {
                    roomCheckDialog.setRecommendText(StringUtils.getFormattedString(R.string.bw));
                } else {
                    roomCheckDialog.setRoomListText(StringUtils.getFormattedString(R.string.bv));
                }
            }

            private void handleFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                switch (errno) {
                    default:
                        LivingLog.logWarn(logTag, "hideRoom onFailure: " + error.toString());
                        break;
                }
            }

            private void handleAsyncResponse(BaseBean response) {
            }
        });
    }

    /**
     * The mirror of requestHideRoom: a success sets the row text that refreshRoomCheckDialog uses
     * for the not-hidden state.
     */
    private void requestCancelHideRoom(String roomId, String relateId, final String type) {
        HttpNetHelper.cancelHideRoom(roomId, relateId, type, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            private void handleResponse(BaseBean response) {
                LivingLog.writeLog(logTag, "cancelHideRoom onResponse type = " + type);
                // cancelRecommendHideType updates the recommend row; cancelListHideType falls to
                // the room-list row.
                if (TextUtils.equals(type, cancelRecommendHideType)) {
                    roomCheckDialog.setRecommendText(StringUtils.getFormattedString(R.string.nC));
                } else {
                    roomCheckDialog.setRoomListText(StringUtils.getFormattedString(R.string.fP));
                }
            }

            private void handleFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                switch (errno) {
                    default:
                        LivingLog.logWarn(logTag, "cancelHideRoom onFailure: " + error.toString());
                        break;
                }
            }

            private void handleAsyncResponse(BaseBean response) {
            }
        });
    }

    /**
     * Asks the server for the room's hide flags. A success replaces roomHideInfo and refreshes any
     * existing check dialog, and a failure only logs.
     */
    private void fetchRoomHideStatus(String roomId) {
        HttpNetHelper.getRoomHideStatus(roomId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            private void handleResponse(BaseBean response) {
                LivingLog.writeLog(logTag, "getHideRoomStatus onResponse" + response.data);
                Gson gson = new Gson();
                // response.data is a JSON string that Gson maps onto RoomHideBean; a new Gson
                // instance is built for each response.
                roomHideInfo = gson.fromJson(response.data, RoomHideBean.class);
                refreshRoomCheckDialog();
            }

            private void handleFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                switch (errno) {
                    default:
                        LivingLog.logWarn(logTag, "getHideRoomStatus onFailure: " + error.toString());
                        break;
                }
            }

            private void handleAsyncResponse(BaseBean response) {
            }
        });
    }

    /**
     * Creates the check dialog and its listener only once. The listener reads publicRoomId and
     * relateId at click time, so later key-1 updates apply to later clicks.
     */
    private void showRoomCheckDialog() {
        if (roomCheckDialog == null) {
            roomCheckDialog = new RoomCheckDialog(appContext, R.style.jD);
            roomCheckDialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int type) {
                    // Row 0 opens the hour picker. Rows 1 and 2 read the checkbox state after the
                    // toggle: checked sends the hide request and unchecked sends the matching
                    // cancel request. Any other index does nothing.
                    switch (type) {
                        case 0:
                            showTimeSelectDialog();
                            break;
                        case 1:
                            if (roomCheckDialog.isRecommendHideChecked()) {
                                requestHideRoom(publicRoomId, relateId, recommendHideType);
                            } else {
                                requestCancelHideRoom(publicRoomId, relateId, cancelRecommendHideType);
                            }
                            break;
                        case 2:
                            if (roomCheckDialog.isRoomListHideChecked()) {
                                requestHideRoom(publicRoomId, relateId, listHideType);
                            } else {
                                requestCancelHideRoom(publicRoomId, relateId, cancelListHideType);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Refreshes before showing so that any hide status already fetched is applied; the
        // isShowing guard avoids a second show() on a dialog that is already open.
        refreshRoomCheckDialog();
        if (!roomCheckDialog.isShowing()) {
            roomCheckDialog.show();
        }
    }

    /**
     * Needs both the dialog and roomHideInfo. The in_* flags decide whether each row is shown at
     * all, and the is_hide_* flags pick between the same string ids that the hide and cancel
     * responses set.
     */
    private void refreshRoomCheckDialog() {
        if (roomHideInfo != null && roomCheckDialog != null) {
            boolean inRecommend = roomHideInfo.isIn_recommend();
            roomCheckDialog.setRecommendVisibility(inRecommend ? View.VISIBLE : View.GONE);
            boolean inRoomList = roomHideInfo.isIn_room_list();
            roomCheckDialog.setRoomListVisibility(inRoomList ? View.VISIBLE : View.GONE);
            boolean isHideRoomList = roomHideInfo.isIs_hide_room_list();
            roomCheckDialog.setRoomListText(StringUtils.getFormattedString(isHideRoomList ? R.string.bv : R.string.fP));
            boolean isHideRecommend = roomHideInfo.isIs_hide_recommend();
            roomCheckDialog.setRecommendText(StringUtils.getFormattedString(isHideRecommend ? R.string.bw : R.string.nC));
        }
    }

    /**
     * Builds the hour picker once; later openings reuse it and keep the last selectedHideHours.
     */
    private void showTimeSelectDialog() {
        if (timeSelectDialog == null) {
            timeSelectDialog = new RoomCheckTimeSelectDialog(appContext, R.style.kI);
            timeSelectDialog.setOnBtnClickListener(new OnBtnClickListener() {
                @Override
                public void onConfirm() {
                    // Sends whatever hours the wheel last reported, or 1 if it never moved.
                    requestDownRight(publicRoomId, relateId, String.valueOf(selectedHideHours));
                }

                @Override
                public void onCancel() {

                }
            });
            timeSelectDialog.setOnWheelDataChangeListener(new OnWheelDataChangeListener() {
                @Override
                public void onDataChange(int index) {
                    // Converts the zero-based wheel index to hours, for example index 5 gives 6.
                    selectedHideHours = index + 1;
                }
            });
        }
        if (!timeSelectDialog.isShowing()) {
            timeSelectDialog.show();
        }
    }

    /**
     * Registers on EventBus first, and only when not already registered, because greenrobot
     * EventBus throws on a second register of the same subscriber.
     */
    @Override
    public void onCreate(int flag) {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        holderDestroyed = false;
        widgetView = (WidgetActivityView) findView(R.id.vX);
        emoticonView = getView().findViewById(R.id.mc);
        emoticonView.setOnEmoticonClickListener(new EmoticonChatView.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick() {
                if (btnListener != null) {
                    btnListener.onEmoticonPick();
                }
            }
        });
        giftIcon = (SimpleDraweeView) findView(R.id.rY);
        // Starts hidden; onEvent key 1 shows it only when the feed supplies an icon URL.
        giftIcon.setVisibility(View.GONE);
        chatLayout = getView().findViewById(R.id.FO);
        msgDotView = getView().findViewById(R.id.FP);
        tabLayout = getView().findViewById(R.id.fj);
        animIconView = (ImageView) getView().findViewById(R.id.rX);
        giftAnimView = getView().findViewById(R.id.Ds);
        moreLayout = getView().findViewById(R.id.FL);
        tipView = getView().findViewById(R.id.Uv);
        msgTipText = getView().findViewById(R.id.UA);
        popCardTipText = getView().findViewById(R.id.Um);
        freeGiftText = getView().findViewById(R.id.Ul);
        bubbleText = getView().findViewById(R.id.Uc);

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in tap opens the conversation list and clears the message tip. A
                // logged-out tap goes to login and drops the pending tip timeout.
                if (UserUtils.isLogin()) {
                    ChatConversationDialog.start((Activity) getContext());
                    msgTipText.setVisibility(View.GONE);
                } else {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    if (handler != null) {
                        handler.removeMessages(MSG_UPDATE_INDICATOR);
                    }
                }
            }
        });

        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the tab clears the pop-card, free-gift and bubble tips before
                // forwarding the click.
                if (popCardTipText.getVisibility() == View.VISIBLE) {
                    popCardTipText.setVisibility(View.GONE);
                }
                if(freeGiftText.getVisibility() == View.VISIBLE){
                    freeGiftText.setVisibility(View.GONE);
                }
                if (bubbleText != null && bubbleText.getVisibility() == View.VISIBLE) {
                    bubbleText.setVisibility(View.GONE);
                }
                if (btnListener != null) {
                    btnListener.onRoomTabClick();
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires login plus a feed author, because showMoreDialog dereferences
                // feed.author. Without a login the user is sent to the login screen.
                setTipVisible(false);
                if (UserUtils.isLogin()) {
                    if (getRoomData().feed != null && getRoomData().feed.author != null) {
                        showMoreDialog();
                        moreDialog.show();
                        if(wishGiftMgr != null){
                            // Loads wish status after showing; the result comes back through
                            // onUpdateGiftWishstatus, which updates the dialog already on screen.
                            wishGiftMgr.loadWishStatus();
                        }
                    }
                } else {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                }
            }
        });

        emoticonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnListener != null) {
                    // Forwards firstChatMsg as it stands: null if no first-chat hint was loaded,
                    // and "" after a CommentBean.
                    btnListener.onSendMessage(firstChatMsg);
                }
            }
        });

        // Starts in the not-selected branch, which hides the tip and sets the unread dot from the
        // provider's total.
        updateMsgIndicator(false);
        requestRoomDefaultMsg();
    }

    /**
     * Hides the free-gift tip 30 seconds later on the main thread. isDestroyed is checked again
     * when the timer fires, in case the holder was destroyed during the wait.
     */
    public void startFreeGiftPopTimer() {
        if (isDestroyed()) {
            return;
        }
        Observable.timer(30L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                if (isDestroyed()) {
                    return;
                }
                freeGiftText.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFreeGiftPop(ShowFreeGiftPopBean bean) {
        freeGiftText.setVisibility(View.VISIBLE);
        // bean.min is integer-divided by 60 before formatting, so a value of 150 shows 2.
        freeGiftText.setText(BaseApplication.getContext().getString(R.string.jQ, bean.min / 60));
        startFreeGiftPopTimer();
    }
    
    /**
     * The response data holds "is_first_chat" plus a "msg" field that is itself a JSON string and
     * is parsed a second time. A first chat uses its "first_chat" text and starts the first-item
     * countdown. A missing "msg" makes optString return "", the inner parse throws JSONException,
     * and the hint stays unchanged.
     */
    private void requestRoomDefaultMsg() 
    {
		HttpNetHelper.getRoomDefaultMsg(new ModelRequestListener<BaseBean>() {
			
			@Override
			public void onResponse(BaseBean baseBean) {
				String data = baseBean.data;
				try {
					JSONObject jsonObject = new JSONObject(data);
					isFirstChat = jsonObject.optBoolean("is_first_chat");
					String msgStr = jsonObject.optString("msg");
					JSONObject msgObject = new JSONObject(msgStr);
					String msg = "";
					if(isFirstChat){
						msg = msgObject.optString("first_chat");
						firstChatMsg = msg;
						// The first tick fires one second later. After that, handleMessage
						// reschedules each tick itself until firstItemCountdown reaches zero.
						Message message = handler.obtainMessage(MSG_FIRST_ITEM_ANIM);
						handler.sendMessageDelayed(message, 1000);
					}else{
						msg = msgObject.optString("not_first_chat");
					}
					emoticonView.setTextEmotion(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAsyncResponse(BaseBean response) {
				
			}
			
			@Override
			public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
				
			}
		});
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        holderDestroyed = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (handler != null) {
            // Each countdown continues only by rescheduling from handleMessage, so removing these
            // three codes ends all three chains.
            handler.removeMessages(MSG_UPDATE_INDICATOR);
            handler.removeMessages(MSG_POP_CARD_TIP);
            handler.removeMessages(MSG_FIRST_ITEM_ANIM);
        }
        if (wishGiftMgr != null) {
            wishGiftMgr.release();
            wishGiftMgr = null;
        }
        btnListener = null;
        // Must run before giftAnimView is nulled, because it needs the view to remove the listener
        // and stop playback.
        stopGiftIconAnim();
        giftAnimView = null;
        giftAnimFile = null;
    }

    /**
     * Needs a network connection and a feed; otherwise a toast from string resources is shown.
     * Each call builds a new setting dialog, replacing prRoomDialog, and then fetches the room
     * list for feed.relateid.
     */
    private void openPRoomSetting() {
        if(HttpUtils.isNetworkAvailable(BaseApplication.getContext()) && getRoomData().feed != null){
            prRoomDialog = new PRoomSettingDialog(appContext, getRoomData().feed.relateid, getRoomData().feed.pr_mode);
            ProomNetUtils.fetchPRoomList(getRoomData().feed.relateid, new ModelRequestListener<PRoomListBean>() {
                @Override
                public void onResponse(PRoomListBean response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, PRoomListBean response) {
                    handleFailure(error, errno, errmsg, response);
                }

                @Override
                public void onAsyncResponse(PRoomListBean response) {
                    handleAsyncResponse(response);
                }

                private void handleResponse(PRoomListBean response) {
                    if(holderDestroyed){
                        return;
                    }
                    // A dialog that is already showing is left as it is, so a second response does
                    // not show it again.
                    if (prRoomDialog.isShowing()) {
                        return;
                    }
                    // Posts CloseLiveMoreDialogBean(true) and dismisses the more dialog before
                    // showing the list, so the two dialogs are not stacked.
                    EventBusManager.getInstance().getEventBus().post(new CloseLiveMoreDialogBean(true));

                    if (getRoomData().feed != null) {
                        prRoomDialog.setCustomMessage(getRoomData().feed.custom_message);
                    }

                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }

                    prRoomDialog.showWithData(response, getRoomData().permission);
                }

                private void handleFailure(HttpError error, int errno, String errmsg, PRoomListBean response) {
                    if(holderDestroyed){
                        return;
                    }
                    switch (errno) {
                        default:
                            // Every errno takes the default branch: the server's errmsg is shown,
                            // or a fixed fallback text when it is empty.
                            ToastUtils
                                    .showToastText(BaseApplication.getContext(),
                                            TextUtils.isEmpty(errmsg) ? "请求数据失败，请重试" : errmsg);
                            break;
                    }
                }

                private void handleAsyncResponse(PRoomListBean response) {
                }
            });
        }else{
            ToastUtils.showToastText(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.jO));
        }
    }

    /**
     * When the server reports has_popped and a feed exists, the world dialog manager fetches with
     * the "room" scene and the feed's public room id. A parse exception is printed, and a failure
     * does nothing.
     */
    private void checkPoppedCard() {
        HttpNetHelper.getHasPoppedCard(new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            private void handleResponse(BaseBean response) {
                if (response != null) {
                    String data = response.data;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        boolean hasPopped = jsonObject.optBoolean("has_popped");
                        if (hasPopped && getRoomData().feed != null) {
                            WorldDialogMgr.create().fetchData((Activity) getContext(), "room", getRoomData().feed.publicroom);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void handleFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                switch (errno) {
                    default:
                        break;
                }
            }

            private void handleAsyncResponse(BaseBean response) {
            }
        });
    }

    public void setTipVisible(boolean visible) {
        if (visible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while the bubble is already visible, so repeated events neither change the text nor
     * start another timer. The expire count is formatted into the string and hidden after 5
     * seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowBubbleEvent event) {
        if(bubbleText == null || bubbleText.getVisibility() == View.VISIBLE){
            return;
        }
        bubbleText.setVisibility(View.VISIBLE);
        bubbleText.setText(String.format(getContext().getString(R.string.mt), event.getRecent_expire_num() + ""));
        startBubbleHideTimer();
    }

    /**
     * Like the free-gift timer: isDestroyed is checked both when scheduling and when firing.
     */
    public void startBubbleHideTimer() {
        if (isDestroyed()) {
            return;
        }
        Observable.timer(5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                if (isDestroyed()) {
                    return;
                }
                if (bubbleText != null) {
                    bubbleText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The anchor flag of the updated conversation is passed as isSelected, so only an anchor
     * message can bring up the daily message tip; every other update just refreshes the unread
     * dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationInfo(ConversationInfoEvent event) {
        boolean isAnchor = false;
        if (event != null) {
            // The updated conversation is the one a message just changed.
            if (event.updated != null) {
                isAnchor = event.updated.isAnchor;
            }
        }
        updateMsgIndicator(isAnchor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (TextUtils.equals(event, showPopCardTipsEvent)) {
            popCardTipText.setVisibility(View.VISIBLE);
            // Drops any pending tick before resetting the counter, so repeated show events keep a
            // single chain that restarts at 60.
            handler.removeMessages(MSG_POP_CARD_TIP);
            popCardCountdown = 60;
            Message message = handler.obtainMessage(MSG_POP_CARD_TIP);
            handler.sendMessageDelayed(message, 1000);
        } else if (TextUtils.equals(event, "dismiss_gift_pop")) {
            if (popCardTipText != null && popCardTipText.getVisibility() == View.VISIBLE) {
                popCardTipText.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentBean bean){
    	// A non-empty comment replaces the hint and clears firstChatMsg, so later emoticon taps
    	// send "" instead of the first-chat text.
    	if(!TextUtils.isEmpty(bean.getMsg())){
    		emoticonView.setTextEmotion(bean.getMsg());
    		firstChatMsg = "";
    	}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent<Integer> msgEvent) {
        // Only code 601 is handled. A payload of 1 means forced binding, any other non-null value
        // means not forced, and a null payload is ignored.
        if (msgEvent.getCode() == 601) {
            Integer value = msgEvent.getPayload();
            if (value != null) {
                forcedBind = value == 1;
                showBindPhoneDialog();
            }
        }
    }

    private void showBindPhoneDialog() {
        // Posts the keyboard-hide event before showing, so listeners can close the input first.
        EventBusManager.getInstance().getEventBus().post(hideKeyBoardEvent);
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new BindPhoneTipsDialog(getContext());
            bindPhoneDialog.setOnClickBtnListener(new OnClickBtnListener() {
                @Override
                public void onClickCancel() {
                }

                @Override
                public void onClickOk() {
                    Intent intent = new Intent(appContext, BindMobileActivity.class);
                    intent.putExtra("forced", forcedBind);
                    appContext.startActivity(intent);
                }
            });
        }
        // Copies the window's current attributes and only changes width to 240dp and height to
        // wrap content, on every show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(bindPhoneDialog.getWindow().getAttributes());
        lp.width = DensityUtil.dpToPx(240.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bindPhoneDialog.getWindow().setAttributes(lp);
        bindPhoneDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyConversation(NotifyConversationEvent event) {
        updateMsgIndicator(false);
    }

    /**
     * With isSelected true and the tip not yet shown today, it shows the tip and schedules
     * MSG_UPDATE_INDICATOR in 5 seconds; that tick calls back with false to hide it. Otherwise the
     * tip is hidden and the dot follows the total unread count, so a count of 0 hides the dot.
     */
    private void updateMsgIndicator(boolean isSelected) {
        if (isSelected && !CheckMessageTipManager.isMessageTipShownToday()) {
            if (msgTipText.getVisibility() == View.VISIBLE) {
                // 正在显示消息提示
                return;
            }
            msgTipText.setText(getContext().getString(R.string.dT));
            msgTipText.setVisibility(View.VISIBLE);
            // Clears any earlier timeout so the tip gets a full 5 seconds from this show.
            handler.removeMessages(MSG_UPDATE_INDICATOR);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_INDICATOR, 5000);
        } else {
            msgTipText.setVisibility(View.GONE);
            int unreadCount = ConversationInfoProvider.getInstance().getTotalUnreadCount();
            msgDotView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            LivingLog.writeLog("IM_TAG", "updateMsgIndicator, show: " + (unreadCount > 0 ? "VISIBLE" : "GONE"));
        }
    }

    /**
     * Callbacks for the bar's buttons. btnListener is set to null in onDestroy, so each call site
     * checks it first.
     */
    public interface IBottomBtnListener {
        public void onRoomTabClick();

        public void onSendMessage(String msg);

        public void onMicClick();

        public void onEmoticonPick();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_INDICATOR:
                updateMsgIndicator(false);
                break;
            case MSG_POP_CARD_TIP:
                // Pre-decrement tick: with 60 the first tick leaves 59 and reschedules, and the
                // 60th tick reaches 0 and hides the tip instead of rescheduling.
                popCardCountdown--;
                if (popCardCountdown > 0) {
                    Message message = handler.obtainMessage(MSG_POP_CARD_TIP);
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    popCardTipText.setVisibility(View.GONE);
                }
                break;
            case MSG_FIRST_ITEM_ANIM:
                // Same scheme for the first-item countdown, except that at zero it posts
                // startFirstItemAnimEvent instead of hiding a view.
                firstItemCountdown--;
                if (firstItemCountdown > 0) {
                    Message message = handler.obtainMessage(MSG_FIRST_ITEM_ANIM);
                    handler.sendMessageDelayed(message, 1000);
                }else{
                    EventBusManager.getInstance().getEventBus().post(startFirstItemAnimEvent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before onCreate or after onDestroy, when giftAnimView is null. The asset file
     * is loaded once and cached, and each call sets a single repeat, attaches the file and re-adds
     * the listener that stopGiftIconAnim removed.
     */
    private void playGiftIconAnim() {
        if(giftAnimView == null){
            return;
        }
        giftAnimView.setVisibility(View.VISIBLE);
        if (giftAnimFile == null) {
            giftAnimFile = PAGFile.Load(AppEnv.getContext().getAssets(), "gift_icon_ani.pag");
        }

        giftAnimView.setRepeatCount(1);
        giftAnimView.setFile(giftAnimFile);
        giftAnimView.addListener(animListener);
        giftAnimView.play();
    }

    /**
     * Called on animation end or cancel and from onDestroy. It restores the static icon, detaches
     * the listener and stops playback only if it is still running.
     */
    private void stopGiftIconAnim() {
        if(animIconView != null){
            animIconView.setVisibility(View.VISIBLE);
        }
        if(giftAnimView != null){
            giftAnimView.removeListener(animListener);
            if (giftAnimView.isPlaying()) {
                giftAnimView.stop();
            }
        }
    }
}
