/*
 * Renders one cell of the gift grid. The cell is sized from the constructor value, and an optional
 * content holder's layout is inflated into it and receives the cell's payload. Padding entries
 * whose data is null are made invisible and disabled, so they keep their grid slot but cannot be
 * clicked. Clicks, and the first layout pass of the selected cell, go to the GiftItemListener
 * taken in onCreate, along with the position and entry stored by the latest onSetValues.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

class GiftListItemHolder extends ItemViewHolder<GiftListData> {

	private static final String TAG = "GiftListItemHolder";
	/**
	 * Must be set before onCreate, because only onCreate inflates and binds its layout;
	 * onSetValues merely forwards the payload to it.
	 */
	private ItemViewHolder<Object> contentHolder;
	private int size;
	private GiftItemListener listener;
	private View cover_bg;
	/**
	 * curItem and position are overwritten on each bind, and the click and layout callbacks read
	 * them when they fire, not when they were registered.
	 */
	private GiftListData curItem;
	private int position;
	public GiftListItemHolder(int size) {
		this.size = size;
	}

	public void setContentHolder(ItemViewHolder<Object> contentHolder) {
		this.contentHolder = contentHolder;
	}

	@Override
	public void onSetValues(GiftListData model, PositionInfo positionInfo) {
		curItem = model;
		position = positionInfo.getPosition();
		if(model.data == null){
			ViewUtils.makeInvisible(getView());
			getView().setEnabled(false);
		}else{
			ViewUtils.showView(getView());
			getView().setEnabled(true);
			if(contentHolder != null) {
				contentHolder.onSetValues(model.data, positionInfo);
			}
			// The layout listener removes itself after its first call, so onItemViewInit fires at
			// most once per bind of a selected, non-empty cell.
			if(positionInfo.isSelected()){
				// report the selected item's view once it has been laid out
				getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (listener != null && curItem != null && curItem.data != null) {
							listener.onItemViewInit(position,curItem,getView());
						}
						getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}

		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.eT;
	}

	@Override
	public void onCreate(int viewType) {
		listener = (GiftItemListener) getListener();
		cover_bg = getView().findViewById(R.id.jD);
		ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
		layoutParams.width = size;
		// Height is the cell width plus 5 dp, so the cell is slightly taller than it is wide.
		layoutParams.height = size + DisplayUtils.dip2px(5);
		getView().setLayoutParams(layoutParams);
		if(contentHolder != null) {
			View view = LayoutInflater.from(getContext()).inflate(contentHolder.getLayoutId(), (ViewGroup) getView(), false);
			((ViewGroup) getView()).addView(view, 0);
			contentHolder.bindView(view);
			contentHolder.onCreate(viewType);
		}
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null && curItem != null && curItem.data != null) {
					listener.onItemClick(position, curItem, v);
				}
			}
		});
	}
}
