/*
 * Shows a given list of skill items without fetching anything itself. The owner pushes data in
 * through refreshData, and the widget's page requests do nothing. The list is built once the view
 * exists, with pull-to-refresh and over-drag turned off, a 16dp gap above each content row, and
 * always a single page. Item holders get the anchor id through a callback that reads the anchorId
 * field when asked, so they see the latest value stored by refreshData.
 */
package com.bralefen.yuewan.reserve;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.adapter.ServeSkillItemHolder;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ServeSkillListFragment extends BaseFragment {

    private RefreshListWidget<AnchorSkillDetailBean.SkillItemBean> refreshListWidget;
    /**
     * Kept as a field because the item decoration asks it which positions are content rows.
     */
    private HeaderEasyAdapter adapter;

    /**
     * Set only by refreshData and read by item holders through getAnchorId.
     */
    private String anchorId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshListWidget(view);
    }

    @Override
    protected void onLazyInitView() {
        super.onLazyInitView();
        setForceLoad(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The anchor id is stored before the view check, so a call made before the view exists still
     * records it, but its list is dropped. A null list is drawn as an empty list, and every list
     * is given a total of 1 page. A missing or empty uid keeps the previous anchorId.
     */
    public void refreshData(List<AnchorSkillDetailBean.SkillItemBean> list, AnchorSkillDetailBean.UserInfoBean userInfoBean){
        if (userInfoBean != null && !TextUtils.isEmpty(userInfoBean.getUid())){
            anchorId = userInfoBean.getUid();
        }
        if (refreshListWidget == null){
            return;
        }

        if (list == null){
            refreshListWidget.onGetListData(new ArrayList<AnchorSkillDetailBean.SkillItemBean>(), 1);
            return;
        }

        refreshListWidget.onGetListData(list, 1);
    }

    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<AnchorSkillDetailBean.SkillItemBean>() {
            // Does nothing, since data arrives only through refreshData.
            @Override
            protected void requestPageIndex(int pageindex) {
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(ServeSkillListFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(ServeSkillListFragment.this.getContext());
            }

        };
        refreshListWidget.bindView((ViewGroup) view);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<String> list = new ArrayList<>();
        adapter = new HeaderEasyAdapter<String>(getContext(), list) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // The callback reads anchorId at call time rather than when the holder is made, so
                // holders follow later refreshData calls.
                return new ServeSkillItemHolder(new ServeSkillItemHolder.IResult() {
                    @Override
                    public String getAnchorId() {
                        return anchorId;
                    }
                });
            }
        };
        refreshListWidget.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Only positions that adapter.isContent accepts get the 16dp top offset; other
                // positions keep a zero offset.
                if (adapter.isContent(position)){
                    outRect.top = DensityUtil.dpToPx(16f);
                }
            }
        });
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        refreshListWidget.setAdapter(adapter, false);

        // Refresh and over-drag are turned off because the list has no fetch of its own to
        // trigger.
        refreshListWidget.getController().disableRefresh();
        refreshListWidget.getController().disableOverDrag();
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
    }

    /**
     * Has an effect only after the view is built. The cast requires the RecyclerView's layout
     * params to be SmartRefreshLayout.LayoutParams, otherwise it throws ClassCastException.
     */
    public void updateListBottomMargin(){
        if (refreshListWidget != null && refreshListWidget.getRecyclerView() != null){
            SmartRefreshLayout.LayoutParams layoutParams = (SmartRefreshLayout.LayoutParams) refreshListWidget.getRecyclerView().getLayoutParams();
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.serve_skill_list_bottom_margin);
            refreshListWidget.getRecyclerView().setLayoutParams(layoutParams);
        }
    }
}
