/*
 * Shows one page of the gift grid as a 4-column RecyclerView of GiftListItemHolder cells and
 * applies the page's selection state to it. onCreate builds the grid, spacing and adapter, and
 * must run before onSetValues, which replaces the items and then applies GiftPageData.selectIndex.
 * Selection changes reach the GiftPageListener only while the page data's selectNotify flag is
 * set, and updateSelectState clears that flag, so rebinding the same data does not report again.
 * Cell clicks and layout reports are passed up to the same listener, which also supplies each
 * cell's content holder.
 */
package com.bralefen.yuewan.gift.baseList;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;

public class GiftListPageHolder extends ItemViewHolder<GiftPageData> {

	private static final String TAG = "GiftListPageHolder";
	private RecyclerView gift_list_content;
	private HeaderEasyAdapter<GiftListData> listAdapter;
	private LinearLayoutManager layoutManager;
	private int screenWidth;
	private int size;
	private GiftPageListener pageListener;

	public GiftListPageHolder(int screenWidth){
		this.screenWidth = screenWidth;
		// Each cell is a quarter of the screen width; for example, 1080 px gives 270 px cells.
		this.size = screenWidth / 4;
	}
	public View getTargetView(int p){
		View view = null;
		// Positions at or past the item count give null; a position in range can also give null
		// when its view is not currently laid out.
		if(p < listAdapter.getItems().size()){
			view = layoutManager.findViewByPosition(p);
		}
		return view;
	}

	public HeaderEasyAdapter getAdapter(){
		return listAdapter;
	}



	@Override
	public int getLayoutId() {
		return R.layout.eV;
	}
	private void excuteSelectItem(GiftPageData giftPageData) {
		listAdapter.setSelectedItem(giftPageData.selectIndex);
		if(pageListener != null && giftPageData.selectNotify){
			pageListener.OnItemSelected(true,giftPageData,listAdapter.getSelectedItem(),
					layoutManager.findViewByPosition(giftPageData.selectIndex));
		}
	}

	private void excuteUnSelectItem(GiftPageData giftPageData) {
		// Unselecting reports only when something was selected, and the reported view is looked up
		// before the index is reset to -1.
		if(listAdapter.getSelectedItemIndex() >= 0 && pageListener != null && giftPageData.selectNotify){
			pageListener.OnItemSelected(false,giftPageData,listAdapter.getSelectedItem(),
					layoutManager.findViewByPosition(listAdapter.getSelectedItemIndex()));
		}
		listAdapter.setSelectedItem(-1);
	}

	public void updateSelectState(GiftPageData model) {
		if(model.selectIndex < 0){
			excuteUnSelectItem(model);
		}else{
			excuteSelectItem(model);
		}
		// Cleared here so that a later onSetValues with the same page object applies the selection
		// without reporting it again.
		model.selectNotify = false;
		// refreshData rebinds only the selected cell; a negative or out-of-range index skips
		// notifyItemChanged, but the flag is still cleared.
		if(model.refreshData){
			if(model.selectIndex >= 0 && model.selectIndex < listAdapter.getItems().size()){
				listAdapter.notifyItemChanged(model.selectIndex);
			}
			model.refreshData = false;
		}
	}

	@Override
	public void onSetValues(GiftPageData model, PositionInfo positionInfo) {
		listAdapter.setItems(model.datas);
		updateSelectState(model);
	}

	@Override
	public void onCreate(int viewType) {
		pageListener = (GiftPageListener)getListener();
		gift_list_content = (RecyclerView)getView().findViewById(R.id.oO);
		ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
		layoutParams.width = screenWidth;
		// Room for two rows of cells plus 20 dp for spacing; with 270 px cells this is 540 px plus
		// 20 dp.
		layoutParams.height = size * 2 + DensityUtil.dip2px(20f);
		getView().setLayoutParams(layoutParams);
		layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
		gift_list_content.setLayoutManager(layoutManager);
		gift_list_content.setHasFixedSize(true);
		if(gift_list_content.getItemAnimator() != null) {
			// A zero change duration makes notifyItemChanged redraw a cell at once rather than
			// animating the swap.
			gift_list_content.getItemAnimator().setChangeDuration(0L);
		}
		gift_list_content.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int pos = parent.getChildAdapterPosition(view);
				// Positions 0 to 3 form the first row of the 4-column grid; each later row gets an
				// 8 dp gap above it.
				if(pos >= 4){
					outRect.top = DensityUtil.dip2px(8f);
				}
			}
		});
		listAdapter = new HeaderEasyAdapter<GiftListData>(getContext(), new ArrayList<GiftListData>(), new GiftItemListener() {
			@Override
			public void onItemClick(int position, GiftListData data, View v) {
				if(pageListener != null){
					pageListener.onItemClick(position,data,v);
				}
			}

			@Override
			public void onItemViewInit(int position, GiftListData data, View v) {
				if(pageListener != null){
					pageListener.onItemViewInit(position,data,v);
				}
			}

		}) {

			@Override
			protected ItemViewHolder getViewHolder(int viewType) {
				// Cells take this page's size. The content holder is fetched from pageListener
				// when each cell holder is created, so a null listener gives cells with no content
				// view.
				GiftListItemHolder holder = new GiftListItemHolder(size);
				if(pageListener != null) {
					holder.setContentHolder(pageListener.getContentHolder());
				}
				return holder;
			}
		};
		gift_list_content.setAdapter(listAdapter);
	}
}
