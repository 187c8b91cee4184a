/*
 * Shows one party category page: a header list of server-defined modules above a tab bar and a
 * pager of feed pages, all inside a pull-to-refresh coordinator layout. onCreate reads the type
 * and category arguments and registers for bus events. onViewCreated wires the views, then
 * getPartyPageData fetches the category's modules and second-level categories. The response fills
 * the header adapter, the pager adapter and the tab titles. The recommend, chat and anchor header
 * holders are kept in fields as they are created, so lifecycle and visibility callbacks can
 * resume, pause or update them.
 */
package com.bralefen.yuewan.party.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.env.AppEnv;
import com.bralefen.main.MainActivity;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.bean.PushHeadlineUpdateBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.party.PartyTabLayout;
import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.party.bean.PartyRankBean;
import com.bralefen.yuewan.party.bean.PartyRecomendBean;
import com.bralefen.yuewan.party.feed.PartyFeedListFragment;
import com.bralefen.yuewan.party.page.proom.PartyAnchorRecommendHolder;
import com.bralefen.yuewan.party.page.proom.PartyPageBannerHolder;
import com.bralefen.yuewan.party.page.proom.ProomRecormendHolder;
import com.bralefen.yuewan.party.page.proom.ToutiaoChatRoomHolder;
import com.jakewharton.rxbinding3.view.RxView;
import com.lidroid.xutils.BaseBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is bound to one category id from its arguments, and that id is sent with every
 * page request, whether from view creation, selection, refresh or retry.
 */
public class PartyPageFragment extends BaseFragment {

    public static final String TAG = "PartyMainFragment";

    protected SmartRefreshLayout refreshView;

    private ViewPagerFixed pagerList;

    /**
     * Read from the category_id argument and sent as the request's category_id parameter. View
     * creation, refresh and retry skip the request when it is empty.
     */
    private String categoryId;

    private String categoryName;

    /**
     * Zero makes a page switch log the party class event; any other value logs the live class
     * event.
     */
    private int mType;

    /**
     * Holds a tab id that setTargetTab received before the pager had data. The next successful
     * load selects the matching tab and then clears it.
     */
    private String targetIdInInit = "";

    private PartyTabLayout tabLayout;

    private View mline;

    /**
     * View types that the header adapter derives from each module's name; a null item or an
     * unmatched name falls back to the banner type.
     */
    public static final int HEADER_TYPE_BANNER = 2001;

    public static final int HEADER_TYPE_RANK = 2002;

    public static final int HEADER_TYPE_RECOMEND = 2003;

    public static final int HEADER_TYPE_CHAT = 2004;

    public static final int HEADER_TYPE_ANCHOR_RECOMMEND = 2005;

    /**
     * Second-level categories from the last successful load; they feed the pager adapter and the
     * tab titles. A null or empty list decides whether a failed load shows the error view.
     */
    private List<PartyCategoryBean> children;

    private RecyclerView mHeader;

    /**
     * Set by the header adapter each time it creates a chat holder, so only the newest one is
     * driven by lifecycle calls, refresh and headline events.
     */
    private ToutiaoChatRoomHolder chatRoomHolder;

    /**
     * Replaced on each creation of a recommend holder, like the chat holder above.
     */
    private ProomRecormendHolder recormendHolder;

    /**
     * Replaced on each creation of an anchor recommend holder; it is started and stopped rather
     * than resumed and paused.
     */
    private PartyAnchorRecommendHolder mPartyAnchorRecommendHolder;

    public CoordinatorLayout myScrollView;

    private AbsRefreshHeader mRefreshHeader;

    private PartyPagerAdapter pageAdapter;

    private AppBarLayout mAppBarLayout;

    private ViewGroup contentLayout;

    private View notDataView;

    private View errorView;

    protected HeaderEasyAdapter<PartyHeaderBean> headerAdapter;

