package com.bralefen.yuewan.user.skill;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.UserSkillBean;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Skill list page inside a scrollable container. Data is pushed in through refreshData; this
 * fragment makes no request of its own.
 */
public class UserSkillListFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    public static UserSkillListFragment newInstance(Bundle bundle) {
        UserSkillListFragment fragment = new UserSkillListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View rootView;
    private RefreshListWidget<UserSkillBean> refreshListWidget;
    private HeaderEasyAdapter<UserSkillBean> adapter;
    private List<UserSkillBean> originDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second onCreate from registering twice. The fragment is unregistered
        // in onDestroy.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(UserSkillListFragment.this)) {
            EventBusManager.getInstance().getEventBus().register(UserSkillListFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(UserSkillListFragment.this)) {
            EventBusManager.getInstance().getEventBus().unregister(UserSkillListFragment.this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jO, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshListWidget(view);
        // Shows any list passed in before the view existed, because refreshData only stores it
        // while the widget is null.
        refreshData(originDatas);
    }

    @Override
    protected void onLazyInitView() {
        super.onLazyInitView();
        setForceLoad(true);
    }

    /**
     * Stores the list and, once the widget exists, shows it as page 1. A null list shows an empty
     * list.
     */
    public void refreshData(List<UserSkillBean> list) {
        this.originDatas = list;
        if (refreshListWidget == null) {
            return;
        }

        if (list == null) {
            this.refreshListWidget.onGetListData(new ArrayList<>(), 1);
            return;
        }
        this.refreshListWidget.onGetListData(list, 1);
    }

    private void initRefreshListWidget(@NonNull View contentView) {
        refreshListWidget = new RefreshListWidget<UserSkillBean>() {

            @Override
            public View setEmptyLayout(ViewGroup mViewGroup) {
                return PlaceHolderView.createEmptyView(UserSkillListFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup mViewGroup) {
                return PlaceHolderView.createErrorView(UserSkillListFragment.this.getContext());
            }

            // Empty body. No page is loaded here; the list comes only from refreshData.
            @Override
            protected void requestPageIndex(int pageIndex) {

            }
        };

        refreshListWidget.bindView((ViewGroup) contentView);

        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Adds 16dp above content rows only, so header rows get no gap. adapter is
                // assigned below, but before any layout pass calls this.
                if (adapter.isContent(position)) {
                    outRect.top = DensityUtil.dpToPx(16.0f);
                }
            }
        });
        adapter = new HeaderEasyAdapter<UserSkillBean>(getContext()) {

            @Override
            protected ItemViewHolder<UserSkillBean> getViewHolder(int viewType) {
                return new UserSkillItemHolder();
            }

        };
        refreshListWidget.setAdapter(adapter, false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // There is no reload path here, so pull-to-refresh and over-drag are turned off.
        refreshListWidget.getController().disableRefresh();
        refreshListWidget.getController().disableOverDrag();

        recyclerView.setBackgroundColor(Color.parseColor("#F8F6F9"));
    }

    /**
     * Must not be called before onViewCreated, because refreshListWidget is null until then.
     */
    @Override
    public View getScrollableView() {
        return refreshListWidget.getRecyclerView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
    }
}
