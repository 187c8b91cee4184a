/*
 * Horizontally scrolling strip of category tabs with one selected tab. `setCategories()` inflates
 * one text tab per category, tagged with its `rank_name`, and keeps the selection across calls. By
 * default it selects the first category. A tab click asks the optional `Listener`. If there is no
 * listener or it returns true, the tab is highlighted through `setSelectedRank()` and scrolled
 * into place.
 */
package com.bralefen.main.exploretag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.bralefen.bean.SubCategory;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class SubCategoryView extends HorizontalScrollView{

	public interface Listener{
		boolean onCategoryClick(View v, SubCategory val);
	}

	private ViewGroup tabContainer;
	/**
	 * Pixels left between the strip's left edge and a tab it scrolls to.
	 */
	int tabLeftOffset = 100;

	private int tabPadding;
	private int tabSpacing;
	private List<SubCategory> categories;
	private Listener listener;
	private String selectedRankName;
	/**
	 * Last x passed to `scrollTo()`, so repeated clicks on the same tab skip the scroll.
	 */
	int lastScrollX;

	public SubCategoryView(Context context) {
		super(context);
		initView(context);
	}

	public SubCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SubCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		inflate(context, R.layout.sub_category_view, this);
		tabContainer = (ViewGroup)findViewById(R.id.container);
		tabPadding = DisplayUtils.dip2px(20.0F);
        tabSpacing = DisplayUtils.dip2px(10.0F);
		setBackgroundColor(Color.WHITE);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * A null or empty list is ignored and the current tabs stay. Otherwise all tabs are rebuilt
	 * from the new list.
	 */
	public void setCategories(List<SubCategory> vals){
		if(vals == null || vals.size() == 0){
			return;
		}

		categories = vals;
		tabContainer.removeAllViews();

		int len = categories.size();
		for(int i = 0; i < len; i++){
			View rootView = LayoutInflater.from(getContext()).inflate(R.layout.sub_tab_item, tabContainer, false);
			final TextView tv = (TextView) rootView;
            final SubCategory category = vals.get(i);
			tv.setText(category.name);

			tv.setTag(category.rank_name);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {

					boolean res= true;
					if (listener != null) {
						res = listener.onCategoryClick(view, category);
					}
					if (res)
					{
						selectedRankName = category.rank_name;
						setSelectedRank(selectedRankName);
						scrollToRank(selectedRankName, 0);
					}

				}
			});
            tabContainer.addView(tv);
			// Runs inside the loop, so each tab is given its selected state as soon as it is
			// added. A rank kept from earlier calls wins over the first category.
			selectedRankName = selectedRankName==null ? categories.get(0).rank_name : selectedRankName;
            setSelectedRank(selectedRankName);

		}

	}

	/**
	 * Matches tabs by tag, which is their `rank_name`. It only updates the highlight and does not
	 * scroll. It does nothing before any tabs exist.
	 */
	public void setSelectedRank(String rankName){
		if(tabContainer == null || tabContainer.getChildCount() == 0){
			return;
		}

		selectedRankName = rankName;
		int len = tabContainer.getChildCount();
		for(int i = 0; i < len; i++){
			View child = tabContainer.getChildAt(i);
            if(child.getTag().equals(rankName)){
				child.setSelected(true);
			}else{
				child.setSelected(false);
			}
		}

	}


	/**
	 * An unknown rank falls back to index 0.
	 */
	private void scrollToRank(String rankName, int adjust){
		int index = 0;
		for(int i = 0; i < categories.size(); i++){
			SubCategory val = categories.get(i);
            if(val.rank_name.equals(rankName)){
				index = i;
				break;
			}
		}

		scrollToTab(index, adjust);
	}

	/**
	 * Scrolls so that the tab's left edge sits `tabLeftOffset` pixels in from the strip's edge.
	 * For example, a tab at left 450 gives `scrollTo(350)`. The first tab with no adjustment
	 * scrolls to its exact left edge. An index past the last tab is ignored.
	 */
	private void scrollToTab(int index, int adjust){
		if(tabContainer.getChildCount() <= index){
			return;
		}

		View tabView = tabContainer.getChildAt(index);
        int spacex = tabView.getLeft() + adjust;

		if(index > 0 || adjust > 0){
			spacex -= tabLeftOffset ;
		}
		if (spacex != lastScrollX)
		{
			lastScrollX = spacex;
			scrollTo(spacex, 0);
		}
	}

	public String getSelectedRank(){
		return selectedRankName;
	}
	
	public void setListener(Listener listener){
		this.listener = listener;
	}

}
