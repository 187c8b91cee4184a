/*
 * Gates a private live stream or replay behind one of three checks (a password, a paid ticket with
 * an optional timed preview, or a minimum user level) and reports the outcome to a host through
 * PrivacyLiveCallBack. setData reads the feed's privacy info and picks a page; each page lazily
 * looks up its views, and the buttons on it lead to buyTicket or watchLiveByCheck, which call the
 * server and then hand the stream id and URL to the host or show an error. The fields feed,
 * author, privacyInfo and isLive are shared by every page, and the requesting flag blocks a new
 * purchase or verify call while one is still pending. The view registers on the event bus during
 * construction so it can hear charge results and the send status of chat messages. Call
 * setLiveState before setData, because the pages read isLive while they are built. Call release
 * when done, so the bus entry, the pending countdown ticks and any late network replies stop
 * affecting it.
 */
package com.bralefen.secretlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Overlay drawn over the player. It is its own click listener for every clickable child and the
 * target of its WeakHandler, which delivers the preview countdown ticks to handleMessage.
 */
public class SecretLiveView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Int codes used in two ways. setPasswordState reads sending, sent and askFromAnchor as states
     * of the ask-for-password text, and stores sent or askFromAnchor as that view's tag.
     * setRequestPasswordState maps all five to layouts of the request panel, with its own
     * meanings: sending returns to the password page, sent shows the before-send form,
     * askFromAnchor shows the sending progress layout, and sendSuccess and sendFailure show the
     * result layouts.
     */
    final class PasswordPageType {
        public static final int sending = 1;//发送中
        public static final int sent = 2;//已发送
        public static final int askFromAnchor = 3;//向主播索要口令
        public static final int sendSuccess = 4;//发送成功
        public static final int sendFailure = 5;//发送失败
    }

    /**
     * Resolved once when the class is first loaded and then reused by every instance. 1112, 1752
     * and 1615 show the first text, 1504 shows the second and 1503 shows the third.
     */
    private static final String blackMessage = StringUtils.getString(R.string.secretlive_black, new Object[0]);
    private static final String liveNotExitMessage = StringUtils.getString(R.string.secretlive_live_not_exit, new Object[0]);
    private static final String purchaseFailedMessage = StringUtils.getString(R.string.secretlive_purchase_failed, new Object[0]);

    /**
     * Set by release and cleared by init. isDestroyed checks it, so a network reply that arrives
     * after release returns before it touches any view.
     */
    private boolean released = false;

    private Button closeBtn;

    /**
     * Password page views. They stay null until the first showPasswordPage call, which is why
     * setPasswordState and setRequestPasswordState null-check them.
     */
    private View passwordLayout;
    private TextView passwordTitleText;
    private EditText passwordEdit;
    private TextView passwordErrorText;
    private TextView passwordNoPwdText;
    private TextView passwordAskForText;
    private Button passwordWatchLiveBtn;
    private RoundedImageView passwordHeadImage;
    private TextView passwordNameText;

    /**
     * Ticket page views, null until showTicketPage runs. The balance helpers skip their work while
     * these are null, so a wallet refresh before the ticket page exists changes nothing on screen.
     */
    private View ticketLayout;
    private TextView ticketTitleText;
    private TextView ticketPriceText;
    private TextView ticketBalanceText;
    private TextView ticketRechargeText;
    private Button ticketWatchLiveBtn;
    private RoundedImageView ticketHeadImage;
    private TextView ticketNameText;

    /**
     * Level page views, looked up on the first showLevelPage call.
     */
    private View levelLayout;
    private TextView levelTitleText;
    private TextView levelLimitText;
    private TextView levelNumText;
    private Button levelBackBtn;
    private RoundedImageView levelHeadImage;
    private TextView levelNameText;

    /**
     * Request-password panel. onClick decides what its send and back controls do by checking which
     * of the four sub-layouts is currently shown.
     */
    private View requestPasswordLayout;
    private TextView requestPasswordTitleText;
    private TextView requestPasswordNameText;
    private EditText requestPasswordEdit;
    private Button requestPasswordSendBtn;
    private TextView requestPasswordNumText;
    private TextView requestPasswordBackText;
    private View requestPasswordBeforeSendLayout;
    private View requestPasswordSendingLayout;
    private View requestPasswordSendSuccessLayout;
    private View requestPasswordSendFailureLayout;

    /**
     * Taken from the feed's privacy_info by reference, so writes such as setting preview in
     * showTicketPage also change the feed's own object.
     */
    private PrivacyInfo privacyInfo;
    private AuchorBean author;
    private BaseFocusFeed feed;
    /**
     * Defaults to live. Only setLiveState changes it, and buyTicket sends it as the "live"
     * parameter.
     */
    private boolean isLive = true;
    private Context context;

    /**
     * Preference key under which markPrivacyPreview keeps a comma-joined list of relate ids.
     */
    private final String previewKey = "WATCHE_PRIVACY_PREVIEW";
    private LinearLayout privacyPreviewLayout;
    private Button privacyPreviewJumpBtn;
    private TextView privacyPreviewText;
    private TextView privacyHuajiaohaoText;
    /**
     * Seconds left in the ticket preview. startPreviewCountdown sets it to 10 and each handler
     * tick decrements it.
     */
    private AtomicInteger countdown = new AtomicInteger();
    /**
     * Only message what 0 is posted, once per second during a preview. release removes any that
     * are still pending.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * Shared by buyTicket and watchLiveByCheck. Each sets it before sending and returns early
     * while it is set, and each listener clears it first thing, even after release.
     */
    private boolean requesting;

    /**
     * All three constructors end in init, so every instance inflates the layout and subscribes to
     * the bus.
     */
    public SecretLiveView(Context context) {
        super(context);
        init(context);
    }

    public SecretLiveView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public SecretLiveView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    /**
     * A null callback is allowed, because every call site checks it first. With no callback,
     * though, the end of a preview neither shows the ticket page nor ends the preview.
     */
    public void setPrivacyLiveCallBack(PrivacyLiveCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Requires privacyInfo, which is only set once setData has received a live or replay feed that
     * carries privacy info.
     */
    public boolean isPreview() {
        return privacyInfo.isPreview();
    }

    /**
     * The isRegistered check keeps a second register call on the same instance from reaching the
     * bus. inflate attaches the layout's views as children of this view, which every findViewById
     * later depends on.
     */
    private void init(Context context) {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        this.context = context;
        inflate(context, R.layout.secret_live_view, this);
        released = false;
    }

    /**
     * true: 直播中，false：回放  默认直播
     */
    public void setLiveState(boolean isLive) {
        // Must run before setData. The pages set their replay title, and the preview branch
        // chooses its path, from this flag at build time.
        this.isLive = isLive;
    }

    /**
     * Stores the feed and rebuilds the page at once. There is no separate show call.
     */
    public void setData(BaseFocusFeed feed) {
        this.feed = feed;
        refreshFeedData();
    }

    /**
     * Exits early without a feed. When the feed has no author, the previous author is kept. The
     * view becomes visible before the author check, so a feed with no author at any point leaves a
     * visible overlay with no page chosen.
     */
    private void refreshFeedData() {
        if (feed == null)
            return;
        if (feed.author != null) {
            this.author = feed.author;
        }
        setVisibility(VISIBLE);
        if (author == null)
            return;
        if (feed instanceof LiveFeed) {
            this.privacyInfo = ((LiveFeed) feed).privacy_info;
        } else if (feed instanceof ReplayFeed) {
            this.privacyInfo = ((ReplayFeed) feed).privacy_info;
        }
        if (privacyInfo == null)
            return;

        // Only one page is chosen per call. A ticket feed that is in preview while live skips the
        // ticket page: the host starts playback through onPreviewStart, which needs a non-null
        // relay, and the background turns transparent so the stream shows through.
        if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.PASSWORD) {//密码
            showPasswordPage();
        } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.TICKET) {//门票
            if (privacyInfo.isPreview() && isLive) {//预览中，直接进入直播间
                if (callBack != null && feed instanceof LiveFeed) {
                    final LiveFeed liveFeed = (LiveFeed) feed;
                    if (liveFeed.relay != null)
                        callBack.onPreviewStart(liveFeed.getSn(), liveFeed.relay.getUsign(), liveFeed.relay.channel);
                }
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                showTicketPage();
            }
        } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.LEVEL) {//等级
            showLevelPage();
        }

        // Reached only when both author and privacyInfo are present, so the close button has no
        // listener after either early return above.
        closeBtn = (Button) findViewById(R.id.layout_close);
        closeBtn.setOnClickListener(this);
    }

    /**
     * Appends the id only when it is not already in the stored list and reports whether it did.
     * For example, with ",5" stored, "7" gives ",5,7" and true, while "5" leaves the list
     * unchanged and gives false.
     */
    private boolean markPrivacyPreview(String relateid) {
        String dataKey = previewKey;
        String data = PreferenceCacheManager.getString(dataKey);
        if (TextUtils.isEmpty(data) || !data.contains(relateid)) {
            PreferenceCacheManager.putString(dataKey, data + "," + relateid);
            return true;
        }
        return false;
    }

    /**************break*******************密码权限********************break******************/
    private void showPasswordPage() {
        if (passwordLayout == null) {
            passwordLayout = findViewById(R.id.password_layout);
            passwordTitleText = (TextView) findViewById(R.id.password_title_tv);
            passwordEdit = (EditText) findViewById(R.id.password_et);
            passwordErrorText = (TextView) findViewById(R.id.password_error_tv);
            passwordNoPwdText = (TextView) findViewById(R.id.password_no_pwd_tv);
            passwordAskForText = (TextView) findViewById(R.id.password_ask_for_tv);
            passwordWatchLiveBtn = (Button) findViewById(R.id.password_watch_live_btn);
            passwordHeadImage = (RoundedImageView) findViewById(R.id.password_head_iv);
            passwordNameText = (TextView) findViewById(R.id.password_name_tv);
        }
        if (!isLive) {
            passwordTitleText.setText(StringUtils.getString(R.string.secretlive_replay, new Object[0]));
        }

        passwordAskForText.setOnClickListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordWatchLiveBtn.setOnClickListener(this);
        passwordHeadImage.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);

        // For type 1 the ask text starts in the sent or ask state depending on a stored flag keyed
        // by user id plus relate id. For user "42" and relate id "900" the key is
        // "REQUEST_PASSWORD_42900", the same key the message-status handler writes. For type 2 the
        // ask and no-password texts are hidden and the ask text is disabled.
        if (feed.type == 1) {
            boolean isAsked = PreferenceManager.getBoolean("REQUEST_PASSWORD_" + UserUtils.getUserId() + ((BaseFocusFeed) feed).relateid, false);
            if (isAsked) {
                setPasswordState(PasswordPageType.sent);
            } else {
                setPasswordState(PasswordPageType.askFromAnchor);
            }
        } else if (feed.type == 2) {
            passwordAskForText.setVisibility(View.INVISIBLE);
            passwordNoPwdText.setVisibility(View.INVISIBLE);
            passwordAskForText.setEnabled(false);
        }

        passwordNameText.setText(author.getVerifiedName());
        FrescoImageLoader.getInstance().loadImage(passwordHeadImage, author.avatar);
        passwordLayout.setVisibility(VISIBLE);

        if (requestPasswordLayout == null) {
            requestPasswordLayout = findViewById(R.id.request_password_layout);
            requestPasswordTitleText = (TextView) findViewById(R.id.request_password_title_tv);
            requestPasswordNameText = (TextView) findViewById(R.id.request_password_name_tv);
            requestPasswordEdit = (EditText) findViewById(R.id.request_password_et);
            requestPasswordSendBtn = (Button) findViewById(R.id.request_password_send_btn);
            requestPasswordNumText = (TextView) findViewById(R.id.request_password_et_num_tv);
            requestPasswordBackText = (TextView) findViewById(R.id.request_password_back_tv);
            requestPasswordBeforeSendLayout = findViewById(R.id.request_password_before_send_layout);
            requestPasswordSendingLayout = findViewById(R.id.request_password_sending_layout);
            requestPasswordSendSuccessLayout = findViewById(R.id.request_password_send_success_layout);
            requestPasswordSendFailureLayout = findViewById(R.id.request_password_send_failure_layout);
        }
        if (!isLive) {
            requestPasswordTitleText.setText(StringUtils.getString(R.string.secretlive_replay, new Object[0]));
        }

        // The watcher is added before setText, so filling in the default request text fires it at
        // once: the send button is enabled and the counter shows the default text's length.
        requestPasswordNameText.setText(String.format(context.getString(R.string.secret_setting), author.getVerifiedName()));
        requestPasswordEdit.addTextChangedListener(requestPasswordWatcher);
        requestPasswordEdit.setText(String.format(context.getString(R.string.secret_pwd_et_content), author.getVerifiedName()));
        requestPasswordSendBtn.setOnClickListener(this);
        requestPasswordBackText.setOnClickListener(this);
        requestPasswordLayout.setOnClickListener(this);
        requestPasswordLayout.setVisibility(GONE);
    }

    /**
     * Any edit hides the wrong-password message. The watch button is enabled only while the field
     * is non-empty, so a tap never verifies an empty password.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordErrorText.setVisibility(INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                passwordWatchLiveBtn.setEnabled(false);
            } else {
                passwordWatchLiveBtn.setEnabled(true);
            }
        };
    };

    /**
     * Enables sending only for non-empty text. The counter is capped for display only: 250 typed
     * characters still show as 200, and the field itself is not limited here.
     */
    TextWatcher requestPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                requestPasswordSendBtn.setEnabled(false);
            } else {
                requestPasswordSendBtn.setEnabled(true);
            }
            int count = s.length();
            if (count > 200) {
                count = 200;
            }
            requestPasswordNumText.setText(String.format(context.getString(R.string.secret_input_num), count));
        };
    };
    /**************break*******************门票权限********************break******************/
    private void showTicketPage() {
        if (ticketLayout == null) {
            ticketLayout = findViewById(R.id.ticket_layout);
            ticketTitleText = (TextView) findViewById(R.id.ticket_title_tv);
            ticketPriceText = (TextView) findViewById(R.id.ticket_price_tv);
            ticketRechargeText = (TextView) findViewById(R.id.ticket_recharge_tv);
            ticketBalanceText = (TextView) findViewById(R.id.ticket_hjd_balance_tv);
            ticketWatchLiveBtn = (Button) findViewById(R.id.ticket_watch_live_btn);
            ticketHeadImage = (RoundedImageView) findViewById(R.id.ticket_head_iv);
            ticketNameText = (TextView) findViewById(R.id.ticket_name_tv);
        }
        if (!isLive) {
            ticketTitleText.setText(StringUtils.getString(R.string.secretlive_replay, new Object[0]));
        }
        ticketRechargeText.setOnClickListener(this);
        ticketWatchLiveBtn.setOnClickListener(this);
        ticketHeadImage.setOnClickListener(this);
        ticketPriceText.setText(String.valueOf(privacyInfo.price));
        ticketNameText.setText(author.getVerifiedName());
        FrescoImageLoader.getInstance().loadImage(ticketHeadImage, author.avatar);
        // Shows the cached balance first and then asks the server for a fresh one, which updates
        // the text again when it arrives.
        refreshWallet();
        ticketLayout.setVisibility(VISIBLE);
        if (privacyPreviewLayout != null) {
            privacyPreviewLayout.setVisibility(GONE);
        }
        if (privacyHuajiaohaoText != null) {
            privacyHuajiaohaoText.setVisibility(GONE);
        }
        privacyInfo.preview = "N";
    }

    /**
     * Looks its views up on every call. The id line uses the display uid when one is set and the
     * plain uid otherwise. The first text reads countdown, so startPreviewCountdown must set
     * countdown before calling this.
     */
    private void showPreviewPage() {
        privacyHuajiaohaoText = (TextView) findViewById(R.id.privacy_huajiaohao);
        if(author != null && !TextUtils.isEmpty(author.getUid())) {
            if(TextUtils.isEmpty(author.getDisplayUid())){
                privacyHuajiaohaoText.setText(StringUtils.getString(R.string.huajiaoid, author.getUid()));
            } else {
                privacyHuajiaohaoText.setText(StringUtils.getString(R.string.huajiaoliangid, author.getDisplayUid()));
            }
        }
        privacyHuajiaohaoText.setVisibility(View.VISIBLE);
        privacyPreviewLayout = (LinearLayout) findViewById(R.id.privacy_preview_layout);
        privacyPreviewJumpBtn = (Button) findViewById(R.id.privacy_preview_jump);
        privacyPreviewJumpBtn.setOnClickListener(this);
        privacyPreviewText = (TextView) findViewById(R.id.privacy_preview);
        privacyPreviewText.setText(StringUtils.getString(R.string.secretlive_last_count, countdown.get()));
        privacyPreviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the privacy info says preview. The first tick fires after one second,
     * and each later tick schedules the next. Starting at 10, the tenth tick brings the count to 0
     * and ends the preview, so it lasts about ten seconds.
     */
    public void startPreviewCountdown() {
        if (privacyInfo == null || !privacyInfo.isPreview())
            return;
        countdown.set(10);
        showPreviewPage();
        if (handler != null)
            handler.sendEmptyMessageDelayed(0, 1000);
        postRelateRequest(((BaseFocusFeed) feed).relateid);
    }

    /**
     * Sends the relate id to the preview endpoint. Both the reply and any failure are ignored.
     */
    private void postRelateRequest(String relateid) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, JSONObject errorData) {
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.FEED.PRIVACY_PREVIEW, listener);
        request.addGetParameter("relateid", relateid);
        HttpClient.send(request);
    }

    /**
     * Decrements once per tick. On reaching 0 it ends the preview, shows the ticket page and
     * restores the dark background, but only when a callback is set. With no callback, nothing
     * happens and no further tick is queued. Above 0 it shows the count and queues the next tick.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                int count = countdown.decrementAndGet();
                if (count <= 0) {//预览结束，关闭预览页弹门票页
                    if (callBack != null) {
                        callBack.onPreviewEnd();
                        showTicketPage();
                        setBackgroundResource(R.color.color_black_alpha_80);
                    }
                } else {
                    privacyPreviewText.setText(StringUtils.getString(R.string.second, count));
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
        }
    }

    /**
     * 充值后也需要刷新界面
     *
     * @param payment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChargeResult payment) {
        refreshWallet();
    }

    /**
     * updateBalanceText runs first so the cached value shows at once, before the network reply.
     */
    private void refreshWallet() {
        updateBalanceText();
        requestWalletInfo();
    }

    /**
     * On success it stores four wallet values under the account's uid and redraws. The redraw
     * reads the balance for UserUtils.getUserId(), so the shown value changes only when those ids
     * match. Failures and async replies are ignored, and the cached balance stays on screen.
     */
    private void requestWalletInfo() {
        ModelRequestListener listener = new ModelRequestListener<WalletBean>() {
            @Override
            public void onResponse(WalletBean result) {
                handleResponse(result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, WalletBean result) {
                handleFailure(error, errno, message, result);
            }

            @Override
            public void onAsyncResponse(WalletBean result) {
                handleAsync(result);
            }

            public void handleResponse(WalletBean walletBean) {
                if (isDestroyed())
                    return;
                if (walletBean != null && walletBean.account != null) {
                    WalletManager.setBalance(walletBean.account.uid, walletBean.account.balance);
                    WalletManager.setIncome(walletBean.account.uid, walletBean.account.income);
                    WalletManager.setSunBalance(walletBean.account.uid, walletBean.account.sun_balance);
                    WalletManager.setSunIncome(walletBean.account.uid, walletBean.account.sun_income);
                    updateBalanceText();
                }
            }

            public void handleFailure(HttpError error, int errno, String message, WalletBean result) {

            }

            public void handleAsync(WalletBean result) {
            }
        };
        HttpClient.send(new ModelRequest(HttpConstant.WALLET.pocketMyPocketUrl, listener));
    }

    /**
     * True after release, once context is cleared, or while the activity is finishing. The cast
     * requires the view to have been built with an Activity context.
     */
    private boolean isDestroyed() {
        if (released) {
            return true;
        }
        if (context == null)
            return true;

        return ((Activity) context).isFinishing();
    }

    /**
     * The pending tick is removed so the countdown stops. Clearing context and setting released
     * make every later network callback return through isDestroyed.
     */
    public void release() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        handler.removeMessages(0);
        context = null;
        released = true;
    }

    /**************break*******************等级权限********************break******************/
    private void showLevelPage() {
        if (HttpUtils.isNetworkConnected(context)) {
            this.setVisibility(View.GONE);
        }
        if (levelLayout == null) {
            levelLayout = findViewById(R.id.level_layout);
            levelTitleText = (TextView) findViewById(R.id.level_title_tv);
            levelLimitText = (TextView) findViewById(R.id.level_limit_tv);
            levelNumText = (TextView) findViewById(R.id.level_num_tv);
            levelBackBtn = (Button) findViewById(R.id.level_back_btn);
            levelHeadImage = (RoundedImageView) findViewById(R.id.level_head_iv);
            levelNameText = (TextView) findViewById(R.id.level_name_tv);
        }
        if (!isLive) {
            levelTitleText.setText(StringUtils.getString(R.string.secretlive_replay, new Object[0]));
        }
        levelHeadImage.setOnClickListener(this);
        levelBackBtn.setOnClickListener(this);
        levelNameText.setText(author.getVerifiedName());
        // Shows the required level next to the current user's level.
        levelLimitText.setText(String.valueOf(privacyInfo.level));
        levelNumText.setText(String.format(context.getString(R.string.secret_level), UserUtils.getLevel()));
        FrescoImageLoader.getInstance().loadImage(levelHeadImage, author.avatar);
        levelLayout.setVisibility(VISIBLE);
        watchLiveByCheck();
    }

    /**
     * Both helpers compare the same cached balance with the ticket price and return early when
     * their view does not exist yet.
     */
    private void refreshBalanceViews() {
        updateTicketPriceColor();
        updateTicketButton();
    }

    /**
     * For example, with price 100, a balance of 60 gets the first color and a balance of 100 gets
     * the second, because only a balance strictly below the price counts as short.
     */
    private void updateTicketPriceColor() {
        if (ticketBalanceText == null)
            return;
        long balance = WalletManager.getBalance(UserUtils.getUserId());
        if (balance < privacyInfo.price) {
            ticketBalanceText.setTextColor(Color.parseColor("#ff6969"));
        } else {
            ticketBalanceText.setTextColor(Color.parseColor("#7fffffff"));
        }
    }

    /**
     * Uses the same comparison as the color: a balance of 99 against price 100 disables the
     * purchase button, and 100 enables it.
     */
    private void updateTicketButton() {
        if (ticketWatchLiveBtn == null)
            return;
        long balance = WalletManager.getBalance(UserUtils.getUserId());
        if (balance < privacyInfo.price) {
            ticketWatchLiveBtn.setEnabled(false);
        } else {
            ticketWatchLiveBtn.setEnabled(true);
        }
    }

    /***************break******************etc******************break*********************/
    public PrivacyLiveCallBack callBack;

    /**
     * One listener serves every clickable child, and the view id chooses the action. Both close
     * paths only ask the host to close; this view does not hide itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_close:
                close();
                break;
            case R.id.password_watch_live_btn://密码权限，观看直播按钮
                watchLiveByCheck();
                break;
            case R.id.password_ask_for_tv:
                askForPassword();
                break;
            case R.id.ticket_recharge_tv://门票权限，充值按钮
                openPayment();
                break;
            case R.id.ticket_watch_live_btn://门票权限，观看直播按钮
                buyTicket();
                break;
            case R.id.level_back_btn:
                close();
                break;
            // Skipping the preview clears the pending tick first, so the countdown cannot end the
            // preview a second time. The rest matches the path where the count reaches zero.
            case R.id.privacy_preview_jump:
                if (callBack != null) {
                    handler.removeMessages(0);
                    callBack.onPreviewEnd();
                    showTicketPage();
                    setBackgroundResource(R.color.color_black_alpha_80);
                }
                break;
            case R.id.request_password_send_btn:
                // The same button sends the request on the before-send and failure layouts, and
                // opens the chat on the success layout.
                if (requestPasswordBeforeSendLayout.isShown()
                        || requestPasswordSendFailureLayout.isShown()) {//发送申请按钮
                    askForPassword();
                } else if (requestPasswordSendSuccessLayout.isShown()) {//去发消息按钮
                    checkLoginThenChat();
                }
                break;
            case R.id.request_password_back_tv:
                // On the before-send form, back returns to the password page through the sending
                // code. On either result layout it closes.
                if (requestPasswordBeforeSendLayout.isShown()) {//密码权限，取消按钮
                    setRequestPasswordState(PasswordPageType.sending);
                } else if (requestPasswordSendSuccessLayout.isShown()
                        || requestPasswordSendFailureLayout.isShown()) {//发送成功或失败页返回按钮
                    close();
                }
                break;
            case R.id.password_head_iv:
            case R.id.ticket_head_iv:
            case R.id.level_head_iv:
                openAnchorProfile();
                break;
            // Taps on the page background hide the soft keyboard for that page's text field.
            case R.id.password_layout:
                hideKeyboard(passwordEdit);
                break;
            case R.id.request_password_layout:
                hideKeyboard(requestPasswordEdit);
                break;
        }
    }

    /**
     * Opens payment. A finished charge comes back as a ChargeResult event, which refreshes the
     * balance.
     */
    private void openPayment() {
        Intent intent = new Intent(context, PaymentActivity.class);
        context.startActivity(intent);
    }

    /**
     * refreshBalanceViews runs even when the ticket page has not been built, because its helpers
     * do their own null checks.
     */
    private void updateBalanceText() {
        if (ticketBalanceText != null) {
            long balance = WalletManager.getBalance(UserUtils.getUserId());
            ticketBalanceText.setText(String.format(context.getString(R.string.secret_hjd_balance), balance));
        }
        refreshBalanceViews();
    }

    /**
     * Stops without network or while another request is pending. A successful purchase goes
     * straight on to verification.
     */
    private void buyTicket() {
        LogManager.getInstance().d("SecretLiveView----onclick--buyTicket-start");
        if (!HttpUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.network_disabled);
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        LogManager.getInstance().d("SecretLiveView----onclick--buyTicket----loading");
        Map<String, String> params = new HashMap<String, String>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.PrivacyLive.BUY_TICKET, params);
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                // The flag must be cleared before the watchLiveByCheck call below, or that call
                // would hit its own requesting check and return.
                requesting = false;
                if (isDestroyed())
                    return;
                try {
                    // A missing data field, a data value that is not an object, or a false status
                    // all reach the onFailure call below with errno -1 and a null message. That
                    // call ends in the generic retry toast.
                    if (result != null && result.has("data")) {
                        JSONObject obj = result.optJSONObject("data");
                        if (obj.optBoolean("status")) {
                            watchLiveByCheck();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onFailure(null, -1, null, null);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, JSONObject errorData) {
                requesting = false;
                if (isDestroyed())
                    return;
                // Codes 1503 and 1504 and 1112 toast and then tell the host the live is over or to
                // close. 2001 goes straight to verification as if the purchase had succeeded.
                // Other listed codes only toast. Anything else shows the server message, or the
                // retry text when there is none.
                if (errno == 1503) {
                    ToastUtils.showToast(context, purchaseFailedMessage);
                    if (callBack != null)
                        callBack.onLiveOver();
                } else if (errno == 1504) {//直播不存在
                    ToastUtils.showToast(context, liveNotExitMessage);
                    if (callBack != null)
                        callBack.onClose();
                } else if (errno == 2001) {
                    watchLiveByCheck();
                } else if (errno == 1112) {
                    ToastUtils.showToast(context, blackMessage);
                    if (callBack != null)
                        callBack.onClose();
                } else if (errno == 2202) {//余额不足
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.secretlive_money_insufficient, new Object[0]));
                } else if (errno == 2210) {//账号由于安全问题被冻结或锁定，请联系客服
                    ToastUtils.showToast(BaseApplication.getContext(), "账号由于安全问题被冻结或锁定，请联系客服");
                } else if (errno == 2211) {//主播账号异常
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.secretlive_anchor_account_abnormal, new Object[0]));
                } else if(errno == 1104){//登录信息无效，请重新登录
                    ToastUtils.showToast(BaseApplication.getContext(), "登录信息无效，请重新登录");
                }else {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(context, message);
                    } else {
                        ToastUtils.showToast(context, StringUtils.getString(R.string.secretlive_ticket_buy_fail_retry, new Object[0]));
                    }
                }
            }
        };
        // Both numeric ids are parsed with 0 as the fallback, so an id that cannot be parsed is
        // sent as 0 rather than failing here.
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addPostParameter("create_time", feed.publishtime);
        request.addPostParameter("feedid", NumberUtils.parseInt(((BaseFocusFeed) feed).relateid, 0));
        request.addPostParameter("receiver", NumberUtils.parseInt(author.getUid(), 0));
        request.addPostParameter("giftid", 1194);
        request.addPostParameter("dcsn", UserUtils.getUserId() + author.uid + System.currentTimeMillis());
        request.addPostParameter("live", isLive);
        HttpClient.send(request);
    }

    /**
     * Asks the server whether the user may watch this relate id. For the password type it also
     * sends the typed text as the ticket parameter. The level page, the purchase success path and
     * errno 2001 all lead here as well.
     */
    private void watchLiveByCheck() {
        LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck---start");
        if (!HttpUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.network_disabled);
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck---loading");
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                requesting = false;
                if (isDestroyed())
                    return;
                try {
                    // A null or malformed data string throws, gets logged, and falls through to
                    // the same failure path as an unauthorized reply.
                    JSONObject obj = new JSONObject(baseBean.data);
                    if (obj.has("type")) {
                        int type = obj.optInt("type");
                        // Type 2 ends the flow only while live. For a replay it is ignored and the
                        // authorization check still runs.
                        if (isLive && type == 2) {//直播已结束
                            if (callBack != null)
                                callBack.onLiveOver();
                            LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck--onResponse-liveOver");
                            return;
                        }
                    }
                    // Access needs authorized "Y" and a live object. The channel and usign come
                    // from the feed's relay, and both are empty strings when there is none. The
                    // view hides after the host is told.
                    if (obj.has("authorized")
                            && "Y".equals(obj.optString("authorized"))
                            && obj.has("live")) {
                        JSONObject liveObj = obj.getJSONObject("live");
                        String sn = liveObj.optString("sn");
                        String m3u8 = liveObj.optString("m3u8");
                        LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck--onResponse-sn=" + sn + ",m3u8=" + m3u8);
                        if (callBack != null) {
                            String channel = "";
                            String usign = "";
                            Relay relay = null;
                            if(feed instanceof ReplayFeed) {
                                relay = ((ReplayFeed)feed).relay;
                            }else if(feed instanceof LiveFeed){
                                relay = ((LiveFeed)feed).relay;
                            }
                            if(relay != null){
                                channel = relay.channel;
                                usign = relay.getUsign();
                            }
                            callBack.onCheckPrivacySuccess(sn, m3u8, channel,usign);
                            LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck--onResponse---onCheckPrivacySuccess");
                        }
                        SecretLiveView.this.setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                    LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck--catch---" + e.getMessage());
                }
                onFailure(null, -1, null, null);
            }

            @Override
            public void onFailure(HttpError error,int errno, String message, BaseBean baseBean) {
                requesting = false;
                if (isDestroyed())
                    return;
                LogManager.getInstance().d("SecretLiveView----gotoWatchLiveByCheck--onFailure---errno=" + errno + ",msg=" + message);
                // 1752 shows the first class message and 1099 shows the server message. Both then
                // ask the host to close.
                if (errno == 1752) {
                    ToastUtils.showToast(context, blackMessage);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                } else if (errno == 1099) {
                    ToastUtils.showToast(context, message);
                    if (callBack != null) {
                        callBack.onClose();
                    }
                } else {
                    // For the password type the error text appears, and the next edit clears it.
                    // For the level type the view hidden by showLevelPage is shown again. For the
                    // ticket type only the host is told.
                    if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.PASSWORD) {//密码权限
                        showPasswordError();
                    } else if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.LEVEL) {//等级权限
                        setVisibility(View.VISIBLE);
                    }
                    if (callBack != null) {
                        callBack.onCheckPrivacyFailure();
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }
        };
        ModelRequest request = new ModelRequest<>(HttpConstant.PrivacyLive.VERIFY, listener);
        request.addGetParameter("relateid", ((BaseFocusFeed) feed).relateid);
        if (privacyInfo.privacy_type == PrivacyInfo.PrivacyType.PASSWORD) {
            request.addGetParameter("ticket", passwordEdit.getText().toString());
        }
        HttpClient.send(request);
    }

    private void showPasswordError() {
        passwordErrorText.setVisibility(View.VISIBLE);
    }

    private void openAnchorProfile() {
        PersonalActivity.start(context, author.uid, "", 0);
    }

    /**
     * Sends a fixed request text to the author through the chat API. Its progress comes back as
     * MessageBean events, which onEventMainThread turns into ask-text states.
     */
    private void askForPassword() {
        // The sent tag is set only by setPasswordState(sent), so once a request has gone out, tapping
        // again opens the chat instead of sending a second message. The tag is unset until
        // setPasswordState has run.
        if (Integer.valueOf(PasswordPageType.sent).equals(passwordAskForText.getTag())) {
            checkLoginThenChat();
            return;
        }
        if (!HttpUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.network_disabled);
            return;
        }
        String message = StringUtils.getString(R.string.secretlive_ask_psw, new Object[0]);
        ImApi.getInstance().sendTextMessage(author.uid, message);
    }

    /**
     * Handles only the events for this author's uid that are outgoing messages. Status 0 shows
     * sending, 1 shows sent and stores the flag, 2 restores the ask state and toasts, and 3 is
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msgBean) {
        if (msgBean != null && author != null && msgBean.getUid().equals(author.uid)) {//非主播本次消息状态不处理
            LivingLog.log("dev_chat", "消息广播--收到自己消息状态-- msgBean---" + msgBean);
            if (msgBean.isOutgoing()) {
                switch (msgBean.getStatus()) {
                    case 0:
                        LivingLog.log("chat", "消息广播--收到自己消息状态--发送中---" + msgBean.getId());
                        //发送中
                        setPasswordState(PasswordPageType.sending);
                        break;
                    case 1:
                        LivingLog.log("chat", "消息广播--收到自己消息状态--发送成功---" + msgBean.getId());
                        //发送成功
                        setPasswordState(PasswordPageType.sent);
                        //本地标记已发送过口令请求
                        PreferenceManager.putBoolean("REQUEST_PASSWORD_" + UserUtils.getUserId() + ((BaseFocusFeed) feed).relateid, true);
                        break;
                    case 2:
                        //发送失败

                        LivingLog.log("chat", "消息广播--收到自己消息状态--发送失败---getId==" + msgBean.getId());
                        LivingLog.log("chat", "消息广播--收到自己消息状态--发送失败---errorcode==" + msgBean.getErrorcode());
                        setPasswordState(PasswordPageType.askFromAnchor);
                        // Error code 1615 shows the first class message. Any other failure code
                        // shows the generic retry text.
                        if (msgBean.getErrorcode() == 1615) {
                            ToastUtils.showToast(context, blackMessage);
                        } else {
                            ToastUtils.showToast(context, StringUtils.getString(R.string.secretlive_error_psw_retry, new Object[0]));
                        }
                        break;
                    case 3:
                        LivingLog.log("chat", "消息广播--收到自己消息状态--已撤回msgid=" + msgBean.getId());
                        break;
                }
            }
        }
    }

    /**
     * Does nothing before the password page exists, so message events for other page types change
     * nothing. Sending leaves the old tag in place, while sent and askFromAnchor replace it, and
     * askForPassword reads that tag.
     */
    private void setPasswordState(int type) {
        if (passwordAskForText == null)
            return;
        if (type == PasswordPageType.sending) {
            passwordAskForText.setText(StringUtils.getString(R.string.secretlive_psw_sending, new Object[0]));
            passwordAskForText.setEnabled(false);
        } else if (type == PasswordPageType.sent) {
            passwordAskForText.setText(StringUtils.getString(R.string.secretlive_psw_sent, new Object[0]));
            passwordAskForText.setEnabled(true);
            passwordAskForText.setTag(PasswordPageType.sent);
        } else if (type == PasswordPageType.askFromAnchor) {
            passwordAskForText.setText(StringUtils.getString(R.string.secretlive_ask_psw_from_anchor, new Object[0]));
            passwordAskForText.setEnabled(true);
            passwordAskForText.setTag(PasswordPageType.askFromAnchor);
        }
    }

    /**
     * Takes getContext rather than the context field, so this path does not depend on that field,
     * which release clears. The login jump casts that context to an Activity.
     */
    private void checkLoginThenChat() {
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
        } else {
            openChat();
        }
    }

    /**
     * Passes a chat bean built from the author, plus showType 0, to the chat screen.
     */
    private void openChat() {
        Intent intent = new Intent(context, ImChatActivity.class);
        intent.putExtra("mAuchorBean", (Serializable) CreateAuthorBeanHelper.buildAuchorBeanForImChatView(author));
        intent.putExtra("showType", 0);
        context.startActivity(intent);
    }

    /**
     * Closing is left entirely to the host. With no callback, the close controls do nothing.
     */
    private void close() {
        if (callBack != null) {
            callBack.onClose();
        }
    }

    /**
     * Uses the given view's window token, which must come from a field that has already been
     * looked up.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Each branch sets every panel explicitly, so the result does not depend on the prior state.
     * The null checks let it run before the password page has been built.
     */
    private void setRequestPasswordState(int type) {
        if (type == PasswordPageType.sending) {
            if (passwordLayout != null) {
                passwordLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordLayout != null) {
                requestPasswordLayout.setVisibility(View.GONE);
            }
        } else if (type == PasswordPageType.sent) {
            if (passwordLayout != null) {
                passwordLayout.setVisibility(View.GONE);
            }
            if (requestPasswordLayout != null) {
                requestPasswordLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordBeforeSendLayout != null) {
                requestPasswordBeforeSendLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordSendingLayout != null) {
                requestPasswordSendingLayout.setVisibility(View.GONE);
            }
            if (requestPasswordBackText != null) {
                requestPasswordBackText.setVisibility(View.VISIBLE);
            }
            if (requestPasswordSendSuccessLayout != null) {
                requestPasswordSendSuccessLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendFailureLayout != null) {
                requestPasswordSendFailureLayout.setVisibility(View.GONE);
            }
        } else if (type == PasswordPageType.askFromAnchor) {
            if (passwordLayout != null) {
                passwordLayout.setVisibility(View.GONE);
            }
            if (requestPasswordLayout != null) {
                requestPasswordLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordBeforeSendLayout != null) {
                requestPasswordBeforeSendLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendingLayout != null) {
                requestPasswordSendingLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordBackText != null) {
                requestPasswordBackText.setVisibility(View.GONE);
            }
            if (requestPasswordSendBtn != null) {
                requestPasswordSendBtn.setEnabled(false);
                requestPasswordSendBtn.setText(StringUtils.getString(R.string.secretlive_send_request, new Object[0]));
            }
            if (requestPasswordSendSuccessLayout != null) {
                requestPasswordSendSuccessLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendFailureLayout != null) {
                requestPasswordSendFailureLayout.setVisibility(View.GONE);
            }
        } else if (type == PasswordPageType.sendSuccess) {
            if (passwordLayout != null) {
                passwordLayout.setVisibility(View.GONE);
            }
            if (requestPasswordLayout != null) {
                requestPasswordLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordBeforeSendLayout != null) {
                requestPasswordBeforeSendLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendingLayout != null) {
                requestPasswordSendingLayout.setVisibility(View.GONE);
            }
            if (requestPasswordBackText != null) {
                requestPasswordBackText.setVisibility(View.VISIBLE);
                requestPasswordBackText.setText(StringUtils.getString(R.string.secretlive_go_for_other, new Object[0]));
                requestPasswordBackText.setTextColor(Color.parseColor("#ffd600"));
            }
            if (requestPasswordSendBtn != null) {
                requestPasswordSendBtn.setEnabled(true);
                requestPasswordSendBtn.setText(StringUtils.getString(R.string.secretlive_to_msg, new Object[0]));
            }
            if (requestPasswordSendSuccessLayout != null) {
                requestPasswordSendSuccessLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordSendFailureLayout != null) {
                requestPasswordSendFailureLayout.setVisibility(View.GONE);
            }
        } else if (type == PasswordPageType.sendFailure) {
            if (passwordLayout != null) {
                passwordLayout.setVisibility(View.GONE);
            }
            if (requestPasswordLayout != null) {
                requestPasswordLayout.setVisibility(View.VISIBLE);
            }
            if (requestPasswordBeforeSendLayout != null) {
                requestPasswordBeforeSendLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendingLayout != null) {
                requestPasswordSendingLayout.setVisibility(View.GONE);
            }
            if (requestPasswordBackText != null) {
                requestPasswordBackText.setVisibility(View.VISIBLE);
                requestPasswordBackText.setText(StringUtils.getString(R.string.secretlive_go_for_other, new Object[0]));
                requestPasswordBackText.setTextColor(Color.parseColor("#ffd600"));
            }
            if (requestPasswordSendBtn != null) {
                requestPasswordSendBtn.setEnabled(true);
                requestPasswordSendBtn.setText(StringUtils.getString(R.string.user_resend, new Object[0]));
            }
            if (requestPasswordSendSuccessLayout != null) {
                requestPasswordSendSuccessLayout.setVisibility(View.GONE);
            }
            if (requestPasswordSendFailureLayout != null) {
                requestPasswordSendFailureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implemented by the host screen. Every call from this view is skipped while no callback is
     * set.
     */
    public interface PrivacyLiveCallBack {
        /**
         * Called once the server authorizes viewing. The stream id and URL come from the reply,
         * and the channel and usign from the feed's relay, or empty strings without one.
         */
        public void onCheckPrivacySuccess(String livesn, String watchUrl, String channel, String usign);

        /**
         * Called after a failed or unauthorized verify, except for errno 1752 and 1099, which
         * close instead.
         */
        public void onCheckPrivacyFailure();

        /**
         * Called from setData for a live ticket feed in preview, and only when the feed has a
         * relay.
         */
        public void onPreviewStart(String livesn, String usign, String channel);

        /**
         * Called by the close buttons, by back on the request result layouts, and by several
         * purchase and verify error codes.
         */
        public void onClose();

        /**
         * Called for purchase errno 1503, and when verification reports type 2 while live.
         */
        public void onLiveOver();

        /**
         * Called when the countdown reaches zero or the skip button is tapped, and followed each
         * time by the ticket page.
         */
        public void onPreviewEnd();
    }
}
