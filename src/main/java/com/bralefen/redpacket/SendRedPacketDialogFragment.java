/*
 * Shows a full-screen dialog holding a tabbed pager of red-packet send pages, built from arguments
 * that onCreate unpacks and that onViewCreated then uses. onViewCreated always adds a popularity
 * page, and adds a second "world" page only when PreferenceManagerIM.isLottKitOpen() is true; with
 * one page the tab strip and divider are hidden. The wallet balance is fetched again on resume and
 * on every ChargeResult event, through an event-bus subscription that lives between onAttach and
 * onDetach. Fresh values are stored in WalletManager, then every page implementing
 * UpdateAccountListener is told to re-read them. The optional send callback hears onSendSuccess
 * from child pages through notifySendSuccess, and onSendClose on every dismissal.
 */
package com.bralefen.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.im.R;
import com.bralefen.main.star.view.ViewPagerTitleIndicator;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.profile.adapter.FragmentsViewPagerAdapter;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ViewPagerTitle so an external title indicator can switch pages through
 * onTitleSelected, in addition to the built-in tab strip.
 */
public class SendRedPacketDialogFragment extends DialogFragment implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		ViewPagerTitleIndicator.ViewPagerTitle {

	public static final String TAG = SendRedPacketDialogFragment.class
			.getSimpleName();
	private ViewPager viewPager = null;
	private FragmentsViewPagerAdapter pagerAdapter = null;
	private List<BaseFragment> fragments = null;

	private AuchorBean anchor;
	private String liveId;
	private int type;
	private int watchers;
	/**
	 * Optional, and both places that use it check for null, so the dialog works without one.
	 */
	private RedPacketManager.RedPacketSendCallBack sendCallBack = null;

	/**
	 * Read only in onViewCreated, so it must be set before the view is created to reach the pages;
	 * setting it later does not update pages already built.
	 */
	private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

	/**
	 * All three callbacks are empty, so attaching this listener changes nothing about paging.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Keys written here must match the ones onCreate reads; watchers is stored as a long but
	 * narrowed to int on read.
	 */
	public static SendRedPacketDialogFragment newInstance(int type,
			String liveId, AuchorBean anchor, long watchers) {
		SendRedPacketDialogFragment frag = new SendRedPacketDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("liveid", liveId);
		args.putParcelable("auchor", anchor);
		args.putLong("watchers", watchers);
		frag.setArguments(args);
		return frag;
	}

	public void setSendCallBack(RedPacketManager.RedPacketSendCallBack sendCallBack) {
		this.sendCallBack = sendCallBack;
	}

	public RedPacketManager.RedPacketSendCallBack getSendCallBack(){
		return sendCallBack;
	}