    /**
     * Set by onItemSelect; once true, view creation loads data immediately. Nothing in this class
     * sets it back to false.
     */
    private boolean needRequestOnCreat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
            categoryId = getArguments().getString("category_id");
            categoryName = getArguments().getString("category_name");
        }

        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice. The matching unregister happens in onDestroy.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initScrollLayout must run before the request, because the response writes to the header
        // adapter, pager adapter and tab layout it creates. bindEventView must also run first,
        // since the response toggles the empty and error views it adds.
        initScrollLayout(view);
        bindEventView(view);
        if (needRequestOnCreat && !TextUtils.isEmpty(categoryId)) {
            getPartyPageData(categoryId);
        }
    }


    /**
     * Called when this page is selected. It loads immediately only when the view exists and the
     * pager is INVISIBLE; otherwise the flag lets onViewCreated load once the view is built. No
     * empty-id check is made on this path.
     */
    public void onItemSelect() {
        needRequestOnCreat = true;
        if (pagerList != null && pagerList.getVisibility() == View.INVISIBLE) {
            getPartyPageData(categoryId);
        }
    }


    /**
     * Adds an empty-state view and an error view, both hidden, to the content layout. The response
     * and failure callbacks then show or hide them.
     */
    private void bindEventView(View view) {
        contentLayout = view.findViewById(R.id.jq);
        notDataView = getLayoutInflater().inflate(R.layout.it, contentLayout, false);
        errorView = getLayoutInflater().inflate(R.layout.iu, contentLayout, false);
        // throttleFirst passes only the first click in each one-second window, so rapid taps on
        // retry send a single request.
        RxView.clicks(errorView.findViewById(R.id.UR))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        if (!TextUtils.isEmpty(categoryId)) {
                            getPartyPageData(categoryId);

                        }
                    }
                });
        ViewUtils.hideView(errorView);
        ViewUtils.hideView(notDataView);
        contentLayout.addView(notDataView);
        contentLayout.addView(errorView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iA, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (recormendHolder != null && isVisible()) {
            LivingLog.e(TAG, "recormendHolder onResume: " + categoryName);
            recormendHolder.onResume();
        }
        // Chat room and anchor recommend only resume when the host is on one of the party tabs
        boolean showChatAnchor = false;
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.currentTab == 8 || mainActivity.currentTab == 7) {
                showChatAnchor = true;
            }
        }
        if (chatRoomHolder != null && showChatAnchor) {
            chatRoomHolder.onResume();
        }
        if (mPartyAnchorRecommendHolder != null && showChatAnchor) {
            mPartyAnchorRecommendHolder.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recormendHolder != null) {
            LivingLog.e(TAG, "recormendHolder onPause: " + categoryName);
            recormendHolder.onPause();
        }
        if (chatRoomHolder != null) {
            chatRoomHolder.onPause();
        }
        if (mPartyAnchorRecommendHolder != null) {
            mPartyAnchorRecommendHolder.onStop();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        LivingLog.e(TAG, "partyPageFragment onVisible: " + categoryName);
        if (recormendHolder != null && isVisible()) {
            recormendHolder.onResume();
        }
        if (chatRoomHolder != null) {
            chatRoomHolder.onResume();
        }
        if (mPartyAnchorRecommendHolder != null) {
            mPartyAnchorRecommendHolder.onStart();
        }
    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
        LivingLog.e(TAG, "partyPageFragment onInvisible: " + categoryName);
        if (recormendHolder != null) {
            recormendHolder.onPause();
        }
        if (chatRoomHolder != null) {
            chatRoomHolder.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatRoomHolder != null) {
            chatRoomHolder.onDestroy();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Returns early when mHeader is already set, so the layout manager, decoration and adapter are
     * installed once per fragment instance.
     */
    private void initHeaderView(View parent) {
        if (mHeader != null) {
            return;
        }
        mHeader = parent.findViewById(R.id.DC);
        // Vertical scrolling is disabled so the header list does not scroll on its own; it moves
        // with the enclosing coordinator layout instead.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mHeader.setLayoutManager(layoutManager);
        mHeader.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item after the first gets a top gap: 5dp when it or the item above it is
                // an anchor recommend module, otherwise 10dp. Example: banner, anchor, rank gives
                // 0, 5 and 5dp. Positions outside the item list get no gap, and any exception
                // falls back to 10dp.
                int position = parent.getChildAdapterPosition(view);
                if (position > 0 && position < headerAdapter.getItems().size()) {
                    try {
                        if (headerAdapter.getItemViewType(position) == HEADER_TYPE_ANCHOR_RECOMMEND) {
                            outRect.top = DensityUtil.dpToPx(5f);
                        } else if (headerAdapter.getItemViewType(position - 1) == HEADER_TYPE_ANCHOR_RECOMMEND) {
                            outRect.top = DensityUtil.dpToPx(5f);
                        } else {
                            outRect.top = DensityUtil.dpToPx(10f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        outRect.top = DensityUtil.dpToPx(10f);
                    }
                }
            }
        });
        headerAdapter = new HeaderEasyAdapter<PartyHeaderBean>(getContext()) {
            @Override
            protected int getMyItemViewType(int index) {
                PartyHeaderBean partyHeaderBean = getItem(index);
                if (partyHeaderBean != null) {
                    if (TextUtils.equals("public_chat", partyHeaderBean.name)) {
                        return HEADER_TYPE_CHAT;
                    } else if (TextUtils.equals("recommend_room", partyHeaderBean.name)) {
                        return HEADER_TYPE_RECOMEND;
                    } else if (TextUtils.equals("rank", partyHeaderBean.name)) {
                        return HEADER_TYPE_RANK;
                    } else if (TextUtils.equals("banner", partyHeaderBean.name)) {
                        return HEADER_TYPE_BANNER;
                    } else if (TextUtils.equals("recommend_anchor", partyHeaderBean.name)) {
                        return HEADER_TYPE_ANCHOR_RECOMMEND;
                    }
                }
                return HEADER_TYPE_BANNER;
            }

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                if (viewType == HEADER_TYPE_RECOMEND) {
                    recormendHolder = new ProomRecormendHolder();
                    return recormendHolder;
                } else if (viewType == HEADER_TYPE_RANK) {
                    return new PartyRankHolder();
                } else if (viewType == HEADER_TYPE_CHAT) {
                    chatRoomHolder = new ToutiaoChatRoomHolder();
                    return chatRoomHolder;
                } else if (viewType == HEADER_TYPE_BANNER) {
                    return new PartyPageBannerHolder();
                } else if (viewType == HEADER_TYPE_ANCHOR_RECOMMEND) {
                    mPartyAnchorRecommendHolder = new PartyAnchorRecommendHolder();
                    return mPartyAnchorRecommendHolder;
                }
                return null;
            }
        };
        mHeader.setAdapter(headerAdapter);
    }

    private void initScrollLayout(View view) {
        myScrollView = getView().findViewById(R.id.Qw);
        mRefreshHeader = getView().findViewById(R.id.Qv);
        mAppBarLayout = view.findViewById(R.id.Dt);
        refreshView = getView().findViewById(R.id.LS);
        pagerList = getView().findViewById(R.id.XD);
        tabLayout = getView().findViewById(R.id.QD);
        tabLayout.setIndicatorGradient(Color.parseColor("#89FBFD"), Color.parseColor("#8F5CF6"));
        refreshView.o(false);
        refreshView.j(false);
        refreshView.c(0);
        initHeaderView(getView());
        // Size the pager to fill the space below the tab bar once layout is known
        refreshView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = pagerList.getLayoutParams();
                // Example: an 1800px coordinator with a 120px tab bar gives a 1680px pager.
                params.height = myScrollView.getHeight() - tabLayout.getHeight();
                pagerList.setLayoutParams(params);
                // The listener removes itself, so the height is set only on the first global
                // layout pass.
                refreshView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Puts the refresh header into its refreshing state, reloads the category and,
                // when a chat holder exists, re-requests its headline. refreshComplete ends the
                // refreshing state when the page request answers.
                mRefreshHeader.action_normal_to_refresh();
                if (!TextUtils.isEmpty(categoryId)) {
                    getPartyPageData(categoryId);
                }
                if (chatRoomHolder != null) {
                    chatRoomHolder.requestHeadlineInfo();
                }
            }
        });

        tabLayout.setOnTabClickListener(new PartyTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                pagerList.setCurrentItem(index);
            }
        });

        // The adapter gets the category id at construction; its items arrive later through
        // setItems in the response.
        pageAdapter = new PartyPagerAdapter(categoryId);
        pagerList.setAdapter(pageAdapter);
        pagerList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Logs the switch with the selected category's id, read from getDatas() at the
                // selected position, so the adapter data must cover every page the pager can
                // select.
                if (mType == 0)
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_party_class_switch",
                            "classID", pageAdapter.getDatas().get(position).id);
                else
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_live_class_switch",
                            "classID", pageAdapter.getDatas().get(position).id);
                tabLayout.onPageSelected(position);
                updateTabs(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabLayout.onPageScrollStateChanged(state);
            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby feed pages keep
        // their state when tabs change.
        pagerList.setOffscreenPageLimit(3);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The divider line shows only when the app bar is fully collapsed. Example: with a
                // total scroll range of 300, an offset of -300 shows it and -299 hides it.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    mline.setVisibility(View.VISIBLE);
                } else {
                    mline.setVisibility(View.INVISIBLE);
                }
            }
        });
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mline = view.findViewById(R.id.Du);
    }


    /**
     * Returns the category names in list order, or an empty list when there are none, so tab
     * titles line up with pager indexes.
     */
    private List<String> getTabTitles() {
        List<String> tabBeans = new ArrayList<>();
        if (children != null && children.size() > 0) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                tabBeans.add(children.get(i).name);
            }
        }
        return tabBeans;
    }

    /**
     * Sets the selected tab's title to 19sp and every other title to 14sp, then lets
     * refreshHeaderState decide whether the selected feed scrolls to the top.
     */
    private void updateTabs(int selectedIndex) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabName = tabLayout.getTagView(i).findViewById(R.id.Ve);
            if (i == selectedIndex) {
                tabName.setTextSize(19f);
            } else {
                tabName.setTextSize(14f);
            }
        }
        refreshHeaderState(selectedIndex);
    }

    /**
     * Scrolls the selected feed to the top only while the divider is not visible, meaning the app
     * bar is not fully collapsed; when it is collapsed, the feed keeps its position.
     */
    private void refreshHeaderState(int selectedIndex) {
        if (isFinishing()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The finishing check is repeated inside the runnable because runOnUiThread
                    // may run it later, when the activity may already be finishing.
                    if (isFinishing()) {
                        return;
                    }
                    PartyFeedListFragment fragment = pageAdapter.getFragment(selectedIndex);
                    if (fragment != null && mline.getVisibility() != View.VISIBLE) {
                        fragment.scrollToTop();
                    }
                }
            });
        }

    }

    /**
     * Called from both the response and the failure paths, so the refresh header leaves its
     * refreshing state whether the request succeeds or fails.
     */
    private void refreshComplete() {
        refreshView.g();
        mRefreshHeader.action_refresh_to_success();
    }

    /**
     * When the pager has no data yet, stores the id for the next load to apply. Otherwise it
     * selects the first tab with that id, and an unknown id leaves the selection unchanged.
     */
    public void setTargetTab(String id) {
        if (pagerList == null || pageAdapter == null || pageAdapter.getDatas() == null || pageAdapter.getDatas().size() == 0) {
            targetIdInInit = id;
            return;
        }
        int target = -1;
        for (int i = 0; i < pageAdapter.getDatas().size(); i++) {
            if (TextUtils.equals(pageAdapter.getDatas().get(i).id, id)) {
                target = i;
                break;
            }
        }
        if (target >= 0) {
            pagerList.setCurrentItem(target);
        }
    }

    /**
     * Enqueues a request with category_id as a GET parameter. onResponse builds the header modules
     * and categories, while onFailure shows the error view only when no categories have loaded
     * yet.
     */
    private void getPartyPageData(String category_id) {

        ModelRequest request = new ModelRequest(0, HttpConstant.Party.partyCategoryModuleUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Each callback returns early once the host activity is finishing, so no views are
                // touched after that point.
                if (isFinishing()) {
                    return;
                }
                refreshComplete();
                // Only errno 0 is parsed. For any other errno, the page keeps its previous content
                // and only the refresh state ends.
                if (baseBean != null && baseBean.errno == 0) {
                    try {
                        LivingLog.e(TAG, baseBean.data);
                        List<PartyHeaderBean> headers = new ArrayList<>();
                        JSONObject data = new JSONObject(baseBean.data);
                        JSONArray module = data.optJSONArray("module");
                        // Modules become header items in the server's array order. A missing
                        // module array throws inside the try, and the catch below only logs it, so
                        // the page keeps its previous content.
                        for (int i = 0; i < module.length(); i++) {
                            JSONObject modle = module.getJSONObject(i);
                            PartyHeaderBean header = new PartyHeaderBean(null);
                            header.name = modle.optString("name");
                            header.position = modle.optInt("position");
                            if (modle.has("jump_data")) {
                                header.jump_data = JSONUtils.fromJson(BaseJumpData.class, modle.getString("jump_data"));
                            }
                            // A recommend-room module is kept if either its data list or its
                            // lock_data list has entries. Example: empty data with two locked
                            // rooms is kept.
                            if (TextUtils.equals("recommend_room", header.name)) {
                                List<PartyRecomendBean> partyRecomendBeans = JSONUtils.fromJsonArray(PartyRecomendBean[].class, modle.optJSONArray("data").toString());
                                header.data = partyRecomendBeans;
                                String lockData = modle.optString("lock_data");
                                List<PartyRecomendBean> lockBeans = null;
                                if (!TextUtils.isEmpty(lockData)) {
                                    lockBeans = JSONUtils.fromJsonArray(PartyRecomendBean[].class, lockData);
                                    header.lock_data = lockBeans;
                                }
                                if (partyRecomendBeans == null || partyRecomendBeans.isEmpty()) {
                                    if (lockBeans == null || lockBeans.isEmpty()) {
                                        continue;
                                    }
                                }
                            } else if (TextUtils.equals("rank", header.name)) {
                                List<PartyRankBean> rank = JSONUtils.fromJsonArray(PartyRankBean[].class, modle.optJSONArray("data").toString());
                                header.data = rank;
                            } else if (TextUtils.equals("banner", header.name)) {
                                List<CardInfo> cardInfos = JSONUtils.fromJsonArray(CardInfo[].class, modle.getString("data"));
                                header.data = cardInfos;
                                if (cardInfos == null || cardInfos.isEmpty()) {
                                    continue;
                                }
                            } else if (TextUtils.equals("room_banner", header.name)) {
                                continue;
                            }
                            headers.add(header);
                        }
                        LivingLog.e(TAG, "add headers: " + headers.size());
                        // Headers are set before the categories are parsed, so the header list
                        // still updates if parsing second_category fails below.
                        headerAdapter.setItems(headers);
                        String category = data.optString("second_category");
                        children = JSONUtils.fromJsonArray(PartyCategoryBean[].class, category);
                        LivingLog.e(TAG, "add children: " + children.size());
                        if (data.has("setting")) {
                            // room_roll from the optional setting object reaches the pager adapter
                            // before its items are set.
                            int roomAnchorRoll = data.getJSONObject("setting").optInt("room_roll");
                            pageAdapter.setRoomRoll(roomAnchorRoll);
                        }
                        pageAdapter.setItems(children);
                        tabLayout.setDatas(getTabTitles());
                        ViewUtils.showView(tabLayout);
                        ViewUtils.showView(pagerList);
                        // Keeps the current tab if it still exists in the new list, else falls
                        // back to the first. Example: tab 4 selected and 3 categories returned
                        // selects tab 0. A pending targetIdInInit overrides this when it matches,
                        // and it is cleared either way.
                        int currentTab = tabLayout.getCurrentTab();
                        if (currentTab >= children.size()) {
                            currentTab = 0;
                        }
                        if (!TextUtils.isEmpty(targetIdInInit)) {
                            for (int i = 0; i < pageAdapter.getDatas().size(); i++) {
                                if (TextUtils.equals(pageAdapter.getDatas().get(i).id, targetIdInInit)) {
                                    currentTab = i;
                                    break;
                                }
                            }
                            targetIdInInit = "";
                        }
                        pagerList.setCurrentItem(currentTab);
                        updateTabs(currentTab);
                        ViewUtils.hideView(errorView);
                        // The empty view shows only when both the header modules and the
                        // categories came back empty.
                        if (headers.size() > 0 || children.size() > 0) {
                            ViewUtils.hideView(notDataView);
                        } else {
                            ViewUtils.showView(notDataView);
                        }
                    } catch (Exception e) {
                        HLog.log(TAG, "getPartyPageData error: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                // The error view replaces the page only when no categories have loaded. When tabs
                // already exist, a failed refresh keeps them and only shows the server message as
                // a toast, if there is one.
                if (children == null || children.size() == 0) {
                    ViewUtils.hideView(notDataView);
                    ViewUtils.showView(errorView);
                }
                refreshComplete();
                if (!TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(BaseApplication.getContext(), s);
                }
            }
        });
        request.addGetParameter("category_id", category_id);
        HttpClient.enqueue(request);
    }

    /**
     * A null or non-Activity context counts as not finishing, because instanceof is false for
     * both.
     */
    private boolean isFinishing() {
        if (getContext() instanceof Activity) {
            return getContext().isFinishing();
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushHeadlineUpdateBean pushHeadlineUpdateBean) {
        if (chatRoomHolder == null) {
            return;
        }
        if (pushHeadlineUpdateBean != null) {
            chatRoomHolder.initHeadData(HeadLineInfoBean.HeadlineBean.transform(pushHeadlineUpdateBean));
        } else {
            chatRoomHolder.initHeadData(null);
        }
        // The lookup returns a negative position when the holder's view is not currently a child
        // of the header list, and then no rebind is sent.
        int pos = mHeader.getChildAdapterPosition(chatRoomHolder.getView());
        if (pos >= 0) {
            PartyPageHeaderEvent partyPageHeaderEvent = new PartyPageHeaderEvent();
            partyPageHeaderEvent.refreshChatRoomHead = true;
            headerAdapter.notifyItemChanged(pos, partyPageHeaderEvent);
        }
    }
}
