/*
 * Top-level gesture panel: a ViewPager of pages with a dot indicator and two toggle buttons, one
 * in the portrait header and one in the landscape header. setData rebuilds the layouts list that
 * the inline adapter reads, using GestureHorizontalLayout pages in landscape and
 * GestureVerticalLayout pages in portrait, with up to ITEMS_PER_PAGE gestures each. Toggle clicks
 * flip GestureManager's enabled flag, set both buttons to match, select or unselect every page and
 * tell the listener. Item selection and download failures from the pages are relayed to the same
 * listener.
 */
package com.bralefen.gesturemagic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.info.GesturMagicInfo;
import com.bralefen.gesturemagic.info.Gesture;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.ViewPagerDotIndicator;

import java.util.ArrayList;
import java.util.List;

public class GestureLayout extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener,GestureBaseLayout.onItemClikListener {

    private ImageView toggleView = null;
    private ImageView toggleLandView = null;
    private RelativeLayout topView = null;
    private RelativeLayout topLandView = null;
    private ViewPager viewPager = null;
    private  ViewPager viewPagerLand = null;
    /**
     * The adapter's data. instantiateItem adds the very object it returns, which is why
     * isViewFromObject compares identity.
     */
    private List<GestureBaseLayout> layouts = new ArrayList<GestureBaseLayout>();
    private List<Gesture> gestures = null;
    private ViewPagerDotIndicator dotIndicator = null;
    /**
     * Total pages from the last setData, passed to the dot indicator on every page change.
     */
    private int pageCount = 0;
    /**
     * GestureHorizontalLayout has exactly three columns and ignores addGesture calls past the
     * third, so a larger value would drop gestures in landscape.
     */
    public static final int ITEMS_PER_PAGE = 3;
    public GestureLayout(Context context) {
        this(context,null);
    }

    public GestureLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return layouts.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getItemPosition(Object object) {
            // A page no longer in layouts, such as one removed by setData clearing the list, gets
            // POSITION_NONE, so the pager removes it after notifyDataSetChanged.
            int index = layouts.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(layouts.get(position));
            return layouts.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    /**
     * Field initializers run before the constructor body, so pagerAdapter and layouts exist here.
     * layouts is still empty, so selectAll or unselectAll only matter for pages added later; the
     * toggle buttons start from the saved enabled flag.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gesture_laytout,this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        topView = (RelativeLayout) findViewById(R.id.rel_top);
        topLandView = (RelativeLayout) findViewById(R.id.rel_top_land);

        toggleView = (ImageView) findViewById(R.id.toggle_gesture);
        toggleView.setOnClickListener(this);

        toggleLandView = (ImageView) findViewById(R.id.toggle_gesture_land);
        toggleLandView.setOnClickListener(this);

        dotIndicator = (ViewPagerDotIndicator)findViewById(R.id.viewPagerDotIndicator);
        // Passes half and twice the gift_indicator_height dimension; for example, 8px gives 4 and
        // 16.
        dotIndicator.setIndicatorShape(getIndicatorHeight() / 2, getIndicatorHeight() * 2);

        if(!GestureManager.getInstance().isEnabled())
        {
            toggleView.setSelected(false);
            toggleLandView.setSelected(false);
            unselectAll();
        }
        else{
            toggleView.setSelected(true);
            toggleLandView.setSelected(true);
            selectAll();
        }

    }

    /**
     * Reads from the application context, so it does not need an attached view.
     */
    public static int getIndicatorHeight() {

        return BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gift_indicator_height);
    }

