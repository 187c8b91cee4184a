/*
 * Loads the anchor's current lottery with LotteryNetManager.fetchLotteryByAuthor, shows which
 * entry conditions (follow, fans group, gift) are met, and lets the main button carry out the
 * first unmet one. The integer state field links the parts: refreshViews derives it from
 * lottery.conditions and the status bean, onClick dispatches on it to followAnchor, joinFansGroup
 * or sendGift, and each success path updates status, resets state to 0 and calls refreshViews
 * again. An AtomicBoolean busy flag keeps one such request in flight at a time while a separate
 * progress dialog is shown. open must be used to show the dialog: it resets state, registers for
 * fans-group events and starts the load, while dismiss unregisters and releases the gift sender.
 */
package com.bralefen.focuslottery;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnv;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.fansgroup.bean.JoinClubBean;
import com.bralefen.focuslottery.bean.LotteryBean;
import com.bralefen.focuslottery.bean.LotteryStatusBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows a lottery's entry conditions and lets the user fulfil them.
 */

public class LotteryDialog extends BaseLotteryDialog implements View.OnClickListener{

    private static final String TAG = "LotteryDialog";
    private LotteryProgressDialog progressDialog;
    private TextView nameView;
    private Button lotteryButton;
    private TextView fansView;
    private ImageView fansSelect;
    private TextView giftView;
    private ImageView giftSelect;
    private TextView explainView;
    private ViewLoading loadingView;
    private ViewError errorView;
    /**
     * Used only to close the fans-group fragment in the event handler; set by open and cleared in
     * dismiss.
     */
    private Activity activity;
    private AuchorBean anchor;
    /**
     * Passed through unchanged to the gift send.
     */
    private String extraInfo;
    /**
     * Countdown value supplied by open and updateRemaining; at 10 or below refreshViews disables
     * the action button.
     */
    private long remaining;

    /**
     * Pending action for the main button: 0 none, 1 follow, 2 join fans group, 3 follow then join,
     * 4 send gift. refreshViews never sets it back to 0, so every caller sets it to 0 before
     * calling.
     */
    private int state = 0;
    /**
     * Last lottery that loaded and parsed; a failed reload leaves it in place.
     */
    private LotteryBean lottery;
    /**
     * Server-reported progress on each condition; the success handlers flip its flags locally
     * instead of reloading.
     */
    private LotteryStatusBean status;
    private String sourceTag;
    /**
     * Guards followAnchor, joinFansGroup and sendGift so only one of those requests runs at a
     * time; each completion path clears it.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Shared by the wallet refresh in refreshViews, the balance dialogs and sendGift; released in
     * dismiss.
     */
    private GiftSendManager giftSender = new GiftSendManager();

    @Override
    protected int getDialogHeight() {
        // Fixed height of 412dp converted to pixels.
        return DisplayUtils.dpToPx(412f);
    }

