/*
 * Wraps a ViewPager and a row of indicator dots around a caller-supplied list of page views.
 * initOrUpdateViews stores the list, rebuilds the dots, attaches or refreshes the adapter, and
 * installs a page listener. That listener folds every position modulo the list size before
 * updating the dots and forwarding to the optional listeners. In circular mode the adapter reports
 * Integer.MAX_VALUE pages and paging starts deep in the range, so the user can scroll both ways.
 * Because of this, setCanBecircle must be called before initOrUpdateViews to affect the count and
 * the starting page.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.baseui.R;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserViewsPager extends FrameLayout {
	
	public interface OnBrowserViewPagerItemClickListner {
		public void onItemClickListner(View view, int postition);
	}

	public interface OnPageScrolledListener {
		public void onPageScrolled(int perPosition, float perOffset, int pixel);
	}

	public interface OnPageSelectedListener {
		public void onPageSelected(int position);
	}

	public interface OnPageScrollStateChangedListener {
		public void onPageScrollStateChanged(int state);
	}

	private Context mContext;
	private List<View> views;
	private BrowsePagerAdapter mAdapter;

	private ViewPager mViewPager;
	private OnPageScrolledListener onPageScrolledListener;
	private OnPageSelectedListener onPageSelectedListener;
	private OnPageScrollStateChangedListener onPageScrollStateChangedListener;
	private LinearLayout mPointContainer;// 底部点的容器
	private ArrayList<View> mPoints = new ArrayList<View>();// 存储所有点的list

	private OnBrowserViewPagerItemClickListner mOnBrowserViewPagerItemClickListner;
	private boolean canBecircle;
	private int firstIndex = 0;

	public BrowserViewsPager(Context context) {
		super(context);
		init();
	}

	public BrowserViewsPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BrowserViewsPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.aW, this, true);
		mViewPager = (ViewPager) findViewById(R.id.eE);
		mPointContainer = (LinearLayout) findViewById(R.id.cn);
		mAdapter = new BrowsePagerAdapter();
	}

	public void removeLastView() {
		// Never removes the only remaining view. The dot row is left with its previous count.
		if (views != null && views.size() > 1) {
			views.remove(views.size() - 1);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void initOrUpdateViews(List<View> viewList) {
		// A null or empty list is ignored and the previous views stay in place.
		if (viewList == null || viewList.size() == 0)
			return;
		views = viewList;

		// A single page shows no dots.
		if (views.size() > 1) {
			addPoint();
		} else {
			clearPoint();
		}
		if (mViewPager.getAdapter() == null) {
			mViewPager.setAdapter(mAdapter);
		} else {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		if (canBecircle) {
			// Starting at a multiple of the size lands on view 0: for example, 3 views start at
			// 384, and 384 % 3 = 0.
			mViewPager.setCurrentItem(viewList.size() * 128);

		}
		// Replaces any previous listener; the new one captures this call's list, which is the same
		// object as views.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (onPageScrolledListener != null) {
					onPageScrolledListener.onPageScrolled(position
							% viewList.size(), positionOffset,
							positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Example: with 3 views, pager position 385 selects dot 1.
				changePage(position % viewList.size());
				if (onPageSelectedListener != null) {
					onPageSelectedListener.onPageSelected(position
							% viewList.size());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageScrollStateChangedListener != null) {
					onPageScrollStateChangedListener
							.onPageScrollStateChanged(state);
				}
			}
		});

	}

	class BrowsePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports no pages until a list has been supplied.
			if(views==null){
				return 0;
			}
			if (canBecircle) {
				// Makes the page count effectively unbounded, so circular paging rarely reaches
				// either end.
				return Integer.MAX_VALUE;
			}
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its View itself, as returned from instantiateItem.
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Several pager positions share one View object, so that view may already sit in the
			// container at another position.
			final int index = position % views.size();
			// When the container already holds as many children as there are views, the target
			// view is detached first so it can be re-added for the new position.
			if (container.getChildCount() == views.size()) {
				container.removeView(views.get(index));
			}
			try {
				container.addView(views.get(index), 0);
			} catch (IllegalStateException e) {
				container.removeView(views.get(index));
				container.addView(views.get(index), 0);
			}
			return views.get(index);
		}
	}

	public void setCurrentItem(int position) {
		// In circular mode uses the same size * 128 base as initOrUpdateViews. views must already be set.
		mViewPager.setCurrentItem(canBecircle ? views.size() * 128 + position : position);
	}

	/**
	 * @param canBecircle
	 *            是否可循环
	 */
	public void setCanBecircle(boolean canBecircle) {
		this.canBecircle = canBecircle;
	}

	public void setItemClickListner(OnBrowserViewPagerItemClickListner vItemClickListner) {
		mOnBrowserViewPagerItemClickListner = vItemClickListner;
	}

	public void setOnPageScrolledListener(OnPageScrolledListener onPageScrolledListener) {
		this.onPageScrolledListener = onPageScrolledListener;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
		this.onPageSelectedListener = onPageSelectedListener;
	}

	public void setOnPageScrollStateChangedListener(OnPageScrollStateChangedListener onPageScrollStateChangedListener) {
		this.onPageScrollStateChangedListener = onPageScrollStateChangedListener;
	}

	/**
	 * 切换底部的点
	 */
	private void changePage(int position) {
		// Skips updating when there are fewer dots than pages, as with a single page, which has no
		// dots.
		if (mPoints == null || mPoints.size() < views.size()) {
			return;
		}
		if (mPoints != null && mPoints.size() > 0) {
			// The selected dot uses dX and every other dot uses dY.
			mPoints.get(position).setBackgroundResource(R.drawable.dX);
			for (int i = 0; i < mPoints.size(); i++) {
				if (i != position) {
					mPoints.get(i).setBackgroundResource(R.drawable.dY);
				}
			}
		}
	}

	public void clearPoint() {
		mPointContainer.removeAllViews();
		mPoints.clear();
	}

	/**
	 * 根据页面数量添加底部的点
	 */
	private void addPoint() {
		clearPoint();
		float density = getResources().getDisplayMetrics().density;
		// Scales the DisplayUtils.dip2px result by density, then rounds to the nearest pixel via
		// +0.5f.
		int point_size = (int) (DisplayUtils.dip2px(2.0f) * density + 0.5f);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				point_size, point_size);
		// The right margin equals the dot size, so dots are spaced one dot-width apart.
		layoutParams.rightMargin = point_size;
		for (int i = 0; i < views.size(); i++) {
			View point = new View(getContext());
			point.setBackgroundResource(R.drawable.dY);
			mPoints.add(point);
			mPointContainer.addView(point, layoutParams);
		}
		// firstIndex picks which dot starts highlighted; a value of -1 leaves all of them
		// unselected.
		if (firstIndex != -1) {
			mPoints.get(firstIndex).setBackgroundResource(R.drawable.dX);
		}
	}
	public List<View> getList() {
		return views;
	}
}
