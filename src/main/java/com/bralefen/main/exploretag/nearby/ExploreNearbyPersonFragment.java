package com.bralefen.main.exploretag.nearby;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.main.nearby.NearbyFilterManager;
import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

/**
 * Nearby-people tab showing a single-column list. Its gender and time filters are read from
 * NearbyFilterManager when the fragment is constructed.
 */
public class ExploreNearbyPersonFragment extends BaseFragment implements TabFragListener,NearbyFilterManager.OnFilterClickListener,FilterListener {
    private View rootView;
    private RecyclerListViewWrapper<NearbyPersonData, NearbyPersonData> recyclerWrapper;
    private LinearLayoutManager layoutManager;
    private ExploreNearByPersonAdapter adapter;
    private ExploreNearbyPersonDataLoader dataLoader;
    private boolean hasLoaded;

    private int gender = NearbyFilterManager.getPersonGender();
    private int timeDiff = NearbyFilterManager.getPersonTimeDiff();

    public static ExploreNearbyPersonFragment newInstance() {
        return new ExploreNearbyPersonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is inflated once and kept, so a recreated view shows the same list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.explore_nearby_person_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per instance. The empty state shows a nearby-specific icon and text when
        // nobody is returned.
        if (recyclerWrapper == null) {
            recyclerWrapper = (RecyclerListViewWrapper<NearbyPersonData, NearbyPersonData>) rootView.findViewById(R.id.recycler_view_wrapper);

            recyclerWrapper.emptyView.setEmptyIcon(R.drawable.state_empty_nearby_person);
            recyclerWrapper.emptyView.setEmptyText(StringUtils.getString(R.string.exploretag_nobody_nearby));

            layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getContext());
            adapter = new ExploreNearByPersonAdapter(recyclerWrapper, getActivity());

            dataLoader = new ExploreNearbyPersonDataLoader(gender, timeDiff);

            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, null);

            RecyclerView recyclerView = recyclerWrapper.getRecyclerView();
            // Only the top padding changes, to 1dp. The sides and bottom keep the layout's values.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), DisplayUtils.dpToPx(1.0F),
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while the list is empty.
        if (adapter.getDataCount() == 0) {//没有数据
            recyclerWrapper.pullRefresh(false);
        }
    }

    @Override
    public void onTabShown() {
    }

    @Override
    public void setTabVisible(boolean visible) {
    }

    @Override
    public void onTabRefresh() {
        // Refreshing the tab is the same as selecting it with true.
        setTabSelected(true);
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        if (recyclerWrapper != null) {
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            recyclerWrapper.pullRefresh(isSelected);
        }
    }

    @Override
    public int getTabPosition() {
        // Returns the loaded item count, not a position. It returns 0 before setup.
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onFilterApplied(FilterParamBean filterParamBean) {
        // Fields set to -1 are left unchanged, yet the list still reloads for any non-null bean,
        // even when both are -1.
        if (filterParamBean != null) {
            if (filterParamBean.gender != -1 && dataLoader != null) {
                dataLoader.setGender(filterParamBean.gender);
            }
            if (filterParamBean.timediff != -1 && dataLoader != null) {
                dataLoader.setTimeDiff(filterParamBean.timediff);
            }
            // a request in flight restarts itself once it returns
            if (dataLoader != null && dataLoader.isRequesting()) {
                // The queued refresh picks up the gender and time set just above.
                dataLoader.setPendingRefresh(true);
            } else {
                onTabRefresh();
            }
        }
    }

    @Override
    public void onDismiss() {
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof SnackBarBaseFragmentActivity){
            ((SnackBarBaseFragmentActivity)fragmentActivity).setSnackBarEnabled(true);
        }
    }

    @Override
    public void onFilterChanged() {
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof SnackBarBaseFragmentActivity){
            ((SnackBarBaseFragmentActivity)fragmentActivity).setSnackBarEnabled(false);
        }
        // Logs the filter click, then keeps snack bars off until onDismiss turns them back on.
        EventAgentWrapper.onEvent(getContext(),"nearby_people_select_click");
        NearbyFilterManager.getInstance().showFilter(getContext(), rootView, 3, this);

    }
}
