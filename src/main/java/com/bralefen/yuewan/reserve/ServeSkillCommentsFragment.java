/*
 * Shows the comments for one user skill as a paged list. The skill id comes from setUserSkillId
 * and is sent with every page request, so it must be set before the view is created. onViewCreated
 * builds the list widget and adapter, adds the loading overlay, then requests page 1. Later pages
 * are requested by the widget through requestPageIndex, and each result or error is handed back to
 * the widget.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.reserve.adapter.ServeCommentItemHolder;
import com.bralefen.yuewan.reserve.bean.SkillCommentsBean;
import com.bralefen.yuewan.reserve.util.ServeSkillCommentsHelper;

import java.util.ArrayList;
import java.util.List;

@Route(
        path = "/serve/fragment/skill_comments"
)
public class ServeSkillCommentsFragment extends BaseFragment {
    /**
     * Bound in onViewCreated with this fragment before the first request.
     */
    private ServeSkillCommentsHelper helper;
    private ViewLoading loading;

    private RefreshListWidget<SkillCommentsBean.SkillComment> refreshListWidget;

    /**
     * null until setUserSkillId is called; passed unchanged to every page request.
     */
    private String userSkillId;

    /**
     * Opens the shared secondary activity with this fragment's route path, a title chosen by the
     * caller and the skill id under user_skill_id.
     */
    public static void newInstance(String id, String title){
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path", "/serve/fragment/skill_comments")
                .withString("title", title)
                .withString("user_skill_id", id)
                .navigation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = ServeSkillCommentsHelper.bind(this);

        // Order matters here. requestDada uses refreshListWidget in its callbacks and shows the
        // overlay at once for this cached first load, so both must exist before the call.
        initRefreshListWidget(view);
        initLoadingView((ViewGroup)view);
        requestDada(1, true);
    }

    private void initLoadingView(ViewGroup viewLayout){
        loading = new ViewLoading(getContext());
        viewLayout.addView(loading);
        loading.setVisibility(View.GONE);
    }

    /**
     * The widget asks for pages and supplies the empty and error placeholders. The adapter is kept
     * local here and is handed to both the RecyclerView and the widget.
     */
    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<SkillCommentsBean.SkillComment>() {
            @Override
            protected void requestPageIndex(int pageindex) {
                requestDada(pageindex, false);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(ServeSkillCommentsFragment.this.getContext());
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(ServeSkillCommentsFragment.this.getContext());
            }

        };
        refreshListWidget.bindView((ViewGroup) view);
        RecyclerView recyclerView = refreshListWidget.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<SkillCommentsBean.SkillComment> list = new ArrayList<>();
        HeaderEasyAdapter adapter = new HeaderEasyAdapter<SkillCommentsBean.SkillComment>(getContext(), list) {

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // Every view type gets the same holder class.
                return new ServeCommentItemHolder();
            }
        };
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        refreshListWidget.setAdapter(adapter);
    }

    /**
     * loadcache only decides whether the overlay shows; it is not sent to the helper.
     * requestDada(1, true) from onViewCreated shows the overlay, a widget request for page 1 does
     * not, and page 2 and later do.
     */
    private void requestDada(int pageindex, final boolean loadcache){
        if(pageindex > 1 || loadcache){
            loading.setVisibility(View.VISIBLE);
        }

        helper.requestSkillCommentsData(pageindex, userSkillId, new ServeSkillCommentsHelper.Result() {
            @Override
            public void onSuccess(List<SkillCommentsBean.SkillComment> list, int totalPage) {
                refreshListWidget.finishRefresh();
                refreshListWidget.onGetListData(list, totalPage);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                // addListError reports the failed page to the widget after finishRefresh has ended
                // any running refresh.
                refreshListWidget.finishRefresh();
                refreshListWidget.addListError();
                loading.setVisibility(View.GONE);
            }
        });
    }

    public void setUserSkillId(String skillId){
        this.userSkillId = skillId;
    }
}
