/*
 * Assembles the gift picker: a tab strip tied to a title ViewPager, a horizontally paged grid of
 * 8-entry pages, and a dot indicator for the pages inside the current tab. Callers build a
 * DataEditor through createEditor and addDatas, one call per tab; addDatas pads each group to
 * whole pages and records its page and position ranges. bindData then splits the padded list into
 * GiftPageData pages and resets tabs, dots and selection. Swiping the grid moves the tab and dots,
 * picking a tab jumps the grid to that tab's first page, and title pager changes report
 * onTitleSelected. Selection runs through selectItem, which writes selectIndex into page data; the
 * page holders answer through OnItemSelected, where the selection fields are updated before
 * MyListener is called.
 */
package com.bralefen.yuewan.gift.baseList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.mytask.slidingTabLayout.OnTabSelectListener;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.MySlidingTabLayout;
import com.bralefen.views.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip, paged gift grid and dot indicator. A global index is a position in
 * DataEditor.dataMaps; pages hold 8 entries each, so page = global / 8 and slot = global % 8.
 */
public class GiftListView extends LinearLayout {
	public static final String TAG = "GiftListView";
	public GiftListView(@NonNull Context context) {
		super(context);
		init();
	}

	public GiftListView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GiftListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	private MySlidingTabLayout tabLayout;
	private ViewPager gift_view_pager;
	private GiftViewPagerAdapter pagerAdapter;
	//------------------------------
	private GiftNormalViewPager gift_list_content;
	private GiftNormalPageAdapter listAdapter;
	//------------------------------
	private GiftListDotLayout gift_dot_layout;
	private MyListener myListener;
	private DataEditor mEditor;
	private int screenWidth;
	/**
	 * selectItem holds the selected gift payload and selectPagePositon holds its global index, not
	 * a page number; they are null and -1 when nothing is selected.
	 */
	private Object selectItem;
	private int selectPagePositon;

	private void init(){
		screenWidth = DisplayUtils.getScreenWidth();
		LayoutInflater.from(getContext()).inflate(R.layout.eU,this,true);
		setOrientation(LinearLayout.VERTICAL);
		tabLayout = findViewById(R.id.oD);
		gift_view_pager = findViewById(R.id.pz);
		pagerAdapter = new GiftViewPagerAdapter();
		gift_view_pager.setAdapter(pagerAdapter);
		// The tab strip follows gift_view_pager, whose page changes also call onTitleSelect.
		tabLayout.setViewPager(gift_view_pager);
		gift_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				onTitleSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		gift_list_content = findViewById(R.id.oC);
		ViewGroup.LayoutParams layoutParams = gift_list_content.getLayoutParams();
		if(layoutParams != null){
			// Integer division comes first: 1080 px gives 216 * 2 = 432 px, plus 9 dp and 10 dp.
			layoutParams.height = screenWidth / 5 * 2 + DensityUtil.dip2px(9f)+ DisplayUtils.dip2px(10);
			gift_list_content.setLayoutParams(layoutParams);
		}
		listAdapter = new GiftNormalPageAdapter(screenWidth, new GiftPageListener() {
			@Override
			public void onItemClick(int position, GiftListData data, View v) {
				if (myListener != null) {
					// Grid callbacks carry the position within a page. They are turned into the
					// entry's global index (currentTotalIndex) and its raw payload before reaching
					// MyListener.
					myListener.onItemClick(data.currentTotalIndex, data.data, v);
				}
			}

			@Override
			public void OnItemSelected(boolean state, GiftPageData pageData, GiftListData data, View v) {
				// The fields are stored before MyListener is called, so getSelectObject and
				// getSelectView already show the new state inside the callback.
				if(state){
					selectItem = data.data;
					selectPagePositon = data.currentTotalIndex;
				}else {
					selectItem = null;
					selectPagePositon = -1;
				}
				if (myListener != null) {
					myListener.OnItemSelected(data.currentTotalIndex,state, data.data,v);
				}
			}

			@Override
			public void onItemViewInit(int position, GiftListData data, View v) {
				if (myListener != null) {
					myListener.onItemViewInit(data.currentTotalIndex, data.data,v);
				}
			}

			@Override
			public ItemViewHolder<Object> getContentHolder() {
				if(myListener != null){
					return myListener.getContentHolder();
				}
				return null;
			}
		});
		gift_list_content.setAdapter(listAdapter);
		gift_list_content.addOnPageChangeListener(new GiftBaseViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab strip and dots in step with swiping; each page knows its tab and
				// its dot slot within that tab.
				GiftPageData pageData =	listAdapter.getItem(position);
				if (pageData != null) {
					tabLayout.setCurrentTab(pageData.titleIndex);
					gift_dot_layout.refreshDotList(pageData.dotIndex,pageData.dotCount );
				}
			}

			@Override
			public void onPageScrolled(int position, float rate, int position_int) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		gift_dot_layout = findViewById(R.id.oA);
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				if(mEditor != null) {
					// Each tab position needs a matching config. The grid jumps to that tab's
					// first page, and the dots are redrawn from the config's values.
					GiftTitleConfig config = mEditor.titleConfigs.get(position);
					gift_list_content.setCurrentItem(config.startContentPage);
					gift_dot_layout.refreshDotList(config.dotSelect, config.dotCount);
				}
			}

