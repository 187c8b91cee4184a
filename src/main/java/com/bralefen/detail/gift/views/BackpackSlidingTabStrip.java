/*
 * A horizontally scrolling strip of category tabs kept in step with a BackpackViewPager.
 * setViewPager registers a PageListener on the pager and calls setupTabs, which builds or reuses
 * one tab view per Category inside a horizontal LinearLayout and records each tab's normal,
 * selected and tips views in tabViews. A selected tab is shown by fading between its normal and
 * selected labels through alpha. Pages map to tabs either one to one or, when usePagePosition is
 * false, through each Category's startIndex to endIndex page range. scrollToTab centres the active
 * tab, and both tab clicks and page selections ask BackpackManager to refresh that category's
 * data.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import android.support.v4.view.PagerAdapter;

import com.bralefen.R;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.Category;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackpackSlidingTabStrip extends HorizontalScrollView  {
    /**
     * Starts as 1 dp; the constructor converts it to pixels before strokePaint uses it.
     */
    private int strokeWidth = 1;

    /**
     * Read by obtainStyledAttributes in the constructor; index 0 must stay textSize and index 1
     * textColor, because the values are read back by those positions.
     */
    private static final int[] TEXT_ATTRS = { //
            android.R.attr.textSize,
            android.R.attr.textColor //
    };

    private BackpackViewPager viewPager;
    private final PageListener pageListener = new PageListener();
    /**
     * Receives every scroll, state and selection callback after PageListener has updated the
     * strip; scroll callbacks are dropped when handleScroll returns false.
     */
    public GiftBaseViewPager.OnPageChangeListener pageChangeListener;
    private OnPagerTitleItemClickListener itemClickListener;
    /**
     * Chosen for new tabs when fillTabs is false; each tab gets the fixed tabWidth and the full
     * strip height.
     */
    private LinearLayout.LayoutParams wrapTabParams;

    private LinearLayout.LayoutParams fixedTabParams;//对应固定

    private LinearLayout tabContainer;

    /**
     * Copied from categories.size() whenever setupTabs receives a non-null list; the tab loops and
     * the trimming of surplus children are bounded by it.
     */
    private int tabCount;

    /**
     * Index of a tab, not of a pager page; onPageSelected sets it after mapping the page through
     * getTabIndexForPage.
     */
    private int selectedPosition = 0;//当前选中的下标

    private int tabBackgroundResId;//页签背景

    private int tabTextSize = 14;//正常文本大小

    /**
     * Applied to each tab's titleText, the label shown while the tab is not selected.
     */
    private int tabTextColor = 0xff999999;//渐变效果下方文本颜色(正常)

    private int tabTextColorNormal = 0xff666666;//默认文本颜色

    /**
     * Applied to each tab's subtitleText, the label faded in while the tab is selected.
     */
    private int tabTextColorSelected = 0xffff7eab;//选中文本颜色

    private int tabTipColor = 0x1A000000;

    private int tabRippleColor = 0x1A000000;

    private Typeface tabTypeface = null;

    private Paint fillPaint;//填充画笔

    private Paint strokePaint;//边框画笔

    private int tabPadding = 8;//页签内间距

    private int indicatorHeight = 2;//指示器高度

    /**
     * When true, new tabs use weightedTabParams, so all tabs split the strip width equally.
     */
    private boolean fillTabs = false;//是否填充

    private int tabPaddingHorizontal = 12;//页签横向内间距

    private int tabMargin = 20;//页签间的间距

    /**
     * Not in the list of dp conversions, so without an attribute the default is 150 raw pixels.
     */
    private int tabWidth = 150;//页签宽度

    private LinearLayout.LayoutParams fullTabParams;//全屏页签

    private LinearLayout.LayoutParams weightedTabParams;//权重

    private boolean showDivider = true;//是否显示分割线

    private int dividerPadding;//分隔线padding

    /**
     * Added to the centred scroll target in scrollToTab; setCurrentTab overwrites it with 52
     * pixels, replacing any attribute value.
     */
    private int scrollOffset = 0;//滚动偏移量

    private int scrollTarget = 0;//滚到到某处

    /**
     * scrollToTab skips scrolling when the new left-plus-offset equals this value; setCurrentTab
     * resets it to 0 so that the next scroll runs.
     */
    private int lastScrollPosition = 0;//上次滚动的位置

    /**
     * Sum of measured title widths, used only in the centerTabs branch to work out tabMargin.
     */
    private int totalTextWidth;//文本总宽度

    private Locale locale;//地域

    private float tabAlpha = 0.3f;

    private boolean smoothSwitch = true;//切换是否平滑

    private boolean centerTabs = false;//是否居中显示

    /**
     * True means tab i is page i; false means each tab covers its Category's page range.
     */
    private boolean usePagePosition = true;//是否使用PagePosition

    private List<Category> categories;

    /**
     * Cleared when a different tab is clicked and set again once the pager reports scroll state 0.
     */
    private boolean autoScrollEnabled = true;

    /**
     * Adapter key of the last setupTabs call; a new key drops all tab views, while the same key
     * reuses the existing children.
     */
    private int boundAdapterKey;

    /**
     * One map per tab, in tab order, keyed "normal", "selected" and "tips"; the style code reads
     * it by tab index.
     */
    private List<Map<String,View>> tabViews = new ArrayList<>();

    private Context context;

    public void setPageChangeListener(GiftBaseViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Returns null when there is no category list or selectedPosition is outside it.
     */
    public Category getCurrentCategory() {
        Category category = null;
        if (categories != null && selectedPosition >= 0 && selectedPosition < categories.size()) {
            category = categories.get(selectedPosition);
        }
        return category;
    }

    public void setUsePagePosition(boolean usePagePosition) {
        this.usePagePosition = usePagePosition;
    }


    public interface OnPagerTitleItemClickListener{
        void onTitleSelected(int index);
        void onTitleClick(int index);
    }

    private enum State {
        IDLE,
        GOING_LEFT,
        GOING_RIGHT
    }

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    public BackpackSlidingTabStrip(Context context) {
        this(context,null);
    }

    public BackpackSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The dp and sp defaults are converted to pixels first, and the attribute reads come after
     * them, so any value set in XML replaces the converted default.
     */
    public BackpackSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the tab container to at least the strip width, which fillTabs
        // weighting needs; setWillNotDraw(false) keeps drawing enabled for invalidate calls.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        //默认dp
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        // On a density of 2.0, for example, tabMargin 20 dp becomes 40 px and tabPadding 8 dp
        // becomes 16 px; tabTextSize below uses sp, so it also follows the font scale.
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingHorizontal, dm);
        tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, dm);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // Indices 0 and 1 refer to positions in TEXT_ATTRS.
        tabTextSize = a.getDimensionPixelSize(0, tabTextSize);
        tabTextColor = a.getColor(1, tabTextColor);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.rI);
        tabTextColorNormal = a.getColor(R.styleable.rI_tabTextColorNormal, tabTextColorNormal);
        tabTipColor = a.getColor(R.styleable.rI_tabTipColor, tabTipColor);
        tabRippleColor = a.getColor(R.styleable.rI_tabRippleColor, tabRippleColor);
        tabPadding = a.getDimensionPixelSize(R.styleable.rI_tabItemPadding, tabPadding);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.rI_tabIndicatorLineHeight, indicatorHeight);
        tabPaddingHorizontal = a.getDimensionPixelSize(R.styleable.rI_tabPaddingHorizontal, tabPaddingHorizontal);
        tabMargin = a.getDimensionPixelSize(R.styleable.rI_tabItemMargin, tabMargin);
        tabBackgroundResId = a.getResourceId(R.styleable.rI_tabItemBackground, tabBackgroundResId);
        fillTabs = a.getBoolean(R.styleable.rI_tabFill, fillTabs);
        scrollOffset = a.getDimensionPixelSize(R.styleable.rI_tabScrollOffset, scrollOffset);
        showDivider = a.getBoolean(R.styleable.rI_tabShowDivider , showDivider);
        tabTextColorSelected = a.getColor(R.styleable.rI_tabTextColorSelected , tabTextColorSelected);
        tabAlpha = a.getFloat(R.styleable.rI_tabAlpha , tabAlpha);
        smoothSwitch = a.getBoolean(R.styleable.rI_tabSmoothSwitch , smoothSwitch);
        tabWidth = a.getDimensionPixelSize(R.styleable.rI_tabItemWidth , tabWidth);

        a.recycle();

        // 填充画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // 边框画笔
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);


        // Built after tabWidth is resolved, so they hold the final width; changing tabWidth later
        // does not resize existing params.
        fixedTabParams = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        weightedTabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        wrapTabParams = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        fullTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }

        // textPaint is set by its field initializer, which runs before this constructor body, so
        // it is already non-null here.
        textPaint.setAntiAlias(true);
    }

    public void setAllowScroll(boolean allowScroll) {
    }

    public void setOnTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener){
    }

    /**
     * Removing the listener before adding it keeps repeated calls from registering it twice; the
     * pager must be set this way before any method that uses viewPager.
     */
    public void setViewPager(BackpackViewPager pager,List<Category> categories, boolean usePagePosition,int key) {
        this.usePagePosition = usePagePosition;
        this.viewPager = pager;
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        setupTabs(categories,key);
    }

    /**
     * A null list keeps the previous categories and tabCount. With the same key and 5 existing
     * children but 3 categories, children 3 and 4 are removed, and children 0 to 2 are reused by
     * addTabView.
     */
    private void setupTabs(List<Category> aCategories,int adapterKey) {
        if (aCategories != null) {
            categories = aCategories;
            tabCount = categories.size();
        }

        if (boundAdapterKey != adapterKey) {
            tabContainer.removeAllViews();
            boundAdapterKey = adapterKey;
        }else{
            int childCount = tabContainer.getChildCount();
            if(childCount  > tabCount ){
                tabContainer.removeViews(tabCount,childCount - tabCount);
            }
        }

        // Cleared before the ascending loop, so each tabViews.add(position, map) in addTabView
        // lands at the end of the list and the index matches the tab.
        tabViews.clear();
        for (int i = 0; i < tabCount; i++) {

            // Icon tabs still go through addTabView, with an empty title.
            if (viewPager.getAdapter() instanceof GiftPagerSlidingTabStrip.IconTabProvider) {
                addIconTab(i, ((GiftPagerSlidingTabStrip.IconTabProvider) viewPager.getAdapter()).getPageIconResId(i));
            } else {
                addTextTab(i, categories.get(i).name);
            }
        }

        // Before layout every child's left is 0, so this scroll usually matches the reset
        // lastScrollPosition and is skipped; the one-shot layout listener below repeats both steps
        // once real positions exist.
        setCurrentTab(this.selectedPosition);
        scrollToTab(this.selectedPosition,0);//摆放到中间

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so that it runs only once for each setupTabs call.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setCurrentTab(selectedPosition);
                scrollToTab(selectedPosition,0);//摆放到中间

                // Example: a measured width of 1080, titles totalling 480 and 3 tabs give
                // tabMargin = 600 / 3 / 2 = 100 px.
                if (centerTabs) {
                    for (int i = 0; i < tabCount; i++) {

                        String title = viewPager.getAdapter().getPageTitle(i).toString();
                        textPaint.setTextSize(tabTextSize);
                        totalTextWidth += (int) textPaint.measureText(title, 0, title.length()); // 总文本的宽度
                    }

                    if (totalTextWidth > 0) {
                        // 页签间的间距
                        tabMargin = (getMeasuredWidth() - totalTextWidth) / tabCount / 2;
                    }

                }
                updateTabStyles();
            }
        });
    }

    /**
     * Expects tabViews to hold tabCount entries. It also stores the selection in
     * pageListener.selectedPage, so onPageSelected compares against the styled tab.
     */
    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++) {
            if(i == selectedPosition){
                ViewHelper.setAlpha(tabViews.get(i).get("normal"), 0.0f);
                ViewHelper.setAlpha(tabViews.get(i).get("selected"), 1.0f);
                pageListener.selectedPage = i;
            }else {
                ViewHelper.setAlpha(tabViews.get(i).get("normal"), 1.0f);
                ViewHelper.setAlpha(tabViews.get(i).get("selected"), 0.0f);
            }
        }
    }

    private void addTextTab(final int position, String title) {
        addTabView(position, title);
    }

    /**
     * In category mode a valid tab jumps to its Category's startIndex, while an index at or beyond
     * the list is passed through as a raw page number. A null category entry leaves the page
     * unchanged.
     */
    public void setCurrentTab(int currentTab) {

            if (usePagePosition) {
                viewPager.setCurrentItem(currentTab, smoothSwitch);
            }else{
                if (categories != null && currentTab < categories.size()) {
                    Category category = categories.get(currentTab);
                    if (category != null) {
                        viewPager.setCurrentItem(category.startIndex, smoothSwitch);
                    }
                }else{
                    viewPager.setCurrentItem(currentTab, smoothSwitch);
                }
            }

        final PagerAdapter adapter = viewPager.getAdapter();
        // With an adapter whose getItemPosition returns POSITION_NONE, such as
        // BackpackViewPager's, this rebuilds every live page.
        if(adapter != null)adapter.notifyDataSetChanged();

        // Resetting lastScrollPosition means the next scrollToTab to any non-zero position
        // actually scrolls.
        scrollOffset = 52;
        lastScrollPosition = 0;

    }

    private void addIconTab(int position, int resId) {

        final ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(resId);
        addTabView(position, "");

    }

    /**
     * Reuses the child at this index when it is a TitleView and otherwise inserts a new one there.
     * A view is only made when position is inside categories; the text is set on both labels, and
     * the colour decides which label shows as normal and which as selected.
     */
    private void addTabView(int position, String xText){
        TitleView tabView = null;
        if (categories != null && position < categories.size()) {
            View view = tabContainer.getChildAt(position);
            if (view != null && view instanceof TitleView) {
                tabView = (TitleView)view;
            }else{
                tabView = new TitleView(getContext());
                tabContainer.addView(tabView, position, fillTabs ? weightedTabParams : wrapTabParams);
            }
            tabView.titleText.setText(xText);
            tabView.titleText.setTextColor(tabTextColor);

            tabView.subtitleText.setText(xText);
            tabView.subtitleText.setTextColor(tabTextColorSelected);
        }

        if(tabView != null ){
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TitleView) v).setIconVisible(false);
                    if (categories != null && position < categories.size()) {
                        Category category = categories.get(position);
                    }

                    // Clicking the current tab only reapplies its selected styling; the pager and
                    // data are left untouched.
                    if (BackpackSlidingTabStrip.this.selectedPosition == position) {
                        ViewHelper.setAlpha(tabViews.get(BackpackSlidingTabStrip.this.selectedPosition).get("normal"), 0.0f);
                        ViewHelper.setAlpha(tabViews.get(BackpackSlidingTabStrip.this.selectedPosition).get("selected"), 1.0f);
                        pageListener.selectedPage = position;
                    } else {
                        // Stops automatic scrolling until the pager returns to idle, so the strip
                        // does not jump around while the pager animates toward the clicked tab.
                        autoScrollEnabled = false;
                        trackCategory(position);

                        if (categories != null && position < categories.size()) {
                            Category category = categories.get(position);
                            if (category != null) {
                                BackpackManager.refreshClientData(category.category_id);
                            }
                        }

                        // In page mode the strip follows from the pager's scroll callbacks; in
                        // category mode it is also scrolled here directly, because handleScroll
                        // only moves it at category boundaries.
                        if(usePagePosition){
                            viewPager.setCurrentItem(position, smoothSwitch);
                        }else{
                            if (categories != null && position < categories.size()) {
                                Category category = categories.get(position);
                                viewPager.setCurrentItem(category.startIndex, smoothSwitch);
                            }
                            scrollToTab(position,0);
                        }

                        if(itemClickListener != null){
                            itemClickListener.onTitleSelected(position);
                        }
                    }
                }
            });
        }

        // A new tab starts with the normal label visible and the selected label hidden;
        // updateTabStyles and onPageSelected swap them later.
        Map<String,View> map = new HashMap<>();
        ViewHelper.setAlpha(tabView.titleText, 1.0f);
        map.put("normal" , tabView.titleText);
        ViewHelper.setAlpha(tabView.subtitleText , 0.0f);
        map.put("selected" , tabView.subtitleText);
        map.put("tips" , tabView.iconView);
        tabViews.add(position , map);
    }

    /**
     * Example: categories with pages 0–2 and 3–5 map page 4 to the second Category's position
     * field. A page outside every range gives the last index, and an empty list gives -1.
     */
    public int getTabIndexForPage(int position) {
        if (usePagePosition || categories == null) {
            return position;
        }
        for (Category category : categories) {
            if (position <= category.endIndex && position >= category.startIndex) {
                return category.position;
            }
        }
        return categories.size() > 0 ? categories.size() - 1 : -1;
    }

    private class PageListener implements GiftBaseViewPager.OnPageChangeListener {

        /**
         * Last positionOffsetPixels seen, compared on the next callback to tell which way the
         * pager is moving.
         */
        private int previousOffset;

        // 返回false时当前分类为空,不再向外分发本次滚动
        private boolean handleScroll(int position, float positionOffset, int positionOffsetPixels) {

            //检测position是否合法性
            int currentTabPosition = BackpackSlidingTabStrip.this.getTabIndexForPage(position);

            // In category mode the strip moves only at category edges. For a category covering
            // pages 3–5, position 5 with a growing offset is sliding into the next category, so
            // the strip follows; an unchanged offset moves nothing.
            boolean indicatorMoved = false;

            if (!BackpackSlidingTabStrip.this.usePagePosition) {
                if (categories != null && currentTabPosition >= 0 && currentTabPosition < categories.size()) {
                    Category category = categories.get(currentTabPosition);
                    if (category == null) {
                        return false;
                    }
                    if (previousOffset > positionOffsetPixels) {
                        indicatorMoved = position == category.endIndex;
                    } else if (previousOffset < positionOffsetPixels) {
                        indicatorMoved = position >= category.endIndex;
                    } else if (previousOffset == positionOffsetPixels) {
                        indicatorMoved = false;
                    }
                    previousOffset = positionOffsetPixels;
                } else {
                    // An out-of-range tab index, such as -1 from an empty list, still counts as
                    // moved, but getChildAt then returns null, so only invalidate runs.
                    indicatorMoved = true;
                }

                if (indicatorMoved) {
                    if ( (tabContainer != null)&&(tabContainer.getChildAt(currentTabPosition) != null)) {
                        // The tab width times the page fraction lets the strip track a drag; a 200
                        // px tab at offset 0.25 scrolls 50 px past its left edge.
                        BackpackSlidingTabStrip.this.scrollToTab(currentTabPosition, (int) (BackpackSlidingTabStrip.this.tabContainer.getChildAt(currentTabPosition).getWidth() * positionOffset));
                    }
                    BackpackSlidingTabStrip.this.invalidate();

                }
            } else {
                if ( (tabContainer != null)&&(tabContainer.getChildAt(currentTabPosition) != null)) {
                    BackpackSlidingTabStrip.this.scrollToTab(currentTabPosition, (int) (BackpackSlidingTabStrip.this.tabContainer.getChildAt(currentTabPosition).getWidth() * positionOffset));
                }
                BackpackSlidingTabStrip.this.invalidate();
            }
            return true;
        }

        /**
         * Tab index last styled as selected; resetSelection sets it to -1, so the next
         * onPageSelected always restyles.
         */
        private int selectedPage = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!handleScroll(position, positionOffset,positionOffsetPixels)) {
                return;
            }

            if(pageChangeListener != null)pageChangeListener.onPageScrolled( position, positionOffset,positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the state is 0 the strip settles on selectedPage and automatic scrolling is
            // allowed again.
            if (state == 0) {
                scrollToTab(selectedPage,0);
                BackpackSlidingTabStrip.this.autoScrollEnabled = true;
            }
            if(pageChangeListener != null)pageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // Alpha changes only when the page lands in a different tab, so paging inside one
            // category leaves the styling as it is; the bounds checks skip -1 and stale indices.
            final int index = BackpackSlidingTabStrip.this.getTabIndexForPage(position);
            if (selectedPage != index) {
                BackpackSlidingTabStrip.this.selectedPosition = index;

                if (selectedPage >= 0 && selectedPage < tabViews.size()) {
                    ViewHelper.setAlpha(tabViews.get(selectedPage).get("normal"), 1.0f);
                    ViewHelper.setAlpha(tabViews.get(selectedPage).get("selected"), 0.0f);
                }
                if (index >= 0 && index < tabViews.size()) {
                    ViewHelper.setAlpha(tabViews.get(index).get("normal"), 0.0f);
                    ViewHelper.setAlpha(tabViews.get(index).get("selected"), 1.0f);
                }

                selectedPage = BackpackSlidingTabStrip.this.selectedPosition;
            }

            if(pageChangeListener != null)pageChangeListener.onPageSelected(position);

            // Runs on every selection, including pages inside the same category, so each one
            // triggers a data refresh.
            trackCategory(index);
        }

        public void resetSelection(){
            selectedPage = -1;
        }

    }


    /**
     * The target centres the tab: left + offset + width/2 − stripWidth/2 + scrollOffset. Example:
     * left 400, width 200, strip 1080, scrollOffset 52 gives 12. smoothScrollTo keeps the result
     * within the scroll range, so negative targets end at the left edge.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {

        if (tabCount == 0) {
            return;
        }
        View selectedChild = tabContainer.getChildAt(tabPosition);
        if (selectedChild == null) {
            return;
        }
        int newScrollPosition = selectedChild.getLeft() + positionOffset;
        if (newScrollPosition != lastScrollPosition) {
            lastScrollPosition = newScrollPosition;
            int tabWidth = selectedChild.getMeasuredWidth();
            smoothScrollTo(selectedChild.getLeft() + positionOffset + tabWidth / 2 - getMeasuredWidth() / 2 + scrollOffset, 0);
        }
    }

    private Paint textPaint = new Paint();

    /**
     * Ignores a null list, positions past the end and null entries; otherwise it refreshes data
     * for that category_id.
     */
    void trackCategory(int position) {
        if (categories != null && position < categories.size()) {
            Category category = categories.get(position);
            if (category != null) {
                BackpackManager.refreshClientData(category.category_id);
            }
        }
    }
}
