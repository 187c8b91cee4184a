/*
 * Hosts the explore section's tab pager: it loads the category list from ExploreTagManager, builds
 * the pager adapter and tab strip, picks a default tab and shows the current city's name on city
 * tabs. One focus tab is gated behind login; every path that selects a tab opens the login screen
 * or moves the pager away from that tab when the user is logged out. EventBus events registered in
 * onCreateView replace the category list or rename the city tab. Tab requests arrive through
 * activity results, public select methods, or a pending rank_name that is kept until a matching
 * category exists. Lifecycle hooks trace page start and end and refresh or pause the current child
 * page, found through the adapter at the pager's current index.
 */
package com.bralefen.main.exploretag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.bean.TitleCategoryBean;
import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager;
import com.rallavel.lib.tabindiactorlib.widget.LiveCategoryListAdapter;
import com.astuetz.PagerSlidingTabStripEx;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.live.PopupTips;
import com.bralefen.location.Location;
import com.bralefen.main.MainActivity;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.city.ExploreCityFragment;
import com.bralefen.main.exploretag.classify.ExploreClassifyFeedFragment;
import com.bralefen.main.exploretag.hot.ExploreHotFragment;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.main.exploretag.manager.ExploreTagManagerActivity;
import com.bralefen.main.exploretag.map.customview.localmenu.MapOptionMenu;
import com.bralefen.main.exploretag.nearby.AllCityActivity;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.exploretag.video.ExploreVideoFragItem;
import com.bralefen.main.exploretag.video.ExploreVideoMultiFragment;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.ui.WorldRedpackageFlyView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The root view and the pager are built once and reused. A second onCreateView returns the same
 * tree, and onViewCreated skips initView, so tabs are not rebuilt.
 */
public class ExploreTagContainerFragment extends BaseFragment {
    public final static String FRAGMENT_TAG = "explore_tag_container_fragment";
    public static final String SCROLL_GUIDE_KEY = "explore_scroll_guide";
    public static final int DELAY_MILLIS = 30000;
    /**
     * Same value findHotIndex and findFocusIndex return when nothing matches, so focusedIndex
     * equals this when there is no focus tab.
     */
    private final static int NO_POSITION = -1;

    private final String logTag = "ExploreTagContainerFragment";
    private View rootView;
    private PagerSlidingTabStripEx tabStrip;
    /**
     * Its indices are the pager positions. The same list object is handed to the pager adapter and
     * the category adapter, and it is mutated in place by initView and setCategories.
     */
    public List<TitleCategoryBean> categories = new ArrayList<>();
    private ExtViewPager viewPager;
    private ExploreTagPagerAdapter pagerAdapter;
    private WorldRedpackageFlyView redpacketFlyView;
    private LottieAnimationView allTagButton;
    private RelativeLayout tapBar;
    private LiveCategoryListAdapter categoryAdapter;
    private ImageView rankButton;
    private TextView titleView;
    private MapOptionMenu mapOptionMenu;
    PopupTips popupTips;
    /**
     * A rank_name waiting to be selected. It is cleared only when a category with that rank_name
     * is found, so it survives until the list contains it.
     */
    private String pendingCategory;

    public final static int REQUEST_CODE_CATEGORY = 1001;

    /**
     * Lets onPageScrolled open the login screen at most once between resumes; onResume resets it.
     */
    boolean loginJumped = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MapOptionMenu.dismissAll();
        ExploreTagManager.getInstance();

