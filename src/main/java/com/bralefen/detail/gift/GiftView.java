/*
 * A bottom-sheet panel for picking and sending gifts or backpack items in a live, video, PK or
 * party room. initView inflates the layout, wires every child view, registers this instance with
 * several global helpers and the event bus, and asks the gift cache for a default list. The
 * showGift, showGiftWithPk and showProomGift entry points size the bottom bar and funnel into
 * showGiftInternal, which loads the list, backpack and balance and plays the show animation.
 * hideGift reverses this, and release tears it all down. Async results are applied only while
 * their room type still equals roomType. Sends run through a fixed interceptor chain, and timed UI
 * runs on a main-looper handler.
 */
package com.bralefen.detail.gift;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.ExpNumberPopupView;
import com.bralefen.detail.gift.callback.BackpackPagerCallBack;
import com.bralefen.detail.gift.callback.BackpackRedDotChangeHelper;
import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.send.GiftAnimBean;
import com.bralefen.detail.gift.views.BackpackItemCoolHelper;
import com.bralefen.detail.gift.views.BackpackPagerView;
import com.bralefen.detail.gift.views.GiftBurstView;
import com.bralefen.detail.gift.views.GiftProomAuchorListView;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.detail.gift.views.GiftSendView;
import com.bralefen.detail.gift.views.gifttop.GiftTitleManager;
import com.bralefen.detail.gift.views.gifttop.GiftTopContainerView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5plugin.PopupViewObservable;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.redpacket.RedPacketManager;
import com.bralefen.redpacket.SendRedPacketResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.ViewPagerDotIndicator;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.widgets.LinkVideoView;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The instance registers itself with BackpackItemCoolHelper, BackpackListenerManager,
 * BackpackRedDotChangeHelper and the event bus during construction. The owner must call release so
 * these global holders stop calling back into a dead view.
 */
