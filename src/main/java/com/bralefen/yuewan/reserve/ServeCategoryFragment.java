/*
 * Shows skill categories in a four-column grid, with category title rows stretched across the full
 * width. onViewCreated binds the helper, builds the list widget and the loading view, then
 * requests the data once; every refresh or page request reloads the whole category list through
 * requestDada. The adapter picks a title or item holder by item class, and the span lookup uses
 * that view type to size the rows. While the fragment exists it also listens on the event bus for
 * skill beans and resets the auth status of matching items in place.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.adapter.ServeCategoryItemHolder;
import com.bralefen.yuewan.reserve.adapter.ServeCategoryTitleHolder;
import com.bralefen.yuewan.reserve.bean.SkillCategoryBean;
import com.bralefen.yuewan.reserve.util.ServeCategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The same path is sent as fragment_path by newInstance when it opens the secondary activity.
 */
@Route(path = "/serve/fragment/category")
public class ServeCategoryFragment extends BaseFragment {
    private RefreshListWidget<SkillCategoryBean.SkillListBean> refreshListWidget;
    private ViewLoading loading;
    private ServeCategoryHelper helper;
    /**
     * Passed into each item holder when rows are created, so it must be set before the list first
     * binds.
     */
    public int cateType;
    /**
     * Kept as a field because the span lookup and the event handler both read it after
     * initRefreshListWidget returns.
     */
    private HeaderEasyAdapter adapter;
    public static final String SERVER_CATEGORY_FRAGMENT = "ServeCategoryFragment";

    /**
     * cateType 2 selects one title string and any other value selects the other; cateType itself
     * travels as an int extra.
     */
    public static void newInstance(int cateType) {
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path","/serve/fragment/category")
                .withString("title",
                        cateType == 2 ? StringUtils.getFormattedString(R.string.oH) :
                                StringUtils.getFormattedString(R.string.od))
                .withInt("cateType", cateType)
                .navigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids a second registration, which EventBus rejects with an
        // exception; registration lasts from onCreate to onDestroy, across any recreation of the
        // view.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only while still registered, pairing with the registration in onCreate.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jO, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = ServeCategoryHelper.bind(this);
        initRefreshListWidget(view);
        initLoadingView((ViewGroup)view);
        // isRetry true makes this first load show the loading view even though it is page 1.
        requestDada(1, true);
    }

    private void initLoadingView(ViewGroup group) {
        loading = new ViewLoading(getContext());
        group.addView(loading);
        loading.setVisibility(View.GONE);
    }

    private void initRefreshListWidget(@NonNull View rootView) {
        refreshListWidget = new RefreshListWidget<SkillCategoryBean.SkillListBean>() {
            @Override
            protected void requestPageIndex(int pageIndex) {
                ServeCategoryFragment.this.requestDada(pageIndex, false);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                // Both placeholders are resized from dimension resources before being returned, by
                // writing into the layout params the placeholder view already carries.
                View emptyView = PlaceHolderView.createEmptyView(ServeCategoryFragment.this.getContext());
                ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                lp.height = ServeCategoryFragment.this.getResources().getDimensionPixelOffset(R.dimen.bk);
                lp.width = ServeCategoryFragment.this.getResources().getDimensionPixelOffset(R.dimen.bl);
                return emptyView;
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                View errorView = PlaceHolderView.createErrorView(ServeCategoryFragment.this.getContext());
                ViewGroup.LayoutParams lp = errorView.getLayoutParams();
                lp.height = ServeCategoryFragment.this.getResources().getDimensionPixelOffset(R.dimen.bk);
                lp.width = ServeCategoryFragment.this.getResources().getDimensionPixelOffset(R.dimen.bl);
                return errorView;
            }
        };

        refreshListWidget.bindView((ViewGroup) rootView);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        // Four columns; the span lookup below makes title rows take all four.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        List<SkillCategoryBean.SkillListBean> data = new ArrayList<>();
        adapter = new HeaderEasyAdapter<SkillCategoryBean.SkillListBean>(getContext(), data) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // 101 为分类标题条目
                if (viewType == 101) {
                    return new ServeCategoryTitleHolder();
                }
                return new ServeCategoryItemHolder(cateType);
            }

            @Override
            public int getItemViewType(int position) {
                // The size check keeps positions at or beyond the item count from reading the
                // list, and those positions fall back to the base view type; only CateInfoBean
                // items get 101.
                if (getItems().size() > position && getItems().get(position) instanceof SkillCategoryBean.CateInfoBean) {
                    return 101;
                }
                return super.getItemViewType(position);
            }
        };

        // 设置“分类类型”条目占满屏幕宽度
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a title followed by six skills lays out as the title alone on one row,
                // then a row of four skills and a row of two.
                if (adapter.getItemViewType(position) == 101) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        adapter.setItems(data);
        recyclerView.setAdapter (adapter);
        refreshListWidget.setAdapter(adapter, false);
    }

    private void requestDada(final int pageIndex, final boolean isRetry) {
        // The loading view shows for a first load with isRetry or for any later page; for example
        // (1,false) shows nothing and (3,false) shows it.
        if (pageIndex > 1 || isRetry) {
            loading.setVisibility(View.VISIBLE);
        }
        // The request takes no page or filter, so every call fetches the full category list.
        helper.requestCategoryData(new ServeCategoryHelper.Result() {
            @Override
            public void onSuccess(List<SkillCategoryBean.SkillListBean> list) {
                refreshListWidget.finishRefresh();
                // Results are always handed over as page 1 whatever pageIndex was, so pageIndex
                // here only decides whether the loading view appears.
                refreshListWidget.onGetListData(list, 1);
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

    public void setCateType(int type) {
        cateType = type;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SkillCategoryBean.SkillListBean skillBean) {
        updateItemState(skillBean.getId());
    }

    /**
     * Scans every item without stopping at the first match, so all items sharing the id get auth
     * status 0, and each changed position is refreshed alone without rebinding the other rows.
     */
    private void updateItemState(int skillId) {
        List<SkillCategoryBean.SkillListBean> list = adapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            SkillCategoryBean.SkillListBean skillListBean = list.get(i);
            if (skillId == skillListBean.getId()) {
                skillListBean.setAuth_status(0);
                adapter.notifyItemChanged(i);
            }
        }
    }
}