	private PagerSlidingTabStrip tabStrip;
	private View divider;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Called in onCreate, which runs before onCreateDialog, so the sheet theme is in place
		// when the dialog window is built.
		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.MMTheme_DataSheet);
		Bundle bundle = getArguments();
		// With no arguments, type stays 0 and the non-2 branch is taken in onViewCreated.
		if (bundle != null) {
			type = bundle.getInt("type");
			liveId = bundle.getString("liveid");
			anchor = bundle.getParcelable("auchor");
			watchers = (int) bundle.getLong("watchers");
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.popup_send_red_packet,
				container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_stickynavlayout_indicator);
		tabStrip.setTextColorStateList(R.color.red_packet_tab_selector);
		viewPager = (ViewPager) view.findViewById(R.id.vp_stars);
		divider = view.findViewById(R.id.send_redpacket_frag_divider);

		// This one flag decides both the page count (1 or 2) and whether the tab strip, divider
		// and generic title are shown.
		boolean isLottKitOpen = PreferenceManagerIM.isLottKitOpen();

		if(type == 2){
			int size = (isLottKitOpen ? 2 : 1);
			fragments = new ArrayList<BaseFragment>(size);
		}else {
			int size = (isLottKitOpen ? 2 : 1);
			fragments = new ArrayList<BaseFragment>(size);
		}


		// Type 2 pages never receive invisibleCallBack; every other type passes it to each page.
		// Example: type 2 with the flag on gives [Renqi, World], neither with the callback.
		if(type == 2){
			fragments.add(RenqiRedPacketFrament.newInstance(anchor, liveId ,watchers, type));
			if (isLottKitOpen) {
				fragments.add(WorldRedPacketFrament.newInstance(anchor, liveId, watchers, type));
			}
		}else {
			RenqiRedPacketFrament renqiRedPacketFrament = RenqiRedPacketFrament.newInstance(anchor, liveId ,watchers, type);
			renqiRedPacketFrament.setInvisibleCallBack(invisibleCallBack);
			fragments.add(renqiRedPacketFrament);
			if (isLottKitOpen) {
				WorldRedPacketFrament worldRedPacketFrament = WorldRedPacketFrament.newInstance(anchor, liveId, watchers, type);
				worldRedPacketFrament.setInvisibleCallBack(invisibleCallBack);
				fragments.add(worldRedPacketFrament);
			}
		}

		// The child fragment manager makes each page a child of this dialog, so a page's
		// getParentFragment() returns this instance, which SingleRedPacketFragment checks for
		// before notifying or dismissing.
		pagerAdapter = new FragmentsViewPagerAdapter(getChildFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPagerTabClickListener(new PagerSlidingTabStrip.OnPagerTabClickListener() {
			@Override
			public void a(int position) {
				// Tapping the tab that is already selected does nothing instead of re-setting the
				// same item.
				if(position != viewPager.getCurrentItem()) {
					viewPager.setCurrentItem(position);
				}
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.top_bar_center_top_tv);
		// With two pages the title is the generic send title; with one page the title names that
		// single popularity page.
		if (isLottKitOpen) {
			tabStrip.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			tv_title.setText(StringUtilsLite.getString(R.string.redpacket_send_redpacket));
		} else {
			tabStrip.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			tv_title.setText(StringUtilsLite.getString(R.string.redpacket_renqi));
		}
		viewPager.setCurrentItem(0);

		view.findViewById(R.id.tv_close).setOnClickListener(this);
		// Push the content below the status bar when it is laid out at the very top of the screen
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The status bar height lookup needs the activity, so layout passes after
				// detaching are skipped.
				if(getActivity() == null) {
					return ;
				}
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int y = location[1];
				Log.i(TAG, "onGlobalLayout:y:" + y);
				// Once the margin is added, the view no longer sits at y 0, so later passes skip
				// this branch. Example: with a 72 px status bar, the first pass sees y 0 and adds
				// 72 to topMargin; the next pass sees y 72 and leaves it alone.
				if (y == 0) {
					int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					marginLayoutParams.topMargin += statusBarHeight;
					view.setLayoutParams(marginLayoutParams);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the close button registers this listener.
		switch (v.getId()) {
			case R.id.tv_close:
				// Pages contain text fields, so the keyboard is closed before the window goes
				// away.
				hideKeyboard(v);
				dismiss();
		    break;
		}
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onTitleSelected(int index) {
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// getDialog() is null when the fragment is not shown as a dialog; otherwise the window is
		// stretched to fill the screen in both directions.
		if (dialog != null) {
			DisplayUtils.getScreenWidth();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Guarded because greenrobot EventBus throws when the same subscriber is registered twice.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * ChargeResult is posted after a recharge and also by SingleRedPacketFragment after a send, so
	 * either one triggers a server balance fetch.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChargeResult event) {
		refreshBalance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-fetches when the user comes back, for example from the payment screen opened by a
		// page.
		refreshBalance();
	}

	/**
	 * True when there is no host activity, when it is finishing, or when this fragment is
	 * detached; network callbacks use it to drop late results.
	 */
	private boolean isUnavailable() {
		return getActivity() == null || getActivity().isFinishing()
				|| isDetached();
	}

	private void refreshBalance() {
		if (isUnavailable()) {
			return;
		}
		requestWalletAccount();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every dismissal, including the close button and a page's dismissParentDialog,
		// so onSendClose always follows onSendSuccess when a send completes.
		super.onDismiss(dialog);

		if (sendCallBack != null) {
			sendCallBack.onSendClose();
		}
	}

	/** for balance */
	private void requestWalletAccount() {
		// Logged-out users get no request, so pages keep showing whatever WalletManager already
		// holds.
		if (!UserUtils.isLoggedIn()) {
			return;
		}
		ModelRequestListener listener = new ModelRequestListener() {
			@Override
			public void onResponse(Object object) {
				onWalletResponse((WalletBean) object);
			}

			@Override
			public void onAsyncResponse(Object object) {
				onWalletAsyncResponse((WalletBean) object);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
					Object object) {
				onWalletFailure(error, errno, msg, (WalletBean) object);
			}

			public void onWalletResponse(WalletBean wallet) {
				// A negative balance skips the whole update, leaving every cached value and page
				// untouched. Example: balance 300 stores all four account fields for that uid,
				// then each page re-reads the cache and shows 300.
				if (isUnavailable()) {
					return;
				}
				if (wallet != null && wallet.account != null) {
					if (wallet.account.balance >= 0) {
						LivingLog.e("dev-red", "getAccount success");
						WalletManager.setBalance(wallet.account.uid, wallet.account.balance);
						//保存qtb总收益
						WalletManager.setIncome(wallet.account.uid,wallet.account.income);
						//保存孙钻余额
						WalletManager.setSunBalance(wallet.account.uid,wallet.account.sun_balance);
						//保存孙钻收益
						WalletManager.setSunIncome(wallet.account.uid,wallet.account.sun_income);
						if(fragments != null) {
							// Pages never receive the wallet object; they only learn that the
							// cache changed and read it themselves.
							for (BaseFragment frag : fragments) {
								if(frag instanceof UpdateAccountListener) {
									((UpdateAccountListener)frag).refreshBalance();
								}
							}
						}
					}
				}
			}

			// Async and failure results are ignored, so a failed fetch leaves the previously
			// cached balance on screen.
			public void onWalletAsyncResponse(WalletBean wallet) {

			}

			public void onWalletFailure(HttpError error, int errno, String msg,
						  WalletBean wallet) {

			}

		};
		ModelRequest request = new ModelRequest(
				0, HttpConstant.Account.accountListUrl, listener);
		// The response is parsed into a WalletBean, which is why the listener can cast the object
		// it receives.
		request.setResponseClass(WalletBean.class);
		HttpClient.addRequest(request);
	}

	private void init() {
	}

	public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
		this.invisibleCallBack = invisibleCallBack;
	}

	/** A page of this dialog sent its red packet: tells the room's send callback. */
	public void notifySendSuccess() {
		if (sendCallBack != null) {
			sendCallBack.onSendSuccess();
		}
	}
}