    /**
     * Rebuilds all pages from info. Landscape shows the landscape header and sets the pager width
     * to 246dp; portrait sets its height to 174dp. Null info or an empty gesture list leaves no
     * pages, and the dots are hidden.
     */
    public void setData(GesturMagicInfo info,boolean islandscape){

        // State is reset before the early returns, so null info or an empty list leaves an empty
        // pager, pageCount 0 and hidden dots.
        if(layouts!=null)
        {
            layouts.clear();
        }else{
            layouts = new ArrayList<GestureBaseLayout>();
        }
        pageCount = 0;
        dotIndicator.setVisibility(INVISIBLE);

        if(islandscape)
        {
            topLandView.setVisibility(VISIBLE);
            topView.setVisibility(GONE);
            // Only one dimension is set per orientation; the other keeps whatever value it last
            // had, including one set by an earlier call in the other orientation.
            ViewGroup.LayoutParams  params = viewPager.getLayoutParams();
            params.width = DisplayUtils.dpToPx(246);
            viewPager.setLayoutParams(params);
        }
        else{
            topLandView.setVisibility(GONE);
            topView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams  params = viewPager.getLayoutParams();
            params.height = DisplayUtils.dpToPx(174);
            viewPager.setLayoutParams(params);
        }

        if(info ==null)
        {
            pagerAdapter.notifyDataSetChanged();
            return;
        }


        gestures = info.getGestures();
        if(gestures == null|| gestures.isEmpty())
        {
            pagerAdapter.notifyDataSetChanged();
            return;
        }

        int size = gestures.size();

        // Rounds up: 7 gestures give 7/3 = 2 plus 1 for the remainder, so 3 pages; 6 give exactly
        // 2.
        pageCount = size/ITEMS_PER_PAGE+((size%ITEMS_PER_PAGE==0)?0:1);

        GestureBaseLayout layout ;

        if(islandscape)
        {
            setOrientation(HORIZONTAL);
            int i,j;
            // Page i gets gestures i*3 to i*3+2, so 7 gestures fill pages of 3, 3 and 1. A page is
            // created only once it has a gesture, and new pages get no separate select pass; each
            // row's setData highlights only when the feature is enabled.
            for(i=0;i<(pageCount);i++){
                layout = null;
                for(j=0;j<ITEMS_PER_PAGE;j++)
                {
                    int index = i* ITEMS_PER_PAGE+j;
                    if(index>=size)
                        break;
                    if(layout ==null) {
                        layout = new GestureHorizontalLayout(getContext());
                        layout.setOnItemClikListener(this);
                    }
                    layout.addGesture(gestures.get(index));

                }
                if(layout!=null)
                    layouts.add(layout);
            }

        }
        else{
            setOrientation(VERTICAL);
            int i,j;
            for(i=0;i<(pageCount);i++){
                layout = null;
                for(j=0;j<ITEMS_PER_PAGE;j++)
                {
                    int index = i* ITEMS_PER_PAGE+j;
                    if(index>=size)
                        break;
                    if(layout ==null) {
                        layout = new GestureVerticalLayout(getContext());
                        layout.setOnItemClikListener(this);
                    }
                    layout.addGesture(gestures.get(index));

                }
                if(layout!=null)
                    layouts.add(layout);
            }

        }
        // Dots are reset to the first page and shown only once at least one page exists.
        dotIndicator.setCurrentIndexAndCount(0,pageCount);
        dotIndicator.setVisibility(VISIBLE);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with the page the user swiped to.
        dotIndicator.setCurrentIndexAndCount(position,pageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.toggle_gesture:
            case R.id.toggle_gesture_land:
                // Both header buttons share this branch and are set together, so portrait and
                // landscape always agree. The pages are updated before the new flag is written to
                // GestureManager.
                if(!GestureManager.getInstance().isEnabled())
                {
                    toggleView.setSelected(true);
                    toggleLandView.setSelected(true);
                    selectAll();
                    GestureManager.getInstance().setEnabled(true);
                    if(itemClickListener!=null) {
                        itemClickListener.onToggleGesture(true);
                    }
                }
                else{

                    toggleView.setSelected(false);
                    toggleLandView.setSelected(false);
                    unselectAll();
                    GestureManager.getInstance().setEnabled(false);
                    if(itemClickListener!=null) {
                        itemClickListener.onToggleGesture(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each page re-highlights its remembered slots, which may start downloads for variants not yet
     * fetched.
     */
    private void selectAll(){
        int i;
        if(layouts !=null){
            for(i=0;i<layouts.size();i++)
            {
                layouts.get(i).setSelectAll();
            }
        }
    }
    private void unselectAll(){
        int i;
        if(layouts !=null){
            for(i=0;i<layouts.size();i++)
            {
                layouts.get(i).setUnSelectAll();
            }
        }
    }

    @Override
    public void onItemSelected(int gestureId, FenleiArr arr) {
        if(itemClickListener!=null)
            itemClickListener.onItemSelected(gestureId,arr);
    }

    @Override
    public void onItemDownloadFailed(FenleiArr arr, int gestureId) {
        if(itemClickListener!=null)
            itemClickListener.onItemDownloadFailed(arr,gestureId);
    }

    public void setOnItemClikListener(onItemClikListener listener){
        itemClickListener = listener;
    }
    /**
     * One listener at a time; toggle, selection and failure events are dropped while it is null.
     */
    private onItemClikListener itemClickListener =null;
    public interface onItemClikListener{
        void onToggleGesture(boolean open);

        void onItemSelected(int gestureId,FenleiArr arr);

        void onItemDownloadFailed(FenleiArr arr, int gestureId);
    }

}