        // greenrobot EventBus throws if the same subscriber registers twice. This method can run
        // again for the same instance after onDestroyView, so registration is checked first;
        // onDestroyView undoes it.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }

        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.explore_tag_container, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView uses the activity for the adapter and statistics, so nothing is built for a
        // missing or finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A null pager means initView has never run. Running it again would addAll the default
        // categories a second time and duplicate every tab.
        if (viewPager == null) {
            initView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    private void initView() {
        // init data
        List<TitleCategoryBean> defaultCategories = ExploreTagManager.getCategories();
        categories.addAll(defaultCategories);

        //设置当前位置城市tab的名字
        CityIconManager.CityIconBean selectedCityBean = null;
        // Every city category gets the same display name. With no saved or located match, the
        // located city is used and its title is stored as the last city title, so a later
        // located-city event with that title is ignored.
        for (TitleCategoryBean category : categories) {
            if (category.isCity()) {
                selectedCityBean = getSelectedCityBean();
                //若没则使用定位的城市
                if (selectedCityBean == null) {
                    selectedCityBean = CityIconManager.getLocatedCity();
                    PreferenceManager.setLastCityTitle(selectedCityBean.title);
                    LivingLog.e(logTag, "ExploreTagContainerFragment.initView##自动定位城市:" + selectedCityBean.title);
                }
                category.displayName = selectedCityBean.title;
            }
        }

        viewPager = rootView.findViewById(R.id.live_pager);
        pagerAdapter = new ExploreTagPagerAdapter(getChildFragmentManager(), categories);
        // selectedCityBean stays null when the list has no city category.
        pagerAdapter.setSelectedCity(selectedCityBean);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Computed before setCurrentItem; see getDefaultTabIndex for how hot and focus positions
        // decide it.
        int position = getDefaultTabIndex();
        titleView = rootView.findViewById(R.id.tapbar_title);
        // The title always shows the first category's name, whichever tab is selected.
        if (categories.size() > 0) {
            TitleCategoryBean category = categories.get(0);
            if (category != null && !TextUtils.isEmpty(category.name)) {
                titleView.setText(category.name);
            }

            viewPager.setCurrentItem(position);

            //render first page track
            if(position == 0 && categories.size() > 0){
                TitleCategoryBean cate = categories.get(position);
                EventAgentWrapper.onEvent(getActivity(), "square_tab_show", "rank_name", cate.rank_name, "tag_name", cate.name);
            }
        }
        //如果默认选中的tap不是hot的话取消启动埋点
        if(position >= 0 && position < categories.size() && categories.size() > 0){
            TitleCategoryBean cate = categories.get(position);
            if(!cate.isHot()){
                StartupStatisticHelper.cancel();
            }
        }
        categoryAdapter = new CategoryListAdapter(getActivity());
        rankButton = rootView.findViewById(R.id.rank_btn);
        allTagButton = rootView.findViewById(R.id.all_tag_btn);

        // The host receives an array snapshot of the current categories. Hosts other than
        // MainActivity ignore the click.
        rootView.findViewById(R.id.all_tag_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showAllTags(categories.toArray(new TitleCategoryBean[categories.size()]));
                }
            }
        });

        LinearLayout btnContainer = rootView.findViewById(R.id.all_tag_btn_container);
        tabStrip = rootView.findViewById(R.id.pager_sliding_tab);

        int more_margin = 0;
        ViewGroup.LayoutParams lp = btnContainer.getLayoutParams();
        int w = lp.width;
        // Worked example: screen width 1080 px and container width 120 px give (1080 - 0 - 120) /
        // 11 = 87. At a density where 15 dp is 45 px, that leaves 42 px of text padding. A
        // container width that is a layout constant, such as MATCH_PARENT (-1), enters the formula
        // as that negative number.
        int padding = (DisplayUtils.getScreenWidth() - more_margin - w) / 11 - DisplayUtils.dip2px(15.0F);
        tabStrip.setTextPadding(padding);
        // The pager already has its adapter here, so the strip can build its tabs from it.
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextColorStateList(R.drawable.tab_text_color_black);
        tabStrip.setOnPagerTabClickListener(tabClickListener);
        tapBar = rootView.findViewById(R.id.tapbar_rl);
        tapBar.setBackgroundColor(getResources().getColor(R.color.white));

        redpacketFlyView = rootView.findViewById(R.id.worldpacket_fly_view);
        // Only visibility depends on the flag; scheduleRequest is called in both cases.
        if (WorldRedPackageManager.enabled) {
            redpacketFlyView.setVisibility(View.VISIBLE);
        }
        redpacketFlyView.scheduleRequest();

        Bundle args = getArguments();
        if (args != null) {
            // The "category" argument is a rank_name. newInstance passes an empty bundle, which
            // yields null, and applyPendingCategory then returns at once.
            pendingCategory = args.getString("category");
            applyPendingCategory();
        }
    }


    /**
     * Returns the saved user choice if the server's city list still contains it. With nothing
     * saved and auto-locate allowed, it looks up the located city instead. Otherwise it returns
     * null.
     */
    private CityIconManager.CityIconBean getSelectedCityBean(){
        CityIconManager.CityIconBean result = null;
        String jsonText = null;
        CityIconManager iconManager = CityIconManager.getInstance();
        try {
            jsonText = PreferenceManager.getString("select_city_preference_key");
            if(!TextUtils.isEmpty(jsonText)) {
                CityIconManager.CityIconBean temp = JSONUtils.fromJson(CityIconManager.CityIconBean.class, jsonText);
                //关联的城市不在服务器配置的城市列表里面,则清空用户保存的该次选择
                if(temp == null || !iconManager.containsCity(temp)){
                    PreferenceManager.remove("select_city_preference_key");
                } else {
                    result = temp;
                }
            }
        } catch (Exception ignore) {}
        //若没人为切换城市,则使用定位城市
        if(TextUtils.isEmpty(jsonText) && !PreferenceManager.isAutoLocateDisabled()){
            // The lookup key is province and city joined with no separator, e.g. "Zhejiang" +
            // "Hangzhou" gives "ZhejiangHangzhou".
            String key = Location.getProvince() + Location.getCity();
            result = iconManager.findCityByName(key);
            //当定位的新城市和本地存储的城市一样时,不提示
            if(result != null && !TextUtils.equals(result.title, PreferenceManager.getLastCityTitle())) {
                PreferenceManager.setLastCityTitle(result.title);
                LivingLog.e(logTag, "ExploreTagContainerFragment.getSelectedCity##自动定位城市:" + result.title);
                //用户没点不再提示的情况下提示
                if(!PreferenceManager.isCitySwitchTipDisabled()){
                    ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.exploretag_city_switch_to, result.title));
                }
                PreferenceManager.setCitySwitchTipPending(false);
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finds the returned category by rank_name. If it is the focus tab and the user is logged
        // out, the login screen opens and the pager does not move. Any exception, including null
        // data, is swallowed. super runs in every case.
        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK) {
            try {
                TitleCategoryBean category = data.getParcelableExtra("category");
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).rank_name.equals(category.rank_name)) {
                        if (focusedIndex != NO_POSITION && focusedIndex == i) {
                            if (!UserUtils.isLoggedIn()) {
                                ActivityJumpUtils.jumpLoginActivity(getActivity());
                                break;
                            }
                        }
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same matching and login gate as onActivityResult. Errors such as a null category are
     * swallowed.
     */
    public void selectCategory(TitleCategoryBean category) {
        try {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).rank_name.equals(category.rank_name)) {
                    if (focusedIndex != NO_POSITION && focusedIndex == i) {
                        if (!UserUtils.isLoggedIn()) {
                            ActivityJumpUtils.jumpLoginActivity(getActivity());
                            return;
                        }
                    }
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list is ignored. titleView is dereferenced, so this must run after initView.
     * The current pager item and pendingCategory are not touched; focusedIndex is recomputed for
     * the new order.
     */
    public void setCategories(List<TitleCategoryBean> result) {
        if (result != null && result.size() > 0) {
            categories.clear();
            categories.addAll(result);
            focusedIndex = findFocusIndex();
            TitleCategoryBean category = categories.get(0);
            if (category != null && !TextUtils.isEmpty(category.name)) {
                titleView.setText(category.name);
            }
            if (categoryAdapter != null) {
                categoryAdapter.setCategories(categories);
            }
            if (pagerAdapter != null) {
                LivingLog.e("jdoe", "resetData");
                pagerAdapter.updateCategories(categories);
            }
        }
    }

    /**
     * The empty bundle means no pending category is applied in initView.
     */
    public static ExploreTagContainerFragment newInstance() {
        Bundle args = new Bundle();
        ExploreTagContainerFragment fragment = new ExploreTagContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The caller's bundle may carry a "category" rank_name, which becomes the pending category in
     * initView.
     */
    public static ExploreTagContainerFragment newInstanceWithArgs(Bundle args) {
        ExploreTagContainerFragment fragment = new ExploreTagContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the first resume skip dismissing the menus, since onCreateView has already dismissed
     * map menus.
     */
    boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        loginJumped = false;

        TabFragListener currentFrag = getCurrentListener();
        // Position indexes categories directly for the tracing key, which is the page class
        // followed by "," and the rank_name.
        int position = viewPager.getCurrentItem();

        if(currentFrag != null){
            FragmentTracer.onPageStart(getActivity(), String.valueOf(currentFrag.getClass()) + "," + categories.get(position).rank_name);
        }

        if (!firstResume) {
            HotOptionMenu.dismissAll();
            // MapOptionMenu.dismissAll runs once per nearby category, not once overall.
            for(TitleCategoryBean c : categories){
                if(c.isNearby()){
                    MapOptionMenu.dismissAll();
                }
            }
        }
        firstResume = false;

        // A category set through setPendingCategory while the fragment was paused is applied here.
        applyPendingCategory();
    }

    @Override
    public void onPause() {
        super.onPause();

        TabFragListener listener;
        listener = getCurrentListener();
        if(listener != null){
            FragmentTracer.onPageEnd(getActivity(), listener.getClass());
        }

        // On pause the current page is refreshed if it is the hot tab, or has its feeds paused if
        // it is a tag page.
        refreshCurrentFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        TabFragListener listener;
        // Position and listener are read before applyPendingCategory. The page-start record
        // therefore names the tab that was current when the fragment was shown.
        int position = viewPager.getCurrentItem();
        listener = getCurrentListener();
        if (!hidden) {
            if(listener != null) {
                listener.setTabVisible(false);
            }
            applyPendingCategory();
            if (listener != null) {
                FragmentTracer.onPageStart(getActivity(), String.valueOf(listener.getClass()) + "," + categories.get(position).rank_name);
            }
        } else {
            if (listener != null) {
                FragmentTracer.onPageEnd(getActivity(), String.valueOf(listener.getClass()) + "," + categories.get(position).rank_name);
            }
            if (popupTips != null) {
                popupTips.dismiss();
            }
            refreshCurrentFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so the shared pool of classify feed pages is cleared whenever the
        // fragment leaves the screen.
        ExploreClassifyFeedFragment.clearSharedRecycledViewPool();
    }

    /**
     * Exact rank_name match; only the first match is selected. With no match, pendingCategory
     * stays set for the next call from onResume or onHiddenChanged.
     */
    private void applyPendingCategory() {
        if (TextUtils.isEmpty(pendingCategory)) {
            return;
        }
        int len = categories.size();
        for (int i = 0; i < len; i++) {
            if (categories.get(i).rank_name.equals(pendingCategory)) {
                viewPager.setCurrentItem(i);
                pendingCategory = null;
                break;
            }
        }
    }

    /**
     * Does nothing until initView has created the pager and adapter.
     */
    public void updateCurrentTabLoading(boolean isStart) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }

        TabFragListener currFrag = getCurrentListener();
        if (currFrag != null) {
            currFrag.setTabSelected(isStart);
        }
    }

    /**
     * Asks the adapter for the page at the current index. Every page is cast to TabFragListener,
     * so any page that does not implement it throws ClassCastException. Returns null before
     * initView or with no pages.
     */
    private TabFragListener getCurrentListener(){
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            TabFragListener f = (TabFragListener) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if(f != null){
                return f;
            }
        }
        return null;
    }

    public boolean isHotTabSelected() {
        TabFragListener f = getCurrentListener();
        return (f instanceof ExploreHotFragment);
    }

    public void setPendingCategory(String category) {
        this.pendingCategory = category;
    }

    private int focusedIndex = -1;

    private boolean isCityTab(int index) {
        if (index > 0 && index < categories.size()) {
            return categories.get(index).isCity();
        }
        return false;
    }

    private boolean isValidIndex(int index) {
        return categories != null && index >= 0 && index < categories.size();
    }

    /**
     * Keeps logged-out users off the focus tab and records tab switches for tracing and
     * statistics.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position is the left page of the current scroll, so dragging back onto the focus tab
            // reports it. A logged-out user gets the login screen once per resume, and the pager
            // is pushed one page to the right.
            if (focusedIndex != NO_POSITION && focusedIndex == position) {
                if (!UserUtils.isLoggedIn() && !loginJumped) {
                    ActivityJumpUtils.jumpLoginActivity(getActivity());
                    int curr = position + 1;
                    if (curr <= pagerAdapter.getCount()) {
                        viewPager.setCurrentItem(curr);
                    }
                    loginJumped = true;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position == focusedIndex && !UserUtils.isLoggedIn()) {
                // Bounces to a neighbour. With 5 tabs and the focus tab at 0 the pager goes to 1;
                // with the focus tab at 4, 4 + 1 is not below 5, so it goes to 3. With a single
                // tab the result is -1, fails the range check, and the pager stays.
                int curr = position + 1 < pagerAdapter.getCount() ? position + 1 : position - 1;
                if (curr >= 0 && curr < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(curr);
                }
            } else {
                // The tab-show event below is sent only for pages the user is allowed to stay on.
                Object obj = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (obj != null) {
                    FragmentTracer.onPageStart(getActivity(), String.valueOf(obj.getClass()) + "_" + categories.get(position).rank_name);
                }

                //add track
                TitleCategoryBean cate = categories.get(position);
                EventAgentWrapper.onEvent(getActivity(), "square_tab_show", "rank_name", cate.rank_name, "tag_name", cate.name);

                TabFragListener listener;

                listener = getCurrentListener();
                // The hot tab triggers the urgent-activity check; the video tab clears Fresco's
                // memory caches when it becomes current.
                if(listener instanceof ExploreHotFragment){
                    UrgentActivityManager.getInstance().checkUrgentActivity(false);
                }
                if(listener instanceof ExploreVideoMultiFragment){
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
                // setTabSelected(false) is called only for a page at tab position 0, and only with
                // a network connection.
                if(listener != null && listener.getTabPosition() == 0){
                    if(NetworkUtils.isNetworkConnected(getActivity())) {
                        listener.setTabSelected(false);
                    }
                }
                listener.onTabShown();
            }
        }
    };

    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void a(int index) {
            // A tap on the focus tab while logged out opens the login screen without switching.
            // Otherwise the pager switches. The refresh runs in both cases after the switch, so it
            // acts on the page now current.
            if (focusedIndex != NO_POSITION && focusedIndex == index && !UserUtils.isLoggedIn()) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
            } else {
                if(viewPager != null){
                    viewPager.setCurrentItem(index);
                }
            }
            //refresh on press tab bar
            refreshCurrentFragment();
        }
    };

    class CategoryListAdapter extends LiveCategoryListAdapter {

        Context context;

        public CategoryListAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void bindRow(int type, int count, TitleCategoryBean category, LiveCategoryListAdapter.LiveCategoryHolder holder) {

        }
    }

    /**
     * Returns the index of the first hot category, or -1 if there is none.
     */
    private int findHotIndex() {
        int index = 0;
        for (index = 0; index < categories.size(); index++) {
            if (categories.get(index).isHot()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first focus category, or NO_POSITION if there is none.
     */
    private int findFocusIndex() {
        int index = 0;
        for (index = 0; index < categories.size(); index++) {
            if (categories.get(index).isFocuse()) {
                return index;
            }
        }
        return -1;
    }

    private int getDefaultTabIndex() {
        int position = 0;
        if (!TextUtils.isEmpty("")) {
            for (int i = 0; i < categories.size(); i++) {
                TitleCategoryBean category = categories.get(i);
                if ("".equals(category.rank_name)) {
                    return i;
                }
            }
        }
        int hotIndex = findHotIndex();
        int tempFocusIndex = findFocusIndex();
        // focusedIndex is set here, as a side effect of picking the default tab, and again in
        // setCategories. This runs before setCurrentItem in initView, so the login checks in the
        // page listeners already see the focus tab on the first switch.
        focusedIndex = tempFocusIndex;
        // With no hot tab, index 0 is treated as hot.
        if (hotIndex == -1) {
            hotIndex = 0;
        }
        // The default never lands on the focus tab when it coincides with hot. Hot at 2 and focus
        // at 0 gives 2. Both at 0 with 3 tabs gives 1. Both at 0 with 1 tab gives 0. Hot at 3 and
        // focus at 3 gives 0.
        if (hotIndex == tempFocusIndex) {
            position = hotIndex == 0 && categories.size() > 1 ? 1 : 0;
        } else {
            position = hotIndex;
        }
        return position;
    }

    public boolean isTabSelectable() {
        return false;
    }

    /**
     * 获取关注tab的view
     */
    public View getFocusedTabView() {
        // Returns null when the current list has no focus tab.
        if (focusedIndex == NO_POSITION) {
            return null;
        }
        return tabStrip.a(focusedIndex);
    }

    public void refreshCurrentFragment(){

        // Hot pages refresh their visible grids and tag pages pause their feed views; any other
        // page type is left alone.
        TabFragListener listener = getCurrentListener();
        if(listener instanceof ExploreHotFragment) {
            ((ExploreHotFragment) listener).refreshVisibleGrids();
        } else if (listener instanceof ExploreTagFragment){
            ((ExploreTagFragment)listener).pauseFeedViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExploreTagManagerActivity.TitleCategoryChangeBean content) {
        // Runs on the main thread because setCategories updates views; a null event is ignored.
        if (content != null) {
            setCategories(content.beans);
        }
    }

    /**
        * 更新城市tap上的显示名称
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllCityActivity.ChangeCityIconBean content){
        //刷新城市的vp
        if (content != null && content.city != null) {
            // Every city tab is renamed and the adapter is given the new city. The posted task
            // runs on a later main-loop pass, after this handler and the adapter notification. If
            // the current page is then a city page, it is told it is shown again.
            for (TitleCategoryBean category : categories) {
                if (category.isCity()) {
                    category.displayName = content.city.title;
                    pagerAdapter.setSelectedCity(content.city);
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.a();
                    tabStrip.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Fragment f = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                                if (f instanceof ExploreCityFragment) {
                                    ((ExploreCityFragment) f).onTabShown();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 更新城市tap上的显示名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CityIconManager.CityIconBean content){
        // Ignored when null, when auto-locate is off, when the title equals the last stored one,
        // or when the user has saved a city choice. Tabs are matched by a "local_" rank_name
        // prefix or infix, not by isCity.
        if(content == null || PreferenceManager.isAutoLocateDisabled() || TextUtils.equals(content.title, PreferenceManager.getLastCityTitle()) ||
                !TextUtils.isEmpty(PreferenceManager.getString("select_city_preference_key"))){
            return;
        }
        for (TitleCategoryBean category : categories) {
            if (category.rank_name.contains("local_")) {
                category.displayName = content.title;
                pagerAdapter.setSelectedCity(content);
                pagerAdapter.notifyDataSetChanged();
                tabStrip.a();
                tabStrip.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment f = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                            if(f instanceof ExploreCityFragment){
                                ((ExploreCityFragment) f).onTabShown();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // Storing the title makes the next event for the same city stop at the first check
                // above.
                PreferenceManager.setLastCityTitle(content.title);
                LivingLog.e(logTag, "ExploreTagContainerFragment.onEventMainThread##自动定位城市:" + content.title);
                //用户没点不再提示的情况下提示
                if(!PreferenceManager.isCitySwitchTipDisabled()){
                    ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.exploretag_city_switch_to, content.title));
                }
                PreferenceManager.setCitySwitchTipPending(false);
            }
        }
    }

    /**
     * Exact rank_name match with no login gate. Selecting the focus tab while logged out is still
     * bounced to a neighbour by onPageSelected.
     */
    public void selectCategoryByName(String name) {
        if (name == null) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).rank_name)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    public void selectCategoryIfPresent(TitleCategoryBean category) {
        if (category != null) {
            // Null is ignored here; selectCategory would only swallow the resulting exception.
            selectCategory(category);
        }
    }

    public void selectVideoTab(final ExploreVideoFragItem item) {
        int len = categories.size();
        int index = 0;
        // Finds the first video category. If there is none, index ends equal to len and the range
        // check below skips everything.
        for (index = 0; index < len; index++) {
            if (categories.get(index).isVideo()) {
                break;
            }
        }
        if (index >= 0 && index < len) {
            viewPager.setCurrentItem(index);
            // Posted so the item is chosen on a later main-loop pass, once the video page has been
            // made current; it is skipped if the current page is not a multi-video page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    TabFragListener listener = getCurrentListener();
                    if(listener instanceof ExploreVideoMultiFragment){
                        ((ExploreVideoMultiFragment)listener).selectItem(item);
                    }
                }
            });
        }
    }
}