public class GiftView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler,
		BackpackRedDotChangeHelper.RedDotChangeObserver, BackpackItemCoolHelper.BackpackItemCoolCompleteListener,
		PopupViewObservable {
	private static final String TAG = "GiftView";

	/**
	 * These are the `what` codes that handleMessage reacts to. Any message that arrives after
	 * isInvalid turns true is dropped.
	 */
	public static final int MSG_HIDE_GIFT = 100;
	public static final int MSG_SEND_COUNTDOWN = 600;

	/**
	 * These are compared against source in isSourceLive, isSourceVideo and isSourceProom.
	 * setSource creates a send manager only for sources other than live and video.
	 */
	public static final int SOURCE_OTHER = 234;
	public final static int SOURCE_LIVE = 221;
	public final static int SOURCE_VIDEO = 225;
	public final static int SOURCE_PROOM = 226;
	public final static int SOURCE_MULTI = 697;

	public static enum GiftViewShowType {CIRCLE, RECT, OTHER}

	/**
	 * This is static, so every GiftView shares one value. CIRCLE routes send, countdown and author
	 * selection through sendView, and RECT routes them through sendButton, burstView and
	 * proomAuchorListView. OTHER matches neither branch, so those steps do nothing.
	 */
	public static GiftViewShowType showType = GiftViewShowType.CIRCLE;

	GiftPagerView giftPager = null;
	ViewPagerDotIndicator giftIndicator = null;
	PaymentChangePopup paymentPopup;
	public GiftSendView sendView;
	GiftSendButton sendButton;
	RelativeLayout bottomLayout;
	View rechargeLayout;
	View rechargeSunLayout;

	/**
	 * 切换支付方式
	 */
	ImageView changePaymentIcon;
	ImageView proomChangePaymentIcon;

	GiftBurstView burstView;
	public String sourceTag;
	String pkId;
	String feedId;
	String anchorUid = "";
	ImageView huajiaodouIcon;
	private TextView huajiaodouNumView;
	private ImageView missDouIcon;
	private TextView missDouNumView;
	private TextView numSunView;

	public GiftSendManager sendManager;

	public AuchorBean anchor;
	/**
	 * 关注头像
	 */
	LinearLayout anchorInfoLayout;
	SimpleDraweeView anchorAvatar;

	ImageView followIcon;
	private RedPacketManager redPacketManager = null;
	/**
	 * This holds the current repeat burst. prepareBurst fills it for a newly chosen gift, and
	 * resetBurst empties it.
	 */
	GiftBurstsBean burstData = new GiftBurstsBean();
	CountDownTimer repeatTimer = null;

	// 回调
	OnGiftCallBack giftCallBack = null;
	private ScrollController scrollController = null;
	private Animation scaleAnim = null;
	Animation repeatScaleAnim = null;
	/**
	 * Bound to the main looper, so the countdown ticks and the delayed hide run on the UI thread
	 * whatever thread posts them.
	 */
	WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	Map<String, List<String>> extraParams = new HashMap<String, List<String>>();

	int source;
	AuchorBean videoAnchor;
	BaseFocusFeed videoFeed;
	GiftModel selectedGift;
	/**
	 * cancelRepeatTimer sets this to true just before it calls the timer's onFinish directly. Code
	 * running inside onFinish can read it to tell a cancel from a natural end.
	 */
	public boolean timerCancelled;
	boolean horizontal = false;
	/**
	 * While this is true, dispatchTouchEvent swallows every touch, and the show and hide
	 * animations are not started.
	 */
	boolean touchLocked = false;

	public GiftTopContainerView topContainer;

	/**
	 * The room type whose gift list the pager is meant to show, or 0 for none. Async gift-list
	 * callbacks compare their type with it and drop mismatches.
	 */
	int roomType = 0;

	public PlayView playView;

	boolean newTipsShown;

	/**
	 * Both switches are re-read from preferences on each bindPlayView. The normal switch defaults
	 * to on (1) and the PK switch to off (0).
	 */
	boolean consecutiveNormalEnabled = true;
	boolean consecutivePkEnabled = false;
	boolean tuyaSupported = true;
	boolean support3D = true;

	private final GiftRepeatHelper repeatHelper = new GiftRepeatHelper();
	/**
	 * hideGift sets this flag to true. It goes back to false when the cache's close update
	 * arrives, when hideGift finds the view already invisible, or in release.
	 */
	private AtomicBoolean sending = new AtomicBoolean(false);

	/**
	 * GiftSendRequestChain is started at index 0 in sendGift, so the interceptors run in this list
	 * order. SendToServerInterceptor gets the same repeatHelper instance this view holds.
	 */
	final List<GiftSendInterceptor> sendInterceptors = new ArrayList<>();
	{
		sendInterceptors.add(new CheckInterceptor());
		sendInterceptors.add(new TuyaSendInterceptor());
		sendInterceptors.add(new BurstVerifyInterceptor());
		sendInterceptors.add(new PKFreeSendInterceptor());
		sendInterceptors.add(new PrivilegeSendInterceptor());
		sendInterceptors.add(new ShowNoEnoughInterceptor());
		sendInterceptors.add(new SendToServerInterceptor(repeatHelper));
	}

	/**
	 * Kept in registration order, with LoginSelectProcessor first and CommonGiftSelectProcessor
	 * last, for whatever walks the list.
	 */
	final List<GiftSelectProcessor> selectProcessors = new ArrayList<>();
	{
		selectProcessors.add(new LoginSelectProcessor());
		selectProcessors.add(new ExpSelectProcessor());
		selectProcessors.add(new GiftTopContainerProcessor());
		selectProcessors.add(new TuyaSelectProcessor());
		selectProcessors.add(new Gift3DSelectProcessor());
		selectProcessors.add(new RepeatSelectProcessor());
		selectProcessors.add(new NobleSelectProcessor());
		selectProcessors.add(new ClubSelectProcessor());
		selectProcessors.add(new CommonGiftSelectProcessor());
	}

	final GiftViewAnimationHelper animationHelper = new GiftViewAnimationHelper(this);

	List<ContentsBean> proomContents;

	/**
	 * pk礼物相关
	 */
	LinkPkGetPkInfoBean pkInfo;
	private List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList;
	LinkPkGetPkInfoBean.ContextBean.PkinfoBean selectedPkInfo;

	PRoomAuthorListener proomAuthorListener;
	GiftProomAuchorListView proomAuchorListView;
	/**
	 * Passed to the send manager in setSource. A balance confirmation is forwarded as
	 * onBackpackClick when a gift callback is set.
	 */
	private GiftSendManager.OnBalanceListener balanceListener = new GiftSendManager.OnBalanceListener() {
		@Override
		public void onBalanceConfirm() {
			if (giftCallBack != null) {
				giftCallBack.onBackpackClick();
			}
		}
	};

	/**
	 * Handed to the cache in onGiftViewClose. When the cache reports, the pager is cleared and
	 * refilled only if giftType still equals roomType. The backpack views then return to the gift
	 * tab with blank labels.
	 */
	GiftManagerCache.OnCloseUpdateGiftPagerView closeUpdateListener = new GiftManagerCache.OnCloseUpdateGiftPagerView() {
		@Override
		public void onCloseUpdate(int giftType, GiftListBean bean) {
			if (giftPager != null) {
				giftPager.resetPager(false);
				if (giftType == roomType && bean != null) {
					giftPager.setGiftListBean(bean, horizontal);
					newTipsShown = giftPager.hasGiftNewTips();
					if (giftCallBack != null) {
						giftCallBack.onSelectTabChanged(newTipsShown);
					}
				}
			}
			if (backpackPager != null) {
				backpackPager.refreshTabs(true);
				resetBackpackLabels();
				giftTab.setSelected(true);
				verticalBackpackTab.setSelected(false);
				horizontalGiftTab.setSelected(true);
				horizontalBackpackTab.setSelected(false);
				showBackpack(false);
				if (UserUtils.isLogin()) {
					hideHuajiaodouNum(WalletManager.getBalance(UserUtils.getUserId()));
				}
			}
			// Clears the flag that hideGift set to true, so sending can resume the next time the
			// panel opens.
			sending.set(false);
		}
	};

	private View giftRoot;

	public GiftView(Context context) {
		super(context);
		initView(context);
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The send manager is created at most once. Its listeners are attached before the first
	 * balance refresh so that result reaches them.
	 */
	public void setSource(int pSource) {
		this.source = pSource;
		if (!isSourceLive() && !isSourceVideo() && sendManager == null) {
			sendManager = new GiftSendManager();
			sendManager.setSendListener(sendListener);
			sendManager.setBalanceListener(balanceListener);
			sendManager.refreshWalletBalance();
		}
	}

	/**
	 * The play view is stored and destroyed is cleared even when the type has not changed. Only
	 * the reload steps are skipped in that case.
	 */
	public void bindPlayView(PlayView playView, int type, final String anchorId) {
		this.playView = playView;
		destroyed = false;
		if (type == roomType) {
			return;
		}
		// Empties the pager first, so the old room's gifts are not shown while the new list is in
		// flight.
		if (giftPager != null) {
			giftPager.resetPager(true);
			giftPager.setGiftListBean(null, horizontal);
		}
		// roomType is set before the request goes out, so the callback's type check below accepts
		// the answer for this type.
		roomType = type;
		fetchBackpack();
		GiftManagerCache.getInstance().requestGiftList(anchorId, type, new GiftBaseCache.GiftUpdateCallBack() {
			@Override
			public void onGiftListUpdated(final int type, final GiftListBean bean) {
				JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
					@Override
					public void onComplete(Object result) {
						// Drops a response for a type the view has since moved away from. For
						// example, a list for type A that arrives after a bind to type B is
						// ignored.
						if (bean != null && type == roomType) {
							giftPager.resetPager(true);
							giftPager.setGiftListBean(bean, horizontal);
							if (giftCallBack != null && bean != null) {
								newTipsShown = giftPager.hasGiftNewTips();
								giftCallBack.onSelectTabChanged(newTipsShown);
							}
							if (sendView != null) {
								sendView.setPopupData(bean.repeat);
								GiftManagerCache.getInstance().setRepeatList(bean.repeat);
							}
							if (sendButton != null) {
								sendButton.setRepeatList(bean.repeat);
							}
						}
					}
				});
			}

			@Override
			public void onUpdateError(int roomType) {

			}
		});

		// Welfare gifts are loaded only for rooms that are not special, and they are fetched right
		// away rather than through the cache's default path.
		if (!GiftBaseCache.isSpecialRoom(type)) {
			loadGiftWelfare(true);
		}
		consecutiveNormalEnabled = PreferenceManager.getInt("new_consecutive_normal_switch", 1) == 1;
		consecutivePkEnabled = PreferenceManager.getInt("new_consecutive_pk_switch", 0) == 1;
	}

	private GiftViewOnClickDelegate clickDelegate = new GiftViewOnClickDelegate(this);

	TextView backpackDetailView;
	TextView backpackDeadlineView;
	Button backpackSendButton;
	BackpackItem selectedBackpackItem;
	BackpackPagerView backpackPager;
	ViewPagerDotIndicator backpackIndicator;
	TextView backpackDetailHorizontal;
	View backpackBottomLayout;
	TextView backpackDeadlineHorizontal;
	View verticalTabContainer;
	View giftTab;
	View verticalBackpackTab;
	View verticalBackpackTips;
	View horizontalTabContainer;
	View horizontalGiftTab;
	View horizontalBackpackTab;
	View horizontalBackpackTips;
	BackpackManager backpackManager;
	private OnBackpackItemCallBack backpackItemCallBack;

	private int landscapeBarWidth;
	private View payBarView;
	private View giftBarView;
	private ImageView proomSelectIcon;
	private int portBarHeight;
	private int pkBarHeight;
	private int proomBarHeight;
	private RelativeLayout.LayoutParams landscapeBottomParams;
	private RelativeLayout.LayoutParams portBottomParams;
	private RelativeLayout.LayoutParams pkBottomParams;
	private RelativeLayout.LayoutParams proomBottomParams;
	private int indicatorHeight;

	/**
	 * Order matters here. context must be set before anything reaches isInvalid. The layout must
	 * be inflated before findViewById. indicatorHeight must be read before either indicator gets
	 * its shape. The hosting context must be an Activity, because it is cast to one for the
	 * payment popup.
	 */
	private void initView(Context context) {
		BackpackItemCoolHelper.setCompleteListener(this);
		BackpackListenerManager.addListener(backpackUseListener);
		this.context = context;
		setBackgroundResource(android.R.color.transparent);
		inflate(context, R.layout.layout_gift_new, this);
		// The indicator height sets the dot size: for a height of 8 px, setIndicatorShape gets 4
		// and 16.
		indicatorHeight = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.gift_indicator_height);
		portBarHeight = getResources().getDimensionPixelOffset(R.dimen.gift_port_height);
		pkBarHeight = getResources().getDimensionPixelOffset(R.dimen.gift_port_pk_height);
		proomBarHeight = getResources().getDimensionPixelOffset(R.dimen.gift_port_proom_height);
		landscapeBarWidth = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
		// Four prebuilt bottom placements. The landscape one is a fixed-width full-height column
		// aligned right and bottom. The other three are full-width strips aligned to the bottom
		// with the port, PK or party-room height.
		landscapeBottomParams = new RelativeLayout.LayoutParams(
				landscapeBarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		landscapeBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		landscapeBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		portBottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, portBarHeight);
		portBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pkBottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, pkBarHeight);
		pkBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		proomBottomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, proomBarHeight);
		proomBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		giftRoot = findViewById(R.id.gift_root);
		giftRoot.setBackgroundResource(R.drawable.gift_panel_background_drawable);
		paymentPopup = new PaymentChangePopup((Activity)getContext());
		changePaymentIcon = (ImageView) findViewById(R.id.change_payment_method);
		proomChangePaymentIcon = (ImageView) findViewById(R.id.proom_change_payment_method_icon);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		rechargeLayout = findViewById(R.id.layout_recharge);
		rechargeSunLayout = findViewById(R.id.layout_recharge_sun);

		findViewById(R.id.gift_proom_select_info).setOnClickListener(this);
		anchorInfoLayout = (LinearLayout) findViewById(R.id.ll_left_buttom_anchor);
		anchorInfoLayout.getBackground().setAlpha(245);
		anchorAvatar = (SimpleDraweeView) findViewById(R.id.sv_headimage_view);
		followIcon = (ImageView) findViewById(R.id.gift_proom_select_follow);
		followIcon.setOnClickListener(this);
		numSunView = (TextView) findViewById(R.id.tv_text_num_sun);
		sendView = (GiftSendView) findViewById(R.id.gv_send_gift_view);
		sendView.setGiftView(this);
		giftPager = (GiftPagerView) findViewById(R.id.gift_pager_view_port);
		giftIndicator = (ViewPagerDotIndicator) findViewById(R.id.indicator);
		giftIndicator.setIndicatorShape(indicatorHeight / 2, indicatorHeight * 2);
		// A count of 0 is at most 1, so this only hides the gift indicator until a real page count
		// arrives.
		updateDotIndicator(0, 0, false);
		sendButton = (GiftSendButton) findViewById(R.id.tv_send);
		sendView.setGiftSendOnClickListener(sendButtonListener);
		sendButton.setClickListener(sendButtonListener);
		// Both send controls start disabled. Later steps in the send and countdown flow turn them
		// on.
		sendView.setSendEnabled(false);
		sendButton.setSendEnabled(false);

		burstView = (GiftBurstView) findViewById(R.id.circle_burst_view);
		burstView.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		rechargeSunLayout.setOnClickListener(this);
		changePaymentIcon.setOnClickListener(this);
		giftPager.setGiftPagerCallBack(giftPagerCallBack);

		changePaymentIcon.setVisibility(GONE);

		huajiaodouIcon = (ImageView) findViewById(R.id.img_huajiaodou);
		huajiaodouNumView = (TextView) findViewById(R.id.tv_huajiaodou_text_num);

		// 米豆
		missDouIcon = (ImageView) findViewById(R.id.img_missdou);
		missDouNumView = (TextView) findViewById(R.id.tv_bralefen_miss_dou_text_num);

		proomAuchorListView = (GiftProomAuchorListView) findViewById(R.id.gift_proom_auchor_list);

		topContainer = (GiftTopContainerView) findViewById(R.id.gift_top_container_view);
		// The pager callback object must also implement OnGiftTitleInfoListener, or this cast
		// throws.
		topContainer.setGiftTitleInfoListener((GiftTitleManager.OnGiftTitleInfoListener) giftPagerCallBack);

		initBackpackViews();

		setOnClickListener(this);
		// The view starts invisible. hideGift checks for exactly INVISIBLE to decide whether there
		// is anything to hide.
		setVisibility(View.INVISIBLE);
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		initAnimations();
		// This default request is applied only if its reported type equals roomType. roomType
		// starts at 0, so it takes effect only once a bind or load has set a matching type.
		GiftManagerCache.getInstance().requestGiftList("live", 17, new GiftBaseCache.GiftUpdateCallBack() {
			@Override
			public void onGiftListUpdated(final int type, final GiftListBean bean) {
				JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
					@Override
					public void onComplete(Object result) {
						if (bean != null && type == roomType) {
							giftPager.resetPager(true);
							giftPager.setGiftListBean(bean, horizontal);
							if (giftCallBack != null && bean != null) {
								newTipsShown = giftPager.hasGiftNewTips();
								giftCallBack.onSelectTabChanged(newTipsShown);
							}
							if (sendView != null) {
								sendView.setPopupData(bean.repeat);
								GiftManagerCache.getInstance().setRepeatList(bean.repeat);
							}
							if (sendButton != null) {
								sendButton.setRepeatList(bean.repeat);
							}
						}
					}
				});

			}


			@Override
			public void onUpdateError(int roomType) {

			}
		});
	}

	/**
	 * 初始化经验收集部分
 	 */
	public void initExp() {
		bindExpViews();
	}

	/**
	 * Points the ExpFacade singleton at this view's popup, indicator and callback. It is called on
	 * every show, so the most recently shown panel owns the facade.
	 */
	private void bindExpViews() {
		ExpIndicatorContainer expEntry = (ExpIndicatorContainer) findViewById(R.id.exp_indicator_container);
		ExpFacade.getInstance().setNumberPopupView((ExpNumberPopupView) findViewById(R.id.exp_number_popup_view));
		ExpFacade.getInstance().setIndicatorContainer(expEntry);
		ExpFacade.getInstance().setEventCallback((ExpFacade.ExpEventCallback) giftPagerCallBack);
	}

	private boolean isSourceLive() {
		return source == SOURCE_LIVE;
	}

	private boolean isSourceProom() {return source == SOURCE_PROOM; }

	private boolean isSourceVideo() {
		return source == SOURCE_VIDEO;
	}

	boolean isNobleGift(int giftId) {
		return giftId == 15;
	}

	private boolean destroyed = false;

	/**
	 * Returns true after release, when context has been cleared, or when the hosting Activity is
	 * finishing. Callbacks use it to skip work on a panel that is going away.
	 */
	boolean isInvalid() {
		if (destroyed) {
			return true;
		}
		if (context == null) {
			return true;
		}
		return ((Activity) context).isFinishing();
	}

	/**
	 * Clears any PK state from a previous PK show, puts back the standard bar height that
	 * showProomGift may have raised, and hides the party-room author list before the common show
	 * path runs.
	 */
	public void showGift(AuchorBean anchorBean, int type) {
		pkInfo = null;
		pkId = "";
		pkInfoList = null;
		selectedPkInfo = null;
		rechargeSunLayout.setVisibility(GONE);
		ViewGroup.LayoutParams bottomlp = bottomLayout.getLayoutParams();
		bottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
		bottomLayout.setLayoutParams(bottomlp);
		ViewGroup.LayoutParams backpackBottomlp = backpackBottomLayout.getLayoutParams();
		backpackBottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
		backpackBottomLayout.setLayoutParams(backpackBottomlp);
		proomAuchorListView.setVisibility(GONE);
		showGiftInternal(anchorBean, type, (List)null);
	}

	/**
	 * Without an anchor uid the panel opens only for special rooms. The method then refreshes
	 * backpack, user info and exp views, decides tabs and list loading, sets the bottom placement,
	 * makes the view visible, refreshes the balance, and finally animates and notifies listeners.
	 */
	private void showGiftInternal(AuchorBean anchorBean, int type, List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list) {
		if ((anchorBean == null || TextUtils.isEmpty(anchorBean.uid)) && !GiftBaseCache.isSpecialRoom(type)) {
			return;
		}
		if (isInvalid()) {
			return;
		}
		fetchBackpack();
		trackPayment(0);
		fetchUserInfo();
		this.anchor = anchorBean;

		bindExpViews();

		if (topContainer != null) {
			topContainer.setH5Param(anchorUid, feedId);
		}

		// Both branches keep the vertical tabs hidden. The horizontal tabs and exp indicator
		// appear only for live, link, own-list or special room types, and never when the source is
		// live or video.
		if (!(GiftBaseCache.isLiveRoom(type) || GiftBaseCache.isLinkRoom(type) || GiftBaseCache.hasOwnGiftList(type)
				|| GiftBaseCache.isSpecialRoom(type)) || isSourceLive() || isSourceVideo()) {
			verticalTabContainer.setVisibility(View.GONE);
			horizontalTabContainer.setVisibility(View.GONE);
			ExpFacade.getInstance().setIndicatorVisible(false);
		} else {
			verticalTabContainer.setVisibility(View.GONE);
			horizontalTabContainer.setVisibility(View.VISIBLE);
			ExpFacade.getInstance().setIndicatorVisible(!DisplayUtils.isLandscape() && !GiftBaseCache.isVideoRoom(type));
		}

		ExpFacade.getInstance().onGiftViewShow();
		if (GiftBaseCache.isVideoRoom(type)) {
			// A video room needs setVideoData to have been called with a feed first, because the
			// title reads the feed's author.
			giftPager.setTopTitle(StringUtils.getString(R.string.video_gift_send_to,
					new Object[]{videoFeed.author.getVerifiedName()}));
			topContainer.setVisibility(View.GONE);
		} else {
			topContainer.setVisibility(View.GONE);
		}

		if (handler != null) {
			handler.removeMessages(MSG_HIDE_GIFT);
		}
		// Live and video sources skip the gift list and open on the backpack. For the other
		// sources the list reloads when the room keeps its own list, the pager is empty, or the
		// type differs from roomType. Otherwise the cached pager content stays.
		if (!isSourceLive() && !isSourceVideo()) {
			if (GiftBaseCache.hasOwnGiftList(type) || giftPager.getGiftListBean() == null
					|| giftPager.getGiftListBean().isEmpty() || roomType != type) {
				loadGiftList(type);
			}
			if (!(GiftBaseCache.isPkRoom(type) || GiftBaseCache.hasOwnGiftList(type) || GiftBaseCache.isVideoRoom(type)
					|| GiftBaseCache.isSpecialRoom(type))) {
				GiftManagerCache.getInstance().getWelfareList((GiftManagerCache.GetGiftWelfareBeanCallBack) null);
			}
			giftPager.applyPlatform(type, horizontal);
			// PK authors are pushed only when there are at least two entries. showGift always
			// passes null here.
			if (list != null && list.size() > 1) {
				giftPager.setPkAuthor(list);
			}
		} else {
			showBackpack(true);
		}
		backpackPager.setTabType(type, horizontal);
		updateBottomLayout(type, horizontal);
		setVisibility(View.VISIBLE);

		if (sendManager != null) {
			// Special rooms ask for a single balance refresh, and every other room uses the
			// regular refresh.
			if (isSpecialRoom()) {
				sendManager.refreshWalletBalanceOnce();
			} else {
				sendManager.refreshWalletBalance();
			}
		}

		// Low-end devices appear without an animation and show the exp indicator 300 ms later.
		// Other devices slide in from the right in landscape or pop up from below in portrait,
		// unless touches are locked.
		if (DeviceUtils.isLowEndDevice()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					ExpFacade.getInstance().showIndicator();
				}
			}, 300);
		} else {
			if (!touchLocked) {
				if (horizontal) {
					startAnimation(slideInAnim);
				} else {
					startAnimation(popupUpAnim);
				}
			}
		}

		if (giftCallBack != null)
			giftCallBack.onRecharge();
		if (popupObserver != null) {
			popupObserver.showPopup("gift");
		}

		// In landscape the panel is raised above its siblings so the right-hand column is drawn on
		// top.
		if (horizontal) {
			bringToFront();
		}
	}

	/**
	 * Landscape always takes the fixed-width column. Portrait takes the taller PK strip for PK or
	 * video rooms or a live source, and the port strip otherwise.
	 */
	public void updateBottomLayout(int type, boolean isHorizontal) {
		if (isHorizontal) {
			giftRoot.setLayoutParams(landscapeBottomParams);
		} else if (GiftBaseCache.isPkRoom(type) || GiftBaseCache.isVideoRoom(type) || isSourceLive()){
			giftRoot.setLayoutParams(pkBottomParams);
		} else {
			giftRoot.setLayoutParams(portBottomParams);
		}
	}


	/**
	 * Logged-out users have no self info to fetch, so no request is sent.
	 */
	private void fetchUserInfo() {
		if (!UserUtils.isLogin()) {
			return;
		}
		UserHttpManager.getInstance().getSelfInfo(new GiftViewCheckUserCallback());
	}

	private Animation.AnimationListener showAnimListener;
	private Animation.AnimationListener hideAnimListener;
	private Animation popupUpAnim;
	private Animation popupDownAnim;
	private Animation slideInAnim;
	private Animation slideOutAnim;

	/**
	 * Both show animations share one listener and both hide animations share another, so the slide
	 * and popup variants finish the same way. In the scale animations, CycleInterpolator(1) runs
	 * one sine cycle over 260 ms, so the scale goes 1, 0.8, 1, 1.2 and back to 1.
	 */
	private void initAnimations() {
		showAnimListener = animationHelper.createShowListener();
		hideAnimListener = animationHelper.createHideListener();

		popupUpAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.popup_up);
		popupUpAnim.setAnimationListener(showAnimListener);
		popupDownAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.popup_down);
		popupDownAnim.setAnimationListener(hideAnimListener);
		slideInAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.slide_in_right);
		slideInAnim.setAnimationListener(showAnimListener);
		slideOutAnim = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.slide_out_right);
		slideOutAnim.setAnimationListener(hideAnimListener);

		scaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setInterpolator(new CycleInterpolator(1));
		scaleAnim.setDuration(260);
		repeatScaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		repeatScaleAnim.setInterpolator(new CycleInterpolator(1));
		repeatScaleAnim.setDuration(260);
	}

	/**
	 * Sets sending to true first so no send starts while the panel closes. If the view is showing,
	 * low-end devices or an immediate request close it at once and notify the cache, callback,
	 * party-room views and popup observer. Otherwise only the hide animation is started here.
	 */
	public void hideGift(boolean immediately) {
		if (playView != null) {
			playView.giftAnimManager.reset();
		}
		if (proomAnimDisposable != null) {
			proomAnimDisposable.dispose();
		}

		if (sendView != null) {
			sendView.dismissNumberPopup();
		}

		// Blocks sending until the close update resets the flag.
		sending.set(true);

		TuyaViewStateManager.getInstance().clearView();
		ExpFacade.getInstance().onGiftViewHide();

		ExpFacade.getInstance().setIndicatorVisible(false);

		handler.removeMessages(MSG_HIDE_GIFT);
		if (paymentPopup != null) {
			paymentPopup.dismiss();
		}
		clearTopContainer();
		clearBackpackSelection();
		if (getVisibility() != View.INVISIBLE) {
			if (DeviceUtils.isLowEndDevice() || immediately) {
				setVisibility(View.INVISIBLE);
				GiftManagerCache.getInstance().onGiftViewClose(roomType, closeUpdateListener);
				if (giftCallBack != null) {
					giftCallBack.onDismiss();
				}
				if (proomAuchorListView != null) {
					proomAuchorListView.onGiftViewHide();
				}
				if (proomAuthorListener != null) {
					proomAuthorListener.onProomClose();
				}
				if (popupObserver != null) {
					popupObserver.hidePopup("gift");
				}
			} else {
				if (!touchLocked) {
					if (horizontal) {
						startAnimation(slideOutAnim);
					} else {
						startAnimation(popupDownAnim);
					}
				}
			}
		} else {
			// The view was already invisible, so the cache's close update that would clear sending
			// is not requested here and the flag is cleared directly.
			sending.set(false);
		}
		if (sendButton != null) {
			sendButton.dismissPopup();
		}
		// During a PK free-gift period the free timer keeps running across a hide. Outside it, the
		// timer is stopped and the free-gift state is reset.
		if (!pkFreeMode) {
			stopPkFreeTimer();
		}

		selectedGift = null;
		selectedPkInfo = null;
		GiftSelectedStateManager.getInstance().unselectCurrent();
	}

	/**
	 * Does the immediate-close steps of hideGift without checking visibility and without
	 * animating. Unlike hideGift, it does not dispose the party-room animation, set sending, hide
	 * the exp views or clear the top container. noBalanceListener uses it in landscape.
	 */
	void hideGiftImmediately() {
		TuyaViewStateManager.getInstance().clearView();
		handler.removeMessages(MSG_HIDE_GIFT);
		if (paymentPopup != null) {
			paymentPopup.dismiss();
		}
		clearBackpackSelection();
		setVisibility(View.INVISIBLE);
		GiftManagerCache.getInstance().onGiftViewClose(roomType, closeUpdateListener);
		if (giftCallBack != null) {
			giftCallBack.onDismiss();
		}
		if (proomAuchorListView != null) {
			proomAuchorListView.onGiftViewHide();
		}
		if (proomAuthorListener != null) {
			proomAuthorListener.onProomClose();
		}
		if (popupObserver != null) {
			popupObserver.hidePopup("gift");
		}
		if (sendButton != null) {
			sendButton.dismissPopup();
		}
		if (!pkFreeMode) {
			stopPkFreeTimer();
		}

		selectedGift = null;
		selectedPkInfo = null;
		GiftSelectedStateManager.getInstance().unselectCurrent();
	}

	public boolean isShowing() {
		return (getVisibility() == View.VISIBLE);
	}

	public boolean isSpecialRoom() {
		return GiftBaseCache.isSpecialRoom(roomType);
	}

	/**
	 * 取消计时器
	 *
	 */
	void cancelRepeatTimer() {
		// Calls onFinish synchronously so any end-of-burst handling runs now, then cancels so no
		// further ticks arrive. The field is set to null so startRepeatCountdown builds a fresh
		// timer.
		if (null != repeatTimer) {
			timerCancelled = true;
			repeatTimer.onFinish();
			repeatTimer.cancel();
			repeatTimer = null;
		}
	}

	@Override
	public void setObserver(PopupViewObserver observer) {
		popupObserver = observer;
	}

	PopupViewObserver popupObserver;

	public void sendExpGift() {
		GiftCustomRepeatBean repeatBean = sendButton.getSelectedBean();
		if (selectedGift != null) {
			if (repeatBean != null) {
				ExpFacade.getInstance().updateExp(repeatBean, selectedGift);
			} else {
				ExpFacade.getInstance().updateExp(selectedGift);
			}
		}
	}

	/**
	 * Returns false whenever the party-room author list view is missing or showType is OTHER.
	 * Otherwise CIRCLE asks sendView and RECT asks the list view whether an author is picked.
	 */
	public boolean isSendReady(){
		if(showType == GiftViewShowType.CIRCLE){
			if(proomAuchorListView != null){
				return sendView.hasSelectedAuthor();
			}
		}else if(showType == GiftViewShowType.RECT){
			if(proomAuchorListView != null){
				return proomAuchorListView.hasSelectedAuthor();
			}
		}
		return false;
	}

	/**
	 * Falls back to 1 when no author is picked. For example, in RECT with three authors selected
	 * the result is 3, and with none selected it is 1.
	 */
	public int getSendCount(){
		if(GiftView.this.isSendReady()){
			if(showType == GiftViewShowType.CIRCLE){
				return sendView.getSelectedCount() ;
			}else if(showType == GiftViewShowType.RECT){
				return proomAuchorListView.getSelectedCount();
			}
		}
		return  1;
	}

	/**
	 * 准备连送数据
	 *
	 */
	void prepareBurst(GiftModel model) {
	    cancelRepeatTimer();
		burstData.giftId = model.giftid;
		burstData.giftModel = model;
		if (null != burstData.giftModel) {
			burstData.giftModel.quanmaiSize = getSendCount();
		}
		burstData.repeatId = GiftRepeatHelper.buildRepeatKey(anchorUid, feedId);
		burstData.repeatNum = 0;
		burstData.lastSendTime = 0L;
	}

    /**
     * Clears every burst field and disables whichever send control matches showType, so a new gift
     * must be prepared before the next burst.
     */
    void resetBurst() {
		LivingLog.e(TAG, "------reset");
        cancelRepeatTimer();
        burstData.giftModel = null;
		burstData.lastSendTime = 0L;
		burstData.giftId = "";
		burstData.repeatNum = 0;
		burstData.repeatId = "";
		if (showType == GiftViewShowType.CIRCLE) {
			sendView.setSendEnabled(false);
		} else if (showType == GiftViewShowType.RECT) {
			sendButton.setSendEnabled(false);
		}
	}

	/**
	 * The selected tab's pager, indicator and send row show and the other tab's hide; in landscape
	 * the indicators stay hidden.
	 */
	void showBackpack(boolean backpack) {
		backpackManager.setBackpackSelected(backpack);
		int indicatorShown = horizontal ? INVISIBLE : VISIBLE;
		backpackPager.setVisibility(backpack ? VISIBLE : GONE);
		backpackIndicator.setVisibility(backpack ? indicatorShown : GONE);
		backpackBottomLayout.setVisibility(backpack ? VISIBLE : GONE);
		giftPager.setVisibility(backpack ? GONE : VISIBLE);
		giftIndicator.setVisibility(backpack ? GONE : indicatorShown);
		bottomLayout.setVisibility(backpack ? GONE : VISIBLE);
	}

	/**
	 * Hides the matching indicator in landscape or when there is one page or none. Otherwise it
	 * shows the current page. For example, portrait with offset 1 and count 3 marks the second of
	 * three dots. The gift indicator is not forced visible here, but the backpack one is.
	 */
	void updateDotIndicator(int offset, int count, boolean backpack) {
		if (horizontal || count <= 1) {
			if (backpack) {
				if (backpackIndicator.getVisibility() == View.VISIBLE) {
					backpackIndicator.setVisibility(View.INVISIBLE);
				}
			} else {
				if (giftIndicator.getVisibility() == View.VISIBLE) {
					giftIndicator.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (backpack) {
				if (backpackIndicator.getVisibility() != View.VISIBLE) {
					backpackIndicator.setVisibility(View.VISIBLE);
				}
				backpackIndicator.setCurrentIndexAndCount(offset, count);
			} else {
				giftIndicator.setCurrentIndexAndCount(offset, count);
			}
		}
	}

	/**
	 * Needs a known feedId and a FragmentActivity. The player is rotated out and locked to
	 * portrait unless its landscape is locked. A new RedPacketManager is built on each call, and
	 * its dialog opens only when the passed anchor's uid equals anchorUid; any other anchor gets a
	 * toast.
	 */
	void openRedPacket(AuchorBean anchor) {
		if (TextUtils.isEmpty(feedId)) {
			ToastUtils.showToast(BaseApplication.getContext(),
					StringUtils.getString(R.string.gift_getting_info, new Object[0]));
			return;
		}
		if (isInvalid()) {
			return;
		}
		if (!(context instanceof FragmentActivity)) {
			return;
		}

		if (playView != null) {
			playView.handleRotateOut(proomFlag);

			if (playView.liveStateListener == null || !playView.liveStateListener.isLandscapeLocked()) {
				if(playView.rotateHelper != null){
					playView.rotateHelper.lockPortrait();
				}
			}
		}

		this.anchor = anchor;
		redPacketManager = new RedPacketManager((FragmentActivity) context, feedId);
		redPacketManager.setInvisibleCallback(invisibleCallback);
		redPacketManager.setSendAmount(watcherCount);
		if (null != this.anchor && TextUtils.equals(anchorUid, this.anchor.uid)) {
			redPacketManager.showSendDialogFor(this.anchor, defaultSendCount);
		} else {
			ToastUtils.showToast(BaseApplication.getContext(),
					StringUtils.getString(R.string.gift_just_send_auchor, new Object[0]));
		}

		EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_readpacket_click");
	}

    @Override
	public void onClick(View v) {
		clickDelegate.onClick(v);
	}

	/**
	 * The login screen is opened first, and the panel then hides with its animation.
	 */
	void gotoLogin() {
		ActivityJumpUtils.jumpLoginActivity((Activity) context);
		hideGift(false);
	}

	/**
	 * Runs on the main thread. After a charge, user info and wallet balance are refreshed only
	 * when this view has a send manager.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChargeResult result) {
		if (null != sendManager) {
			fetchUserInfo();
			sendManager.refreshWalletBalance();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SendRedPacketResultBean result) {
		hideGift(false);
	}

	private int defaultSendCount = 1;
	private Context context = null;

	private long watcherCount;

	/**
	 * Updates an open red packet manager at once. A manager created later gets the count in
	 * openRedPacket.
	 */
	public void setCurrentWatcherCount(long watcherCount) {
		this.watcherCount = watcherCount;
		if (null != redPacketManager) {
			redPacketManager.setSendAmount(this.watcherCount);
		}

	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public void setSupportTuyaGift(boolean enable) {
		this.tuyaSupported = enable;
	}

	public void setSupport3DGift(boolean enable) {
		this.support3D = enable;
	}

	/**
	 * anchorUid changes only for a non-null bean, and an empty feedId keeps the previous one. Any
	 * pending send countdown is stopped and the send label restored, so a wait from the last
	 * anchor does not carry over.
	 */
	public void setAnchorUid(AuchorBean bean, String feedId) {
		videoAnchor = bean;
		if (null != videoAnchor) {
			anchorUid = videoAnchor.getUid();
		}
		if (!TextUtils.isEmpty(feedId)) {
			this.feedId = feedId;
		}
		countdown = 0;
		if (handler != null) {
			handler.removeMessages(MSG_SEND_COUNTDOWN);
		}
		if (sendButton != null) {
			sendButton.setButtonText(StringUtils.getString(R.string.gift_send, new Object[0]));
		}
		giftPager.setLiveAuchorBean(bean);
	}

	/**
	 * 视频中使用的
	 *
	 */
	public void setVideoData(AuchorBean anchor, BaseFocusFeed feed) {
		videoFeed = feed;
		videoAnchor = anchor;
		if (null != videoAnchor) {
			anchorUid = videoAnchor.getUid();
		}
		countdown = 0;
		if (handler != null) {
			handler.removeMessages(MSG_SEND_COUNTDOWN);
		}
		if (sendButton != null) {
			sendButton.setButtonText(StringUtils.getString(R.string.gift_send, new Object[0]));
		}
		giftPager.setLiveAuchorBean(anchor);
	}

	/**
	 * roomType is updated only when the list arrives, so a failed load leaves the previous type in
	 * place. Rooms with their own list use the room-list request, and all others use the shared
	 * list.
	 */
	private void loadGiftList(final int type) {
		GiftManagerCache.GetGiftListBeanCallBack callBack = new GiftManagerCache.GetGiftListBeanCallBack() {
			@Override
			public void onSuccess(GiftListBean bean) {
				roomType = type;

				// In a PK room, the panel hides unless some PK entry is marked selected. For
				// example, with no pkInfo at all it hides. The tabs are hidden and the bottom is
				// resized for PK either way.
				if (GiftBaseCache.isPkRoom(roomType)) {
					boolean hasPkSelected = false;
					if (pkInfo != null) {
						for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean : pkInfo.getContext().getPkinfo()) {
							if (pkInfoBean != null && pkInfoBean.selected) {
								hasPkSelected = true;
								break;
							}
						}
					}
					if (!hasPkSelected) {
						hideGift(false);
					}
					verticalTabContainer.setVisibility(GONE);
					horizontalTabContainer.setVisibility(GONE);
					updateBottomLayout(roomType, horizontal);
				}


				giftPager.resetPager(true);
				giftPager.setGiftListBean(bean, horizontal);
				if (giftCallBack != null && bean != null) {
					newTipsShown = bean.showGiftNewTips();
					giftCallBack.onSelectTabChanged(newTipsShown);
				}
				giftPager.applyPlatform(roomType, horizontal);
			}

			@Override
			public void onFailure() {
				if (isInvalid()) {
					return;
				}
				// The toast appears only while the panel is visible, but the pager is cleared in
				// every valid case.
				if (isShowing()) {
					ToastUtils.showToast(BaseApplication.getContext(), "礼物列表获取失败，请稍后重试");
				}
				giftPager.setGiftListBean(null, horizontal);
			}

			@Override
			public void onRepeatList(List<GiftCustomRepeatBean> list) {
				if (sendView != null) {
					sendView.setPopupData(list);
					GiftManagerCache.getInstance().setRepeatList(list);
				}
				if (sendButton != null) {
					sendButton.setRepeatList(list);
				}
			}

		};
		if (GiftBaseCache.hasOwnGiftList(type)) {
			GiftManagerCache.getInstance().getRoomGiftList("gift_pannel", type, callBack);
		} else {
			GiftManagerCache.getInstance().getGiftList("gift_pannel", type, callBack);
		}
	}

	/**
	 * immediately picks getWelfareListNow over getWelfareList. A result is ignored when the
	 * current roomType has its own list or is special, checked when the result arrives.
	 */
	public void loadGiftWelfare(boolean immediately) {
		GiftManagerCache.GetGiftWelfareBeanCallBack callBack = new GiftManagerCache.GetGiftWelfareBeanCallBack() {
			@Override
			public void onSuccess(GiftListBean bean) {
				if (isInvalid()) {
					return;
				}
				if (GiftBaseCache.hasOwnGiftList(roomType) || GiftBaseCache.isSpecialRoom(roomType)) {
					return;
				}
				giftPager.resetPager(true);
				giftPager.updateWelfareList(bean, horizontal);
				if (giftCallBack != null && bean != null) {
					newTipsShown = giftPager.hasGiftNewTips();
					giftCallBack.onSelectTabChanged(newTipsShown);
				}
			}

			@Override
			public void onFailure() {
				if (isInvalid()) {
					return;
				}
				updateDotIndicator(0, 0, false);
				giftPager.updateWelfareList(null, horizontal);

			}

		};
		if (immediately) {
			GiftManagerCache.getInstance().getWelfareListNow(callBack);
		} else {
			GiftManagerCache.getInstance().getWelfareList(callBack);
		}
	}

    /**
     * 开始倒计时
     *
     */
	void startRepeatCountdown(boolean prepared) {
		if (prepared) {
			if (repeatTimer != null) {
				repeatTimer.cancel();
			}
			repeatTimer = new GiftRepeatTimer(this);
			if (showType == GiftViewShowType.CIRCLE) {
				sendView.sendButton.setCountDownSend();
				sendView.setCountDownTime(String.valueOf(30));
			} else if (showType == GiftViewShowType.RECT) {
				burstView.setVisibility(View.VISIBLE);
				burstView.setContentText("30");
				sendButton.setVisibility(View.GONE);
			}
			repeatTimer.start();
		}
	}

	/**
	 * A logged-out user is sent to login. Otherwise the click is logged, and the noble-invisible
	 * check decides the send. Allowed sends and then calls invisibleCallback, skipped only sends,
	 * and rejected does nothing.
	 */
	private GiftSendButton.OnClickListener sendButtonListener = new GiftSendButton.OnClickListener() {
		@Override
		public void onSend(View v, final GiftCustomRepeatBean repeatBean) {
			if (!UserUtils.isLogin()) {
				hideGift(false);
				gotoLogin();
				return;
			}
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_send_click");
			if (horizontal) {
				EventAgentWrapper.onEvent(getContext(), "horizontal_play_gift");
			}
			if (GiftBaseCache.isVideoRoom(roomType)) {
				EventAgentWrapper.onEvent(BaseApplication.getContext(), "video_gift_send");
			}

			NobleInvisibleHelper.getInstance().checkAndShow(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
				@Override
				public void onAllowed() {
					sendGift(repeatBean);

					if (invisibleCallback != null) {
						invisibleCallback.onCallback();
					}
				}

				@Override
				public void onRejected() {

				}

				@Override
				public void onSkipped() {
					sendGift(repeatBean);
				}
			});
		}


		// PK rooms also pass the chosen count to the pager. The selected gift's quanmaiSize is
		// refreshed before the exp preview is updated.
		@Override
		public void onCountChanged(GiftCustomRepeatBean selectRepeat) {
			if (GiftBaseCache.isPkRoom(roomType) && giftPager != null) {
				giftPager.setRepeatBean(selectRepeat);
			}


			if (selectedGift != null) {
				selectedGift.quanmaiSize = getSendCount();
			}

			ExpFacade.getInstance().updateExp(selectRepeat,selectedGift);
		}
	};

	/**
	 * Only acts in landscape, where the panel is hidden at once and the player is told it is no
	 * longer showing before the recharge flow.
	 */
	public final GiftSendManager.NoEnoughBalanceDialogListener noBalanceListener = new GiftSendManager.NoEnoughBalanceDialogListener() {
		@Override
		public void onRecharge() {
			if (horizontal) {
				hideGiftImmediately();
				if (playView != null) {
					playView.setGiftShowing(false);
				}
			}
		}
	};

	private GiftSendManager.OnSendListener sendListener = new GiftSendListenerImpl(this);

	/**
	 * Each send builds a new request and a new chain starting at index 0, so no chain state
	 * carries over between clicks.
	 */
	void sendGift(GiftCustomRepeatBean repeat) {
		GiftSendRequest request = new GiftSendRequest.Builder().setGiftView(this).setRepeatBean(repeat).build();
		new GiftSendRequestChain(0, sendInterceptors, request).proceed(request);
	}

	/**
	 * Each MSG_SEND_COUNTDOWN tick shows the remaining seconds and posts the next tick 1000 ms
	 * later until countdown reaches 0, which re-enables sending. With waitTime 3, the labels read
	 * 3, 2 and 1 a second apart, and then the send label returns.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (isInvalid() || destroyed) {
			return;
		}
		switch (msg.what) {
		case MSG_HIDE_GIFT:
			hideGift(false);
			break;
		case MSG_SEND_COUNTDOWN: {
			if (countdown > 0) {
				if (showType == GiftViewShowType.CIRCLE) {
					sendView.setSendEnabled(false);
					sendView.updateCountDownText(countdown + StringUtils.getString(R.string.gift_second, new Object[0]));
				} else if (showType == GiftViewShowType.RECT) {
					sendButton.setSendEnabled(false);
					sendButton.setButtonText(countdown + StringUtils.getString(R.string.gift_second, new Object[0]));
				}
				countdown--;
				handler.sendEmptyMessageDelayed(MSG_SEND_COUNTDOWN, 1000);
			} else {
				if (showType == GiftViewShowType.CIRCLE) {
					sendView.setSendEnabled(true);
					sendView.updateCountDownText(StringUtils.getString(R.string.gift_view_send_button, new Object[0]));
				} else if (showType == GiftViewShowType.RECT) {
					sendButton.setSendEnabled(true);
					sendButton.setButtonText(StringUtils.getString(R.string.gift_send, new Object[0]));
				}
				handler.removeMessages(MSG_SEND_COUNTDOWN);
			}
			break;
		}
		}
	}

	/**
	 * Both are filled by parseWaitTime from a send response. countdown is the number of seconds
	 * still to show.
	 */
	float repeatWaitTime = 0;
	int waitTime = 0;

	int countdown;

    /**
     * Reads repeat_wait_time and wait_time from the response's data object. Missing keys or
     * negative values keep the previous value. For example, {"data":{"wait_time":5}} sets waitTime
     * to 5 and leaves repeatWaitTime unchanged.
     */
    void parseWaitTime(GiftModel model, JSONObject json) {
	    LivingLog.e(TAG, "handle, json:" + json);
		if (null == model ||null == json ) {
			return;
		}
		JSONObject data = json.optJSONObject("data");

		if (null != data) {

			if (data.has("repeat_wait_time")) {
				float repeatTime = (float) data.optDouble("repeat_wait_time", 0);
				if (repeatTime >= 0) {
					repeatWaitTime = repeatTime;
				}
			}

			if (data.has("wait_time")) {
				int wait = data.optInt("wait_time", 0);
				if (wait >= 0) {
					waitTime = wait;
				}
			}
		}
	}

	/**
	 * countdown is copied even when it is 0. Any pending tick is removed before the first one is
	 * posted, so only one countdown chain runs.
	 */
	void startSendCountdown() {
		countdown = waitTime;
		if (waitTime > 0) {
			handler.removeMessages(MSG_SEND_COUNTDOWN);
			handler.sendEmptyMessage(MSG_SEND_COUNTDOWN);
		}
	}

	/**
	 * Reads the three cached balances from WalletManager for the current user, then asks the send
	 * manager, if any, for a fresh balance.
	 */
	public void refreshBalance() {
		balance = WalletManager.getBalance(UserUtils.getUserId());
		missDouBalance = WalletManager.getProomMissDou(UserUtils.getUserId());
		huajiaodouBalance = WalletManager.getVoucherBalance(UserUtils.getUserId());
		if (null != sendManager) {
			sendManager.refreshWalletBalance();
		}
	}

	long balance;
	long missDouBalance; // 米豆余额
	long huajiaodouBalance;
	long otherBalance;

	void onBalanceChanged(long pBalance) {
	}

	void hideHuajiaodouNum(long pBalance) {
		if (huajiaodouNumView != null) {
			huajiaodouNumView.setVisibility(GONE);
			huajiaodouNumView.setVisibility(GONE);
		}
	}

	void hideNumSun(long pBalance) {
		numSunView.setVisibility(GONE);

	}

	/**
	 * A balance of 0 or less shows "0" and updates the payment icon with 0. A positive balance is
	 * shortened with formatCount in landscape and printed in full in portrait.
	 */
	void updateMissDouNum(long pBalance) {
		if (missDouNumView == null) {
			return;
		}
		missDouNumView.setVisibility(VISIBLE);

		if (pBalance <= 0) {
			missDouNumView.setText("0");
			new LiveRoomPaymentIconProcessor().updatePaymentIcon(this, 0L, isSpecialRoom());
		} else {
			if (horizontal) {
				missDouNumView.setText(NumberUtils.formatCount(pBalance));
			} else {
				missDouNumView.setText(String.valueOf(pBalance));
			}
		}
	}

	/**
	 * Confirming opens the payment screen, unless the view has been released or its Activity is
	 * finishing by then.
	 */
	public void showLivingPausedDialog() {
		CustomDialogNew cdn = new CustomDialogNew(context);
		cdn.setContent(StringUtils.getString(R.string.gift_pause_by_living, new Object[0]));
		cdn.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				if (isInvalid()) {
					return;
				}
				PaymentDialogActivity.start(context);
			}

			@Override
			public void Trigger(Object result) {

			}

			@Override
			public void onClickCancel() {

			}
		});
		cdn.show();
	}

	/**
	 * hideGift runs first, while context and callbacks are still set. Setting destroyed makes
	 * isInvalid true, so pending handler messages and late callbacks return early. The shared
	 * GiftManagerCache and ExpFacade are cleared too. The backpack-use listener is removed in
	 * onDetachedFromWindow, not here.
	 */
	public void release() {
		hideGift(false);
		stopPkFreeTimer();
		if (null != followTask) {
			followTask.cancel();
		}

		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		if (redPacketManager != null) {
			redPacketManager = null;
		}
		if (giftPager != null) {
			giftPager.releasePager();
		}
		if (backpackPager != null) {
			backpackPager.releasePages();
		}
		backpackItemCallBack = null;
		feedId = "";
		destroyed = true;
		roomType = 0;
		pkId = "";
		pkInfo = null;
		pkInfoList = null;
		selectedPkInfo = null;
		context = null;
		playView = null;
		popupObserver = null;
		giftCallBack = null;
		BackpackItemCoolHelper.clearCompleteListener();
		GiftManagerCache.getInstance().clear();
		ExpFacade.getInstance().release();
		if (sendManager != null) {
			sendManager.release();
		}
		sending.set(false);
	}

	public void setInteractive(boolean isInteractive) {
		this.interactive = isInteractive;
	}

	boolean interactive;

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

	}

	public void pauseGiftPagers(){
		if(giftPager != null){
			giftPager.releasePager();
		}
		if (backpackPager != null) {
			backpackPager.stopCoolHelper();
		}
	}

	/**
	 * Selects the pager tab whose index the cache has stored for that room type.
	 */
	public void updatePagerCount(int roomType) {
		int index = GiftManagerCache.getInstance().getPagerIndex(roomType);
		giftPager.setSelectedTab(index);
	}

	public void setOnGiftCallBack(OnGiftCallBack callBack) {
		giftCallBack = callBack;
	}

	/**
	 * receiver is the backpack pager's current page view at the time the item is used.
	 */
	public interface OnBackpackItemCallBack {
		void onBackpackItemClick(BackpackItem backpackItem, View receiver);
	}

	public void setOnBackpackItemCallBack(OnBackpackItemCallBack callBack) {
		backpackItemCallBack = callBack;
	}

	public void setScrollController(ScrollController scrollController) {
		this.scrollController = scrollController;
	}

	/**
	 * Locked touches return false, so nothing in the panel reacts. While a finger is down the
	 * outer scroll controller is stopped from scrolling and intercepting; up or cancel hands
	 * control back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchLocked) {
			return false;
		}
		if (scrollController != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollController.setCanScroll(false);
				scrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				scrollController.setCanScroll(true);
				scrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				scrollController.setCanScroll(true);
				scrollController.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

    /**
     * A press inside a party-room video view is passed on rather than consumed. The bounds test is
     * strict, so a press on the exact edge counts as outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// 点击连麦小窗口区域时不响应
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float dx = event.getRawX();
			float dy = event.getRawY();

			if (linkVideoViews != null && proomVideoCovers != null) {
				for (LinkVideoView video : linkVideoViews) {
					if (null != video && proomVideoCovers.containsValue(video.getCoverView())) {
						int[] location = new int[2];
						video.getLocationOnScreen(location);
						if (dx > location[0] && dx < location[0] + video.getWidth()
								&& dy > location[1] && dy < location[1] + video.getHeight()) {
							return false;
						}
					}
				}
			}

			return super.onTouchEvent(event);
		}
        return super.onTouchEvent(event);
    }

    /**
     * Only toggles interception on the scroll controller. Scrolling itself is switched in
     * dispatchTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollController != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				scrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				scrollController.requestDisallowInterceptTouchEvent(false);
				break;
			}
        }
        return super.onInterceptTouchEvent(ev);
    }

	/**
	 * An empty key or an empty or null list is ignored. A repeated key replaces the earlier
	 * values.
	 */
	public void putExtraParams(String key, List<String> values) {
		if (!TextUtils.isEmpty(key) && null != values && values.size() > 0) {
			extraParams.put(key, values);
		}
	}

	public boolean isNewTipsShown() {
		return newTipsShown;
	}

	/**
	 * Returns early when the orientation has not changed, so proomMode is then not updated either.
	 * Both bottom rows receive the same LayoutParams object. Portrait shows the raw balance, and
	 * landscape shortens it with formatCount and hides both indicators.
	 */
	public void setHorizontalMode(boolean hor, boolean proomMode) {
		if (isSameMode(hor)) {
			return;
		}
		this.horizontal = hor;
		this.proomFlag = proomMode;
		ExpFacade.getInstance().setIndicatorVisible(!hor);
		View changePayIcon = findViewById(R.id.change_payment_method);
		ViewGroup.MarginLayoutParams changePayIconLp = (ViewGroup.MarginLayoutParams) changePayIcon.getLayoutParams();
		if (!hor) {
			RelativeLayout.LayoutParams bottomlp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			bottomlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			bottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);

			bottomlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bottomLayout.setLayoutParams(bottomlp);
			backpackBottomLayout.setLayoutParams(bottomlp);

			huajiaodouNumView.setText(String.valueOf(balance));
			changePaymentIcon.setVisibility(GONE);
			backpackIndicator.setVisibility(VISIBLE);
		} else {
			RelativeLayout.LayoutParams bottomlp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			bottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
			bottomlp.width = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
			bottomlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bottomLayout.setLayoutParams(bottomlp);
			backpackBottomLayout.setLayoutParams(bottomlp);
			huajiaodouNumView.setText(NumberUtils.formatCount(balance));
			giftIndicator.setVisibility(INVISIBLE);
			backpackIndicator.setVisibility(INVISIBLE);
		}
		changePayIcon.setLayoutParams(changePayIconLp);
	}

	public boolean isSameMode(boolean isHor) {
		return horizontal == isHor;
	}

	private boolean proomFlag;

	/**
	 * Compares with the last successfully loaded type, so a second request for a type still
	 * loading is not suppressed.
	 */
	public void switchRoom(int type) {
		if (roomType == type) {
			return;
		}
		loadGiftList(type);
	}

	/**
	 * Only in a special room, VISIBLE passes GONE on and any other value passes VISIBLE.
	 */
	void setSpecialRoomVisible(int visibility) {
		if (GiftBaseCache.isSpecialRoom(roomType)) {
			trackPayment(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The party-room payment switch, as setSpecialRoomVisible is the special room's.
	 */
	void setProomPaymentVisible(int visibility) {
		if (GiftBaseCache.isProomType(roomType)) {
			trackPayment(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	void trackPayment(int state) {
		PaymentMethod.setPaymentType(805);
	}

	/**
	 * roomType is zeroed first, so the resetForRoom(0) call finds the type unchanged, loads
	 * nothing and only clears PK-free state and hides the panel.
	 */
	public void resetGift() {
		roomType = 0;
		if (timestamps != null) {
			timestamps.clear();
		}
		if (giftPager != null) {
			giftPager.resetPager(false);
		}
		if (backpackPager != null) {
			backpackPager.refreshTabs(true);
		}
		videoAnchor = null;

		resetForRoom(roomType);
		stopPkFreeTimer();
		if (redPacketManager != null) {
			redPacketManager.dismissSendDialog();
		}
		GiftManagerCache.getInstance().clear();
	}

	/**
	 * Within this class only onProomClose is called, from both hide paths. The other methods are
	 * left to other users of the listener.
	 */
	public interface PRoomAuthorListener {
		void onAuthorSelected(AuchorBean anchorBean);
		void onAuthorFollowChanged(AuchorBean bean, boolean followed);
		void onAuthorAvatarClick(AuchorBean anchor);
		void onAuthorFollowClick(AuchorBean anchorBean);
		void onAuthorProfileClick(AuchorBean anchorBean);

		void onProomClose();

		void onGiftHidden();
		void onAnchorFocused(AuchorBean anchor);
		void onAnchorUnfocused(AuchorBean anchor);
		void onAnchorConfirmed(AuchorBean anchor, boolean confirmed);
		void onAnchorCancelled(AuchorBean anchor);
	}

	public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallback) {
		this.invisibleCallback = invisibleCallback;
	}

	public PlayView getPlayView() {
		return playView;
	}

	NobleInvisibleHelper.InvisibleCallBack invisibleCallback;

	/**
	 * Registers the listener again after a detach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BackpackListenerManager.addListener(backpackUseListener);
	}

	/**
	 * Paired with the addListener calls in initView and onAttachedToWindow.
	 */
	@Override
	protected void onDetachedFromWindow() {
		BackpackListenerManager.removeListener(backpackUseListener);
		super.onDetachedFromWindow();
	}

	/**
	 * An empty desc_url hides the detail link. An end_time of 0 means no deadline and hides the
	 * date label. Otherwise the seconds value is multiplied by 1000 and shown as yyyy/MM/dd in
	 * GMT+8. In portrait the detail link shifts from 10 dp to 13 dp when a deadline is shown.
	 */
	void updateBackpackItemInfo(BackpackItem backpackItem) {
		if (backpackItem == null) {
			return;
		}
		if (TextUtils.isEmpty(backpackItem.desc_url)) {
			if (DisplayUtils.isLandscape()) {
				backpackDetailHorizontal.setVisibility(View.INVISIBLE);
			} else {
				backpackDetailView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (DisplayUtils.isLandscape()) {
				backpackDetailHorizontal.setVisibility(View.VISIBLE);
			} else {
				backpackDetailView.setVisibility(View.VISIBLE);
			}
		}
		if (backpackItem.end_time == 0) {
			if (DisplayUtils.isLandscape()) {
				backpackDeadlineHorizontal.setVisibility(View.INVISIBLE);
				backpackDeadlineHorizontal.setText("");
			} else {
				backpackDeadlineView.setVisibility(View.GONE);
				backpackDeadlineView.setText("");
				ViewUtils.setMargins(backpackDetailView,
						DisplayUtils.dip2px(10.0f),
						0, 0, 0);
			}
		} else {
			if (DisplayUtils.isLandscape()) {
				backpackDeadlineHorizontal.setVisibility(View.VISIBLE);
				backpackDeadlineHorizontal.setText(StringUtils.getString(R.string.gift_term_of_validity, new Object[0]) +
						TimeUtils.formatTimeInZone(backpackItem.end_time * 1000L,
								"yyyy/MM/dd",
								TimeZone.getTimeZone("GMT+8")));
			} else {
				backpackDeadlineView.setVisibility(View.VISIBLE);
				backpackDeadlineView.setText(StringUtils.getString(R.string.gift_term_of_validity, new Object[0]) +
						TimeUtils.formatTimeInZone(backpackItem.end_time * 1000L,
								"yyyy/MM/dd",
								TimeZone.getTimeZone("GMT+8")));
				ViewUtils.setMargins(backpackDetailView,
						DisplayUtils.dip2px(13.0f),
						0, 0, 0);
			}
		}
	}

	/**
	 * Registers this view as a red-dot observer and starts both the vertical and horizontal tab
	 * sets on the gift tab, matching closeUpdateListener's reset.
	 */
	private void initBackpackViews() {
		if (backpackManager == null) {
			backpackManager = BackpackManager.getInstance();
		}

		backpackBottomLayout = findViewById(R.id.backpack_layout_bottom);

		backpackPager = (BackpackPagerView) findViewById(R.id.backpack_pager_view);
		backpackDeadlineView = (TextView) findViewById(R.id.backpack_item_deadline);
		backpackDeadlineHorizontal = (TextView) findViewById(R.id.backpack_item_deadline_horizontal);

		backpackDetailView = (TextView) findViewById(R.id.backpack_item_detail);
		backpackDetailHorizontal = (TextView) findViewById(R.id.backpack_item_detail_horizontal);
		backpackDetailView.setOnClickListener(this);
		backpackDetailHorizontal.setOnClickListener(this);

		backpackSendButton = (Button) findViewById(R.id.backpack_item_send_button);
		backpackSendButton.setOnClickListener(this);
		backpackIndicator = (ViewPagerDotIndicator) findViewById(R.id.backpack_indicator);
		backpackIndicator.setIndicatorShape(indicatorHeight / 2, indicatorHeight * 2);

		backpackPager.setCallBack(backpackPagerCallBack);
		BackpackRedDotChangeHelper.getInstance().addObserver(GiftView.this);

		verticalTabContainer = findViewById(R.id.vertical_tab_container);
		giftTab = findViewById(R.id.gift_tab);
		giftTab.setOnClickListener(this);
		verticalBackpackTab = findViewById(R.id.vertical_backpack_tab);
		verticalBackpackTab.setOnClickListener(this);
		verticalBackpackTips = findViewById(R.id.vertical_backpack_tab_tips);
		giftTab.setSelected(true);
		verticalBackpackTab.setSelected(false);

		horizontalTabContainer = findViewById(R.id.horizontal_tab_container);
		horizontalGiftTab = findViewById(R.id.horizontal_gift_tab);
		horizontalGiftTab.setOnClickListener(this);
		horizontalBackpackTab = findViewById(R.id.horizontal_backpack_tab);
		horizontalBackpackTab.setOnClickListener(this);
		horizontalBackpackTips = findViewById(R.id.horizontal_backpack_tab_tips);
		horizontalGiftTab.setSelected(true);
		horizontalBackpackTab.setSelected(false);

		updateDotIndicator(0,  0, true);
	}

	/**
	 * Added in initView and onAttachedToWindow, and removed on detach.
	 */
	private BackpackManager.BackpackItemUseListener backpackUseListener = new BackpackManager.BackpackItemUseListener() {
		@Override
		public void onUseSuccess(int status, BackpackItem backpackItem) {
			if (isInvalid()) {
				return;
			}
			if (backpackItemCallBack != null) {
				backpackItemCallBack.onBackpackItemClick(backpackItem, backpackPager.getCurrentPageView());
			}

			// Posted so the tab refresh runs after the current callback returns.
			post(new Runnable() {
				@Override
				public void run() {
					backpackPager.refreshTabs(true);
				}
			});

			fetchBackpack();
		}

		@Override
		public void onUseFailure(int status, BackpackItem backpackItem, int err, String errData) {
			if (isInvalid()) {
				return;
			}
			// Only error code 2202 with a send manager present opens the low-balance dialog. Other
			// failures are ignored here.
			if (err == 2202 && sendManager != null) {
				sendManager.showNoEnoughBalanceDialog(getContext(), noBalanceListener);
			}
		}

		@Override
		public void onUseSchema() {
			hideGift(false);
		}
	};

	BackpackPagerCallBack backpackPagerCallBack = new BackpackPagerCallBackImpl(this);

	/**
	 * bindData returns the item that should stay selected. The send button is enabled only when
	 * that item is not cooling down, and onItemCooled enables it later otherwise. This callback
	 * never disables the button.
	 */
	void fetchBackpack() {
		LiveBackpackManager.fetchBackpackData(1, new LiveBackpackManager.BackpackDataFetchCallBack() {
			@Override
			public void onSuccess(BackpackData data, int type) {
				backpackPager.refreshTabs(true);
				BackpackItem item = backpackPager.bindData(data,
						selectedBackpackItem,
						horizontal, sourceTag);
				if (item != null) {
					if (!item.isCDIng(backpackPager.getCoolHelper())) {
						backpackSendButton.setEnabled(true);
					}
				}
				selectedBackpackItem = item;
				updateBackpackItemInfo(selectedBackpackItem);
			}

			@Override
			public void onFailure(int err) {
				backpackPager.refreshTabs(true);
				backpackPager.bindData(null, null, horizontal, sourceTag);
			}
		});
	}

	void clearTopContainer() {
		if (null != topContainer) {
			topContainer.clear();
		}
	}


	/**
	 * Clears the item's own selected mark as well as the reference, then redraws the pages so the
	 * highlight goes away.
	 */
	void clearBackpackSelection() {
		if (selectedBackpackItem != null) {
			selectedBackpackItem.setSelected(false);
			selectedBackpackItem = null;
		}
		backpackPager.refreshPages();
	}

	private void resetBackpackLabels() {
		backpackDeadlineView.setText("");
		backpackDeadlineView.setVisibility(View.INVISIBLE);
		backpackDeadlineHorizontal.setText("");
		backpackDeadlineHorizontal.setVisibility(View.INVISIBLE);
		backpackDetailView.setVisibility(View.INVISIBLE);
		backpackDetailHorizontal.setVisibility(View.INVISIBLE);
	}

	/**
	 * pkFreeMode keeps the free-gift timer alive across hideGift. timestamps is cleared by
	 * resetGift and resetForRoom.
	 */
	boolean pkFreeMode;
	Map<String, Long> timestamps = new HashMap<String, Long>();

	/**
	 * Only the item currently selected re-enables the backpack send button once its cooldown ends.
	 */
	@Override
	public void onItemCooled(BackpackItem item) {
		if (item != null && item.equals(selectedBackpackItem) && backpackSendButton != null) {
			backpackSendButton.setEnabled(true);
		}
	}


	/**
	 * Non-PK room types are ignored. Otherwise the view switches to that room and starts the
	 * once-a-second free-gift timer.
	 */
	public void onPkFreeGiftStart(int pRoomType) {
	    if (GiftBaseCache.isPkRoom(pRoomType)) {
            pkFreeMode = true;
            switchRoom(pRoomType);
            startPkFreeTimer();
        }
	}

	private Timer pkFreeTimer;
	private TimerTask pkFreeTimerTask;

	/**
	 * Only one timer exists at a time; a call while pkFreeTimer is set does nothing. The task runs
	 * on the Timer thread right away and then every 1000 ms. It lowers each free gift's progress
	 * by one until it reaches -1, so progress 3 goes 3, 2, 1, 0, -1 and then stays. Progress,
	 * pager and button changes are posted to the UI thread.
	 */
	private void startPkFreeTimer() {
		if (pkFreeTimer == null) {
			pkFreeTimer = new Timer();
			final NobilityManager nobilityManager = NobilityManager.getInstance();
			pkFreeTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread. Only the noble-level check is done here, and all
					// view and progress changes are posted to the UI thread.
					final GiftListBean bean = giftPager.getGiftListBean();
					if (bean != null && bean.pkFreeGiftModel != null && bean.pkFreeGiftModel.size() > 0) {
						boolean isDisable = false;
						AuchorBean userSelf = UserUtils.getUserBean();
						// 贵族等级不足时券礼物不可送
						if (userSelf != null && selectedGift != null && selectedGift.property != null) {
							if (selectedGift.isVoucherGift()) {
								int localNobleLevel = nobilityManager.getNobleLevel(userSelf.getNobleId());
								int localNobleLimitLevel = nobilityManager.getNobleLevel(String.valueOf(selectedGift.property.noble_id));
								isDisable = localNobleLevel < localNobleLimitLevel;
							}
						}
						final boolean finalIsDisable = isDisable;
						JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
							@Override
							public void onComplete(Object result) {
								for (GiftModel giftModel : bean.pkFreeGiftModel) {
									if (giftModel != null && giftModel.progress > -1) {
										giftModel.progress--;
									}
								}
								if (GiftView.this.giftPager != null) {
									giftPager.refreshPager();
								}
								// Sending is re-enabled or disabled only while the selected gift
								// can be sent as a PK free gift.
								if (selectedGift != null && selectedGift.canSendPKFreeGift()) {
									if (showType == GiftViewShowType.CIRCLE) {
										sendView.setSendEnabled(!finalIsDisable);
									} else if (showType == GiftViewShowType.RECT) {
										sendButton.setSendEnabled(!finalIsDisable);
									}
								}
							}
						});
					}
				}
			};
			pkFreeTimer.schedule(pkFreeTimerTask, 0, 1000);
		}
	}

	/**
	 * Leaves PK-free mode and clears timestamps before switching, so the timer and stale state do
	 * not follow into the new room. The panel is then hidden.
	 */
	public void resetForRoom(int type) {
		pkFreeMode = false;
		stopPkFreeTimer();
		if (timestamps != null) {
			timestamps.clear();
		}
		switchRoom(type);
		hideGift(false);
	}

	/**
	 * Cancels the task and timer and drops both so startPkFreeTimer can build new ones. The
	 * free-gift state on the pager's current list is then reset.
	 */
	private void stopPkFreeTimer() {
		if (pkFreeTimerTask != null) {
			pkFreeTimerTask.cancel();
			pkFreeTimerTask = null;
		}
		if (pkFreeTimer != null) {
			pkFreeTimer.cancel();
			pkFreeTimer = null;
		}
		final GiftListBean bean = giftPager.getGiftListBean();
		if (bean != null) {
			bean.resetPKFreeGift();
		}
	}

	GiftPagerCallBack giftPagerCallBack = new GiftPagerCallBackImpl(this);

	/**
	 * Asks for both uids in one comma-joined request. The reply's users object maps uid to a
	 * boolean, and a missing uid reads as false. Each matching PK entry gets its followed flag,
	 * and the pager is refreshed.
	 */
	public HttpTask requestFollowStatus(final String firstUid, final String secondUid) {
		ModelRequestListener listener = new ModelRequestListener() {

			@Override
			public void onAsyncResponse(Object response) {
				handleAsyncFollow((BaseBean) response);
			}

			@Override
			public void onFailure(HttpError error, int errorNo, String msg, Object response) {
				handleFollowError(error, errorNo, msg, (BaseBean) response);
			}

			@Override
			public void onResponse(Object response) {
				parseFollowResponse((BaseBean) response);
			}

			public void parseFollowResponse(BaseBean response) {
				try {
					JSONObject joStr = new JSONObject(response.data);
					if (null != joStr) {
						JSONObject users =  joStr.optJSONObject("users");
						if (null != users) {
							boolean firstFollow =users.optBoolean(firstUid);
							boolean secondFollow = users.optBoolean(secondUid);
							if (pkInfoList != null) {
								for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo : pkInfoList) {
									if (pkInfo != null) {
										if (TextUtils.equals(pkInfo.getUid(), firstUid)) {
											pkInfo.followed = firstFollow;
										}
										if (TextUtils.equals(pkInfo.getUid(), secondUid)) {
											pkInfo.followed = secondFollow;
										}
										giftPager.setPkAuthor(pkInfoList);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void handleFollowError(HttpError error, int errorNo, String msg, BaseBean response) {

			}

			public void handleAsyncFollow(BaseBean response) {

			}

		};
		return UserNetHelper.getFollowStatus(firstUid+","+secondUid, listener);
	}

	/**
	 * True only in a PK room whose stored info is marked official.
	 */
	public boolean isOfficialPk() {
		return GiftBaseCache.isPkRoom(roomType) && (pkInfo != null && pkInfo.isOfficial());
	}

	/**
	 * A null argument changes nothing. Pager authors and the follow-status request need at least
	 * two entries, and only the first two uids are queried. The task is kept so release can cancel
	 * it.
	 */
	public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
		if (pkInfo != null) {
			this.pkInfo = pkInfo;
			pkId = this.pkInfo.getPkid();
			if(this.pkInfo.getContext() != null){
				pkInfoList = pkInfo.getContext().getPkinfo();
				if (pkInfoList != null && pkInfoList.size() > 1) {
					giftPager.setPkAuthor(pkInfoList);
					followTask = requestFollowStatus(pkInfoList.get(0).getUid(),pkInfoList.get(1).getUid());

				}
			}
			if (rechargeSunLayout.getVisibility() != GONE) {
				rechargeSunLayout.setVisibility(GONE);
			}
		}
	}

	private HttpTask followTask;

	/**
	 * The list passed to showGiftInternal is the one stored by an earlier setPkInfo. The new
	 * pkInfo is applied only afterwards.
	 */
	public void showGiftWithPk(AuchorBean anchorBean, int type, LinkPkGetPkInfoBean pkInfo) {
		ViewGroup.LayoutParams bottomlp = bottomLayout.getLayoutParams();
		bottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
		bottomLayout.setLayoutParams(bottomlp);
		ViewGroup.LayoutParams backpackBottomlp = backpackBottomLayout.getLayoutParams();
		backpackBottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height);
		backpackBottomLayout.setLayoutParams(backpackBottomlp);
		proomAuchorListView.setVisibility(View.GONE);
		showGiftInternal(anchorBean, type, pkInfoList);
		setPkInfo(pkInfo);

	}


	/**
	 * Only lists with two or more entries are updated. The pager is refreshed for each matching
	 * uid.
	 */
	public void updatePkFollowed(String uid, boolean followed) {
		if (pkInfoList != null && pkInfoList.size() >1) {
			for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo : pkInfoList) {
				if (pkInfo != null && TextUtils.equals(pkInfo.getUid(), uid)) {
					pkInfo.followed = followed;
					giftPager.setPkAuthor(pkInfoList);
				}
			}

		}
	}

	String proomId = null;
	String proomLiveId = null;

	/**
	 * Forwards both ids to the party-room author list, if it exists.
	 */
	public void setProomId(String proomId, String proomLiveId) {
		this.proomId = proomId;
		this.proomLiveId = proomLiveId;
		if (null != proomAuchorListView) {
			proomAuchorListView.setLiveid(this.proomId,proomLiveId);
		}
	}

	/**
	 * 更新关注状态
	 * @param showFollows  主播列表
	 */
	public void updateFollowMap(HashMap<String, Boolean> showFollows) {
		if (null != proomAuchorListView) {
			proomAuchorListView.updateFollowMap(showFollows);
		}
		if (null != showFollows && null != anchor) {
			anchor.followed = showFollows.get(anchor.getUid());
			loadAnchorInfo(anchor);
		}
	}

	/**
	 * Read by onTouchEvent to let presses on party-room video views pass through the panel.
	 */
	private HashMap<String, ProomVideoCoverView> proomVideoCovers;
	private List<LinkVideoView> linkVideoViews;
	@Nullable
	private Disposable proomAnimDisposable;

	/**
	 * Only the covers and views are stored when the list is null or empty. Otherwise position
	 * becomes the index of the last entry whose author uid matches the anchor, or -1. The panel
	 * shows only if it is hidden. Authors go to sendView in CIRCLE or the list view in RECT. A
	 * GiftAnimBean is posted 500 ms later unless hideGift disposes it first.
	 */
	public void showProomGift(AuchorBean anchorBean, int type , List<ContentsBean> congtentsList,
							  HashMap<String, ProomVideoCoverView> videoCovers, List<LinkVideoView> videoViews,
							  PRoomAuthorListener listener) {
		proomVideoCovers = videoCovers;
		linkVideoViews = videoViews;
        if(congtentsList != null && congtentsList.size() >0){
			proomContents = congtentsList;
			ViewGroup.LayoutParams bottomlp = bottomLayout.getLayoutParams();
			bottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height_proom);
			bottomLayout.setLayoutParams(bottomlp);
			ViewGroup.LayoutParams backpackBottomlp = backpackBottomLayout.getLayoutParams();
			backpackBottomlp.height = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_height_proom);
			backpackBottomLayout.setLayoutParams(backpackBottomlp);

			int position  = -1;

			if (anchorBean !=null) {
				anchor = anchorBean;

					if (anchor != null) {
						anchorBean = anchor;
						for (int index = 0; index < congtentsList.size(); index++) {
							if (congtentsList.get(index).getContent() != null && congtentsList.get(index).getContent().getAuthor() != null
									&& TextUtils.equals(congtentsList.get(index).getContent().getAuthor().getUid(), anchor.getUid())) {
								anchorBean = anchor;
								position = index;
							}
						}
					}
			}
			proomAuthorListener = listener;
			if(!isShowing()){
				showGiftInternal(anchorBean, type, (List) null);
			}

			if (showType == GiftViewShowType.CIRCLE) {
				sendView.setOnPRoomSelectAuchorListener(proomSelectListener);
				sendView.setPRoomAuchorList(congtentsList, position);
				proomAuchorListView.setVisibility(GONE);
			} else if (showType == GiftViewShowType.RECT) {
				proomAuchorListView.setPRoomAuchorList(congtentsList, position);
				proomAuchorListView.setOnPRoomSelectAuchorListener(proomSelectListener);
				proomAuchorListView.setVisibility(VISIBLE);
				proomAuchorListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						proomAuchorListView.setBackpackReset(false);
					}
				}, 200);
				sendView.setVisibility(View.GONE);
			}

			giftRoot.setLayoutParams(proomBottomParams);
			changePaymentIcon.setVisibility(View.GONE);
			LivingLog.d("PROOM_GIFT", String.format("PaymentMethod.isMissBeanPreferred():%b",
					Boolean.valueOf(PaymentMethod.isMissBeanPreferred())));
			trackPayment(PaymentMethod.isMissBeanPreferred() ? View.VISIBLE : View.GONE);
			// Flowable.delay runs on RxJava's computation scheduler by default, so this post does
			// not come from the main thread.
			proomAnimDisposable = Flowable.just(Boolean.TRUE)
					.delay(500, TimeUnit.MILLISECONDS)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean aBoolean) throws Exception {
							EventBusManager.getInstance().getEventBus().post(new GiftAnimBean());
						}
					});
		}

	}

	private GiftProomAuchorListView.OnPRoomSelectAuchorListener proomSelectListener = new PRoomSelectAuchorListenerImpl(this);

	/**
	 * A followed anchor hides the info row. An unfollowed non-null anchor shows it, and a null
	 * anchor leaves the row as it is.
	 */
	public void setAnchorFollowed(AuchorBean anchor, boolean isFollowed) {
		if(isFollowed) {
			anchorInfoLayout.setVisibility(GONE);
		}else if(anchor != null){
			anchorInfoLayout.setVisibility(View.VISIBLE);
		}
		loadAnchorInfo(anchor);
	}

	/**
	 * The follow icon is hidden only when the anchor is followed and the user is logged in. A
	 * logged-out user always sees it.
	 */
	private void loadAnchorInfo(AuchorBean anchor) {
		if(anchor != null) {
			FrescoImageLoader.getInstance().loadImage(anchorAvatar, anchor.getAvatarM());
			if(anchor.followed && UserUtils.isLogin()) {
				followIcon.setVisibility(View.GONE);
			}else{
				followIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A null list keeps the previously stored contents, but it is still passed to the author view
	 * for the current showType.
	 */
	public void updateProomContents(List<ContentsBean> congtentsList, HashMap<String, ProomVideoCoverView> videoCovers) {
		proomVideoCovers = videoCovers;

		if (null != congtentsList) {
			proomContents = congtentsList;
		}

		if (null != proomAuchorListView && showType == GiftViewShowType.RECT) {
			proomAuchorListView.updateAuchorList(congtentsList);
		} else if (null != sendView && showType == GiftViewShowType.CIRCLE) {
			sendView.setAnchorList(congtentsList);
		}

	}


	/**
	 * Compares by user id only, ignoring order. For example, [a, b] against [b, a] is unchanged,
	 * while a different size or any new id absent from the current list counts as changed.
	 */
	private boolean isProomListChanged(List<ContentsBean> congtentsList) {
		LivingLog.e("PROOM6", String.format("isProomAuchorListChanged"));
		if (proomAuchorListView != null) {
			List<ContentsBean> currentList = proomAuchorListView.getAuchorList();
			if (currentList == null && congtentsList != null || currentList != null && congtentsList == null) {
				return true;
			}
			if (currentList.size() != congtentsList.size()) {
				return true;
			} else {
				boolean isIdExist = false;
				for (ContentsBean contentsBean : congtentsList) {
					isIdExist = false;
					for (ContentsBean nowConentsBean : currentList) {
						if (nowConentsBean.getUserId().equals(contentsBean.getUserId())) {
							isIdExist = true;
						}
					}


					if (!isIdExist) {
						return true;
					}

				}
			}
		}
		return false;
	}

	public void setOnSendGiftSuccessListener(OnSendGiftSuccessListener listener) {
		this.sendSuccessListener = listener;
	}

	public interface OnSendGiftSuccessListener {
		void onGiftSent();
	}

	OnSendGiftSuccessListener sendSuccessListener;

	public GiftPagerView getGiftPager() {
		return giftPager;
	}

	@Override
	public void onRedDotChanged(Category category, List<Category> list) {

	}
}
