/*
 * Shows a user's follow list: the signed-in user's own page gets a second page of collected rooms
 * with a tab strip, while another user's page gets only the follow list and the strip is hidden.
 * start() packs "uid" and an optional "gender" into the Intent. onCreate reads them to decide
 * ownership and pick the title, then builds the page views and hands them to the inner pager
 * adapter. The lifecycle callbacks forward resume, pause and destroy to whichever list views
 * exist. onActivityResult feeds follow changes made on a profile screen back into the follow list.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.MyCollectProomListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomPagerSlidingTabStrip;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的关注页/别人的关注页
 * 
 */
public class FocusActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request code that list adapters use when opening a profile for result; onActivityResult
	 * matches it before reading the "focused" and "uid" extras.
	 */
	public static final int REQUEST_CODE_FOCUS = 1001;

	/** 拿到他人的ui */
	private String uid;
	// 判断是否我自己的关注， 1 true：我的关注页面 false：别人的关注页面，只包含关注列表，没有房间管理等
	private boolean isMyFocus;

	private TopBarView topBar;

	private ViewPager contentPager;
	private ViewPagerAdapter pagerAdapter;
	// 管理两个viewPager的view（关注和房间管理）
	private ArrayList<View> pageViews;
	/**
	 * Created on both kinds of page, so it is non-null after onCreate; collectProomListView exists
	 * only on the user's own page.
	 */
	private MyFollowListView followListView;
	// 房间管理viewPager
	private MyCollectProomListView collectProomListView;

	/**
	 * The gender extra is added only when non-empty, so for a null or "" gender onCreate reads
	 * null and the title stays at the "his" text.
	 */
	public static void start(Context context, String uid,String gender) {
		Intent _aUiIntent = new Intent(context, FocusActivity.class);
		_aUiIntent.putExtra("uid", uid);
		if(!TextUtils.isEmpty(gender)){
			_aUiIntent.putExtra("gender", gender);
		}
		context.startActivity(_aUiIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusManager.getInstance().register(this);

		if (this.getIntent() != null) {
			uid = this.getIntent().getStringExtra("uid");

		}
		// Missing or empty uid means our own page; otherwise it is ours only when uid equals
		// UserUtils.getUserId().
		if (TextUtils.isEmpty(uid)) {
			isMyFocus = true;

		} else {
			isMyFocus = TextUtils.equals(uid, UserUtils.getUserId());
		}

		this.setContentView(R.layout.activity_focus);

		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		if (isMyFocus) {
			topBar.titleView.setText(StringUtils.getAppString(R.string.payment_my_focus));
		} else {
			topBar.titleView.setText(StringUtils.getAppString(R.string.payment_his_focus));
			// On another user's page the title starts as the "his" text. Gender "F" (any case)
			// switches it to "her", "M" sets "his" again, and any other value keeps the default.
			if(getIntent()!=null){
				String gender = getIntent().getStringExtra("gender");
				if("F".equalsIgnoreCase(gender)){
					topBar.titleView.setText(StringUtils.getAppString(R.string.payment_her_focus));
				}else if("M".equalsIgnoreCase(gender)){
					topBar.titleView.setText(StringUtils.getAppString(R.string.payment_his_focus));
				}
				
			}
		}

		// Own page: the follow list goes at index 0 and the rooms list at index 1, matching the
		// order of the adapter's fixed titles.
		if (isMyFocus) {
			pageViews = new ArrayList<View>();
			followListView = new MyFollowListView(this, isMyFocus, uid);
			collectProomListView = new MyCollectProomListView(this,
					isMyFocus, uid);
			pageViews.add(followListView.getRootView());
			pageViews.add(collectProomListView.getRootView());

			contentPager = (ViewPager) findViewById(R.id.content_viewpager);
			pagerAdapter = new ViewPagerAdapter(pageViews);
			contentPager.setAdapter(pagerAdapter);
			// With at most two pages, a limit of 1 keeps both page views attached while either one
			// is shown.
			contentPager.setOffscreenPageLimit(1);

			ProomPagerSlidingTabStrip mIndicator = (ProomPagerSlidingTabStrip) this
					.findViewById(R.id.fansgroup_rank_indicator);
			mIndicator.setViewPager(contentPager);
			mIndicator.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			mIndicator.setTextColorStateList(R.color.proommanager_viewpagertitle_colorlist);
			mIndicator.setProomBar(true);

		} else {
			// Another user's page has a single follow page; collectProomListView stays null, which
			// is why every lifecycle method checks it.
			pageViews = new ArrayList<View>();
			followListView = new MyFollowListView(this, isMyFocus, uid);
			pageViews.add(followListView.getRootView());

			contentPager = (ViewPager) findViewById(R.id.content_viewpager);
			pagerAdapter = new ViewPagerAdapter(pageViews);
			contentPager.setAdapter(pagerAdapter);
			contentPager.setOffscreenPageLimit(1);

			ProomPagerSlidingTabStrip mIndicator = (ProomPagerSlidingTabStrip) this
					.findViewById(R.id.fansgroup_rank_indicator);
			mIndicator.setVisibility(View.GONE);

		}

		// Routes the top bar's back button through onClick, which finishes the activity.
		topBar.leftButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.top_bar_left_btn) {
			finish();

		}

	}

	public void onClickTopLeftListener(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (followListView != null) {
			followListView.destroy();
		}
		if (collectProomListView != null) {
			collectProomListView.destroy();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The lists pause in onStop but resume in onResume, so a pause-only transition does not
		// pause them.
		if (followListView != null) {
			followListView.pause();
		}
		if (collectProomListView != null) {
			collectProomListView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (followListView != null) {
			followListView.resume();
		}
		if (collectProomListView != null) {
			collectProomListView.resume();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a profile closed with RESULT_OK for REQUEST_CODE_FOCUS and passes its uid and
        // new followed state (false if the extra is absent) to the follow list.
        if(REQUEST_CODE_FOCUS==requestCode && RESULT_OK==resultCode && data!=null){
        	boolean followed=data.getBooleanExtra("focused", false);
        	String auchorUid=data.getStringExtra("uid");
        	// An empty or missing uid ends the method here, so super.onActivityResult is not
        	// reached for this result.
        	if (TextUtils.isEmpty(auchorUid)) {
        		return;
			}
        	if (followListView!=null) {
        		followListView.onFollowChanged(1,auchorUid, followed, false);
			}
        	
        }
        
        // Any OK result for request 2001 reloads the whole follow list, whatever data it carries.
        if(requestCode==2001 && resultCode==RESULT_OK){
        	if (followListView!=null) {
        		followListView.refresh();
        	}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void finish() {
		// Every finish, including the back button, reports RESULT_OK to the caller with no data.
		setResult(RESULT_OK);
		super.finish();
	}
	
	/**
	 * The page views themselves serve as the pager's item keys: instantiateItem adds a view and
	 * returns it, isViewFromObject compares by identity, and destroyItem removes the view at that
	 * position.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private List<String> pageTitles = null;
		private ArrayList<View> pageViews = null;

		public ViewPagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
			// Titles are fixed at two, apart from the page count; on another user's page getCount
			// is 1, so only index 0 can be asked for.
			pageTitles = Arrays.asList("关注", "房间");
		}


		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
		@Override
		@Nullable
		public CharSequence getPageTitle(int position) {
			// Positions outside the two titles yield an empty title; for example, position 2
			// returns "".
			if (!isValidPosition(position)) {
				return "";
			}
			return pageTitles.get(position);
			
			
		}

		 private boolean isValidPosition(int position) {
	        return position >= 0 && position < pageTitles.size();
	    }
	}

	
}