    public LotteryDialog(Context context) {
        super(context, R.style.imchatDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_dialog;
    }

    @Override
    protected void initViews() {
        lotteryButton = (Button) findViewById(R.id.lottery_btn);
        lotteryButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.lottery_name);
        fansView = (TextView) findViewById(R.id.lottery_fans);
        fansSelect = (ImageView) findViewById(R.id.lottery_fans_select);
        giftView = (TextView) findViewById(R.id.lottery_gift);
        giftSelect = (ImageView) findViewById(R.id.lottery_gift_select);
        explainView = (TextView) findViewById(R.id.lottery_explain);
        explainView.setOnClickListener(this);
        loadingView = (ViewLoading) findViewById(R.id.lottery_loading);
        loadingView.setBackgroundResource(R.color.empty_error_bg);
        errorView = (ViewError) findViewById(R.id.lottery_error);
        errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads for the anchor given to the last open call.
                loadLottery(anchor);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_btn:
                // With no pending action the button only shows a toast; the inner switch has no
                // case for 0.
                if (state == 0){
                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lottery_prepare_luck_draw));
                }
                switch (state){
                    case 1:
                        // follow
                        if (anchor != null){
                            followAnchor(anchor.uid);
                        }
                        break;
                    case 2:
                        if (anchor != null){
                            joinFansGroup(anchor.uid);
                        }
                        break;
                    // Follow first; onFollowSuccess still sees state 3 and chains into
                    // joinFansGroup.
                    case 3:
                        if (anchor != null) {
                            followAnchor(anchor.uid);
                        }
                        break;
                    case 4:
                        sendGift();
                        break;

                }
                break;
            case R.id.lottery_explain:
                LotterySettingDialog.showInstructions();
                break;
        }
    }

    /**
     * Used instead of show so that state, busy and the anchor are reset on each display; remaining
     * is stored before show and read when the lottery loads.
     */
    public void open(Activity activity, String sourceTag, AuchorBean anchor, long remaining, String extraInfo) {
        this.activity = activity;
        this.remaining = remaining;
        super.show();

        // Checked first so that opening an already registered dialog again does not register it a
        // second time.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        state = 0;
        // Cleared so that a request left unfinished by an earlier display does not block this one.
        busy.set(false);
        this.sourceTag = sourceTag;
        this.anchor = anchor;
        this.extraInfo = extraInfo;
        loadLottery(anchor);
    }

    private void refreshViews(LotteryBean lottery, LotteryStatusBean status, long remaining) {
        // Nothing is drawn until both beans have loaded, which also covers updateRemaining calls
        // made before the first load.
        if (lottery == null || status == null) {
            return;
        }
        if (lottery.conditions != null) {

            String name = StringUtils.getString(R.string.lottery_total_packet, String.valueOf(lottery.total_beans));
            int length = name.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            // The last character of the title is drawn at 14dp; the true second argument of
            // AbsoluteSizeSpan makes the size density-independent.
            builder.setSpan(new AbsoluteSizeSpan(14, true), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(builder);

            boolean fansHandled = false;
            boolean alreadyFan = false;
            // Follow and fans conditions assign state outright while gift only claims it when it
            // is still 0, so an unmet follow or fans step always wins over the gift. Example:
            // conditions follow, fans, gift with all three unmet give 1, then 3, and gift leaves
            // 3, so the button offers the fans-group price.
            for (String condition : lottery.conditions) {
                if (TextUtils.equals("follow", condition)) {
                    // the fans condition already covers following
                    if (fansHandled) {
                        continue;
                    }
                    fansView.setText(StringUtils.getString(R.string.lottery_follow_anchor));
                    if (status.follow) {
                        fansSelect.setSelected(true);
                    } else {
                        // An unmet follow makes following the pending action.
                        state = 1;
                        fansSelect.setSelected(false);
                    }
                    continue;
                } else if (TextUtils.equals("fans", condition)) {
                    fansView.setText(StringUtils.getString(R.string.lottery_join_fansgroup_desc));
                    if (status.fans) {
                        fansSelect.setSelected(true);
                        // A fan who is not following still needs the follow step, so the tick is
                        // cleared and the button becomes follow.
                        if (!status.follow) {
                            state = 1;
                            fansSelect.setSelected(false);
                        }
                        alreadyFan = true;
                    } else {
                        // An anchor already followed needs only the join (2); otherwise follow
                        // must come first (3).
                        if (status.follow) {
                            state = 2;
                        } else {
                            state = 3;
                        }
                        fansSelect.setSelected(false);
                    }
                    fansHandled = true;
                    continue;
                } else if (TextUtils.equals("gift", condition)) {
                    // Reads lottery.gift, so the gift bean must be present whenever the gift
                    // condition is listed.
                    giftView.setText(StringUtils.getString(R.string.lottery_send_giftname_x1, lottery.gift.gift_name));
                    if (status.gift) {
                        giftSelect.setSelected(true);
                    } else {
                        if (state == 0) {
                            state = 4;
                            // The wallet refresh is requested only when the gift becomes the
                            // pending action.
                            giftSender.refreshWalletBalance();
                        }
                        giftSelect.setSelected(false);
                    }
                }
            }

            // State 0 here means no listed condition is pending, so the button is disabled and
            // shows the waiting text.
            switch (state){
                case 0:
                    lotteryButton.setEnabled(false);
                    lotteryButton.setText(StringUtils.getString(R.string.lottery_wait_for_lottery));
                    break;
                case 1:
                    lotteryButton.setEnabled(true);
                    if (alreadyFan){
                        lotteryButton.setText(StringUtils.getString(R.string.lottery_follow_anchor_btn));
                    }else {
                        lotteryButton.setText(StringUtils.getString(R.string.lottery_follow_anchor_btn));
                    }
                    break;
                case 2:
                case 3:
                    lotteryButton.setEnabled(true);
                    lotteryButton.setText(StringUtils.getString(R.string.lottery_join_fansgroup_price, String.valueOf(lottery.fans_beans)));
                    break;
                case 4:
                    lotteryButton.setEnabled(true);
                    lotteryButton.setText(StringUtils.getString(R.string.lottery_giftname_price, String.valueOf(lottery.gift.gift_price)));
                    break;
            }
            //禁用红包按钮条件
            if (remaining <= 10) {
                // Runs after the switch so it overrides any enable above; for example remaining 8
                // with state 4 still leaves the button disabled.
                lotteryButton.setEnabled(false);
            }
        }
    }

    public void loadLottery(AuchorBean anchor) {
        if (anchor == null) {
            return;
        }
        // The loading view replaces both the button and the error view until the response arrives.
        loadingView.setVisibility(View.VISIBLE);
        lotteryButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // Reset so that refreshViews rebuilds the pending action from scratch.
        state = 0;
        LotteryNetManager.fetchLotteryByAuthor(anchor.getUid(), new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadingView.setVisibility(View.GONE);
                // Shown even if the payload fails to parse; the button then keeps its earlier text
                // and enabled state.
                lotteryButton.setVisibility(View.VISIBLE);
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // info and status are nested objects read as strings and parsed by
                        // JSONUtils; both must parse, or nothing is stored or redrawn.
                        LotteryBean lottery = JSONUtils.fromJson(LotteryBean.class, data.optString("info"));
                        LotteryStatusBean status = JSONUtils.fromJson(LotteryStatusBean.class, data.optString("status"));
                        if (lottery != null && status != null) {
                            // time comes from the top level of the response, not from data.
                            lottery.time = response.optInt("time");
                            LotteryDialog.this.lottery = lottery;
                            LotteryDialog.this.status = status;
                            refreshViews(lottery, status, remaining);
                        }
                    }
                }
                // busy is cleared on both outcomes, success here and failure below.
                busy.set(false);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject rawData) {
                busy.set(false);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void sendGift() {
        if (lottery == null) {
            // Without a loaded lottery there is no gift to send.
            return;
        }
        // Checked before the busy guard; with too little balance the recharge dialog is shown and
        // no gift request is made.
        if (WalletManager.getBalance(UserUtils.getUserId()) < lottery.gift.gift_price) {
            giftSender.showNoEnoughBalanceDialog(getContext(), (GiftSendManager.NoEnoughBalanceDialogListener) null);
            busy.set(false);
            return;
        }
        if (!busy.get()) {
            busy.set(true);
            GiftModel model = new GiftModel();
            model.giftid = lottery.gift.gift_id;
            model.giftname = lottery.gift.gift_name;
            model.subtype = 2;
            model.tempPay = lottery.gift.gift_price;
            showProgress("");
            // Replaces any earlier listener on the shared sender. Only the voucher-success and
            // failure callbacks hide the progress dialog and clear busy; the other callbacks are
            // empty.
            giftSender.setSendListener(new GiftSendManager.OnSendListener() {
                @Override
                public void onGiftSent(int count, ChatGift chatGift, GiftModel model, long lefts, JSONObject response) {
                }

                @Override
                public void onGiftSentWithVoucher(int count, ChatGift chatGift, GiftModel model, long lefts,
                                                  JSONObject response, boolean full, boolean total) {
                    hideProgress();
                    // Marks the gift step done locally and re-derives the pending action from the
                    // cached lottery.
                    state = 0;
                    busy.set(false);
                    status.gift = true;
                    refreshViews(lottery, status, remaining);
                    ToastUtils.showToastRes(AppEnv.getContext(), R.string.lottery_send_gift_tips);
                }

                @Override
                public void onGiftSentWithExtra(int count, ChatGift chatGift, GiftModel model, long lefts, JSONObject response, boolean full, boolean total, JSONObject extra) {

                }

                @Override
                public void onGiftSendFailed(int errno, GiftModel model, int count, String msg, JSONObject response, boolean full, boolean total) {
                    ToastUtils.showToast(getContext(), TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.lottery_send_fail) : msg);
                    hideProgress();
                    busy.set(false);
                }

                @Override
                public void onBalanceUpdated(long beans, long stars) {

                }

                @Override
                public void onAllBalancesUpdated(long beans, long stars, long diamonds, long energy) {

                }

                @Override
                public void onGiftSentWithFeed(int errno, GiftModel model, long lefts, JSONObject data, String msg, BaseFocusFeed focusFeed) {

                }
            });
            // Sends to the anchor in the lottery's live room, passing the extraInfo given to open.
            giftSender.sendGiftWithDot(model, 24, anchor, lottery.liveid, "{}", false, false, extraInfo);
        }
    }

    private void followAnchor(final String authorId) {
        // Ignored while another follow, join or gift request holds busy.
        if (!busy.get()) {
            busy.set(true);
            showProgress("");
            // Follows anchor.getUid() with the lottery's live id, or an empty id before the
            // lottery has loaded; a false result means no request went out.
            boolean result = UserNetHelper.followUser(anchor.getUid(),
                    lottery != null ? lottery.liveid : "",
                    "lottery_v2", new ModelRequestListener() {
                        @Override
                        public void onAsyncResponse(Object response) {
                            onFollowAsync((BaseBean) response);
                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String msg, Object obj) {
                            onFollowFailure(error, errno, msg, (BaseBean) obj);
                        }

                        @Override
                        public void onResponse(Object response) {
                            onFollowSuccess((BaseBean) response);
                        }

                        public void onFollowSuccess(BaseBean response) {
                            // Cleared before the state check so that the chained joinFansGroup in
                            // state 3 passes its own busy guard; the progress dialog stays up and
                            // that call reuses it.
                            busy.set(false);
                            status.follow = true;
                            if (state == 1) {
                                hideProgress();
                                state = 0;
                                refreshViews(lottery, status, remaining);
                                ToastUtils.showToastRes(AppEnv.getContext(), R.string.follow_success);
                            } else if (state == 3){
                                joinFansGroup(authorId);
                            }
                            // Only when a response body is present are the IM follow state and the
                            // user bus updated; the posted UserBean has mShowToast set to false.
                            if (response != null) {
                                UserBean user2 = new UserBean(3);
                                user2.errno = response.errno;
                                user2.mUserId = anchor.getUid();
                                user2.mShowToast = false;

                                ImApi.getInstance().setFollowState(anchor.getUid(), true);

                                EventBusManager.getInstance().getUserBus().post(user2);
                            }
                        }

                        public void onFollowAsync(BaseBean response) {
                        }

                        public void onFollowFailure(HttpError error, int errno, String msg, BaseBean obj) {
                            hideProgress();
                            busy.set(false);
                            LivingLog.log(TAG, String.format("errno:%d,msg:%s", errno, msg));
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lottery_follow_fail));
                        }
                    });
            // No request was queued, so no callback will come; busy and progress are undone here.
            if (!result) {
                busy.set(false);
                hideProgress();
            }
        }
    }

    private void joinFansGroup(final String authorId) {
        if (!busy.get()) {
            busy.set(true);
            showProgress("");

            // false means no request was sent. busy and progress are undone then.
            boolean result = FansGroupManagerV2.getInstance().requestJoinClub(authorId, "", 30, new ModelRequestListener<JoinClubBean>() {

                public void onJoinSuccess(JoinClubBean response){
                    // busy is cleared before the isShowing check so a dismissed dialog does not
                    // keep later actions blocked.
                    busy.set(false);
                    if (!isShowing()) {
                        return;
                    }
                    hideProgress();
                    // A response whose errno is not 0 is handled as a failure even though it
                    // arrived through the success path.
                    if ((response != null) && (response.errno == 0)) {
                        state = 0;
                        status.fans = true;
                        refreshViews(lottery, status, remaining);
                        ToastUtils.showToastRes(AppEnv.getContext(), R.string.lottery_open_fansgroup_tips);
                    } else {
                        ToastUtils.showToast(AppEnv.getContext(), "加入粉丝团失败");
                    }
                }

                public void onJoinFailure(HttpError error, int errno, String msg, JoinClubBean o) {
                    busy.set(false);
                    if (!isShowing()) {
                        return;
                    }
                    hideProgress();
                    // 2202 opens the insufficient-balance dialog with the fans-group tip; other
                    // failures toast the server message, or show nothing if it is empty.
                    if (errno == 2202) {
                        giftSender.showNoEnoughBalanceDialogWithMessage(getContext(), null, R.string.fans_need_more_money_tips);
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(AppEnv.getContext(), msg);
                    }
                }

                @Override
                public void onAsyncResponse(JoinClubBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, JoinClubBean o) {
                    onJoinFailure(error, errno, msg, (JoinClubBean)o);
                }

                @Override
                public void onResponse(JoinClubBean response) {
                    onJoinSuccess((JoinClubBean)response);
                }
            });
            if (!result) {
                busy.set(false);
                hideProgress();
            }
        }
    }

    /**
     * Creates one progress dialog on first use and reuses it after that; an empty message, which
     * every caller here passes, hides its loading text.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LotteryProgressDialog(getContext());
        }
        if (TextUtils.isEmpty(message)) {
            progressDialog.hideLoading();
        } else {
            progressDialog.showLoading(message);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing if showProgress has never run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Unregisters from the default bus so fans-group events stop reaching a closed dialog,
        // then clears the activity reference and releases the gift sender.
        super.dismiss();
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(LotteryDialog.this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(LotteryDialog.this);
        }
        activity = null;
        if (giftSender != null) {
            giftSender.release();
        }
    }

    /**
     * Delivered on the main thread. For events of type 3 the fans step is marked done, busy is
     * cleared and the pending action re-derived; the fans-group dialog fragment is also closed
     * when the stored activity is a FragmentActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean bean) {
        if (bean != null && bean.type == 3) {
            state = 0;
            busy.set(false);
            status.fans = true;
            refreshViews(lottery, status, remaining);
            if(activity instanceof FragmentActivity){
                FansGroupDialogFragment.dismissFansGroup((FragmentActivity) activity);
            }
        }
    }

    public void updateRemaining(long remaining) {
        this.remaining = remaining;
        // Refreshes only when the value is 10 or less while the button is still enabled. For
        // example, 10 with an enabled button resets state and refreshViews then disables it, so
        // later calls do nothing.
        if (remaining <= 10 && lotteryButton.isEnabled()) {
            state = 0;
            refreshViews(lottery, status, remaining);
        }
    }
}
