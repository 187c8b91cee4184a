/*
 * Shows a paged list of anchors for one skill, with a filter popup on top. onViewCreated builds
 * the list widget, the popup, a dimming shadow and a loading view over the inflated root, then
 * asks the helper for page 1 and for the filter tags. Every page request goes through requestDada,
 * which passes skillId and the current filterParams to the helper and feeds the result or failure
 * back into the widget. Confirming the popup replaces filterParams and reloads from page 1, while
 * the popup's show and dismiss callbacks toggle the shadow and the host's top bar.
 */
package com.bralefen.yuewan.reserve;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.media.player.NomalMediaPlayerModel;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.ServeSecondaryActivity;
import com.bralefen.yuewan.reserve.adapter.ServeAnchorSelectItemHolder;
import com.bralefen.yuewan.reserve.bean.AnchorFilterBean;
import com.bralefen.yuewan.reserve.bean.AnchorListBean;
import com.bralefen.yuewan.reserve.util.ServeAnchorsSelectHelper;
import com.bralefen.yuewan.reserve.view.ServeAnchorFilterPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The same path is sent as fragment_path by newInstance when it opens the secondary activity.
 */
@Route(path = "/serve/fragment/anchors_select")
public class ServeAnchorsSelectFragment extends BaseFragment {
    /**
     * Handles paging, refresh and the empty and error states; its requestPageIndex override routes
     * every page request back into requestDada.
     */
    private RefreshListWidget<AnchorListBean.AnchorItemBean> refreshListWidget;
    private ServeAnchorFilterPop filterPop;
    private View shadow;
    private String skillId;
    private ViewLoading loading;
    private ServeAnchorsSelectHelper helper;
    /**
     * Query filters sent with every anchor request; the map starts empty, is replaced as a whole
     * on confirm and is emptied on reset.
     */
    private HashMap<String, String> filterParams = new HashMap<>();

    /**
     * Opens the secondary activity with the title and skill id as extras; no fragment instance is
     * created or returned here.
     */
    public static void newInstance(String skillId, String title) {
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path","/serve/fragment/anchors_select")
                .withString("title", title)
                .withString(Constants.HttpParam.Key.SKILL_ID, skillId)
                .navigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jO, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper must be bound before requestDada and requestFilter run below, because both
        // call it.
        helper = ServeAnchorsSelectHelper.bind(this);
        initRefreshListWidget(view);
        initFilterPop();
        ViewGroup group = (ViewGroup)view;
        // The shadow is added before the loading view, so the loading view comes later in the
        // root's child order and sits above the shadow when both are visible.
        initShadowView(group);
        initLoadingView(group);
        // isRetry true makes this first load show the loading view even though it is page 1.
        requestDada(1, true);
        requestFilter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared media player singleton so playback does not go on after this screen
        // leaves the foreground.
        NomalMediaPlayerModel.getInstance().pause();
    }

    private void initFilterPop() {
        filterPop = new ServeAnchorFilterPop(getContext(), new ServeAnchorFilterPop.OnFilterListener() {
            @Override
            public void onConfirmClick(HashMap<String, String> resultMap, boolean isSelected) {
                // isSelected tells whether any filter is active; the top bar arrow gets one color
                // when a filter is active and another when none is.
                if (isSelected) {
                    ((ServeSecondaryActivity)getContext()).updateTopBarArrowColor(Color.parseColor("#B44CFF"));
                }
                else {
                    ((ServeSecondaryActivity)getContext()).updateTopBarArrowColor(Color.parseColor("#333333"));
                }
                // The map is replaced before requestDada so the reload below already sends the new
                // filters, and starting again at page 1 drops the earlier paging.
                filterParams = resultMap;
                requestDada(1, true);
            }

            @Override
            public void onResetClick() {
                // Only empties the params and makes no request, so the list keeps its current
                // results until the next load or confirm.
                filterParams.clear();
            }

            @Override
            public void onPopDismiss() {
                // The host's filter layout is restored only when the host is a
                // ServeSecondaryActivity; the dim layer is hidden either way.
                if (getContext() instanceof ServeSecondaryActivity) {
                    ((ServeSecondaryActivity) getContext()).resetTopBarFilterLayout();
                }
                shadow.setVisibility(View.GONE);
            }

            @Override
            public void onPopShowing() {
                shadow.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLoadingView(ViewGroup group) {
        loading = new ViewLoading(getContext());
        group.addView(loading);
        loading.setVisibility(View.GONE);
    }

    private void initShadowView(ViewGroup group) {
        shadow = new View(getContext());
        // The shadow covers the whole root.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        shadow.setLayoutParams(lp);
        shadow.setBackgroundColor(Color.parseColor("#99000000"));
        shadow.setVisibility(View.GONE);
        // Tapping the dimmed area closes the popup; the null and isShowing checks make the tap do
        // nothing when no popup is open.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPop != null && filterPop.isShowing()) {
                    filterPop.dismiss();
                }
            }
        });
        group.addView(shadow);
    }

    private void initRefreshListWidget(@NonNull View rootView) {
        refreshListWidget = new RefreshListWidget<AnchorListBean.AnchorItemBean>() {
            @Override
            protected void requestPageIndex(int pageIndex) {
                ServeAnchorsSelectFragment.this.requestDada(pageIndex, false);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(ServeAnchorsSelectFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(ServeAnchorsSelectFragment.this.getContext());
            }
        };

        // The widget is bound to the root first, and the RecyclerView it exposes is then given a
        // vertical linear layout.
        refreshListWidget.bindView((ViewGroup) rootView);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The same list instance is passed to the constructor and to setItems.
        List data = new ArrayList<>();
        HeaderEasyAdapter adapter = new HeaderEasyAdapter<String>(getContext(), data) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // Every row uses the same holder, so the list has a single view type.
                return new ServeAnchorSelectItemHolder();
            }
        };
        adapter.setItems(data);
        recyclerView.setAdapter (adapter);
        refreshListWidget.setAdapter(adapter);
    }

    private void requestDada(final int pageIndex, boolean isRetry) {
        // The loading view shows for any page after the first and for a first load with isRetry;
        // for example (1,false) shows nothing, while (2,false) and (1,true) show it.
        if (pageIndex > 1 || isRetry) {
            loading.setVisibility(View.VISIBLE);
        }
        helper.requestAnchorsList(pageIndex, skillId, filterParams, new ServeAnchorsSelectHelper.Result() {
            @Override
            public void onSuccess(List<AnchorListBean.AnchorItemBean> list) {
                // Refresh is finished on both outcomes, and the pageIndex captured by this
                // callback is passed on with the list.
                refreshListWidget.finishRefresh();
                refreshListWidget.onGetListData(list, pageIndex);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                refreshListWidget.finishRefresh();
                refreshListWidget.addListError();
                loading.setVisibility(View.GONE);
            }
        });
    }

    private void requestFilter() {
        // Filter tags are fetched once per view creation; on failure nothing happens and no retry
        // is made.
        helper.requestFilterData(skillId, new ServeAnchorsSelectHelper.FilterResult() {
            @Override
            public void onSuccess(List<AnchorFilterBean> list) {
                filterPop.dynamicLoadTags(list);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * filterPop exists only after onViewCreated, so this must not be called before the view is
     * created.
     */
    public void showPop(View v) {
        filterPop.showPop(v);
    }

    /**
     * skillId is read on every request, so it must be set before the view is created for the first
     * load to use it.
     */
    public void setSkillId (String id) {
        skillId = id;
    }
}
