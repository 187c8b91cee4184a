/*
 * Drives a gift-wish feature for one receiver. It fills a detail view and a mini view with today's
 * wish data, and it opens reused dialogs to view, set, reset and pick wish gifts. It sends GET
 * requests through HttpClient to load the wish status, the gift config list, the receiver's
 * location and today's list, and to set, clear or ask about a wish. The fields receiverUid,
 * wishId, backgroundUrl, todayWish, wishStatus and selectedItems are shared by the dialogs and
 * callbacks, and they are read when each request or click runs, so the setters should be called
 * before askWish or any load. Each callback shown that acts on a response, and the delayed event
 * post, first checks released, so UI work stops after release(). Results go back to the host
 * through OnWishGiftManagerListener or a posted WishGiftEvent.
 */
package com.pelmevio.xinyuan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.bean.WishTodayListBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dialog is built lazily on first use and then reused. Click listeners that capture per-call
 * data are bound again on every show, so the latest arguments win.
 */
public class WishGiftManager {

    /**
     * receiverUid is sent as the "uid" or "receiver" parameter of every request except the gift
     * config list. askWish and updateTodayListDialog compare it with UserUtils.getUid() to decide
     * whether the wish is the user's own.
     */
    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }
    /**
     * backgroundUrl is loaded into the today-list dialog background when non-empty and copied into
     * every WishGiftEvent this class posts.
     */
    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    /**
     * The gift list dialog casts this to Activity when it hides the keyboard, so an Activity
     * context is needed once that dialog is used.
     */
    private Context context;
    private WishUserDetailView userDetailView;
    private WishUserMiniView userMiniView;
    private WishGiftListDialog giftListDialog;
    private WishGiftSetDialog giftSetDialog;
    private WishGiftSetItemView addItemView;
    /**
     * Holds the filled gift tiles in the order they sit in the set dialog. The confirm handler
     * keeps it at three or fewer, submitGifts serializes it in this order, and updateSubmitButton
     * enables submit only when it holds three.
     */
    private List<WishGiftSetItemView> selectedItems = new ArrayList<>();
    private WishTodayListDialog todayListDialog;
    /**
     * Bound to the main looper so the delayed WishGiftEvent post at the enter-room button runs on
     * the UI thread. release() sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String receiverUid;
    /**
     * When non-empty, picking a gift in today's list posts the event at once instead of looking up
     * the receiver's room. It is also sent as "prid" by submitGifts and loadWishStatus.
     */
    private String wishId;
    private String backgroundUrl;
    /**
     * Starts true and stays true unless the last askWish found no wish and the receiver is someone
     * else.
     */
    private boolean ready = true;
    protected LoadingDialog loadingDialog;
    /**
     * Set only by release(). It is checked at the top of each response handler shown that acts on
     * the result, and in the delayed event runnable.
     */
    private boolean released;

    public WishGiftManager(Context context) {
        this.context = context;
        released = false;
    }

    /**
     * Starts at 0. loadWishStatus sets it to the server's "status", sendResetWish sets it to 1 on
     * success, and submitGifts sets it to 2. showGiftSetDialog refuses to open while it is 2.
     */
    private int wishStatus = 0;
    private WishGiftConfirmDialog resetConfirmDialog;
    private WishGiftConfirmDialog enterRoomDialog;
    private GiftEventRunnable giftEventRunnable;
    private class GiftEventRunnable implements Runnable {
        public WishTodayListBean.GiftBean gift;

        public GiftEventRunnable(WishTodayListBean.GiftBean gift) {
            this.gift = gift;
        }

        @Override
        public void run() {

        }
    }

    /**
     * Builds the confirm dialog once, but binds the buttons on every call so they capture this
     * call's gift and jump data. The second button is the go action and the first button cancels.
     */
    private void showEnterRoomDialog(final WishTodayListBean.GiftBean gift, final CommonJumpData jumpData) {
        if (enterRoomDialog == null) {
            enterRoomDialog = new WishGiftConfirmDialog(context);
            enterRoomDialog.messageView.setText("即将前往对方所在房间，是否继续？");
            enterRoomDialog.secondButton.setBackgroundResource(R.drawable.wish_confirm_primary_bg);
            enterRoomDialog.secondButton.setText("前往");

            enterRoomDialog.firstButton.setBackgroundResource(R.drawable.wish_confirm_default_bg);
            enterRoomDialog.firstButton.setText("取消");
        }

        enterRoomDialog.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterRoomDialog.dismiss();
            }
        });
        enterRoomDialog.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before any dismiss, so without a connection both dialogs
                // stay open and the user can tap again.
                if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
                    ToastUtils.showToast(AppEnv.getContext(), R.string.network_unavailable);
                    return;
                }
                if (enterRoomDialog != null) {
                    enterRoomDialog.dismiss();
                }

                if (todayListDialog != null) {
                    todayListDialog.dismiss();
                }

                // The event is queued for 2000 ms after the tap while the room jump below starts
                // at once. If release() runs within those 2 s, the released check drops the event.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        WishGiftEvent e = new WishGiftEvent();
                        e.backgroundUrl = backgroundUrl;
                        e.receiverUid = receiverUid;
                        e.gift = gift;
                        EventBusManager.getInstance().getBus().post(e);
                    }
                }, 2000);

                // The room id comes from the "liveid" key of the location's jump data and is
                // passed with an empty source string.
                String liveid = jumpData.data.get("liveid");
                ActivityJumpCenter.jumpWithSource(context, liveid, "");
            }
        });
        enterRoomDialog.show();
    }

    /**
     * Unlike the enter-room dialog, all listeners here are bound once at creation because they
     * capture no per-call data. Confirm checks the network, closes this dialog and starts
     * sendResetWish; cancel only closes it.
     */
    private void showResetConfirm() {
        if (resetConfirmDialog == null) {
            resetConfirmDialog = new WishGiftConfirmDialog(context);
            resetConfirmDialog.messageView.setText("您正在重置心愿，当前礼物心愿设置与心愿进度状态将会清空，是否继续？");

            resetConfirmDialog.firstButton.setText("确认重置");
            resetConfirmDialog.firstButton.setBackgroundResource(R.drawable.wish_confirm_default_bg);
            resetConfirmDialog.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
                        ToastUtils.showToast(AppEnv.getContext(), R.string.network_unavailable);
                        return;
                    }
                    resetConfirmDialog.dismiss();
                    sendResetWish();
                }
            });

            resetConfirmDialog.secondButton.setText("取消重置");
            resetConfirmDialog.secondButton.setBackgroundResource(R.drawable.wish_confirm_primary_bg);
            resetConfirmDialog.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetConfirmDialog.dismiss();
                }
            });
        }
        resetConfirmDialog.show();
    }

    public void setWishId(String wishId) {
        this.wishId = wishId;
    }
    //房间详情页

    public void attachDetailView(WishUserDetailView detailView) {
        userDetailView = detailView;
        if (userDetailView != null) {
            userDetailView.setVisibility(View.GONE);
            userDetailView.giftAdapter.setOnItemClickListener(new WishGiftIconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // 礼物心愿点击
                    askWish();
                }
            });
        }
    }

    /**
     * todayWish is replaced even with null, which sends the next askWish into its set or ask
     * branch. The adapter is first reset to three blank GiftBean placeholders so tiles from an
     * earlier bean do not linger. They are replaced only by a non-empty gift list; for example, a
     * bean with an empty gift list still shows three blank tiles.
     */
    public void fillDetailView(WishTodayListBean bean) {
        todayWish = bean;
        List<WishTodayListBean.GiftBean> emptyList = new ArrayList<WishTodayListBean.GiftBean>();
        emptyList.add(new WishTodayListBean.GiftBean());
        emptyList.add(new WishTodayListBean.GiftBean());
        emptyList.add(new WishTodayListBean.GiftBean());

        if (userDetailView != null) {
            userDetailView.giftAdapter.setData(emptyList);
        }

        // With a null bean or no attached view nothing more is drawn, and the view keeps its
        // current visibility, which is GONE straight after attachDetailView.
        if (bean == null || userDetailView == null) {
            return;
        }

        // Each avatar falls back to the default drawable, and each name to a fixed placeholder
        // text, when the person is null or the field is empty.
        if (bean.firstMan != null && !TextUtils.isEmpty(bean.firstMan.avatar)) {
            FrescoImageLoader.getInstance().loadRoundedImage(
                    userDetailView.firstManAvatar, bean.firstMan.avatar);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(userDetailView.firstManAvatar, R.drawable.wish_avatar_default);
        }
        if (bean.firstMan != null && !TextUtils.isEmpty(bean.firstMan.nickname)) {
            userDetailView.firstManName.setText(bean.firstMan.nickname);
        } else {
            userDetailView.firstManName.setText("虚位以待");
        }

        if (bean.bigBrother != null && !TextUtils.isEmpty(bean.bigBrother.avatar)) {
            FrescoImageLoader.getInstance().loadRoundedImage(
                    userDetailView.bigBrotherAvatar, bean.bigBrother.avatar);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(userDetailView.bigBrotherAvatar, R.drawable.wish_avatar_default);
        }
        if (bean.bigBrother != null && !TextUtils.isEmpty(bean.bigBrother.nickname)) {
            userDetailView.bigBrotherName.setText(bean.bigBrother.nickname);
        } else {
            userDetailView.bigBrotherName.setText("虚位以待");
        }

        List<WishTodayListBean.GiftBean> giftList = bean.gift;
        if (bean != null && bean.gift != null && bean.gift.size() > 0) {
            userDetailView.giftAdapter.setData(giftList);
        }

        // Shown only after every field above has been filled.
        userDetailView.setVisibility(View.VISIBLE);
    }

    public boolean isReady() {
        return ready;
    }

    private WishTodayListBean todayWish;
    /**
     * Chooses by cached data. Today's wish has at least one gift: show the list dialog and fill
     * it. No gifts and the receiver is the logged-in user: open the set dialog. Otherwise mark not
     * ready, tell the user the receiver was asked, and send ask type 2. For example, todayWish
     * with an empty gift list, viewed by another user, ends in sendAskRequest(2).
     */
    public void askWish() {
        ready = true;
        if (todayWish != null && todayWish.gift != null && todayWish.gift.size() > 0) {
            showTodayListDialog();
            updateTodayListDialog(todayWish);
        } else if (TextUtils.equals(receiverUid, UserUtils.getUid())) {
            showGiftSetDialog();
        } else {
            ready = false;
            ToastUtils.showToast(context, "Ta还没有设置心愿哦，已帮你询问Ta的今日心愿~");
            sendAskRequest(2);
        }
    }

    /**
     * Type 2 is sent from askWish when there is no wish, and type 1 from requestLocationAndSend
     * when the receiver has no room to jump to. The response body is not used, so the request only
     * notifies the server.
     */
    private void sendAskRequest(int type) {
        String url = HttpConstant.ACTIVITY.sendGiftWishNoticeUrl;
        ModelRequest request = new ModelRequest(0, url,
                new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean model) {
                        if (released) {
                            return;
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                        if (released) {
                            return;
                        }
                    }
                });

        request.addGetParameter("type", String.valueOf(type));
        request.addGetParameter("receiver", receiverUid);
        HttpClient.enqueue(request);
    }

    /**
     * Looks up where the receiver is before a gift is sent. With jump data the user is offered the
     * room; without it the user is told and ask type 1 is sent. The loading dialog is hidden
     * before the released check, so it is closed even when the result is dropped.
     */
    private void requestLocationAndSend(final WishTodayListBean.GiftBean gift) {
        showLoading();
        final ModelRequest request = new ModelRequest(
                0, HttpConstant.ACTIVITY.userLocationUrl,
                new ModelRequestListener<WishGiftUserLocationBean>() {

                    @Override
                    public void onAsyncResponse(WishGiftUserLocationBean response) {
                    }

                    @Override
                    public void onResponse(WishGiftUserLocationBean bean) {
                        hideLoading();
                        if (released) {
                            return;
                        }
                        if (bean != null && bean.location_jump_data != null) {
                            showEnterRoomDialog(gift, bean.location_jump_data);
                        } else {
                            ToastUtils.showToast(context, "Ta没有在房间哦，已将您赠送Ta心愿礼物的意向传达啦~");
                            sendAskRequest(1);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, WishGiftUserLocationBean errObj) {
                        hideLoading();
                        if (released) {
                            return;
                        }
                        // Shows the server's message as given.
                        ToastUtils.showToast(context, msg);
                    }

                });
        request.addGetParameter("uid", receiverUid);
        HttpClient.enqueue(request);
    }

    // 个人信息浮层
    public void attachMiniView(WishUserMiniView miniView) {
        userMiniView = miniView;
        if (userMiniView != null) {
            userMiniView.giftAdapter.setOnItemClickListener(new WishGiftIconAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    askWish();
                }
            });
            userMiniView.setVisibility(View.GONE);
        }
    }
    /**
     * Mirrors fillDetailView but draws only the two avatars, with firstMan into avatarView and
     * bigBrother into decorView, and no names. Once bean is non-null the code uses userMiniView
     * without a check, so attachMiniView must have been given a view first.
     */
    public void fillMiniView(WishTodayListBean bean) {

        todayWish = bean;
        List<WishTodayListBean.GiftBean> emptyList = new ArrayList<WishTodayListBean.GiftBean>();
        emptyList.add(new WishTodayListBean.GiftBean());
        emptyList.add(new WishTodayListBean.GiftBean());
        emptyList.add(new WishTodayListBean.GiftBean());

        if (userMiniView != null) {
            userMiniView.giftAdapter.setData(emptyList);
        }

        if (bean == null) {
            return;
        }

        if (bean.firstMan != null && !TextUtils.isEmpty(bean.firstMan.avatar)) {
            FrescoImageLoader.getInstance().loadRoundedImage(
                    userMiniView.avatarView, bean.firstMan.avatar);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(userMiniView.avatarView, R.drawable.wish_avatar_default);
        }

        if (bean.bigBrother != null && !TextUtils.isEmpty(bean.bigBrother.avatar)) {
            FrescoImageLoader.getInstance().loadRoundedImage(
                    userMiniView.decorView, bean.bigBrother.avatar);
        } else {
            FrescoImageLoader.getInstance().loadResourceId(userMiniView.decorView, R.drawable.wish_avatar_default);
        }

        List<WishTodayListBean.GiftBean> giftList = bean.gift;
        if (bean != null && bean.gift != null && bean.gift.size() > 0) {
            userMiniView.giftAdapter.setData(giftList);
        }

        userMiniView.setVisibility(View.VISIBLE);
    }


    public int getWishStatus() {
        return wishStatus;
    }

    /**
     * The dialog is built once and its reset button always leads to the reset confirm. Call this
     * before updateTodayListDialog, which does nothing while the dialog is null.
     */
    public void showTodayListDialog() {
        if (todayListDialog == null) {
            todayListDialog = new WishTodayListDialog(context);
            todayListDialog.resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResetConfirm();
                }
            });
        }

        todayListDialog.show();
    }

    /**
     * Binds the item click again on every call so it uses the current wishId, receiverUid and
     * backgroundUrl. A tapped gift is posted at once as a WishGiftEvent when wishId is set;
     * otherwise the receiver's room is looked up first. A null bean keeps the old title and list,
     * but the listener and background are still refreshed.
     */
    public void updateTodayListDialog(final  WishTodayListBean bean) {
        if (todayListDialog != null) {

            todayListDialog.todayListAdapter.setOnItemClickListener(new WishTodayListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(WishTodayListBean.GiftBean gift) {
                    if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
                        ToastUtils.showToast(AppEnv.getContext(), R.string.network_unavailable);
                        return;
                    }
                    if (!TextUtils.isEmpty(wishId)) {
                        todayListDialog.dismiss();
                        WishGiftEvent e = new WishGiftEvent();
                        e.backgroundUrl = backgroundUrl;
                        e.receiverUid = receiverUid;
                        e.gift = gift;
                        EventBusManager.getInstance().getBus().post(e);
                    } else {
                        requestLocationAndSend(gift);
                    }


                }
            });
            todayListDialog.todayListAdapter.setReceiverUid(receiverUid);
            if (bean != null) {
                // finishNumber is shown out of a fixed 3; for example, 1 gives "(1/3)" after the
                // title text.
                todayListDialog.titleView.setText("今日礼物心愿(" + bean.finishNumber + "/3)");
                todayListDialog.todayListAdapter.setData(bean.gift);
                // Reset is offered only on the user's own wish that is not yet complete. For
                // example, an own wish with finishNumber 3, or anyone else's wish, hides it.
                if (TextUtils.equals(receiverUid, UserUtils.getUid())
                        && bean.finishNumber < 3) {
                    todayListDialog.resetButton.setVisibility(View.VISIBLE);
                } else {
                    todayListDialog.resetButton.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(backgroundUrl)) {
                FrescoImageLoader.getInstance().loadRoundedImage(
                        todayListDialog.backgroundView, backgroundUrl);
            }
        }
    }

    /**
     * Clears the receiver's wish on the server. Only errno 0 counts as success: it closes today's
     * list, tells the listener, sets wishStatus to 1 and opens the set dialog, which the status
     * check there now lets through. A non-zero errno shows errmsg, and a null model only hides the
     * loading dialog.
     */
    private void sendResetWish() {
        showLoading();
        String url = HttpConstant.ACTIVITY.clearGiftWishUrl;
        ModelRequest request = new ModelRequest(0, url,
                new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean model) {
                        hideLoading();
                        if (released) {
                            return;
                        }
                        if (model != null) {
                            if (model.errno == 0) {
                                if (todayListDialog != null) {
                                    todayListDialog.dismiss();
                                }
                                if (listener != null) {
                                    listener.onUpdateWishGift();
                                }

                                wishStatus = 1;
                                showGiftSetDialog();
                            } else {
                                ToastUtils.showToast(context, model.errmsg);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                        hideLoading();
                        if (released) {
                            return;
                        }
                        ToastUtils.showToast(context, msg);
                    }
                });

        request.addGetParameter("uid", receiverUid);
        HttpClient.enqueue(request);
    }

    /**
     * Fetches today's wish for the receiver and, on a non-null model, shows and fills the list
     * dialog in that order. Unlike hideLoading, hideLoadingIfShowing does nothing once released.
     */
    private void loadTodayList() {
        showLoading();
        String url = HttpConstant.ACTIVITY.getGiftWishUrl;
        ModelRequest request = new ModelRequest(0, url,
                new ModelRequestListener<WishTodayListBean>() {

                    @Override
                    public void onAsyncResponse(WishTodayListBean response) {

                    }

                    @Override
                    public void onResponse(WishTodayListBean model) {
                        hideLoadingIfShowing();
                        if (released) {
                            return;
                        }
                        if (model != null) {
                            showTodayListDialog();
                            updateTodayListDialog(model);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, WishTodayListBean errObj) {
                        hideLoadingIfShowing();
                        if (released) {
                            return;
                        }
                        ToastUtils.showToast(context, msg);
                    }
                }

        );
        request.addGetParameter("uid", receiverUid);
        HttpClient.enqueue(request);
    }

    // 设置礼物dialog
    public void showGiftSetDialog() {

        if (wishStatus == 2) {
            ToastUtils.showToast(context, "今日礼物心愿已设置");
            return;
        }
        if (giftSetDialog == null) {
            addItemView = new WishGiftSetItemView(context);
            addItemView.filledView.setVisibility(View.GONE);
            addItemView.emptyView.setVisibility(View.VISIBLE);

            giftSetDialog = new WishGiftSetDialog(context);
            giftSetDialog.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giftSetDialog.dismiss();
                }
            });
            // Submit needs a connection and submitEnabled, which means three picks. The loading
            // dialog shown here is hidden by the submitGifts callbacks.
            giftSetDialog.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
                        ToastUtils.showToast(AppEnv.getContext(), R.string.network_unavailable);
                        return;
                    }
                    if (!submitEnabled) {
                        return;
                    }
                    showLoading();
                    submitGifts();
                }
            });

        }

        // Bound on each open. The list dialog is shown before the load starts so that
        // giftListDialog exists when the response arrives, since loadGiftList fills the adapter
        // only if it does.
        addItemView.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!HttpUtils.isNetworkConnected(AppEnv.getContext())){
                    ToastUtils.showToast(AppEnv.getContext(), R.string.network_unavailable);
                    return;
                }
                showGiftListDialog();
                loadGiftList();
            }
        });

        selectedItems.clear();
        giftSetDialog.giftContainer.removeAllViews();
        // A width of 0 with weight 1 makes all tiles split the container width equally, each 140
        // dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, DisplayUtils.dip2px(140));
        params.weight = 1;
        addItemView.setLayoutParams(params);
        giftSetDialog.giftContainer.addView(addItemView);

        // Called after the reset so the button starts disabled with the empty selection.
        updateSubmitButton();
        giftSetDialog.show();

    }

    /**
     * Replaces the adapter contents only when the response has a non-empty list. An empty list or
     * a failure leaves the previous gifts and shows nothing to the user.
     */
    private void loadGiftList() {
        String giftListUrl = HttpConstant.ACTIVITY.giftConfigListUrl;
        ModelRequest giftListRequest = new ModelRequest(0, giftListUrl,
                new ModelRequestListener<WishGiftListBean>() {

                    @Override
                    public void onAsyncResponse(WishGiftListBean response) {

                    }

                    @Override
                    public void onResponse(WishGiftListBean bean) {
                        if (released) {
                            return;
                        }
                        if (bean != null && bean.list != null && bean.list.size() > 0) {
                            if (giftListDialog != null && giftListDialog.giftAdapter != null) {
                                giftListDialog.giftAdapter.clear();
                                giftListDialog.giftAdapter.addData(bean.list);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, WishGiftListBean errObj) {
                    }

                });

        HttpClient.enqueue(giftListRequest);
    }

    /**
     * Sends the picks as a JSON array in the "gift" GET parameter, plus "prid" when wishId is set.
     * Any response marks wishStatus 2, closes the set dialog and notifies the listener. A failure
     * shows the server message and keeps the dialog and picks for another try.
     */
    private void submitGifts() {

        String url = HttpConstant.ACTIVITY.setGiftWishUrl;
        ModelRequest request = new ModelRequest(0, url, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean model) {
                if (released) {
                    return;
                }
                wishStatus = 2;

                if (giftSetDialog != null) {
                    giftSetDialog.dismiss();
                }
                hideLoadingIfShowing();
                if (listener != null) {
                    listener.onUpdateWishGift();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                if (released) {
                    return;
                }
                ToastUtils.showToast(context, msg);
                hideLoadingIfShowing();
            }
        });

        // Each tile's gift is added in display order. With three picks this gives a three-element
        // array, and each gift carries the count typed for it.
        List<Object> gifts = new ArrayList<Object>();
        if (selectedItems != null) {
            for (WishGiftSetItemView item : selectedItems) {
                gifts.add(item.gift);
            }
        }

        String giftsString = JSONUtils.toJson(gifts);
        request.addGetParameter("gift", giftsString);
        if (!TextUtils.isEmpty(wishId)) {
            request.addGetParameter("prid", wishId);
        }

        HttpClient.enqueue(request);

    }

    /**
     * Written only by updateSubmitButton; checked by the submit click before anything is sent.
     */
    private boolean submitEnabled;

    /**
     * Built once. Every close path (cancel, close, back, and a successful confirm) sets the hidden
     * soft-input mode and hides the keyboard from numberInput before dismissing.
     */
    private void showGiftListDialog() {
        if (giftListDialog == null) {
            giftListDialog = new WishGiftListDialog(context);
            giftListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setInputModeAdjust(false);
                    hideSoftInputForView((Activity) context, giftListDialog.numberInput);
                    giftListDialog.dismiss();
                }
            });
            giftListDialog.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInputModeAdjust(false);
                    hideSoftInputForView((Activity) context, giftListDialog.numberInput);
                    giftListDialog.dismiss();
                }
            });

            // An empty listener makes the blank area take taps so that they do nothing.
            giftListDialog.blankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Checks run in this order: a gift must be selected, fewer than three may already be
            // picked, the count must be non-empty and must not start with "0", and the gift_id
            // must not already be picked. For example, "05" and "0" are rejected, while "12"
            // passes.
            giftListDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giftListDialog.giftAdapter.selectedIndex < 0) {
                        ToastUtils.showToast(context, "请选择个礼物哦！");
                        return;
                    }
                    if (selectedItems.size() >= 3) {
                        ToastUtils.showToast(context, "最多只能选三个心愿哦！");
                        return;
                    }

                    // 获取
                    Editable edit = giftListDialog.numberInput.getText();
                    if (edit != null) {
                        if (TextUtils.isEmpty(edit.toString())) {
                            ToastUtils.showToast(context, "礼物数量不能为空哦！");
                            return;
                        }
                        if (edit.toString().startsWith("0")) {
                            ToastUtils.showToast(context, "礼物数量不能是0开头哦！");
                            return;
                        }
                        // The count is stored as text on the selected gift object, and the new
                        // tile reuses that object.
                        giftListDialog.selectedGift.number = edit.toString();

                    }
                    // 判断有无重复设置如果有就不能设置
                    boolean disabled = false;
                    if (selectedItems != null && selectedItems.size() > 0) {
                        for (WishGiftSetItemView subItem : selectedItems) {
                            if (subItem != null && subItem.gift != null
                                    && giftListDialog != null && giftListDialog.selectedGift != null) {
                                if (TextUtils.equals(giftListDialog.selectedGift.gift_id, subItem.gift.gift_id)) {
                                    disabled = true;
                                }
                            }
                        }
                    }

                    if (disabled) {
                        ToastUtils.showToast(context, "此礼物已设置过了哦！");
                        return;
                    }


                    final WishGiftSetItemView item = new WishGiftSetItemView(context);

                    item.emptyView.setVisibility(View.GONE);
                    item.filledView.setVisibility(View.VISIBLE);
                    item.gift = giftListDialog.selectedGift;

                    FrescoImageLoader.getInstance().loadImage(
                            item.giftImage, item.gift.gift_image);
                    item.giftNameView.setText(item.gift.gift_name);
                    item.numberView.setText(item.gift.number);
                    // Removing a tile deletes it from the list and the container. Below three
                    // picks the add tile is removed and then added again so it sits last once and
                    // is never added twice, which would throw because a view can have only one
                    // parent. With no picks left the container is rebuilt with only the add tile.
                    item.removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedItems.remove(item);
                            giftSetDialog.giftContainer.removeView(item);
                            if (selectedItems.size() < 3) {
                                giftSetDialog.giftContainer.removeView(addItemView);// 如果有就删除
                                giftSetDialog.giftContainer.addView(addItemView);
                            }
                            if (selectedItems.size() == 0) {
                                giftSetDialog.giftContainer.removeAllViews();
                                giftSetDialog.giftContainer.addView(addItemView);
                            }
                            updateSubmitButton();
                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, DisplayUtils.dip2px(140));
                    params.weight = 1;
                    item.setLayoutParams(params);
                    // Inserted at the current count, before the list grows, so it lands just
                    // before the add tile. For example, with one pick the container is [pick0,
                    // add] and the new tile goes to index 1, giving [pick0, pick1, add].
                    giftSetDialog.giftContainer.addView(item, selectedItems.size());
                    selectedItems.add(item);

                    // At three picks the add tile is taken out, so the row holds exactly the three
                    // gifts.
                    if (selectedItems.size() >= 3) {
                        giftSetDialog.giftContainer.removeView(addItemView);
                    }

                    setInputModeAdjust(false);
                    hideSoftInputForView((Activity) context, giftListDialog.numberInput);
                    giftListDialog.dismiss();

                    updateSubmitButton();
                }
            });

            giftListDialog.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInputModeAdjust(false);
                    hideSoftInputForView((Activity) context, giftListDialog.numberInput);
                    giftListDialog.dismiss();
                }
            });
        }

        giftListDialog.giftAdapter.selectedIndex = -1;
        giftListDialog.numberInput.setText("");
        giftListDialog.giftAdapter.notifyDataSetChanged();
        giftListDialog.show();
    }

    /**
     * true sets the always-visible soft-input state on the gift list dialog window and false sets
     * the always-hidden state. Every call in this class passes false.
     */
    private void setInputModeAdjust(boolean resize) {
        if (resize) {
            if (giftListDialog.getWindow() != null) {
                giftListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            if (giftListDialog.getWindow() != null) {
                giftListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();//调用这个方法时，要确保该view是可以获取的到焦点的，否则无效
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * With a view, hides the keyboard through that view's window token. With a null view it falls
     * back to the activity's current focus.
     */
    public static void hideSoftInputForView(Activity activity, View mFocusView) {
        if (activity != null) {
            if (mFocusView != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mFocusView.getWindowToken(), 0);
                }
            } else {
                hideSoftInputAndClearFocus(activity);
            }
        }
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard for that view and then
     * clears its focus.
     */
    public static void hideSoftInputAndClearFocus(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                if (activity.getCurrentFocus() != null) {
                    activity.getCurrentFocus().clearFocus();//清除焦点
                }
            }
        }
    }


    /**
     * Enabled only at three or more picks; for example, two picks keep the disabled background and
     * grey text. It uses giftSetDialog without a check, so that dialog must already exist.
     */
    private void updateSubmitButton() {
        if (selectedItems.size() >= 3) {
            submitEnabled = true;
            giftSetDialog.submitButton.setBackgroundResource(R.drawable.wish_submit_enabled_bg);
            giftSetDialog.submitButton.setTextColor(Color.parseColor("#FF151F24"));
        } else {
            submitEnabled = false;
            giftSetDialog.submitButton.setBackgroundResource(R.drawable.wish_submit_disabled_bg);
            giftSetDialog.submitButton.setTextColor(Color.parseColor("#FFB6BECA"));
        }
    }

    /**
     * Reads bean.data as a JSON string. optInt gives 0 when "status" is missing, and the result is
     * stored and passed to the listener. A parse error is only printed, and wishStatus keeps its
     * old value.
     */
    public void loadWishStatus() {
        String url = HttpConstant.ACTIVITY.isShowMenuUrl;
        ModelRequest request = new ModelRequest(0, url,
                new ModelRequestListener<BaseBean>() {

                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean bean) {
                        if (released) {
                            return;
                        }
                        if (bean != null && bean.data != null) {
                            try {
                                JSONObject json = new JSONObject(bean.data);
                                wishStatus = json.optInt("status");
                                if (null != listener)
                                    listener.onUpdateGiftWishstatus(wishStatus);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean errObj) {
                        if (released) {
                            return;
                        }
                        ToastUtils.showToast(context, msg);
                    }
                });

        request.addGetParameter("prid", wishId);
        HttpClient.enqueue(request);
    }



    /**
     * Cleared by release(). Each use checks for null first.
     */
    private OnWishGiftManagerListener listener;
    public void setListener(OnWishGiftManagerListener listener) {
        this.listener = listener;
    }

    /**
     * onUpdateGiftWishstatus is fired by loadWishStatus. onUpdateWishGift is fired after a
     * successful reset and after a submit response.
     */
    public interface OnWishGiftManagerListener {

        public void onUpdateGiftWishstatus(int status);
        public void onUpdateWishGift();
    }

    /**
     * The dialog is created once and shown only if not already showing, so overlapping requests do
     * not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses without checking released, which lets release() and the request callbacks close
     * the dialog even after teardown.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing at all after release, and otherwise dismisses only a dialog that is showing.
     */
    public void hideLoadingIfShowing() {
        if (released) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Drops the listener, closes the loading dialog, removes giftEventRunnable from the queue and
     * drops the handler before setting released. Callbacks that arrive later return early on
     * released. A delayed enter-room event already queued still runs on the main looper, but its
     * own released check stops it from posting.
     */
    public void release() {
        listener = null;
        hideLoading();
        if (handler != null) {
            handler.removeCallbacks(giftEventRunnable);
            handler = null;
        }
        released = true;
    }



}
