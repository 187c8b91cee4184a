/*
 * Hosts two swipeable pages, a follow feed and a collection list, under a tab strip, and asks the
 * user to turn on system notifications when they are off. The view is inflated once and kept in
 * rootView, and onViewCreated rebuilds the page fragments and adapter each time it runs.
 * onActivityCreated creates the notification prompt manager that onResume and
 * checkSystemNotifyPrompt later use. The notifyPromptShown flag links those two methods: showing
 * the prompt sets it from the current setting, and a later check that finds notifications enabled
 * shows a toast once and sets it back to true.
 */
package com.bralefen.main.focus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.MyCollectProomListFragment;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomPagerSlidingTabStrip;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.accounttips.AccountTipsManager;
import com.bralefen.main.systemnotify.SystemNotifyManager;
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * a container fragment that contains the followFragment and the collectFragment
 */
public class ExploreFocusFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The prompt manager is created only once and is bound to the activity's content view, so
		// the popup is attached above this fragment's own layout.
		if (notifyManager == null) {
			notifyManager = new SystemNotifyManager(getActivity(), getActivity().findViewById(android.R.id.content));
		}
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached across view recreation and inflated with no parent, so the
		// same instance is returned each time onCreateView is called again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.explorefocusfragment_new_layout, null);
		}
		return rootView;
	}

	private SubFocusFragment followFragment;
	private MyCollectProomListFragment collectFragment;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Because rootView is reused, this method can run more than once, so the list is cleared
		// first and new child fragments replace the old ones.
		fragments.clear();
		followFragment = SubFocusFragment.newInstance();
		collectFragment = MyCollectProomListFragment.newInstance();
		fragments.add(followFragment);
		fragments.add(collectFragment);
		viewPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With two pages and a limit of 1, the page that is not shown is kept alive rather than
		// destroyed when the user switches tabs.
		viewPager.setOffscreenPageLimit(1);
		ProomPagerSlidingTabStrip tabStrip = (ProomPagerSlidingTabStrip) rootView.findViewById(R.id.fansgroup_rank_indicator);
		tabStrip.setViewPager(viewPager);
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tabStrip.setTextColorStateList(R.color.proommanager_viewpagertitle_colorlist);
		// The listener is given to the tab strip, not directly to the ViewPager, so page selection
		// is reported through the strip.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 is logged as "follow" and every other position as "collect".
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ExploreFocusFragment_follow_change_collect", "tag", position == 0 ? "follow" : "collect");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		rootView.findViewById(R.id.top_bar_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment is detached, and then there is no
				// activity to start the history screen from.
				if (ExploreFocusFragment.this.getActivity() == null) {
					return;
				}
				Intent intent = new Intent(ExploreFocusFragment.this.getActivity(), MyWatchHistoryActivity.class);
				ExploreFocusFragment.this.getActivity().startActivity(intent);
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("uid", UserUtils.getUserId());
				EventAgentWrapper.onEvent(ExploreFocusFragment.this.getActivity(), "followpage_my_history_click", param);
			}
		});
	}

	/**
	 * 关注、房间两页的适配器
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The adapter keeps the fragment's own list, not a copy, so the page count follows later
		 * changes to that list.
		 */
		private ArrayList<Fragment> fragments = null;

		private List<String> titles = null;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
			// There are always two titles, in the same order as the pages added in onViewCreated.
			titles = Arrays.asList("关注", "房间");
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// A position outside the two titles returns an empty title instead of throwing.
			if (!isValidPosition(position)) {
				return "";
			}
			return titles.get(position);
		}

		private boolean isValidPosition(int position) {
			return position >= 0 && position < titles.size();
		}

	}

	private ViewPager viewPager;

	/**
	 * Passes the host tab's visibility to both child pages, and skips any page that has not been
	 * created yet.
	 */
	public void notifyFragmentsVisibility(boolean visibility) {
		if (followFragment != null) {
			followFragment.setTabVisible(visibility);
		}
		if (collectFragment != null) {
			collectFragment.setTabVisible(visibility);
		}
	}

	/**
	 * 系统通知提醒弹窗
	 */
	private SystemNotifyManager notifyManager;
	/** 系统通知状态。弹出提醒时置为false，检测到系统通知已打开后恢复为true */
	private boolean notifyPromptShown = true;

	/**
	 * Does nothing while the account tips flag is set. Otherwise, if notifications are now on
	 * after a prompt, it shows a toast. If they are off and this is the first notify, it schedules
	 * the prompt.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AccountTipsManager.isTipsFlagSet()) {
			//存在全局的弹窗
		} else {
			if (NotificationsUtils.isNotificationEnabled(AppEnv.getContext())) {
				// The toast only appears after an earlier prompt has cleared notifyPromptShown,
				// and setting the flag back to true keeps it from repeating on later resumes.
				if (!notifyPromptShown && !SystemNotifyManager.isFirstNotify()) {
					notifyPromptShown = true;
					ToastUtils.showShortToast(AppEnv.getContext(), "系统通知已打开");
					FragmentActivity activity = getActivity();
					if (activity != null) {
						EventAgentWrapper.onEvent(activity, "push_new_open_", "push_new_open_", "follow");
					}
				}
			} else if (SystemNotifyManager.isFirstNotify() && notifyManager != null) {
				// The setting is read again here. In this branch it was just found to be disabled,
				// so the flag is normally false, which lets a later resume notice that the user
				// turned notifications on.
				notifyPromptShown = NotificationsUtils.isNotificationEnabled(AppEnv.getContext());
				// Posting to the view queue delays the popup until after the current resume and
				// layout pass.
				rootView.post(new Runnable() {
					public void run() {
						notifyManager.show("以免错过关注主播的动态", 1);
					}
				});
			}
		}
	}

	/**
	 * Does the same check as onResume so other code can trigger it. The tips flag only blocks the
	 * prompt branch, and rootView is null-checked because this may be called before the view
	 * exists.
	 */
	public void checkSystemNotifyPrompt() {
		if (NotificationsUtils.isNotificationEnabled(AppEnv.getContext())) {
			if (!notifyPromptShown && !SystemNotifyManager.isFirstNotify()) {
				notifyPromptShown = true;
				ToastUtils.showShortToast(AppEnv.getContext(), "系统通知已打开");
				FragmentActivity activity = getActivity();
				if (activity != null) {
					EventAgentWrapper.onEvent(activity, "push_new_open_", "push_new_open_", "follow");
				}
			}
		} else if (!AccountTipsManager.isTipsFlagSet() && SystemNotifyManager.isFirstNotify() && notifyManager != null) {
			// Same as in onResume: the flag normally becomes false here, so a later check can
			// detect that notifications were enabled.
			notifyPromptShown = NotificationsUtils.isNotificationEnabled(AppEnv.getContext());
			if (rootView != null) {
				rootView.post(new Runnable() {

					@Override
					public void run() {
						notifyManager.show("以免错过关注主播的动态", 1);
					}
				});
			}
		}
	}

	private ViewPagerAdapter pagerAdapter;
	/**
	 * Owned by this fragment and shared with the adapter; onViewCreated refills it with exactly
	 * the follow and collect pages.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();



	/**
	 * Matches the two pages and the two titles created above.
	 */
	public static final int TAB_COUNT = 2;
	public static final String PAGE_TAB_KEY = "page_focus_tab";

	/**
	 * Uses an empty argument bundle, so the fragment needs no input to be created.
	 */
	public static ExploreFocusFragment newInstance() {
		Bundle args = new Bundle();
		ExploreFocusFragment fragment = new ExploreFocusFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
