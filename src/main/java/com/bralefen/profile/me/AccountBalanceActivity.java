/*
 * Shows the signed-in user's wallet: account balance, the balance_p figure, the voucher count or a
 * badge in its place, and the monthly award. Each row opens the payment screen or an in-app web
 * page. onCreate binds the views and fills the income row from the value cached in WalletManager.
 * Every onResume then runs loadWalletData, which stores the fresh account figures in
 * WalletManager, updates the text, starts loadVoucherState and posts EventPostIncome. Network
 * callbacks check isDestroy or isFinishing before they touch views, because responses can arrive
 * after the screen has gone.
 */
package com.bralefen.profile.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.Comment.EventPostIncome;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.firstcharge.bean.FirstChargeBean;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, so one switch on view ids in onClick handles every row
 * wired in initViews.
 */
public class AccountBalanceActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String logTag = "AccountBalanceActivity";
	private TextView accountNumText;
	private TextView virtualMoneyText;
	private TextView voucherStateText;
	private TextView incomeNumText;
	private TextView monthAwardNumText;
	private View p2pLayout;
	private View voucherLayout;
	private LinearLayout bannerContainer;
	private FirstChargeManager firstChargeManager;
	private View firstChargeView;
	/**
	 * Badge image that loadVoucherState toggles as a pair with voucherStateText: exactly one of
	 * the two is visible after each response.
	 */
	private ImageView djImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_balance);
		initViews();
		// Fills the income row from the cached value right away, so the row is not blank while
		// onResume's network refresh is in flight.
		refreshData();
	}

	private void initViews() {
		TopBarView topbar = (TopBarView) findViewById(R.id.topbar_view);
		topbar.setBackgroundColor(getResources().getColor(R.color.white));
		topbar.titleView.setText(StringUtils.getString(R.string.profile_bralefen_account));
		accountNumText = (TextView) findViewById(R.id.my_account_num);
		incomeNumText = (TextView) findViewById(R.id.my_income_num);
		virtualMoneyText = (TextView) findViewById(R.id.xingyuncao);
		voucherStateText = (TextView) findViewById(R.id.my_bralefen_voucher_state);
		p2pLayout = findViewById(R.id.p2p_layout);
		p2pLayout.setOnClickListener(this);
		monthAwardNumText=(TextView)findViewById(R.id.month_award_num);
		View monthAwardLayout=findViewById(R.id.month_award_layout);
		monthAwardLayout.setOnClickListener(this);
		View recharge = findViewById(R.id.payment_btn);
		recharge.setOnClickListener(this);
		View myIncome = findViewById(R.id.my_income_layout);
		myIncome.setOnClickListener(this);
		voucherLayout = findViewById(R.id.my_bralefen_voucher_layout);
		View huajiaodouLayout = findViewById(R.id.cingyuncao_layout);
		huajiaodouLayout.setOnClickListener(this);
		voucherLayout.setOnClickListener(this);
		monthAwardLayout.setOnClickListener(this);
		findViewById(R.id.my_bill_layout).setOnClickListener(this);		
		// huajiaodou_layout and chongzhi_layout fall through to openPayment in onClick, like
		// payment_btn, while cingyuncao_layout above goes to the mall page instead.
		findViewById(R.id.huajiaodou_layout).setOnClickListener(this);
		findViewById(R.id.chongzhi_layout).setOnClickListener(this);
		findViewById(R.id.my_flowcard_layout).setOnClickListener(this);
		p2pLayout.setVisibility(View.VISIBLE);
		bannerContainer=(LinearLayout)findViewById(R.id.banner_container);	
		djImage=(ImageView)findViewById(R.id.dj_image);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Sends f=android_new in the query and type and platform as post fields, then writes the
	 * returned balance into virtualMoneyText. A null body or a failure leaves the text as it was.
	 */
	private void loadVirtualMoney() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "android_new");
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.VIRTUAL_MONEY, params);
		SecurityPostModelAdapterRequest<VirturalMoneyBean> virturalMoneyReuqest = new SecurityPostModelAdapterRequest<VirturalMoneyBean>(1, url, new
				ModelRequestListener<VirturalMoneyBean>() {
					@Override
					public void onFailure(HttpError error, int errno, String 
							error1,
										  VirturalMoneyBean item) {
					}

					@Override
					public void onResponse(VirturalMoneyBean element) {
						if (element != null) {
							virtualMoneyText.setText(String
									.valueOf(element.balance));
						}
					}

					@Override
					public void onAsyncResponse(VirturalMoneyBean response) {
	
					}
				}, new VirturalMoneyBean.VirturalMoneyBeanParser());
		virturalMoneyReuqest.addPostParameter("type", (Object) "9");
		virturalMoneyReuqest.addPostParameter("platform", (Object) "1");
		HttpClient.addRequest(virturalMoneyReuqest);
	}
	@SuppressWarnings("unchecked")
	private void loadBanners() {
		// The home-feed request is keyed by bannerChargeFoot and parsed into a CardBean whose
		// cards become banner images.
		ModelAdapterRequest<CardBean> request=RequestUtils.getHomeRequestWithParser(new CardBean.CardBeanParser(), bannerChargeFoot);
		request.setListener(new ModelRequestListener<CardBean>() {

			@Override
			public void onAsyncResponse(CardBean response) {
				
			}

			@Override
			public void onFailure(HttpError error, int errno, String error2, CardBean response) {
				// Clears the container on failure too, so banners from an earlier load do not
				// linger.
				bannerContainer.removeAllViews();
			}

			@Override
			public void onResponse(CardBean response) {
				// The container is emptied before cards are added, so a repeated load replaces the
				// banners instead of appending a second set.
				bannerContainer.removeAllViews();
				if(response!=null&&(response.cards!=null&&response.cards.size()>0)){
					List<CardInfo> cards=response.cards;
					LayoutInflater inflater=LayoutInflater.from(AccountBalanceActivity.this);
					FrescoImageLoader loader=FrescoImageLoader.getInstance();
					for(final CardInfo cardInfo:cards){
						// Inflated with attachToRoot false so the container's layout params apply,
						// then added explicitly on the next line.
						SimpleDraweeView imageView=(SimpleDraweeView)inflater.inflate(R.layout.layout_account_banner_item, bannerContainer,false);
						bannerContainer.addView(imageView);
						loader.loadImage(imageView, cardInfo.image);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Each listener captures its own final cardInfo, so a tap opens
								// that card's target and not the last card's.
								JumpUtils.H5Inner.create(cardInfo.target).start(AccountBalanceActivity.this);
							}
						});
					}
				}
			}
			
		});
		HttpClient.addRequest(request);
	}
	private void refreshData(){
		// The income row shows balance_p, not the account's income field, which matches what
		// loadWalletData later writes to the same row.
		setIncomeNum(WalletManager.getBalanceP(UserUtils.getUserId()));
		checkFirstChargeStatus();
	}
	/**
	 * Checks for a null view because the method can run before initViews has bound the field.
	 */
	private void setAccountNum(long num){
		if(accountNumText!=null){
			String numString=String.valueOf(num);
			// The length counts every character of the decimal string. For example, 1234567890 has
			// 10 characters and gets size 40, while 999999999 has 9 and gets size 45; a minus sign
			// also adds one.
			if(numString.length()>=10){
				accountNumText.setTextSize(40);
			}else{
				accountNumText.setTextSize(45);
			}
			accountNumText.setText(numString);
		}
	}
	private void setIncomeNum(long num){
		if(incomeNumText!=null){
			incomeNumText.setText(String.valueOf(num));
		}
	}
	private void setMonthAwardNum(long num){
		if(monthAwardNumText!=null){
			monthAwardNumText.setText(String.valueOf(num));
		}
	}
	/**
	 * Fetches the user's own profile, saves it, and uses its noble status together with num to
	 * choose between showing the number and showing the badge.
	 */
	private void loadVoucherState(final long num, final long frozen){
		UserHttpManager userHttpManager = new UserHttpManager();
		userHttpManager.getSelfInfo(new ModelRequestListener<AuchorMeBean>() {
			@Override
			public void onAsyncResponse(AuchorMeBean response) {

			}
			
			@Override
			public void onFailure(HttpError error, int errno, String error2, AuchorMeBean response) {
				
			}
			
			@Override
			public void onResponse(AuchorMeBean response) {
				// The response may land after the user has left; in that case neither the user
				// save nor the view update happens.
				if(isFinishing()){
					return;
				}
				UserHttpManager.saveUser(response);
				UserUtils.saveUserInfo(response);
				boolean hasNoble=AuthorBeanHelper.hasNoble(response);
				// Without noble status a positive voucher balance is replaced by the badge image
				long showNum=-1;
				// Worked cases: noble with num 50 gives showNum 50; not noble with num 0 or -3
				// gives showNum 0; not noble with num 50 leaves showNum at -1, so the badge is
				// shown.
				if(hasNoble || 0 >= num){
					showNum = hasNoble ? num : 0;
				}
				if(showNum>=0){
					voucherStateText.setVisibility(View.VISIBLE);
					voucherStateText.setText(String.valueOf(showNum));
					djImage.setVisibility(View.GONE);
				}else{
					voucherStateText.setVisibility(View.GONE);
					djImage.setVisibility(View.VISIBLE);
				}

			}
		});
	}
	
	/**
	 * Loads one request through ConcurrentDataLoader. Requests and result classes are matched by
	 * index, so results[0] is parsed as MonthAwardBean and its bonus goes to the award row.
	 */
	private void loadMonthAward(){
		ModelRequest[] requests = new ModelRequest[]
		{
				createActivityRequest()
		};
		Class[] clazzes = new Class[]
				{
						MonthAwardBean.class
					};
		ConcurrentDataLoader loader = new ConcurrentDataLoader();
		loader.load(requests, clazzes, new ConcurrentDataLoader.Callbacks()
		{

			@Override
			public void onAllLoaded(Object[] results)
			{
				if(isDestroy){
					return;
				}
				// A missing, null or differently typed first result leaves the award row
				// unchanged.
				if (results != null && results.length > 0 && results[0] != null
						&& results[0] instanceof MonthAwardBean)
				{
					MonthAwardBean bean = (MonthAwardBean) results[0];
					setMonthAwardNum(bean.bonus);
				}
			}

		});
	}
	private ModelRequest createWalletRequest(){
		return new ModelRequest(1, HttpConstant.WALLET.pocketMyPocketUrl);
	}
	private ModelRequest createActivityRequest(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", UserUtils.getToken());
		return new ModelRequest(1, HttpConstant.ACTIVITY.MONTH_AWARD);
	}
	// Only builds the listener; no request is sent from here.
	private void checkFirstChargeStatus() {
		new ModelRequestListener<FirstChargeBean>() {
			@Override
			public void onAsyncResponse(FirstChargeBean response) {
				LivingLog.log(logTag, "checkFirstChargeStatus:onAsyncResponse:response:", response);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, FirstChargeBean response) {
				LivingLog.log(logTag, "checkFirstChargeStatus:onFailure:errno:", errno, "msg:", msg, "response:", response);
			}

			@Override
			public void onResponse(FirstChargeBean bean) {
				// Returns early if the activity is destroyed, and also when the bean or its
				// summary is null, so the first-charge entry keeps its current visibility in those
				// cases.
				if(isDestroy){
					return;
				}
				LivingLog.log(logTag, "checkFirstChargeStatus:onResponse:response:",bean);
				if (bean == null || bean.summary == null) {
					return;
				}
				boolean isValid = FirstChargeManager.isFirstChargeValid(bean);
				LivingLog.log(logTag, "checkFirstChargeStatus:onResponse:isFirstChargeValid:", isValid);
				if (firstChargeView != null) {
					firstChargeView.setVisibility(isValid ? View.VISIBLE : View.GONE);
				}
			}
		};
	}


	/**
	 * Lazily caches FirstChargeManager.getInstance() in a field, using a double-checked lock on
	 * PaymentActivity.class.
	 */
	private FirstChargeManager getFirstChargeManager() {
		if (firstChargeManager == null) {
			synchronized (PaymentActivity.class) {
				if (firstChargeManager == null) {
					firstChargeManager = FirstChargeManager.getInstance();
				}
			}
		}
		return firstChargeManager;
	}
	/**
	 * Key passed to RequestUtils.getHomeRequestWithParser to select the banner cards for this
	 * screen.
	 */
	public static final String bannerChargeFoot="banner_charge_foot";

	/**
	 * Called from every onResume, so figures refresh after returning from payment or any web page
	 * opened here.
	 */
	private void loadWalletData() {
		ModelRequest[] requests = new ModelRequest[]
		{
				createWalletRequest()
		};
		Class[] clazzes = new Class[]
				{
						WalletBean.class
				};
		ConcurrentDataLoader loader = new ConcurrentDataLoader();
		loader.load(requests, clazzes, new ConcurrentDataLoader.Callbacks()
		{

			@Override
			public void onAllLoaded(Object[] results)
			{
				if(isDestroy){
					return;
				}
				if (results != null && results.length > 0
						&& results[0] instanceof WalletBean)
				{
					WalletBean bean = (WalletBean) results[0];
					if (bean != null && bean.account != null)
					{
						final long balance = bean.account.balance;
						final long walletBalance =bean.account.balance_p;
						final long xinyunCao=bean.account.voucher_balance;
						// WalletManager values are keyed by the uid in the response; refreshData
						// reads balance_p back through the current user's id on the next onCreate.
						WalletManager.setBalance(bean.account.uid, balance);
						WalletManager.setBalanceP(bean.account.uid, walletBalance);
						WalletManager.setIncome(bean.account.uid, bean.account.income);
                        WalletManager.setSunBalance(bean.account.uid, bean.account.sun_balance);
                        WalletManager.setSunIncome(bean.account.uid, bean.account.sun_income);
						WalletManager.setVoucherBalance(bean.account.uid, xinyunCao);
						setAccountNum(balance);
						setIncomeNum(walletBalance);
						// Passing the voucher balance here starts a second request, whose answer
						// decides between showing the number and showing the badge.
						loadVoucherState(xinyunCao,bean.account.frozen);	
						// Posted after WalletManager is updated, so subscribers that read it see
						// the new figures.
						EventBusManager.getInstance().getBus().post(new EventPostIncome());				
					}
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the first-charge entry once a charge has been made, before the wallet reload.
		if (FirstChargeManager.hasFirstCharged() && firstChargeView != null) {
			firstChargeView.setVisibility(View.GONE);
		}
		loadWalletData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.p2p_layout:
            JumpUtils.H5Inner.create(HttpConstant.p2p.INDEX)
                    .start();
			break;
		case R.id.cingyuncao_layout:
			// When the mall is disabled, a toast is shown instead of opening the shopping page.
			if(PreferenceManager.isMallEnabled()){
				JumpUtils.H5Inner.create("https://h.example/static/guessing/shopping.html").start();
			}else{
				ToastUtils.showToast(this, getResources().getString(
						R.string.fun_todo), false);
			}
			break;
		case R.id.my_bralefen_voucher_layout:
			openNobleBeans();
			break;
		// Three separate rows share the same recharge action.
		case R.id.payment_btn:	
		case R.id.huajiaodou_layout:
		case R.id.chongzhi_layout:
			openPayment();
			break;
		case R.id.my_income_layout:
			EventAgentWrapper.onEvent(this, Events.MY_INCOME_CLICK);
			openIncomeHistory();
			break;
		case R.id.month_award_layout:
			openEconomic();
			break;
		case R.id.my_bill_layout:
			openBill();
			break;
		case R.id.my_flowcard_layout:
			openFlowCard();
			break;
		default:
			break;
		}
	}
	private void openFlowCard(){
		JumpUtils.H5Inner.create("https://h.example/static/flowcard/index.html").showShare(false).title(StringUtils.getString(R.string.profile_my_flow_card)).start();
	}
	private void openNobleBeans() {
		JumpUtils.H5Inner.create("https://h.example/static/html/noble/hjquan.html").showShare(false).title(StringUtils.getString(R.string.profile_my_noble_beans)).start();
	}

	private void openIncomeHistory() {
		String url="";
		url="http://h.example/dealwith/myHjb";	
		JumpUtils.H5Inner.create(url).showShare(false).start();		
	}
	private void openPayment() {
		Intent intent = new Intent(AccountBalanceActivity.this,
				PaymentActivity.class);
		startActivity(intent);
	}
	private void openBill(){
		
		// NBILL_URL is a format string that takes the current user's id.
		String url = String.format(H5UrlConstants.NBILL_URL, UserUtils.getUserId());
		JumpUtils.H5Inner.create(url).showShare(false).start();
	}
	private void openEconomic(){
		String url="https://h.example/static/onlinehtml/economic/index.html";
		JumpUtils.H5Inner.create(url).showShare(false).start();
	}
}
