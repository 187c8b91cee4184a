/*
 * Shows a panel for opening or renewing a guard and sends the purchase. setGuardInfo stores the
 * target uid, avatar, live id and renew flag, then fetches price gears. A good response fills two
 * gear items and three privilege rows; anything else shows the empty panel with a retry button.
 * Submit copies the selected gear's price, day and id into fields and posts them; success notifies
 * the listener, and error code 2202 opens a recharge dialog. The isLoading flag is set by
 * showLoading and cleared by hideLoading, and it makes the gear, submit and content clicks return
 * early while a request is pending.
 */
package com.pelmevio.guard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.manage.ProomSendManage;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.pelmevio.guard.info.PriceGearsInfo;
import com.lidroid.xutils.BaseBean;

/**
 * 描述：开通、续费守护时购买View
 */

public class GuardOpenView  extends RelativeLayout{

	private static final String TAG = "GuardOpenView";
	private RelativeLayout contentLayout = null;
	
	/**
	 * Not looked up in initViews; showLoading finds it on first use, so it stays null until the
	 * first request starts.
	 */
	private BlackBGViewLoading loadingView = null;
	
	private RoundedImageView userAvatar = null;
	private RoundedImageView anchorAvatar = null;
	
	private ImageView helpButton = null;

	private GuardRechargeItemView gearItemOne = null;
	private GuardRechargeItemView gearItemTwo = null;

	private SimpleDraweeView privilegeIcon1 = null;
	private TextView privilegeTitle1 = null;
	private SimpleDraweeView privilegeIcon2 = null;
	private TextView privilegeTitle2 = null;
	private SimpleDraweeView privilegeIcon3 = null;
	private TextView privilegeTitle3 = null;
	
	/**
	 * Holds the last price-gears response. It is reset to null on failure, which makes
	 * refreshContent show the empty panel instead of stale gears.
	 */
	private PriceGearsInfo	priceInfo = null;
	
	private TextView submitButton = null;
	private RelativeLayout	contentPanel = null;
	private RelativeLayout	emptyPanel = null;
	private TextView retryView = null;
	
	/**
	 * True from showLoading until hideLoading runs in a request callback. The help and retry
	 * handlers ignore it, so retry can start another gears request while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * gearsId, price and day are copied from the selected gear at submit time. day is read again
	 * in the success analytics event.
	 */
	private String gearsId = null;
	private String guardUid = null;
	private String avatarUrl = null;
	private String price = null; 
	private String day = null;
	private String liveId = null;
	/**
	 * Picks the button label, the success toast and the event "kind" value ("1" for renew, "0" for
	 * open).
	 */
	private boolean isRenew = false;
	
	/**
	 * Built on the first insufficient-balance error and reused after that.
	 */
	private CustomDialogNew customDialog;
	private ProomSendManage  proomSendManage;
	
	public GuardOpenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public GuardOpenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuardOpenView(Context context) {
		this(context, null);
	}
	
