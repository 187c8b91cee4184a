/*
 * A list view that adds a pull-down refresh header and a pull-up load-more footer, both shown by
 * changing their visible height rather than by scrolling. Touch events reach actionDown,
 * actionMove and actionUp from the base class. Moves grow the header or footer by a damped finger
 * delta. Release decides, from the header's state, whether to snap back, settle at the normal
 * height and fire headerRefresh, or hide. Each snap is a Scroller run tagged in mScrollBack, and
 * computeScroll reads that tag on every frame to turn the scroller's current Y into a header or
 * footer height. Callers end a cycle with setHeaderRefreshFinish or setFooterRefreshFinish.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.R;
import com.bralefen.views.listview.footer.AbsFooter;
import com.bralefen.views.listview.footer.RefreshFooterExample;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.qihoo.qchatkit.header.HeaderFactory;
import com.qihoo.qchatkit.imageloader.core.ImageLoaderKIT;

public class RefreshListView extends RefreshAbsListView implements AbsListView.OnScrollListener {
	public static final String TAG = "RefreshListView";

	/**
	 * Divisor applied by resetHeaderDetaCoordinate to finger moves under 30 px, so the header or
	 * footer grows more slowly than the finger moves.
	 */
	private static final float OFFSET_RADIO = 1.3f;// 阻尼系数

	private Context mContext = null;
	private Scroller mScroller = null;
	private int firstViableItem = -1;
	/**
	 * Item count from the latest onScroll call; isAttendToLoadMore compares the last visible
	 * position against it.
	 */
	private int mTotalItemCount; // 列表总个数
	private AbsRefreshHeader mRefreshHeader  = null; // 下拉头
	private AbsFooter mRefreshFooter = null;  //上拉尾
	/**
	 * Measured once in initView; snaps during refresh target this height, and computeScroll clamps
	 * to it.
	 */
	private int mHeadHeight = 0; // 头正常高度
	private int mFooterHeight = 0;  //尾正常高度

	private int mYCoordinateCurrent;
	/**
	 * Zero means there is no previous sample: actionUp resets it, and the next actionMove then
	 * treats its own Y as the previous one, so the first delta is 0.
	 */
	private int mYCoordinateLast;
	private int mYCoordinateDeta;

	private Handler mHandler = null;
	/**
	 * Names the transition the running Scroller animates; computeScroll picks which view to
	 * resize, and how to clamp it, from this tag.
	 */
	private ScrollBack mScrollBack = null; // 滚动模式
	/**
	 * Which end the current gesture is pulling; actionMove sets it and actionUp reads it, then
	 * resets it to RESET at its end.
	 */
	private PullType mPullType = PullType.RESET; // 拉取类型

	private FooterVisibleType mFooterVisibleType = FooterVisibleType.DEFAULT_NORMAL; // 尾部显示模式
	private OnScrollListener mScrollListener = null;
	private OnActionListener onActionListener = null;
	/**
	 * Guard so startLoadMore fires footerRefresh only once until setFooterRefreshFinish sets it
	 * back to true.
	 */
	private boolean mLoadMoreFinish = true; // 是否完成加载
	private boolean mShowTips = false; //是否显示刷新提示文字
	private PauseOnScrollListener mPauseOnScrollListener = null;
	/**
	 * One-shot callback that runs after a header snap whose scroller Y landed exactly on
	 * mHeadHeight; the mark below records that landing.
	 */
	private QChatCallback Head_MaxToNormal_back;
	private boolean Head_MaxToNormal_mark = false;
	
	/**
	 * When false, dispatchTouchEvent consumes move events, so pulls and list scrolling stop while
	 * down and up still pass.
	 */
	public boolean canScroll = true;

	public RefreshListView(Context context) {
		super(context);
		initView(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Returning here skips creating the handler, scroller, header and footer, which is why
		// computeScroll repeats this edit-mode check.
		if (isInEditMode()) {
			return;
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		// The view is its own AbsListView scroll listener and forwards to mScrollListener and the
		// pause listener. Registering another listener with setOnScrollListener replaces this one
		// and stops mTotalItemCount from updating.
		setOnScrollListener(this);

		mContext = context;
		mHandler = new Handler();
		mScroller = new Scroller(mContext, new LinearInterpolator());
		mPauseOnScrollListener = new PauseOnScrollListener(ImageLoaderKIT.getInstance(), false, true);

		if (attrs != null) {
			// Only the tips flag is read from XML; it stays false when the attribute is absent.
			TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.refresh_listview);
			if (mTypedArray != null) {
				if (mTypedArray.hasValue(R.styleable.refresh_listview_tips)) {
					mShowTips = mTypedArray.getBoolean(R.styleable.refresh_listview_tips, false);
				}

			}
			mTypedArray.recycle();
		}

		// 添加表头
		mRefreshHeader = HeaderFactory.getMum(context);
		// The header's measured height becomes mHeadHeight and its normal height; the header is
		// then added collapsed to zero visible height.
		measureView(mRefreshHeader);
		mHeadHeight = mRefreshHeader.getMeasuredHeight();
		mRefreshHeader.setHeaderNormalHeight(mHeadHeight);
		addHeaderView(mRefreshHeader);
		mRefreshHeader.setVisiableHeight(0);
		mRefreshHeader.setShowTips(mShowTips);

		// 添加表尾
		mRefreshFooter = new RefreshFooterExample(mContext);
		// Same setup for the footer: its measured height becomes mFooterHeight, and it starts
		// collapsed.
		measureView(mRefreshFooter);
		mFooterHeight = mRefreshFooter.getMeasuredHeight();
		mRefreshFooter.setFooterNormalHeight(mFooterHeight);
		addFooterView(mRefreshFooter);
		mRefreshFooter.setVisiableHeight(0);
	}

	/**
	 * 设置默认footerView 提示文字
	 * 
	 * @param msg
	 */
	public void setFootTextViewText(String msg) {
		if (mRefreshFooter != null) {
			mRefreshFooter.setFootText(msg);
		}
	}

	/**
	 * 设置默认footerView 正在加载 提示文字
	 * 
	 * @param msg
	 */
	public void setFootLoadingText(String msg) {
		if (mRefreshFooter != null) {
			mRefreshFooter.setFootLoadingText(msg);
		}
	}
	
	public TextView getTipsStatusTv() {
		return mRefreshHeader == null ? null : mRefreshHeader.getTipsStatusTv();
	}
	
	public TextView getTipsContentTv() {
		return mRefreshHeader == null ? null :  mRefreshHeader.getTipsContentTv();
	}

	/**
	 * 设置是否显示刷新提示字符
	 */
	public void setHeaderShowTips(boolean val) {
		mShowTips = val;
		if (mRefreshHeader != null) {
			mRefreshHeader.setShowTips(mShowTips);
		}
	}
	
	public int getHeaderNormalHeight() {
		return mHeadHeight;
	}

	/**
	 * External scroll observers register here, because the view itself occupies the AbsListView
	 * listener slot.
	 */
	public final void setOnMyScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/**
	 * 滑动过程中不加载图片
	 */
	public void setPauseOnScrollListener(PauseOnScrollListener pauseOnScrollListener) {
		// Replaces the listener built in initView; passing null stops the forwarding in
		// onScrollStateChanged.
		this.mPauseOnScrollListener = pauseOnScrollListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}

		if (mPauseOnScrollListener != null) {
			mPauseOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored before the early return below, so it is refreshed on every callback, even when
		// the first visible item has not changed.
		mTotalItemCount = totalItemCount;

		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (this.firstViableItem == firstVisibleItem) {
			return;
		}

		this.firstViableItem = firstVisibleItem;
	}

	/**
	 * 更新底部
	 */
	private void updateFooterState() {
		// In the load-more zone the footer is opened to full height, unless FORCE_HIDDEN, and
		// moved from normal to refresh state. Outside it the height follows the visible type, and
		// DEFAULT_NORMAL collapses the footer only when the top row is visible.
		if (isAttendToLoadMore()) {
			if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				if (mRefreshFooter.getVisiableHeight() != 0) {
					mRefreshFooter.setVisiableHeight(0);
				}
			}
			else if(mRefreshFooter.getVisiableHeight() < mRefreshFooter.getFooterNormalHeight()) {
				mRefreshFooter.setVisiableHeight(mRefreshFooter.getFooterNormalHeight());
			}

			if (mRefreshFooter.isStateNormal()) {
				mRefreshFooter.setStateRefresh();
			}
		}
		else {
			if (mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
				if(getFirstVisiblePosition() == 0 && mRefreshFooter.getVisiableHeight() != 0) {
					mRefreshFooter.setVisiableHeight(0);
				}
			}
			else if (mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
				if(mRefreshFooter.getFooterNormalHeight() != mRefreshFooter.getVisiableHeight()) {
					mRefreshFooter.setVisiableHeight(mRefreshFooter.getFooterNormalHeight());
				}
			}
			else if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				if(mRefreshFooter.getVisiableHeight() != 0) {
					mRefreshFooter.setVisiableHeight(0);
				}
			}
		}
	}

	/**
	 * 开始底部刷新动作
	 */
	private void startLoadMore() {
		// Fires footerRefresh at most once per load cycle; further calls do nothing while
		// mLoadMoreFinish stays false.
		if (mLoadMoreFinish) {
			mLoadMoreFinish = false;

			if (mOnRefreshListener != null) {
				mOnRefreshListener.footerRefresh();
			}
		}
	}

	/**
	 * 头部刷新结束
	 * 
	 * @param success 刷新成功与否
	 */
	@Override
	public void setHeaderRefreshFinish(final boolean success) {
		// Returns unless the header is in refresh state, so calls made while it is idle or already
		// finishing do nothing.
		if (!mRefreshHeader.isStateRefresh() || mRefreshHeader.isStateNormal()) {
			return;
		}

		// Keeps the header up for at least getRefreshMinTime. For example, with a 1000 ms minimum
		// and a refresh that began 300 ms ago, the finish is posted 700 ms later; after 1500 ms it
		// runs at once.
		long stayMillis = System.currentTimeMillis() - mRefreshHeader.getBeginMillis();
		long final_delay = getRefreshMinTime() - stayMillis > 0 ? (getRefreshMinTime() - stayMillis) : 0;
		if (final_delay > 0) {
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					mHandler.removeCallbacks(this);
					refreshFinishToHidden(success);
				}
			};
			mHandler.postDelayed(mRunnable, final_delay);
		} else {
			refreshFinishToHidden(success);
		}
	}

	private void refreshFinishToHidden(boolean success) {
		// Shows the success or failed state for getFinishStayTime, then animates the height from
		// its current value to 0. When that run completes, computeScroll returns the header to
		// normal state.
		if (success) {
			mRefreshHeader.setStateSuccess();
		}
		else {
			mRefreshHeader.setStateFailed();
		}

		final Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(this);
				mScrollBack = ScrollBack.HEADER_REFRESH_TO_HIDDEN;
				startScroll(mRefreshHeader.getVisiableHeight(), -mRefreshHeader.getVisiableHeight());
			}
		};

		mHandler.postDelayed(mRunnable, getFinishStayTime());
	}

	/**
	 * 获取表头可见高度
	 */
	public int getHeaderVisibleHeight() {
		if (mRefreshHeader != null) {
			return mRefreshHeader.getVisiableHeight();
		}

		return 0;
	}

	/**
	 * 底部刷新结束
	 */
	@Override
	public void setFooterRefreshFinish() {
		// Cleared before the state check, so a new load can start even when the footer is in
		// another state such as no-more.
		mLoadMoreFinish = true;
		if (mRefreshFooter.isStateRefresh() || mRefreshFooter.isStateNormal()) {
			mRefreshFooter.setStateNormal();

			if (mFooterVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
				// In DEFAULT_NORMAL the footer is animated away only when the last row is on
				// screen and the list is not at its top. FORCE_SHOW keeps it, and FORCE_HIDDEN
				// collapses it at once.
				if (getLastVisiblePosition() == getCount() - 1 && getFirstVisiblePosition() > 0) {
					if (mRefreshFooter.getVisiableHeight() > 0) {
						mScrollBack = ScrollBack.FOOTER_CALL_BACK;
						startScroll(mRefreshFooter.getVisiableHeight(), -mRefreshFooter.getVisiableHeight());
					}
				}
			}
			else if (mFooterVisibleType == FooterVisibleType.FORCE_SHOW) {
				
			} else if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				mRefreshFooter.setVisiableHeight(0);
			}
		}
	}

	@Override
	public void refreshByClick() {
		// Runs only from normal state, so calls during a refresh are ignored. It jumps to the top
		// and animates the header to mHeadHeight; computeScroll then sets refresh state and calls
		// headerRefresh once the run ends at full height.
		if (mRefreshHeader.isStateNormal() && getHeaderRefreshEnable()) {
			if (mFirstPullCallBackInterface != null) {
				mFirstPullCallBackInterface.action();
			}
			mScrollBack = ScrollBack.HEADER_NORMAL_TO_REFRESH;
			setSelection(0);
			startScroll(mRefreshHeader.getVisiableHeight(), mHeadHeight - mRefreshHeader.getVisiableHeight());
		}
	}

	@Override
	public void setFooterRefreshNoMore(boolean isNoMore) {
		if (isNoMore) {
			mRefreshFooter.setStateNoMore();
		} else {
			mRefreshFooter.setStateNormal();
		}
	}

	/**
	 * 设置是否一直显示尾部，不考虑加载更多是否完成等状态
	 */
	@Override
	public void setShowFooterIgnoreAnyCase(boolean isShow) {
		// false restores DEFAULT_NORMAL, not FORCE_HIDDEN.
		setFooterVisibleType(isShow ? FooterVisibleType.FORCE_SHOW : FooterVisibleType.DEFAULT_NORMAL);
	}

	/**
	 * 设置尾部显示模式
	 */
	public void setFooterVisibleType(FooterVisibleType type) {
		// Applied at once through updateFooterState, not on the next gesture.
		mFooterVisibleType = type;
		updateFooterState();
	}

	/**
	 * 设置底部是否可用
	 */
	@Override
	public void setFooterRefreshEnable(boolean enable) {
		super.setFooterRefreshEnable(enable);
		if (!enable) {
			mRefreshFooter.setVisiableHeight(0);
		}
	}

	private void startScroll(int from, int delta) {
		startScroll(from, delta, getScrollBackTime());
	}

	private void startScroll(int from, int delta, int time) {
		// A run still in progress is cut off first, so frames from an old run are not applied
		// under the new mScrollBack tag. The Y then moves from `from` to `from + delta`. For
		// example, a header at 150 with mHeadHeight 100 is driven by startScroll(150, -50) from
		// 150 to 100. invalidate makes computeScroll start reading it.
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}
		mScroller.startScroll(0, from, 0, delta, time);
		invalidate();
	}

	private void resetHeaderDetaCoordinate() {
		// Integer math truncates toward zero. A delta of 40 becomes 20, 26 becomes (int)(26 / 1.3)
		// = 20, -50 becomes -25, and 1 becomes 0, so one-pixel moves are dropped.
		mYCoordinateDeta = Math.abs(mYCoordinateDeta) >= 30 ? (mYCoordinateDeta / 2) : (int) (mYCoordinateDeta / OFFSET_RADIO);
	}
	
	/**
	 * 是否触发刷新
	 */
	private boolean isAttendToRefresh() {
		// Applies with the top row visible when the header already shows or the finger moves down,
		// so upward moves can also shrink a partly shown header.
		return getFirstVisiblePosition() == 0 && (mRefreshHeader.getVisiableHeight() > 0 || mYCoordinateDeta > 0);
	}
	
	private boolean isAttendToLoadMore() {
		// Example: with one header view, one footer view and mTotalItemCount 22, a last visible
		// position of 20 gives 22 >= 22, which is inside the zone. The two zones exclude each
		// other, because one needs first position 0 and the other above 0.
		return getFirstVisiblePosition() > 0 && (getLastVisiblePosition() + getHeaderViewsCount() + getFooterViewsCount() >= mTotalItemCount);
	}

	@Override
	protected void actionDown(MotionEvent ev) {
		mYCoordinateLast = (int) ev.getY(0);
	}
	
	@Override
	protected void actionMove(MotionEvent ev) {
		// The delta is measured between consecutive moves, not from the down event. For example, a
		// previous Y of 300 and a current Y of 312 give 12, which damping turns into 9. The action
		// listener receives the raw value before damping.
		mYCoordinateCurrent = (int) ev.getY(0);
		if (mYCoordinateLast == 0) {
			mYCoordinateLast = mYCoordinateCurrent;
		}
		mYCoordinateDeta = mYCoordinateCurrent - mYCoordinateLast;
		if (onActionListener != null) {
			onActionListener.onActionMove(mYCoordinateDeta);
		}

		mYCoordinateLast = mYCoordinateCurrent;

		if (getHeaderRefreshEnable() && isAttendToRefresh()) {
			// The first-pull callback fires only on the transition into PULL_HEADER, not on every
			// move.
			if (mPullType != PullType.PULL_HEADER && mFirstPullCallBackInterface != null) {
				mFirstPullCallBackInterface.action();
			}
			mPullType = PullType.PULL_HEADER;

			resetHeaderDetaCoordinate();
			// A failed or finished header does not grow; it returns to normal only once fully
			// hidden. In the normal and ready states, setSelection(0) keeps the list pinned at its
			// top while the header stretches.
			if (mRefreshHeader.isStateFailed() || mRefreshHeader.isStateFinish()) {
				if (mRefreshHeader.getVisiableHeight() == 0) {
					mRefreshHeader.setStateNormal();
				}
			}
			else if (mRefreshHeader.isStateRefresh()) {
				mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
			}
			else {
				mRefreshHeader.updateHeaderHeight(mYCoordinateDeta);
				setSelection(0);
			}

			if (mOnTouchGestureMode != null) {
				// A zero or positive delta reports touchToBottom, and a negative one touchToTop,
				// each with the current header height.
				if (mYCoordinateDeta >= 0) {
					mOnTouchGestureMode.touchToBottom(mRefreshHeader.getVisiableHeight());
				}
				else {
					mOnTouchGestureMode.touchToTop(mRefreshHeader.getVisiableHeight());
				}
			}
		}

		// 上拉到底部时更新尾部
		if (getFooterRefreshEnable() && isAttendToLoadMore()) {
			mPullType = PullType.PULL_FOOTER;
			if (mFooterVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				mRefreshFooter.setVisiableHeight(0);
			}
			else {
				resetHeaderDetaCoordinate();
				mRefreshFooter.updateFooterHeight(mYCoordinateDeta);
			}

			// Entering the zone arms the footer; on release, actionUp sees the refresh state and
			// calls startLoadMore.
			if (mRefreshFooter.isStateNormal()) {
				mRefreshFooter.setStateRefresh();
			}
		}
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}
	
	@Override
	protected void actionUp(MotionEvent ev) {
		if (mOnTouchGestureMode != null) {
			mOnTouchGestureMode.touchActionUp(mRefreshHeader.getVisiableHeight());
		}

		// Reset so the next gesture's first move yields a zero delta.
		mYCoordinateLast = 0;
		
		if (getHeaderRefreshEnable()) {
			//下拉松开后,如果露出了底部,恢复之
			if (mPullType == PullType.PULL_HEADER) {
				// After a header pull, a footer that became visible is collapsed unless FORCE_SHOW
				// applies; a no-more state is left as it is.
				if (mFooterVisibleType != FooterVisibleType.FORCE_SHOW && mRefreshFooter.getVisiableHeight() > 0) {
					mRefreshFooter.setVisiableHeight(0);

					if (!mRefreshFooter.isStateNoMore()) {
						mRefreshFooter.setStateNormal();
					}
				}
			}
			
			//下拉,拉出了表头刷新部分
			if (mRefreshHeader.isStateReady()) {
				// Past the threshold, the header is animated back to mHeadHeight. Refresh state
				// and headerRefresh are set right away, before that run ends.
				mScrollBack = ScrollBack.HEADER_READY_TO_REFRESH;
				startScroll(mRefreshHeader.getVisiableHeight(), -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
				mRefreshHeader.setStateRefresh();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.headerRefresh();
				}
			}
			else if (mRefreshHeader.isStateNormal()) { // 没有拉到提示刷新标志位
				if(mRefreshHeader.getVisiableHeight() > 0) {
					mScrollBack = ScrollBack.HEADER_NORMAL_TO_HIDDEN;
					startScroll(mRefreshHeader.getVisiableHeight(), -mRefreshHeader.getVisiableHeight());
				}
			}
			else if (mRefreshHeader.isStateRefresh()) {
				// A refreshing header stretched past its normal height is pulled back to
				// mHeadHeight, and refreshing continues.
				if(mRefreshHeader.getVisiableHeight() > mHeadHeight) {
					mScrollBack = ScrollBack.HEADER_REFRESH_TO_REFRESH;
					startScroll(mRefreshHeader.getVisiableHeight(), -(mRefreshHeader.getVisiableHeight() - mHeadHeight));
				}
			}
		}

		if (getFooterRefreshEnable()) {
			// 上拉松开后,如果拉到了表头,恢复之
			if (mPullType == PullType.PULL_FOOTER) {
				if(mRefreshHeader.getVisiableHeight() > 0) {
					mRefreshHeader.setVisiableHeight(0);
					mRefreshHeader.setStateNormal();
				}
			}

			// A footer stretched past its normal height snaps back to normal; a partly shown one
			// collapses to 0; one at exactly normal height stays. Example: with mFooterHeight 60
			// and a visible height of 90, startScroll(90, -30) is called.
			if (mRefreshFooter.getVisiableHeight() > mFooterHeight) {
				mScrollBack = ScrollBack.FOOTER_CALL_BACK;
				startScroll(mRefreshFooter.getVisiableHeight(), -(mRefreshFooter.getVisiableHeight() - mFooterHeight));
			}
			else {
				if (mRefreshFooter.getVisiableHeight() > 0 && mRefreshFooter.getVisiableHeight() < mFooterHeight) {
					mScrollBack = ScrollBack.FOOTER_CALL_BACK;
					startScroll(mRefreshFooter.getVisiableHeight(), -mRefreshFooter.getVisiableHeight());
				}
			}

			if (mRefreshFooter.isStateRefresh()) {
				startLoadMore();
			}
		}

		mPullType = PullType.RESET; 
	}
	
	/**
	 * 处理刷新完成头部从最大高度->常规高度
	 */
	public void setHead_MaxToNormal(QChatCallback back) {
	    // Stored for a single use: computeScroll clears it before running it.
	    this.Head_MaxToNormal_back = back;
	}
	
	@Override
	public void computeScroll() {
		if (isInEditMode()) {
			return;
		}

		if (mScroller.computeScrollOffset()) {
			if (getHeaderRefreshEnable()) {
				if(mScrollBack == ScrollBack.HEADER_READY_TO_REFRESH || 
						mScrollBack == ScrollBack.HEADER_REFRESH_TO_REFRESH) {	
					// The mark is set only if the scroller's Y hits mHeadHeight exactly. The max()
					// keeps the header from dropping below its normal height during these two
					// snaps.
					if(mScroller.getCurrY() == mHeadHeight){
				    	Head_MaxToNormal_mark = true;
				    }
					mRefreshHeader.setVisiableHeight(Math.max(mScroller.getCurrY(), mHeadHeight));
				}
				else if(mScrollBack == ScrollBack.HEADER_NORMAL_TO_HIDDEN ||
						mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN){
					mRefreshHeader.setVisiableHeight(Math.max(mScroller.getCurrY(), 0));
				}
				else if(mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
					// The min() stops the programmatic open at mHeadHeight.
					mRefreshHeader.setVisiableHeight(Math.min(mHeadHeight, mScroller.getCurrY()));
				}
			}

			if (getFooterRefreshEnable() && mScrollBack == ScrollBack.FOOTER_CALL_BACK) {
				mRefreshFooter.setVisiableHeight(Math.max(0, mScroller.getCurrY()));
			}

			postInvalidate(); // 刷新UI
		}
		else {
			//处理刷新完成头部从最大高度回滚->常规高度
			if(Head_MaxToNormal_mark && Head_MaxToNormal_back != null) {
			    final QChatCallback tmp_back = Head_MaxToNormal_back;
			    Head_MaxToNormal_back = null;
			    Head_MaxToNormal_mark = false;
			    postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	mHandler.removeCallbacks(this);
			            tmp_back.onSuccess(null);
			        }
			    }, 200);
			}
			
			// autorefresh
			if (getHeaderRefreshEnable()) {
				// When the hide run ends, the header returns to normal. When a programmatic open
				// ends at full height in normal state, refresh begins as it does on release.
				if (mScrollBack == ScrollBack.HEADER_REFRESH_TO_HIDDEN) {
					mScrollBack = ScrollBack.RESET;
					mRefreshHeader.setStateNormal();
				}
				else if (mScrollBack == ScrollBack.HEADER_NORMAL_TO_REFRESH) {
					mScrollBack = ScrollBack.RESET;
					if (mRefreshHeader.getVisiableHeight() >= mHeadHeight && mRefreshHeader.isStateNormal()) {
						mRefreshHeader.setStateRefresh();
						if (mOnRefreshListener != null) {
							mOnRefreshListener.headerRefresh();
						}
					}
				}
			}
		}

		super.computeScroll();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE is consumed, so down and up events still reach actionDown and actionUp.
		if(!canScroll && ev.getAction() == MotionEvent.ACTION_MOVE){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public static interface OnActionListener {
		/**
		 * Receives the undamped per-move delta from actionMove.
		 */
		void onActionMove(int value);
	}

	/**
	 * 给尾部增加底部边距
	 */
	public void addBottomMargin(int margin) {
		if (mRefreshFooter != null) {
			mRefreshFooter.addBottomMargin(margin);
		}
	}

}
