/*
 * Shows a horizontally scrolling row of fixed-width tabs, one per page of a bound ViewPager, and
 * keeps the selected tab and the pager's page in step. setViewPager installs the indicator as the
 * pager's only page-change listener. Then updateTabs rebuilds one TabView per adapter page, and
 * setCurrentItem marks the selected tab, notifies OnTabSelected for every tab and posts a scroll
 * that centres it. Tab clicks go back through the pager, where BeforePageChange may veto them, and
 * page events from the pager are forwarded to the listener given to setOnPageChangeListener.
 * setViewPager must come before setCurrentItem or updateTabs.
 */
package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.tabindiactorlib.R;

public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	
    /**
     * Used in place of a null adapter title, so each tab always receives a non-null text.
     */
    private static final CharSequence EMPTY_TITLE = "";
    private static final int DEFAULT_TEXT_SIZE = 6;
    private static final int DEFAULT_TAB_PADDING = 15;

    
    /**
     * Last requested position, reused to re-centre after a width change and clamped in updateTabs
     * when the page count shrinks.
     */
    private int currentPosition;
    /**
     * Pending centring scroll; kept non-null until it runs so it can be cancelled, or posted again
     * after a detach and re-attach.
     */
    private Runnable scrollRunnable;
    private final IcsLinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Page count from the last updateTabs; public so TabPagerView can compare it with
     * maxVisibleTabs during layout.
     */
    public int tabCount = 0;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Chooses between the two sets of drawables and colours that TabView.applyStyle installs; read
     * from the isbingbing attribute and changed by setTabViews.
     */
    private boolean useBingbingStyle;
    public int screenWidth;
    /**
     * Number of tabs that fit across screenWidth, default 6. Above this count each tab gets
     * screenWidth divided by it and the row scrolls; TabPagerView also reads it to decide whether
     * to show its mask.
     */
    public int maxVisibleTabs = DEFAULT_TEXT_SIZE;
    
    private OnTabReselectedListener reselectedListener;
    
    private OnTabSelected tabSelectedListener;
    
    private BeforePageChange beforePageChange;
    
    public void setBeforePageChange(BeforePageChange beforePageChange){
    	this.beforePageChange = beforePageChange;
    }
    
    /**
     * Returns null when position is not below the current child count, for example before
     * updateTabs has run.
     */
    public  TabView getTabView(int position){
    	if(tabContainer != null && tabContainer.getChildCount() > position){
    		return (TabView)tabContainer.getChildAt(position);
    	}
    	return null;
    }
    
    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * One tab: inflates R.layout.tabview into itself and exposes its title, bottom indicator bar
     * and message image. Selection is set on the whole TabView by setCurrentItem, and the selector
     * drawables and colour lists react to it.
     */
    public class TabView extends RelativeLayout {
    	private int position;
        int indicatorHeight;
        private LayoutInflater inflater;
        public View bottomIndicator;
        public TextView titleText;
        private ImageView msgIndicator;
        public TabView(Context context, int position, int tabWidth) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
            // LinearLayout params because the parent is the tab row; the width is fixed by
            // updateTabs rather than by the text.
            setLayoutParams(new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
            // compute height
            float density = getContext().getResources().getDisplayMetrics().density;
            indicatorHeight = context.getResources().getDimensionPixelOffset(R.dimen.indicator_indicator_line_height);
            this.position = position;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.tabview, this, true);
            titleText = (TextView)findViewById(R.id.tab_text);
            msgIndicator = (ImageView)findViewById(R.id.bottom_tab_msg_indicator);
            bottomIndicator = findViewById(R.id.tab_bottom_indicator);
            applyStyle();
        }
        
        
        /**
         * Reads the enclosing indicator's useBingbingStyle, not a field of the tab, so that field
         * must be set before this runs.
         */
        private void applyStyle(){
        	if(useBingbingStyle){
                bottomIndicator.setBackgroundResource(R.drawable.tab_indicator_bg_selector_bingbing);
                titleText.setTextColor(getResources().getColorStateList(R.color.vpi_live_tabview_text_bingbing));
                msgIndicator.setImageResource(R.drawable.explore_drop_down_selector_bingbing);
        	} else {
                bottomIndicator.setBackgroundResource(R.drawable.tab_indicator_bg_selector);
                titleText.setTextColor(getResources().getColorStateList(R.color.vpi_live_tabview_text));
                msgIndicator.setImageResource(R.drawable.explore_drop_down_selector);
        	}
        }
        
        public void setColors(int bgcolor, ColorStateList bottom,ColorStateList title,StateListDrawable indicator){
            setBackgroundColor(bgcolor);
            StateListDrawable sl_bottom = new StateListDrawable();
            // The default colour comes from the enabled state, falling back to 0 (fully
            // transparent) when the list gives none; the selected colour falls back to the
            // text_pink resource.
            int def = bottom.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
            int focus = bottom.getColorForState(new int[]{android.R.attr.state_selected}, getResources().getColor(R.color.text_pink));
            // The selected entry is added first because a StateListDrawable uses the first
            // matching state, and a selected tab is also enabled; in the other order the selected
            // colour would never show.
            sl_bottom.addState(new int[]{android.R.attr.state_selected},new ColorDrawable(focus));
            sl_bottom.addState(new int[]{android.R.attr.state_enabled},new ColorDrawable(def));
            bottomIndicator.setBackgroundDrawable(sl_bottom);
            titleText.setTextColor(title);
     	    msgIndicator.setImageDrawable(indicator);
        }

        public void setText(CharSequence text) {
        	titleText.setText(text);
        }
        
        /**
         * addTab passes a non-zero id only for the top slot, putting the icon above the title.
         */
        public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        	titleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
        
        public int getPosition() {
            return position;
        }
        
        /**
         * Re-applies the style chosen by the indicator's useBingbingStyle field, which setTabViews
         * assigns just before calling this.
         */
        public void setBingbingStyle(boolean b){
        	applyStyle();
        }
        
        public void setMsgIndicatorVisible(boolean isshow){
        	if(isshow){
        		msgIndicator.setVisibility(View.VISIBLE);
        	}else{
        		// INVISIBLE keeps the image's space in the layout while it is hidden.
        		msgIndicator.setVisibility(View.INVISIBLE);
        	}
        }
    }

    /**
     * Shared by every TabView. The pager jumps without smooth scrolling unless BeforePageChange
     * returns false. The reselect callback fires whenever the clicked tab is already the current
     * page, whatever the veto returned: with page 2 showing, a click on tab 2 calls
     * onTabReselected(2).
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView)view;
            // Read before setCurrentItem so it still holds the page that was showing.
            int oldCount = viewPager.getCurrentItem();
            int newCount = tabView.getPosition();
            if(beforePageChange == null || beforePageChange.shouldChangePage(oldCount, newCount)){
            	viewPager.setCurrentItem(newCount,false);
            }
            if (oldCount == newCount && reselectedListener != null) {
                reselectedListener.onTabReselected(newCount);
            }
            
        }
    };
    
    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mytabPageIndicator);
        useBingbingStyle = a.getBoolean(R.styleable.mytabPageIndicator_isbingbing, false);
        a.recycle();
        // Tabs live in a single IcsLinearLayout child, since a HorizontalScrollView may hold only
        // one direct child.
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabContainer);
    }

    /**
     * With an exact width the row is stretched to fill the viewport. If that width changed since
     * the last measure, the selected tab is re-centred, because its centring offset depends on
     * getWidth.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrolled) position.
            setCurrentItem(currentPosition);
        }
    }

    /**
     * Cancels any pending centring scroll so only the latest one runs, and posts the new one so it
     * reads tab positions after layout. The offset puts the tab's centre at the viewport's centre:
     * a tab at left 540 and width 180 in a 1080-wide view gives 540 - (1080-180)/2 = 90.
     */
    private void scrollToTab(int index) {
        final View tabView = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth()-tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared after running so onAttachedToWindow does not post it again.
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll still pending at detach was removed from the queue but not cleared, so it is
        // posted again here.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Creates one tab of the given width, with its index as the tag. The last tab gets a right
     * margin of indicator_text_margin only when the tabs overflow; that test uses tabCount, so
     * updateTabs must set tabCount before calling this.
     */
    private void addTab(int index, CharSequence text, int iconResId, int tabWidth) {
        final TabView tabView = new TabView(getContext(), index, tabWidth);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        tabView.setTag(index);
        
        if (iconResId != 0) {
        	tabView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        
        
        int text_margin_width = getResources().getDimensionPixelSize(R.dimen.indicator_text_margin);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        if (index == tabCount - 1 && tabCount > maxVisibleTabs ){
        	params.setMargins(0, 0, text_margin_width, 0);
        }
        
        tabContainer.addView(tabView, params);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Syncs the tabs before forwarding, so the forwarded listener sees the indicator already
     * updated.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Rebinding the same pager is ignored. setOnPageChangeListener replaces the pager's single
     * listener, so any other listener must be given to this indicator's setOnPageChangeListener to
     * keep receiving page events.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        updateTabs();
    }

    /**
     * Discards all tabs and rebuilds them from the adapter. With screenWidth 1080 and
     * maxVisibleTabs 6, 9 pages give 1080/6 = 180 per tab, and 3 pages give 1080/3 = 360, filling
     * the screen. A position past the new last page is clamped before reselecting: position 7 with
     * 5 pages becomes 4.
     */
    @Override
    public void updateTabs() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter)adapter;
        }
        tabCount = adapter.getCount();
        int tabWidth = 0;
        if (tabCount > maxVisibleTabs) {
        	tabWidth = (int)((screenWidth*1.0f)/maxVisibleTabs);
        } else {
        	tabWidth = (int)((screenWidth*1.0f)/tabCount);
        }
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId, tabWidth);
        }
        if (currentPosition >= tabCount){
        	currentPosition = tabCount - 1;
        }
        setCurrentItem(currentPosition);
        // A divider drawable is installed, but SHOW_DIVIDER_NONE keeps it from being drawn.
        tabContainer.setDividerDrawable(new ColorDrawable(0xfffcfcfc));
        tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Throws if no pager is bound. Setting the pager's page can report back through onPageSelected
     * and re-enter this method with the same item. Only the matching tab is then marked selected,
     * OnTabSelected is called once per tab with its flag, and that tab is scheduled for centring.
     * An item outside the tab range selects no tab and schedules no scroll.
     */
    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentPosition = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if(tabSelectedListener != null){
            	tabSelectedListener.onTabSelected(child, isSelected,i);
            }
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    public void setOnTabSelected(OnTabSelected listener) {
        tabSelectedListener = listener;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Stores the style before touching the tabs, since each TabView reads it from this field; tabs
     * created later pick it up in their constructor.
     */
    public void setTabViews(boolean useBingbingStyle){
    	this.useBingbingStyle = useBingbingStyle;
    	for(int i = 0 ; i < tabContainer.getChildCount(); i ++){
    		TabView tabview = (TabView)tabContainer.getChildAt(i);
    		tabview.setBingbingStyle(useBingbingStyle);
    		
    	}
    }
    
    /**
     * Applies the same colours and the same indicator drawable instance to every current tab; tabs
     * built by a later updateTabs get the default style again.
     */
    public void setTabStyle(int bgcolor, ColorStateList bottom,ColorStateList title,StateListDrawable indicator){
    	for(int i = 0 ; i < tabContainer.getChildCount(); i ++){
    		TabView tabview = (TabView)tabContainer.getChildAt(i);
    		tabview.setColors(bgcolor,bottom,title,indicator);
    	}
    }
    
    

    /**
     * Called by setCurrentItem for each tab, selected or not, so receivers can restyle all tabs.
     */
    public static interface OnTabSelected{
    	
    	public void onTabSelected(View view, boolean isSelected, int position);
    }
    
    /**
     * Returning false keeps the pager on its page after a tab click.
     */
    public static interface BeforePageChange{
    	public boolean shouldChangePage(int oldPage, int newPage);
    }

    public static interface OnTabReselectedListener{
    	public void onTabReselected(int position);
    }
    
}