			@Override
			public void onTabReselect(int position) {

			}

			@Override
			public void onTabUpdate() {

			}
		});
	}

	/**
	 * Builds the flat, page-padded list of entries plus one title and config per group. The
	 * constructor is private, so instances come only from createEditor.
	 */
	public static class DataEditor{

		public List<String> titles = new ArrayList<>();
		public List<GiftTitleConfig> titleConfigs = new ArrayList<>();
		public List<GiftListData> dataMaps = new ArrayList<>();

		/**
		 * currentDataPage counts the pages used so far and currentDataPosition counts padded
		 * entries; both advance after each group, so the position is always 8 times the page.
		 */
		int currentDataPage = 0;
		int currentDataPosition;

		private DataEditor(){
		}

		public void addDatas(String title,List<Object> datas){
			// Null or empty groups add no tab, so tab indexes count only non-empty groups.
			if(datas == null || datas.isEmpty()){
				return;
			}
			LivingLog.writeLog(TAG,"addDatas: =========================================================================");
			LivingLog.writeLog(TAG,"addDatas: ======title===="+title);
			LivingLog.writeLog(TAG,"addDatas: ======datas.size()===="+datas.size());
			// Rounds up to a multiple of 8: 10 gifts give remain 2 and total 16, which is 2 pages
			// with 6 padding slots.
			int remain = datas.size() % 8;
			int total = 0;
			if(remain == 0){
				total = datas.size();
			}else {
				total = datas.size() + (8 - remain);
			}
			LivingLog.writeLog(TAG,"addDatas: ======remain===="+remain);
			LivingLog.writeLog(TAG,"addDatas: ======total===="+total);
			titles.add(title);
			GiftTitleConfig titleConfig = new GiftTitleConfig();
			titleConfig.title = title;
			titleConfig.startContentPage = currentDataPage;
			titleConfig.startPosition = currentDataPosition;
			// If the group starts at position 8 with total 16, it spans positions 8 to 23 and
			// starts on page 1.
			titleConfig.endPosition = currentDataPosition + total -1;
			titleConfig.realSize = datas.size();
			titleConfig.dotCount = total / 8;
			LivingLog.logWarn(TAG,"addDatas: ======dotCount===="+titleConfig.dotCount+"=="+titleConfig.endPosition);
			titleConfigs.add(titleConfig);
			List<GiftListData> dataList = new ArrayList<>();
			for (int i = 0 ;i<total;i++){
				Object object = null;
				// Slots past the real data keep null data, and GiftListItemHolder hides such
				// cells.
				if(i < datas.size()){
					object = datas.get(i);
				}
				GiftListData giftListData = new GiftListData();
				giftListData.data = object;
				// The title for this group was just appended, so its tab index is size - 1.
				giftListData.titlePageIndex = titles.size() - 1;
				giftListData.dotPageIndex = i / 8;
				giftListData.dotPageCount = titleConfig.dotCount;
				giftListData.currentTotalIndex = currentDataPosition + i;
				dataList.add(giftListData);
				LivingLog.writeLog(TAG,"addDatas: ======dotPageIndex===="+giftListData.dotPageIndex);
				LivingLog.writeLog(TAG,"addDatas: ======dotPageCount===="+giftListData.dotPageCount);
				LivingLog.writeLog(TAG,"addDatas: ======currentTotalIndex===="+giftListData.currentTotalIndex);
			}

			dataMaps.addAll(dataList);
			// The next group starts on a fresh page; in the example above, the page becomes 3 and
			// the position 24.
			currentDataPage += titleConfig.dotCount;
			currentDataPosition += total;
			LivingLog.writeLog(TAG,"addDatas: ======currentDataPage===="+currentDataPage);
			LivingLog.writeLog(TAG,"addDatas: ======currentDataPosition===="+currentDataPosition);
		}

		/**
		 *
		 * @param dataId 分组 id
		 * @param name 用于展示的分组名字
		 * @param datas 礼物数据
		 */
		public void addDatas(String dataId,String name,List<Object> datas){
			// Uses the same padding and bookkeeping as the two-argument addDatas, except that
			// dataId is kept as the config's titleId.
			if(datas == null || datas.isEmpty()){
				return;
			}
			LivingLog.writeLog(TAG,"addDatas: =========================================================================");
			LivingLog.writeLog(TAG,"addDatas: ======title===="+name);
			LivingLog.writeLog(TAG,"addDatas: ======datas.size()===="+datas.size());
			int remain = datas.size() % 8;
			int total = 0;
			if(remain == 0){
				total = datas.size();
			}else {
				total = datas.size() + (8 - remain);
			}
			LivingLog.writeLog(TAG,"addDatas: ======remain===="+remain);
			LivingLog.writeLog(TAG,"addDatas: ======total===="+total);
			titles.add(name);
			GiftTitleConfig titleConfig = new GiftTitleConfig();
			titleConfig.titleId = dataId;
			titleConfig.title = name;
			titleConfig.startContentPage = currentDataPage;
			titleConfig.startPosition = currentDataPosition;
			titleConfig.endPosition = currentDataPosition + total -1;
			titleConfig.realSize = datas.size();
			titleConfig.dotCount = total / 8;
			LivingLog.logWarn(TAG,"addDatas: ======dotCount===="+titleConfig.dotCount+"=="+titleConfig.endPosition);
			titleConfigs.add(titleConfig);
			List<GiftListData> dataList = new ArrayList<>();
			for (int i = 0 ;i<total;i++){
				Object object = null;
				if(i < datas.size()){
					object = datas.get(i);
				}
				GiftListData giftListData = new GiftListData();
				giftListData.data = object;
				giftListData.titlePageIndex = titles.size() - 1;
				giftListData.dotPageIndex = i / 8;
				giftListData.dotPageCount = titleConfig.dotCount;
				giftListData.currentTotalIndex = currentDataPosition + i;
				dataList.add(giftListData);
				LivingLog.writeLog(TAG,"addDatas: ======dotPageIndex===="+giftListData.dotPageIndex);
				LivingLog.writeLog(TAG,"addDatas: ======dotPageCount===="+giftListData.dotPageCount);
				LivingLog.writeLog(TAG,"addDatas: ======currentTotalIndex===="+giftListData.currentTotalIndex);
			}

			dataMaps.addAll(dataList);
			currentDataPage += titleConfig.dotCount;
			currentDataPosition += total;
			LivingLog.writeLog(TAG,"addDatas: ======currentDataPage===="+currentDataPage);
			LivingLog.writeLog(TAG,"addDatas: ======currentDataPosition===="+currentDataPosition);
		}
	}

	public static DataEditor createEditor(){
		return new DataEditor();
	}

	private void onTitleSelect(int position) {
		// Tab positions without a matching config are ignored.
		if(myListener != null && mEditor != null){
			if(mEditor.titleConfigs.size() > position) {
				GiftTitleConfig config = mEditor.titleConfigs.get(position);
				myListener.onTitleSelected(position, config.startPosition, config.realSize, config.title);
			}
		}
	}

	public void bindData(DataEditor editor){
		// clear the selection left on the previously bound page
		if(selectPagePositon >= 0){
			// These are still the old adapter pages, because setItems runs later. Setting
			// selectNotify to false stops the cleared cell from triggering OnItemSelected.
			GiftPageData selectPageData = listAdapter.getItem(selectPagePositon / 8);
			if (selectPageData != null) {
				selectPageData.selectIndex = -1;
				selectPageData.selectNotify = false;
				listAdapter.updateDataNotiify(selectPageData);
			}
		}
		selectPagePositon = -1;
		selectItem = null;
		mEditor = editor;
		pagerAdapter.setTitles(editor.titles);
		tabLayout.notifyDataSetChanged();
		List<GiftPageData> datas = new ArrayList<>();
		int pagecount = 0;
		// Splits the padded list into pages of 8. subList needs the list size to be a multiple of
		// 8, which addDatas keeps; each page is a view over dataMaps.
		for(int i = 0;i<editor.dataMaps.size();i+=8){
			List<GiftListData> list = editor.dataMaps.subList(i,i+8);
			GiftPageData pageData = new GiftPageData();
			pageData.datas = list;
			// Tab, dot slot and dot count are read from the page's first entry; this works because
			// padding stops any page from spanning two groups.
			pageData.titleIndex = list.get(0).titlePageIndex;
			pageData.dotIndex = list.get(0).dotPageIndex;
			pageData.dotCount = list.get(0).dotPageCount;
			pageData.title = editor.titles.get(pageData.titleIndex);
			pageData.pageIndex = i / 8;
			datas.add(pageData);
			if(i == 0 && datas.size() > 0){
				// The first tab's page count sets up the initial dot indicator.
				pagecount = pageData.dotCount;
			}
		}
		listAdapter.setItems(datas);
		gift_dot_layout.refreshDotList(0,pagecount);
		// The grid, tabs and dots all start at the first page of the first tab.
		gift_list_content.setCurrentItem(0);
		tabLayout.setCurrentTab(0);
	}

	public void setMyListener(MyListener myListener) {
		this.myListener = myListener;
	}

	public Object getSelectObject(){
		return selectItem;
	}

	public interface MyListener{
		void onItemViewInit(int gobalIndex ,Object object, View view);
		void onItemClick(int gobalIndex ,Object object, View view);
		void OnItemSelected(int gobalIndex, boolean state,Object object, View view);
		void onTitleSelected(int gobalIndex,int startPosition,int dataSize,String title);
		ItemViewHolder<Object> getContentHolder();
	}

	public void selectItem(int global) {
		// A plain select ignores a repeat of the current index; selectItemOnRefresh forces the
		// update and also sets refreshData so the page holder rebinds the selected cell.
		selectItem(global,false);
	}

	public void selectItemOnRefresh(int global) {
		selectItem(global,true);
	}

	/**
	 * Example: global 23 means page 2, slot 7.
	 */
	private void selectItem(int global,boolean force) {
		int pageGlobalPosition = global / 8;
		GiftPageData pageData = listAdapter.getItem(pageGlobalPosition);
		if(pageData == null){
			return;
		}
		// A non-forced call for the index that is already selected does nothing.
		if(!force && selectPagePositon == global){//内部判断不进行刷新
			return;
		}
		// Only a selection on another page needs clearing; on the same page, the new selectIndex
		// replaces the old one. For example, going from old 5 to new 12 silently sets page 0 to
		// selectIndex -1 and sets page 1 to 4.
		if(selectPagePositon >= 0 && selectPagePositon / 8 != pageData.pageIndex){
			GiftPageData selectPageData = listAdapter.getItem(selectPagePositon  / 8);
			if (selectPageData != null) {
				selectPageData.selectIndex = -1;
				selectPageData.selectNotify = false;
				selectPageData.refreshData = force;
				listAdapter.updateDataNotiify(selectPageData);
			}
		}
		pageData.selectIndex = global % 8;
		// With selectNotify set, the page holder reports OnItemSelected, and that callback is
		// where the selection fields get the new global index and payload.
		pageData.selectNotify = true;
		pageData.refreshData = force;
		listAdapter.updateDataNotiify(pageData);
	}

	public View getSelectView(){
		View view = null;
		if(selectPagePositon >= 0){
			// Splits the global index back into page and slot for the lookup; the result is null
			// when nothing is selected or the view is not found.
			int p = selectPagePositon / 8;
			int pi = selectPagePositon  % 8;
			view = listAdapter.getTargetView(p,pi);
		}
		return view;
	}

	public int getGiftViewAdapterSize(){
		// Returns 0 while the adapter or its datas list is absent.
		if(listAdapter != null && listAdapter.datas != null){
			return listAdapter.datas.size();
		}
		return 0;
	}

}