	/**
	 * The views must be found before bindListeners runs, because it attaches handlers to
	 * gearItemOne, gearItemTwo, submitButton, contentLayout and helpButton without null checks.
	 */
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_guard_open, this);
		
		userAvatar = (RoundedImageView) findViewById(R.id.guard_user_avatar);
		anchorAvatar = (RoundedImageView) findViewById(R.id.guard_anchor_avatar);
		
		gearItemOne = (GuardRechargeItemView) findViewById(R.id.guard_gear_item_one);
		gearItemTwo = (GuardRechargeItemView) findViewById(R.id.guard_gear_item_two);
		
		privilegeIcon1 = (SimpleDraweeView) findViewById(R.id.guard_privilege_icon_one);
		privilegeTitle1 = (TextView) findViewById(R.id.guard_privilege_title_one);
		privilegeIcon2 = (SimpleDraweeView) findViewById(R.id.guard_privilege_icon_two);
		privilegeTitle2 = (TextView) findViewById(R.id.guard_privilege_title_two);
		privilegeIcon3 = (SimpleDraweeView) findViewById(R.id.guard_privilege_icon_three);
		privilegeTitle3 = (TextView) findViewById(R.id.guard_privilege_title_three);
		
		submitButton = (TextView) findViewById(R.id.guard_submit_button);

		
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		helpButton = (ImageView) findViewById(R.id.guard_help_button);
		contentPanel = (RelativeLayout) findViewById(R.id.guard_content_panel);
		emptyPanel = (RelativeLayout) findViewById(R.id.guard_empty_panel);
		retryView = (TextView) findViewById(R.id.guard_retry_view);

		
		bindListeners();
		
	}
	
	/**
	 * Must be called after construction, since nothing is requested until then. The fields are set
	 * before requestPriceGears so refreshContent and submitGuardOpen read the new values. Each
	 * call sends a fresh request.
	 */
	public void setGuardInfo(String uid, String avatar, String liveId, boolean isRenew) {
		this.isRenew = isRenew;
		this.guardUid =uid;
		this.avatarUrl = avatar;
		this.liveId = liveId;		
		requestPriceGears();
	}
	
	/**
	 * 设置各按钮的点击事件
	 */
	private void bindListeners() {
		
		// The two gear handlers set one gear true and the other false, so exactly one stays
		// selected after any click.
		gearItemOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoading){
					return;
				}
				gearItemOne.updateSelection(true);
				gearItemTwo.updateSelection(false);
			}
		});
		
		gearItemTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoading){
					return;
				}

				gearItemOne.updateSelection(false);
				gearItemTwo.updateSelection(true);
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoading){
					return;
				}

				// The gear's values are copied before submitGuardOpen, which returns early if any
				// required one is empty.
				if (gearItemOne != null && gearItemOne.isGearSelected()) {
					price = gearItemOne.getPrice();
					day = gearItemOne.getDay();
					gearsId = gearItemOne.getGearsId();

					submitGuardOpen();
				}

				if (gearItemTwo != null && gearItemTwo.isGearSelected()) {
					price = gearItemTwo.getPrice();
					day = gearItemTwo.getDay();
					gearsId = gearItemTwo.getGearsId();
					submitGuardOpen();
				}
			}
		});
		
		// A tap on the content area only forwards to the listener's onRechargeClick; nothing is
		// sent from here.
		contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isLoading){
					return;
				}

				if (listener != null) {
					listener.onRechargeClick();
				}
			}
		});
		
		helpButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openGuardPage();
			}
		});


		//点击重试按钮
		if(retryView != null) {
			retryView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					requestPriceGears();
				}
			});
		}
	}
	
	
	/**
	 * 打开守护H5页面
	 */
	private void openGuardPage(){
		JumpUtils.H5Inner.open(HttpConstant.Guard.introduceUrl).setShare(false).launch();
	}
	
	/**
	 * Shows loading, then enqueues the gears request. onResponse stores the result and redraws.
	 * onFailure shows a toast, clears priceInfo and redraws, so the empty panel and retry appear.
	 */
	private void requestPriceGears() {	
		showLoading();
		HttpClient.enqueue(new ModelRequest(HttpConstant.Guard.priceGearsUrl, new ModelRequestListener<PriceGearsInfo>() {
			
			@Override
			public void onAsyncResponse(PriceGearsInfo response) {
				ignorePriceGears((PriceGearsInfo) response);
			}
			
			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					PriceGearsInfo reason) {
				handlePriceGearsError(error, errno, errmsg, (PriceGearsInfo) reason);
			}
			
			@Override
			public void onResponse(PriceGearsInfo response) {
				handlePriceGears((PriceGearsInfo) response);
			}
			
			// onAsyncResponse does nothing, so all handling happens in onResponse and onFailure.
			private void ignorePriceGears(PriceGearsInfo response){}
			
			private void handlePriceGears(PriceGearsInfo response) {			
				hideLoading();
				priceInfo = response;			
				refreshContent();
			}	
			
			private void handlePriceGearsError(HttpError error, int errno, String errmsg, PriceGearsInfo reason) {
				hideLoading();
		
				
				// Toast order: the server errmsg first; then the network-unavailable string if
				// offline; else errno text. Example: errno 500 with an empty message while online
				// shows "500错误，暂时不可使用哦~".
				if(!TextUtils.isEmpty(errmsg)){
					ToastUtils.showToastText(AppEnv.getAppContext(), errmsg);
				}else{
					if (!HttpUtils.isNetworkConnected(AppEnv.getAppContext())) {
						ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.network_unavailable);
					}else{
						ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(errmsg) ? errno+ "错误，暂时不可使用哦~" : errmsg);
					}
				}
								
				priceInfo = null;
				refreshContent();
			}
		}));
	}

	/**
	 * 	开通守护请求
	 */
	private void submitGuardOpen() {
		// Returns silently, with no loading shown, if the gear id, target uid or price is empty. A
		// gear bound with a null bean keeps a null price and lands here.
		if (TextUtils.isEmpty(gearsId) || TextUtils.isEmpty(guardUid) || TextUtils.isEmpty(price)) {
			return;
		}
		showLoading();
		
		// 1: POST 请求
		ModelRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Guard.createUrl, new ModelRequestListener<BaseBean>() {
			
			@Override
			public void onAsyncResponse(BaseBean response) {
				ignoreOpenAsync(response);
			}
			
			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					BaseBean reason) {
				handleOpenError(error, errno, errmsg, reason);
			}
			
			@Override
			public void onResponse(BaseBean response) {
				handleOpenSuccess(response);			
			}
			
			private void ignoreOpenAsync(BaseBean response){}

			// Hides loading, shows the toast that fits isRenew, logs the open event with kind and
			// day, then calls onOpenSuccess if a listener is set.
			private void handleOpenSuccess(BaseBean reason) {
				hideLoading();

				if (isRenew) {
					ToastUtils.showToastText(AppEnv.getAppContext(), "续费成功");
				} else {
					ToastUtils.showToastText(AppEnv.getAppContext(), "开通成功");	
				}
				
				EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_guard_open", "kind", isRenew ? "1" : "0", "day", day);					
				
				if(listener != null){
					listener.onOpenSuccess();
				}
			}
			
			
			private void handleOpenError(HttpError error, int errno, String errmsg, BaseBean reason) {
				hideLoading();
				
				if(errno == 2202){// 余额不足的返回码
					showInsufficientBalanceDialog();
				}else{
					// Any other error code falls back to the same toast order as the gears
					// failure.
					if(!TextUtils.isEmpty(errmsg)){
						ToastUtils.showToastText(AppEnv.getAppContext(), errmsg);
					}else{
						if (!HttpUtils.isNetworkConnected(AppEnv.getAppContext())) {
							ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.network_unavailable);
						} else{
							ToastUtils.showToastText(AppEnv.getAppContext(), TextUtils.isEmpty(errmsg) ? errno+ "错误，暂时不可使用哦~" : errmsg);	
						}
					}
				}
			}
			
		});
		
		// Parameters must be added before enqueue. liveid is sent only when it is non-empty.
		request.addPostParameter("gears_id", gearsId);
		request.addPostParameter("guard_uid", guardUid);
		request.addPostParameter("price", price);
		
		if(!TextUtils.isEmpty(liveId)){
			request.addPostParameter("liveid", liveId);
		}
		
		HttpClient.enqueue(request);
		
	}
	private void refreshContent(){
		// Later code reads list indices 0–1 and privilege indices 0–2, so fewer than 2 gears or
		// fewer than 3 privileges shows the empty panel. Example: 2 gears and 3 privileges pass; 2
		// gears and 2 privileges fail.
		if(priceInfo == null || priceInfo.list == null || priceInfo.list.size() <=1 || priceInfo.privilege == null || priceInfo.privilege.size() <=2 ){
			if (contentPanel != null) {
				contentPanel.setVisibility(View.GONE);
			}
			if (emptyPanel != null) {
				emptyPanel.setVisibility(View.VISIBLE);
			}
			
			return;
		}

		if (contentPanel != null) {
			contentPanel.setVisibility(View.VISIBLE);
		}
		if (emptyPanel != null) {
			emptyPanel.setVisibility(View.GONE);
		}
		// The user avatar always comes from the current user; the anchor avatar loads only when
		// avatarUrl is non-null.
		FrescoImageLoader.getInstance().loadRoundedImage(userAvatar, UserUtils.getUserAvatar());
		if(avatarUrl != null){
			FrescoImageLoader.getInstance().loadRoundedImage(anchorAvatar, avatarUrl);
		}
		
		if(isRenew) {
			submitButton.setText("马上续费");
		} else {
			submitButton.setText("立即开通");
		}

		
		// Only the first two gears are shown; any further entries are ignored.
		gearItemOne.bindData(priceInfo.list.get(0));
		gearItemTwo.bindData(priceInfo.list.get(1));
		//默认选中第一个，第二个为默认档位时选中第二个
		if(priceInfo.list.get(1).is_default != 1){//总共两个档位
			gearItemOne.updateSelection(true);
			gearItemTwo.updateSelection(false);
		}else{
			gearItemOne.updateSelection(false);
			gearItemTwo.updateSelection(true);
		}
		
		//显示守护特权
		FrescoImageLoader.getInstance().loadImage(privilegeIcon1, priceInfo.privilege.get(0).pic);
		privilegeTitle1.setText(priceInfo.privilege.get(0).title);
		FrescoImageLoader.getInstance().loadImage(privilegeIcon2, priceInfo.privilege.get(1).pic);
		privilegeTitle2.setText(priceInfo.privilege.get(1).title);
		FrescoImageLoader.getInstance().loadImage(privilegeIcon3, priceInfo.privilege.get(2).pic);
		privilegeTitle3.setText(priceInfo.privilege.get(2).title);
		
	}

	/**
	 * The dialog and its "show" event happen only on the first call; later calls just show it
	 * again if it is hidden. OK opens PaymentDialogActivity, and both buttons log click events.
	 */
	private void showInsufficientBalanceDialog() {
		if (null == customDialog) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");

			customDialog = new CustomDialogNew(this.getContext());
			customDialog.setCanceledOnTouchOutside(false);
			customDialog.setTitleText(StringUtils.getFormattedString(R.string.balance_dialog_title));
			customDialog.setMessageText("当前余额不足，充值才可以继续守护，是否去充值");// 余额不足的提示信息固定
			customDialog.setOkText(StringUtils.getFormattedString(R.string.balance_dialog_recharge));
			customDialog.setDismissListener(new CustomDialogNew.DismissListener() {
				@Override
				public void onCLickOk() {
					EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
					PaymentDialogActivity.start(getContext());
				}

				@Override
				public void onClickCancel() {
					EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
				}
				@Override
				public void Trigger(final Object next) {}
			});

			customDialog.show();
		} else {
			if (!customDialog.isShowing()) {
				customDialog.show();
			}
		}
	}
	
	private void showLoading(){
		// The flag is set before the view lookup, so clicks are blocked even if no loading view is
		// found.
		isLoading = true;
		if(loadingView == null){
			loadingView = (BlackBGViewLoading) findViewById(R.id.loading_view);
		}
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading(){
		isLoading = false;
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * May stay null; every use checks it first.
	 */
	private OnGuardOpenListener listener = null;
	
	public void setOnGuardOpenListener(OnGuardOpenListener listener){
		this.listener = listener;
	}
	
	public interface OnGuardOpenListener{
		public void onRechargeClick();
		public void onOpenSuccess();
		
	}
}
