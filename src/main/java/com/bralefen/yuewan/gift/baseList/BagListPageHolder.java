/*
 * Renders one pager page as a four-column vertical grid of gift cells sized from the screen width,
 * and forwards cell clicks and view setup to the page listener. onSetValues replaces the grid
 * items, then applies the page data's selection: a negative selectIndex clears it, any other value
 * selects that cell. The listener is told only when selectNotify is set, and the selected cell is
 * redrawn when refreshData is set. Both flags are reset after use, so each request fires once.
 */
package com.bralefen.yuewan.gift.baseList;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;

public class BagListPageHolder extends ItemViewHolder<GiftPageData> {
    private static final String TAG = "BagListPageHolder";
    private RecyclerView gift_list_content;
    private LinearLayoutManager layoutManager;
    private HeaderEasyAdapter<GiftListData> listAdapter;
    private GiftPageListener pageListener;
    private int size;
    private int screenWidth;
    public BagListPageHolder(int screenWidth){
       this.screenWidth = screenWidth;
       // Cell side is a quarter of the screen width; e.g. 1080 px gives 270, and the page is then
       // two cells plus 20dp tall.
       size = screenWidth/4;
    }

    /**
     * Returns null past the item count, and also when the cell at that position is not laid out.
     */
    public View getTargetView(int position){
        if(position<listAdapter.getItems().size()){
            return layoutManager.findViewByPosition(position);
        }else{
            return null;
        }
    }

    public HeaderEasyAdapter getAdapter(){
        return this.listAdapter;
    }

    private void excuteSelectItem(GiftPageData data){
        listAdapter.setSelectedItem(data.selectIndex);
        if(pageListener!=null && data.selectNotify){
            pageListener.OnItemSelected(true,data,listAdapter.getSelectedItem(),layoutManager.findViewByPosition(data.selectIndex));
        }
    }

    private void excuteUnSelectItem(GiftPageData data){
        // The deselect callback goes out only if something was selected, and reports that previous
        // item and its view before the selection is cleared.
        if(listAdapter.getSelectedItemIndex()>=0){
            if(pageListener!=null && data.selectNotify){
                pageListener.OnItemSelected(false,data,listAdapter.getSelectedItem(),layoutManager.findViewByPosition(listAdapter.getSelectedItemIndex()));
            }
        }
        listAdapter.setSelectedItem(-1);
    }


    public void updateSelectState(GiftPageData data){
        if(data.selectIndex<0){
            excuteUnSelectItem(data);
        }else{
            excuteSelectItem(data);
        }
        // Cleared whether or not a callback fired, so a later setPrimaryItem or rebind with the
        // same data does not notify again.
        data.selectNotify = false;

        if(data.refreshData){
            // Only the newly selected cell is redrawn; a negative or out of range index skips the
            // redraw but still clears the flag.
            if(data.selectIndex>=0 && data.selectIndex<listAdapter.getItems().size()){
                listAdapter.notifyItemChanged(data.selectIndex);
            }
            data.refreshData = false;
        }
    }


    @Override
    public void onSetValues(GiftPageData data, PositionInfo pos) {
        listAdapter.setItems(data.datas);
        updateSelectState(data);
    }

    @Override
    public void onCreate(int position) {
        // The listener is read once here, so one set after onCreate reaches neither this holder
        // nor its cells.
        pageListener = (GiftPageListener) getListener();
        gift_list_content = getView().findViewById(R.id.oO);
        ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = size * 2 + DensityUtil.dp2px(20);
        getView().setLayoutParams(layoutParams);

        layoutManager = new GridLayoutManager(getContext(),4,RecyclerView.VERTICAL,false);
        gift_list_content.setLayoutManager(layoutManager);
        gift_list_content.setHasFixedSize(true);

        gift_list_content.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Positions 4 and up are the second row onward, so only those get an 8dp top gap.
                if (parent.getChildAdapterPosition(view) >= 4) {
                    outRect.top = DensityUtil.dp2px(8);
                }
            }
        });

        listAdapter = new HeaderEasyAdapter<GiftListData>(getContext(),new ArrayList<>(),new GiftItemListener(){

            @Override
            public void onItemClick(int position, GiftListData data, View view) {
                if(pageListener!=null){
                    pageListener.onItemClick(position,data,view);
                }
            }

            @Override
            public void onItemViewInit(int position, GiftListData data, View view) {
                if(pageListener!=null){
                    pageListener.onItemViewInit(position,data,view);
                }
            }

        }) {
            @Override
            protected ItemViewHolder getViewHolder(int type) {
                // Every view type gets the same cell holder, sized to this page's cell side.
                GiftListItemHolder tempHolder = new GiftListItemHolder(size);
                if(pageListener!=null){
                    tempHolder.setContentHolder(pageListener.getContentHolder());
                }
                return tempHolder;
            }
        };
        gift_list_content.setAdapter(listAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.eV;
    }


}
