/*
 * Wraps the base list adapter so that fixed views can sit before and after the data rows in a
 * RecyclerView. Headers and footers are kept in two ordered lists, each entry a view plus a small
 * stored type. Adapter positions run headers first, then data, then footers. getItemViewType
 * shifts each stored type into a reserved band near Integer.MIN_VALUE, so onCreateViewHolder can
 * map it back to the same view. Every add or successful remove calls notifyDataSetChanged, and in
 * a staggered grid the non-data rows are stretched across all columns while needStaggerFullSpan is
 * true.
 */
package com.bralefen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderEasyAdapter<T> extends EasyRecyclerAdapter<T> {

	/**
	 * Header view types are this value plus the stored type, so stored header types must stay in
	 * 0..999 for onCreateViewHolder to recognise them.
	 */
	private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
	/**
	 * Footer view types use the next band of 1000 values. Data view types from the base class must
	 * stay outside both bands, or they would be taken for headers or footers.
	 */
	private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE + 1000;

	/**
	 * List order is display order. Each entry's type must be unique within its list, because
	 * onCreateViewHolder finds a view by its type.
	 */
	private List<ViewState> mHeaderViews = new ArrayList<ViewState>();
	private List<ViewState> mFooterViews = new ArrayList<ViewState>();

	/**
	 * When true, header and footer rows fill the whole width of a staggered grid instead of one
	 * column.
	 */
	public boolean needStaggerFullSpan=true;

	public HeaderEasyAdapter(Context context) {
		super(context);
	}

	public HeaderEasyAdapter(Context context, Object extra) {
		super(context, extra);
	}

	public HeaderEasyAdapter(Context context, List<T> list) {
		super(context, list);
	}

	public HeaderEasyAdapter(Context context, List<T> list, Object extra) {
		super(context, list, extra);
	}

	/**
	 * Pairs a fixed view with its stored type, which is the offset inside the header or footer
	 * band.
	 */
	static class ViewState {
		int type;
		View view;
	}

	public void addHeaderView(View view) {
		addHeaderView(view, -1);
	}

	/**
	 * A view that is already present is ignored. A negative type falls back to the lowest type not
	 * yet used by a header. Types must be unique because onCreateViewHolder finds the view by type.
	 */
	public void addHeaderView(View view, int type) {
		if (view == null) {
			throw new RuntimeException("header is null");
		}
		if (getViewIndex(mHeaderViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		if (type >= 0) {
			holder.type = type;
		} else {
			holder.type = getFreeType(mHeaderViews);
		}

		mHeaderViews.add(holder);
		notifyDataSetChanged();
	}
	
	public void addHeaderViewFirst(View view){
		// A free type is picked here before the call, so the two-argument overload stores whatever
		// type it is given and does no negative fallback.
		addHeaderViewFirst(view,getFreeType(mHeaderViews));
	}
	
	public void addHeaderViewFirst(View view,int type){
		if (view == null) {
			throw new RuntimeException("header is null");
		}
		if (getViewIndex(mHeaderViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		holder.type = type;
		// Both branches leave the new holder at index 0, so it is shown above all earlier headers.
		if (mHeaderViews.size() == 0) {
			mHeaderViews.add(holder);
		} else {
			mHeaderViews.add(0, holder);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the smallest type not yet in the list, restarting the scan whenever the candidate is
	 * taken. For types [1, 0] it tries 0 (hit at index 1), then 1 (hit at index 0), then 2, which
	 * no entry has, so it returns 2.
	 */
	private int getFreeType(List<ViewState> views) {
		int type = 0;
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).type == type) {
				type++;
				// After i++ this restarts the loop at index 0, so earlier entries are checked
				// again against the new candidate.
				i = -1;
			}
		}
		return type;
	}

	private int getViewIndex(List<ViewState> views,View view){
		for (int i=0; i<views.size(); i++) {
			View showView = views.get(i).view;
			// Matches by equals, so one view cannot be added twice to the same list. Stored views
			// are never null because the add methods reject null.
			if (showView.equals(view)) {
				return i;
			}
		}
		return -1;
	}
		
	/**
	 * Puts the view in front of the existing footers with the caller's type and no free-type
	 * fallback. The caller must keep the type unique and within 0..999.
	 */
	public void addFooterViewFirst(View view,int type){
		if (view == null) {
			throw new RuntimeException("header is null");
		}
		if (getViewIndex(mFooterViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		holder.type = type;
		if (mFooterViews.size() == 0) {
			mFooterViews.add(holder);
		} else {
			mFooterViews.add(0, holder);
		}
		notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		addFooterView(view, -1);
	}

	public void addFooterView(View view, int type) {
		if (view == null) {
			throw new RuntimeException("footer is null");
		}
		if (getViewIndex(mFooterViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		if (type >= 0) {
			holder.type = type;
		} else {
			holder.type = getFreeType(mFooterViews);
		}

		mFooterViews.add(holder);
		notifyDataSetChanged();
	}

	public void addEmptyView(View view) {
		if (view == null) {
			throw new RuntimeException("footer is null");
		}
		if (getViewIndex(mFooterViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		// Fixed stored type 100 in the footer band. The view goes to index 0, so it appears right
		// after the data rows.
		holder.type = 100;		
		if (mFooterViews.isEmpty()) {
			mFooterViews.add(holder);
		} else {
			mFooterViews.add(0, holder);
		}
		notifyDataSetChanged();
	}

	public void addErrorView(View view) {
		if (view == null) {
			throw new RuntimeException("footer is null");
		}
		if (getViewIndex(mFooterViews, view) >= 0) {
			return;
		}
		ViewState holder = new ViewState();
		holder.view = view;
		// Type 102 keeps the error view distinct from the empty view's 100 within the footer list.
		holder.type = 100 + 2;		
		if (mFooterViews.isEmpty()) {
			mFooterViews.add(holder);
		} else {
			mFooterViews.add(0, holder);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the footer at index 0, the one shown right after the data, or null when there are no
	 * footers.
	 */
	public View getFooterView() {
		if (getFooterViewsCount() > 0) {
			return mFooterViews.get(0).view;
		}
		return null;
	}
	
	/**
	 * Sums the measured heights, so any header not yet measured by a layout pass adds 0.
	 */
	public int getHeaderViewHeight() {
		int ret=0;
		for (ViewState state : mHeaderViews) {
			ret+=state.view.getMeasuredHeight();
		}
		return ret;
	}
	
	public View getHeaderView(int position) {
		// Returns null for a position at or past the header count.
		if (mHeaderViews.size()>position) {
			return mHeaderViews.get(position).view;
		}
		return null;
	}

	public void removeHeaderView(View view) {
		int index = getViewIndex(mHeaderViews, view);
		if (index >= 0) {
			mHeaderViews.remove(index);
			notifyDataSetChanged();
		}
	}

	public void removeFooterView(View view) {
		int index = getViewIndex(mFooterViews, view);
		if (index>=0) {
			mFooterViews.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	public boolean isHeader(int position){
		int headerCount = getHeaderViewsCount();
		if (headerCount > 0 && position < headerCount) {
			return true;
		}

		return false;
	}
	/**
	 * Footers take the last footerCount positions. With 2 headers, 5 data items and 1 footer,
	 * getItemCount is 8, and only position 7 satisfies position > 8 - 1 - 1.
	 */
	public boolean isFooter(int position) {
		int footerCount = getFooterViewsCount(); 
		int itemCount = getItemCount();
		if (footerCount > 0
				&& position > (itemCount - 1)
						- footerCount) {
			return true;
		}

		return false;
	}
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View emptyView = null;
		int headerCount = getHeaderViewsCount();
		// Placeholder holder with no layout. It only carries an already built header or footer
		// view into a RecyclerViewHolder.
		ItemViewHolder<T> itemViewHolder = new ItemViewHolder<T>() {
			@Override
			public void onSetValues(T item, PositionInfo positionInfo) {}

			@Override
			public int getLayoutId() {
				return 0;
			}

			@Override
			public void onCreate(int type) {}
		};
		
		
		// Values below MIN_VALUE + 1000 are header types, and subtracting MIN_VALUE recovers the
		// stored type (MIN_VALUE + 3 gives 3). If several headers share a type, the last match is
		// bound.
		if (type < TYPE_HEADER_VIEW + 1000) {
			// header
			for (ViewState state : mHeaderViews) {
				if (state.type == type - TYPE_HEADER_VIEW) {
					emptyView = state.view;
				}
			}
			itemViewHolder.bindView(emptyView);

			return new RecyclerViewHolder(itemViewHolder);

		} else if (type >= TYPE_FOOTER_VIEW && type < TYPE_FOOTER_VIEW + 1000) {
			// footer
			for (ViewState state : mFooterViews) {
				// Same decoding for footers: MIN_VALUE + 1000 + 100 gives stored type 100, the
				// empty view's type.
				if (state.type == type - TYPE_FOOTER_VIEW) {
					emptyView = state.view;
				}
			}
			itemViewHolder.bindView(emptyView);

			return new RecyclerViewHolder(itemViewHolder);

		} else {
			// Anything outside both bands is a data type and goes to the base class.
			return super.onCreateViewHolder(viewGroup, type);
		}
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder.itemViewHolder != null) {			
			holder.itemViewHolder.onViewDetachedFromWindow();
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder.itemViewHolder != null) {			
			holder.itemViewHolder.onViewAttachedToWindow();
		}
		// Non-data rows are also made full span here, because the payload version of
		// onBindViewHolder does not do it.
		ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
		if(null !=layoutParams&&layoutParams instanceof StaggeredGridLayoutManager.LayoutParams&&!isContent(holder.getLayoutPosition())&&needStaggerFullSpan){
			((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder,
			int position, List<Object> payloads) {
		int headerCount = getHeaderViewsCount();
		int dataCount = super.getItemCount();
		// Only data rows reach the base bind, which receives the raw adapter position. Header and
		// footer views come ready-made from the caller and are not bound.
		if (position>=headerCount && position < (headerCount+dataCount)) {
			super.onBindViewHolder(recyclerViewHolder, position, payloads);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder,
			int position) {
		int headerCount = getHeaderViewsCount();
		int dataCount = super.getItemCount();
		if (position>=headerCount && position < (headerCount+dataCount)) {
			super.onBindViewHolder(recyclerViewHolder, position);
		}else{//非数据，头，或者尾部
			ViewGroup.LayoutParams layoutParams = recyclerViewHolder.itemView.getLayoutParams();
			// Staggered grids stretch the header or footer across all columns only while the flag
			// is set.
			if(layoutParams instanceof StaggeredGridLayoutManager.LayoutParams&&needStaggerFullSpan){
				((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
			}
		}
	}
	
	@Override
	public int getItemCount() {
		// The total includes headers and footers. super.getItemCount is the data count alone,
		// which the other overrides use for their range checks.
		return getHeaderViewsCount() + getFooterViewsCount()
				+ super.getItemCount();
	}

	@Override
	public T getItem(int position) {
		int dataCount = super.getItemCount();
		int headerCount = getHeaderViewsCount();
		// Header and footer positions have no data item, so they yield null.
		if (position < headerCount) {
			return null;
		} else if (position >= headerCount
				&& position < (headerCount + dataCount)) {
			// Subtracts the header count to get the data index: with 2 headers, position 2 maps to
			// item 0.
			return super.getItem(position - headerCount);
		} else {
			return null;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int dataCount = super.getItemCount();
		int headerCount = getHeaderViewsCount();

		if (position < headerCount) {
			// Encodes the header's stored type into the header band, using the position as the
			// header list index.
			return TYPE_HEADER_VIEW + mHeaderViews.get(position).type;
		} else if (position >= headerCount
				&& position < (headerCount + dataCount)) {
			// Data rows get their type from getMyItemViewType with the data index, which
			// subclasses can override.
			return getMyItemViewType(position - headerCount);
		}  else {
			// Index into the footer list: with 2 headers and 5 data items, position 7 gives footer
			// index 0.
			int index = position - headerCount - dataCount;
			return TYPE_FOOTER_VIEW + mFooterViews.get(index).type;
		}
	}

	/**
	 * Tells the base class how many header positions come before the data.
	 */
	@Override
	protected int innerGetHeaderCount() {
		return getHeaderViewsCount();
	}

	/**
	 * Subclass hook; the default asks the base adapter for the type of the data item at
	 * realPosition.
	 */
	protected int getMyItemViewType(int realPosition) {
		return super.getItemViewType(realPosition);
	}

	/**
	 * Plain RecyclerView holder around one item view that adds no state of its own.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * True only for data rows; onViewAttachedToWindow uses it to decide on full span.
	 */
	public boolean isContent(int position) {
		return !isHeader(position)&&!isFooter(position);
	}

}
