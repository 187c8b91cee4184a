/*
 * Combines a TabPageIndicator, an ExtViewPager, a category popup grid and a mask image from one
 * inflated layout into a single tab pager. The constructors only store the context; init must be
 * called to inflate the layout and wire listeners. setAdapters then binds the pager adapter to
 * both pager and indicator, and the category adapter to the grid. Page changes reach the grid's
 * selection and the TabPagerListener through the indicator's forwarded page-change listener, and
 * choosing a grid cell moves the pager.
 */
package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rallavel.lib.tabindiactorlib.R;

public class TabPagerView extends RelativeLayout {

	private TabPageIndicator indicator;
	private ExtViewPager viewPager;
	private ImageView addCategoryButton;
	private View shadowLine;
	private PopupWindow categoryPopup;
	private LayoutInflater inflater;
	private View chooseView;

	private GridView categoryGrid;

	private Animation showPopupAnimation;
	private Animation rotateInAnimation;
	private Animation rotateOutAnimation;

	private Context context;

	public TabPageIndicator getIndicator() {
		return indicator;
	}

	public void setScrollble(boolean 是否可滑动) {
		if (viewPager != null) {
			viewPager.setScrollble(是否可滑动);
		}
	}

	public void setIndicatorViews(boolean useBingbingStyle) {
		indicator.setTabViews(useBingbingStyle);
	}

	public TabPageIndicator.TabView getTabView(int index) {
		TabPageIndicator.TabView tv = null;
		if (indicator != null) {
			tv = indicator.getTabView(index);
		}
		return tv;
	}

	private PagerAdapter pagerAdapter;
	private LiveCategoryListAdapter categoryAdapter;

	/**
	 * Order matters: the pager needs its adapter before indicator.setViewPager, which throws when
	 * the adapter is missing. init must have run, as categoryGrid and viewPager are null before
	 * it.
	 */
	public void setAdapters(PagerAdapter adapter, LiveCategoryListAdapter list) {
		this.pagerAdapter = adapter;
		this.categoryAdapter = list;

		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		categoryGrid.setAdapter(categoryAdapter);
	}

	public void setBeforeChange(TabPageIndicator.BeforePageChange before) {
		if (indicator != null) {
			indicator.setBeforePageChange(before);
		}
	}

	/**
	 * Does nothing before init. It keeps the indicator's stored position, while reset also moves
	 * to page 0.
	 */
	public void refresh() {
		if (indicator == null || viewPager == null) {
			return;
		}
		indicator.updateTabs();
	}

	public void reset() {
		if (indicator == null || viewPager == null) {
			return;
		}
		indicator.updateTabs();
		viewPager.setCurrentItem(0);
	}

	/**
	 * The indicator's position is stored first so the updateTabs rebuild that follows keeps it
	 * selected; the pager is moved last.
	 */
	public void selectTab(int index) {
		if (indicator == null || viewPager == null) {
			return;
		}
		indicator.setCurrentItem(index);
		indicator.updateTabs();
		viewPager.setCurrentItem(index);
	}

	public TabPagerListener listener;

	private ImageView tabMask;

	/**
	 * Callbacks for the host; onPageChanged is only delivered while a category adapter is set.
	 */
	public interface TabPagerListener {
		public void onTabReselected(int position);

		public void onCategoryViewClick(View chooseView);

		public void onCategorySelected(int position);

		public void onPageChanged(int index);
	}

	public void init() {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tab_pager_view_bingbing, this);

		indicator = (TabPageIndicator) findViewById(R.id.live_indicator);
		viewPager = (ExtViewPager) findViewById(R.id.live_pager);

		addCategoryButton = (ImageView) findViewById(R.id.add_category);
		shadowLine = findViewById(R.id.shadow_line_view);
		chooseView = findViewById(R.id.live_choose_tv);

		chooseView.setVisibility(View.GONE);

		showPopupAnimation = AnimationUtils.loadAnimation(context, R.anim.left_in);

		rotateInAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
		// Keeps the rotated state after the rotate-in animation ends, until onDismiss starts
		// rotate-out.
		rotateInAnimation.setFillAfter(true);
		rotateOutAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_out);

		View contentView = inflater.inflate(R.layout.popup_live_category, null);
		categoryGrid = (GridView) contentView.findViewById(R.id.live_catalog_grid);
		// Focusable, so the popup takes key events such as back while it is showing.
		categoryPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		categoryPopup.setTouchable(true);
		categoryPopup.setOutsideTouchable(true);
		// A background is set, even an empty one, so that outside touches can dismiss the popup on
		// older platform versions.
		categoryPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		tabMask = (ImageView) findViewById(R.id.tab_mask);
		setupListeners();
	}

	public void setTabPagerListener(TabPagerListener lis) {
		this.listener = lis;
	}

	public TabPagerView(Context context) {
		super(context);
		this.context = context;
	}

	public TabPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TabPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Shows the mask only when there are more tabs than fit on screen, for example 8 tabs with
	 * maxVisibleTabs 6. It reads the indicator's public counts before the children are laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (indicator != null) {
			if (indicator.tabCount <= indicator.maxVisibleTabs) {
				tabMask.setVisibility(View.GONE);
			} else {
				tabMask.setVisibility(View.VISIBLE);
			}
		}
		super.onLayout(changed, l, t, r, b);
	}

	private void setupListeners() {
		// Runs on any dismissal, including outside touches, so it hides the choose view and
		// rotates the button back.
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showPopupAnimation.cancel();
				rotateInAnimation.cancel();
				chooseView.setVisibility(View.GONE);
				addCategoryButton.startAnimation(rotateOutAnimation);

			}
		});
		addCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while the popup is shown only dismisses it; the dismiss listener
				// undoes the rest.
				if (categoryPopup.isShowing()) {
					categoryPopup.dismiss();
					return;
				}
				chooseView.setVisibility(View.VISIBLE);
				addCategoryButton.startAnimation(rotateInAnimation);
				categoryPopup.showAsDropDown(shadowLine);
				categoryPopup.getContentView().startAnimation(showPopupAnimation);
				if (listener != null) {
					listener.onCategoryViewClick(chooseView);
				}
			}
		});
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// Grid positions are used as page indexes, so the category adapter must list
				// categories in page order.
				viewPager.setCurrentItem(position);
				categoryPopup.dismiss();
				if (listener != null) {
					listener.onCategorySelected(position);
				}
			}
		});

		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				// Reports the pager's current page rather than the clicked position; the indicator
				// only calls this when the two are equal.
				int currentPosistion = viewPager.getCurrentItem();
				if (listener != null) {
					listener.onTabReselected(currentPosistion);
				}
			}
		});
		// Registered on the indicator, which is the pager's listener, so this receives page
		// selections after the indicator has updated its tabs.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if (categoryAdapter != null) {
					categoryAdapter.setSelectedPosition(index);
					if (listener != null) {
						listener.onPageChanged(index);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Moves the pager first; the indicator then applies the same item again and updates its tabs.
	 */
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		if (indicator != null) {
			indicator.setCurrentItem(item);
		}
	}

	/**
	 * Needs init to have run, as viewPager is null before it.
	 */
	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public  ViewPager getViewPager() {
		return viewPager;
	}

}
