/*
 * Shows a tabbed, paged catalogue of categories from a single config request, with a large preview
 * of the current item above the pages. onCreate reads optional deep-link ids. onViewCreated binds
 * the views and starts loadData. The request listener's handleResponse then fills the adapter and
 * tab titles, picks the page and draws the preview. The pager, tabs and preview share the
 * categories list and selectedIndex, which page changes, item clicks and item selections keep up
 * to date. Buy, use and refresh actions from the pages pass straight through to the
 * OnPageFragmentOperateListener set by the host.
 */
package com.pelmevio.pretend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.yuewan.party.PartyTabLayout;
import com.lidroid.xutils.BaseBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PretendPageFragment extends BaseFragment {

    protected SmartRefreshLayout refreshLayout;
    private AbsRefreshHeader refreshHeader;
    private PartyTabLayout tabLayout;
    private ViewPagerFixed viewPager;
    private PretendPagerAdapter pagerAdapter;
    private List<PretendCategoryBean> categories;
    private View emptyView;
    private View errorView;
    /**
     * -1 means no page has been chosen yet. The first successful load replaces it with the index
     * of initialCategoryId, or with 0. Later loads keep the stored index, moved back inside the
     * list if the list has shrunk.
     */
    private int selectedIndex = -1;
    /**
     * Set by onPageVisible and never cleared here. It lets onViewCreated start a load when the
     * host reported the page visible before the views existed.
     */
    private boolean visible;

    private SimpleDraweeView avatarView;
    private RelativeLayout previewContainer;
    private SimpleDraweeView backgroundView;
    private SimpleDraweeView headPreview;
    private SimpleDraweeView normalPreview;

    /**
     * Deep-link values captured in onCreate. A pull-to-refresh clears initialTid and initialPid
     * but keeps initialCategoryId, so the category match in handleResponse still runs after a
     * refresh, now copying nulls.
     */
    private String initialCategoryId;
    private String initialTid;
    private String initialPid;
    /**
     * Compared with the deep link's type parameter, handed to the pager adapter, and checked
     * against PretendListFragment.MODE_OWNED for the pager's top margin.
     */
    private int type;
    private OnPageFragmentOperateListener operateListener;
    /**
     * Set in onDestroy. Both response handlers return early when it is true, so a reply that
     * arrives late touches no views.
     */
    private boolean destroyed;

    /**
     * Moves the pager at once when it exists. Called before the first response, it also stops
     * handleResponse from using initialCategoryId, because selectedIndex is no longer -1.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        selectPage();
    }

    public PretendPageFragment() {
    }

    public PretendPageFragment(int type) {
        this.type = type;
    }

    /**
     * Returns 0 both when nothing matches and when the list is null or empty, so an unknown
     * deep-link id falls back to the first page.
     */
    private int indexOfCategory(String categoryId) {
        if (categories != null && categories.size() > 0) {
            for (int i = 0 ;i < categories.size();i++) {
                if (TextUtils.equals(categoryId, categories.get(i).id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i("zsn", "PretendPageFragment-->onCreate");
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Deep-link ids are taken only when the URI's type equals this fragment's type as
                // a string. For example, with type 2, "?type=2&did=a" sets initialCategoryId to
                // "a", while "?type=3&did=a" leaves all three ids null.
                String type = data.getQueryParameter("type");
                if (TextUtils.equals(type, String.valueOf(this.type))) {
                    initialCategoryId = data.getQueryParameter("did");
                    initialTid = data.getQueryParameter("tid");
                    initialPid = data.getQueryParameter("pid");
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        initView(view);
        // initView has already queued one load. This queues a second one only when onPageVisible
        // ran before the views existed.
        if (visible) {
            loadData();
        }
    }

    /**
     * Before onViewCreated, viewPager is null and only the flag is set. After that, a load starts
     * only while the pager is INVISIBLE.
     */
    public void onPageVisible() {
        visible = true;
        if (viewPager != null && viewPager.getVisibility() == View.INVISIBLE) {
            loadData();
        }
    }

    private void initView(View view) {
        emptyView = view.findViewById(R.id.mk);
        errorView = view.findViewById(R.id.mA);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Loads as soon as the views are bound, whether or not the page has been reported visible.
        // The error and empty views are then hidden until a response decides otherwise.
        loadData();

        ViewUtils.hide(errorView);
        ViewUtils.hide(emptyView);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iW, container, false);
    }

    private void setupViews(View view) {
        avatarView = getView().findViewById(R.id.Gm);
        FrescoImageLoader.getInstance().loadBlurredWithRadius(avatarView, UserUtils.getAvatar(), 10);

        previewContainer = getView().findViewById(R.id.qs);
        backgroundView = getView().findViewById(R.id.qu);
        FrescoImageLoader.getInstance().loadRoundedImage(backgroundView, UserUtils.getAvatar());

        headPreview = getView().findViewById(R.id.qt);
        normalPreview  = getView().findViewById(R.id.Dl);

        refreshHeader = getView().findViewById(R.id.Qv);
        refreshLayout = getView().findViewById(R.id.LS);

        viewPager = getView().findViewById(R.id.XD);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Only the owned mode gets the 10dp top margin. Other modes keep the margin from the
        // layout.
        if (type == PretendListFragment.MODE_OWNED) {
            layoutParams.topMargin = DisplayUtils.dip2px(10);
        }
        viewPager.setLayoutParams(layoutParams);

        tabLayout = getView().findViewById(R.id.QD);
        tabLayout.setIndicatorGradient(Color.parseColor("#89FBFD"), Color.parseColor("#8F5CF6"));
        tabLayout.setTextUnselectColor(Color.parseColor("#666666"));
        refreshLayout.o(false);
        refreshLayout.j(false);
        refreshLayout.c(0);
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshHeader.action_normal_to_refresh();
                // Clearing these stops the pages from re-applying the deep-linked item on every
                // manual refresh.
                initialPid = null;
                initialTid = null;
                loadData();
            }
        });
        tabLayout.setOnTabClickListener(new PartyTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        pagerAdapter = new PretendPagerAdapter();
        pagerAdapter.setType(type);
        pagerAdapter.setItemClickListener(new PretendPagerAdapter.OnPageItemClickListener() {
            @Override
            public void onItemClick(int pagePosition, int position, PropBean prop) {
                // Page clicks reach here with the page index captured by the adapter. is_head
                // equal to 1 selects the avatar-style head preview, and any other value selects
                // the plain preview.
                if (pagerAdapter != null && pagerAdapter.getCategories() != null) {
                    PretendCategoryBean bean = categories.get(pagePosition);
                    if (bean != null) {
                        if (bean.is_head == 1) {
                            showHeadPreview(prop);
                        } else {
                            showNormalPreview(prop);
                        }
                    }
                }
            }
        });
        pagerAdapter.setItemSelectedListener(new PretendPagerAdapter.OnPageItemSelectedListener() {
            @Override
            public void onItemSelected(int pagePosition, int position, PropBean prop) {
                if (pagerAdapter != null && categories != null && categories.get(pagePosition) != null) {
                    PretendCategoryBean bean = categories.get(pagePosition);
                    // Storing the choice on the category bean lets showPreview show this item, not
                    // the bean's default prop, when the user returns to the page.
                    bean.selectedPosition = position;
                    bean.selectedProp = prop;
                }
            }
        });
        pagerAdapter.setOperateListener(new PretendPagerAdapter.OnOperateListener() {
            @Override
            public void onBuyAction() {
                if (operateListener != null) {
                    operateListener.onBuyAction();
                }
            }

            @Override
            public void onUseAction() {
                if (operateListener != null) {
                    operateListener.onUseAction();
                }
            }

            @Override
            public void onRefreshAction() {
                if (operateListener != null) {
                    operateListener.onRefreshAction();
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.onPageSelected(position);
                updateTabTextSize(position);
                showPreview(position);
                selectedIndex = position;

                if (operateListener != null) {
                    operateListener.onSelectedChanged(selectedIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabLayout.onPageScrollStateChanged(state);
            }
        });

        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The caller must pass an index inside the list. handleResponse clamps selectedIndex before
     * calling this. An empty or null list leaves the preview as it is.
     */
    private void showPreview(int position) {
        if (categories != null && categories.size() > 0) {
            PretendCategoryBean bean = categories.get(position);
            PropBean prop = bean.prop;
            if (bean.selectedProp != null) {
                prop = bean.selectedProp;
            }
            if (bean.is_head == 1) {
                showHeadPreview(prop);
            } else {
                showNormalPreview(prop);
            }
        }
    }

    /**
     * The head container is set to GONE so the plain preview takes the space. A null prop falls
     * through to hidePreview, which turns the container back on.
     */
    private void showNormalPreview(PropBean prop) {
        previewContainer.setVisibility(View.GONE);
        normalPreview.setVisibility(View.VISIBLE);

        if (prop != null) {
            // An item without a big preview URL shows a bundled placeholder drawable rather than
            // an empty image.
            if (TextUtils.isEmpty(prop.preview_icon_big_range)) {
                FrescoImageLoader.getInstance().loadResourceId(normalPreview, R.drawable.Fj);
            } else {
                FrescoImageLoader.getInstance().loadImage(normalPreview, prop.preview_icon_big_range);
            }
        } else {
            hidePreview();
        }
    }

    private void showHeadPreview(PropBean prop) {
        headPreview.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        // Set to INVISIBLE rather than GONE, so the plain preview keeps its layout space while the
        // head preview shows.
        normalPreview.setVisibility(View.INVISIBLE);

        if (prop != null) {
            if (TextUtils.isEmpty(prop.preview_icon_big_range)) {
                FrescoImageLoader.getInstance().loadResourceId(headPreview, R.drawable.Fj);
            } else {
                FrescoImageLoader.getInstance().loadImage(headPreview, prop.preview_icon_big_range);
            }
        } else {
            hidePreview();
        }
    }

    /**
     * Leaves the container and the blurred avatar background visible but hides both preview
     * images. This is the state for a category with no prop.
     */
    private void hidePreview() {
        previewContainer.setVisibility(View.VISIBLE);
        normalPreview.setVisibility(View.INVISIBLE);
        headPreview.setVisibility(View.GONE);
    }

    /**
     * Titles come out in list order, so tab i matches pager page i. A null or empty list yields an
     * empty list.
     */
    private List<String> collectTitles() {
        List<String> titles = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            int size = categories.size();
            for (int i = 0;i < size;i++) {
                titles.add(categories.get(i).title);
            }
        }
        return titles;
    }

    /**
     * Needs the tabs to exist already, which is why handleResponse calls setDatas first. The sizes
     * are sp values, for example 19 for the selected tab and 14 for every other tab.
     */
    private void updateTabTextSize(int selectedPosition) {
        for (int i = 0;i < tabLayout.getTabCount();i++) {
            View tabView = tabLayout.getTagView(i);
            TextView textView = tabView.findViewById(R.id.Ve);
            if (i == selectedPosition) {
                textView.setTextSize(19);
            } else {
                textView.setTextSize(14);
            }
        }
    }

    private void postIfAlive(int delay) {
        if (isHostFinishing()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isHostFinishing()) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Runs on every outcome of a load (no network, success and failure), so the pull-to-refresh
     * spinner never stays open.
     */
    private void finishRefresh() {
        refreshLayout.g();
        refreshHeader.action_refresh_to_success();
    }

    @Override
    public void onDestroy() {
        // Set before the listener field is cleared, so a callback already running still returns
        // early.
        destroyed = true;

        if (requestListener != null) {
            requestListener = null;
        }

        super.onDestroy();
    }

    /**
     * Does nothing until setupViews has created the pager. The index is not checked against the
     * page count here.
     */
    private void selectPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    public void loadData() {
        // Without a network connection no request is sent. Any refresh in progress is closed and a
        // toast is shown instead.
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            finishRefresh();
            ToastUtils.showToastRes(getContext(), R.string.jO);
            return;
        }
        ModelRequest request = new ModelRequest(0, HttpConstant.Pretend.configUrl, requestListener);
        HttpClient.enqueue(request);
    }

    /**
     * A single listener is shared by every loadData call. Its handlers run in order: the
     * closed-host check, then the destroyed check, then the view updates.
     */
    private ModelRequestListener requestListener = new ModelRequestListener() {
        @Override
        public void onAsyncResponse(Object response) {
            handleAsync((BaseBean)response);
        }

        @Override
        public void onFailure(HttpError error, int responseCode, String msg, Object response) {
            handleFailure(error, responseCode, msg, (BaseBean) response);
        }

        @Override
        public void onResponse(Object response) {
            handleResponse((BaseBean)response);
        }

        public void handleResponse(BaseBean response) {
            if (isHostFinishing()) {
                return;
            }
            if (destroyed) {
                return;
            }
            // The spinner is closed before parsing, so it also closes when the reply has an error
            // code or parsing throws.
            finishRefresh();
            try {
                if (response != null && response.errno == 0) {
                    categories = JSONUtils.fromJsonArray(PretendCategoryBean[].class, response.data);
                    ViewUtils.show(tabLayout);
                    ViewUtils.show(viewPager);
                    // -1 means this is the first load, so the deep-linked category or page 0 is
                    // chosen. Later loads keep the user's current page.
                    if (selectedIndex == -1) {
                        if (!TextUtils.isEmpty(initialCategoryId)) {
                            selectedIndex = indexOfCategory(initialCategoryId);
                        } else {
                            selectedIndex = 0;
                        }
                    }
                    // Clamps to the last page when the list shrank. For example, an index of 5
                    // with 3 categories becomes 2, and an empty list gives max(-1, 0) = 0.
                    if (selectedIndex >= categories.size()) {
                        selectedIndex = Math.max(categories.size() - 1, 0);
                    }

                    if (operateListener != null) {
                        operateListener.onSelectedChanged(selectedIndex);
                    }

                    // Only the category whose id equals the deep-link id is given the tid and pid,
                    // so only that page opens on the linked item.
                    for (PretendCategoryBean category : categories) {
                        if (TextUtils.equals(category.id, initialCategoryId)) {
                            category.initPid = initialPid;
                            category.initTid = initialTid;
                        }
                    }
                    // The adapter must hold the new list before selectPage, or setCurrentItem
                    // would target pages that don't exist yet. Tab titles must exist before
                    // updateTabTextSize walks the tab views.
                    pagerAdapter.setCategories(categories);
                    tabLayout.setDatas(collectTitles());
                    selectPage();
                    updateTabTextSize(selectedIndex);
                    // An empty list leaves the error and empty views as they were, and showPreview
                    // then does nothing.
                    if (categories.size() > 0) {
                        ViewUtils.hide(errorView);
                        ViewUtils.hide(emptyView);
                    }
                    showPreview(selectedIndex);
                }
            } catch (Exception e) {}
        }

        // The error view is shown only when no categories have ever loaded. A failed refresh keeps
        // the current pages and shows the server message, if there is one, as a toast.
        public void handleFailure(HttpError error, int responseCode, String msg, BaseBean response) {
            if (isHostFinishing()) {
                return;
            }
            if (destroyed) {
                return;
            }
            if (categories == null || categories.size() == 0) {
                ViewUtils.hide(emptyView);
                ViewUtils.show(errorView);
            }
            finishRefresh();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
        }

        public void handleAsync(BaseBean response) {}
    };

    /**
     * Only an Activity context is checked. Any other context counts as not finishing.
     */
    private boolean isHostFinishing() {
        if (getContext() instanceof Activity) {
            return getContext().isFinishing();
        } else {
            return false;
        }
    }

    public void setOperateListener(OnPageFragmentOperateListener listener) {
        operateListener = listener;
    }

    /**
     * Implemented by the host. The first three methods relay page actions unchanged.
     * onSelectedChanged fires on each page change and after each successful load.
     */
    public interface OnPageFragmentOperateListener {
        void onBuyAction();
        void onUseAction();
        void onRefreshAction();
        void onSelectedChanged(int index);
    }
}
