/*
 * Works tab of the personal center, extending the generic works list so it reports empty or
 * non-empty results to the hosting activity. Load results arrive through refreshCallBack, which is
 * attached to the inherited list wrapper in onViewCreated. The activity is picked up as a
 * NoWorkPopManager in onActivityCreated. refreshList lets the host reload only after a load has
 * reported data.
 */
package com.bralefen.profile.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.profile.ViewPagerViewCatch;
import com.bralefen.profile.ta.PersonalWorksFragment;

import java.util.List;

/**
 * 个人中心作品Fragment
 */
public class MeWorksFragment extends PersonalWorksFragment {
    public static MeWorksFragment newInstance(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        MeWorksFragment fragment = new MeWorksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true only when a ViewPagerViewCatch host reports a MeWorksFragment as its current
     * page; the activity is checked first, and the parent fragment only when the activity is not
     * such a host.
     */
    private boolean registerPublishReceiver() {
        ViewPagerViewCatch vpvc = null;
        FragmentActivity activity = getActivity();
        Fragment fragment = getParentFragment();
        if (activity != null && activity instanceof ViewPagerViewCatch) {
            vpvc = (ViewPagerViewCatch) activity;
        } else if (fragment != null && fragment instanceof ViewPagerViewCatch) {
            vpvc = ((ViewPagerViewCatch) fragment);
        }
        if (vpvc != null) {
            Fragment currentFragment = vpvc.getFragment();
            if (currentFragment != null && (currentFragment instanceof MeWorksFragment)) {
                return true;
            }
        }
        return false;
    }

    private int screenMinSize;

    /**
     * Activity 空回调管理器
     */
    private NoWorkPopManager noWorkPopManager;
    /**
     * 数据是否已经加载完成
     */
    private boolean dataLoaded;

    private RecyclerListViewWrapper.OnRefreshCallBack<List<BaseFeed>, List<BaseFeed>> refreshCallBack =
            new RecyclerListViewWrapper.OnRefreshCallBack<List<BaseFeed>, List<BaseFeed>>() {

        @Override
        public void onHeadLoaded(List<BaseFeed> data, boolean hasData, boolean hasError) {

        }

        @Override
        public void onFootLoaded(List<BaseFeed> data, boolean hasData, boolean hasError) {
            // The host is told only when the load had data and this tab is the current page; an
            // empty list then means onEmpty, and any other list, null included, means onNotEmpty.
            if (noWorkPopManager != null && hasData && registerPublishReceiver()) {
                if (data != null && data.size() == 0) {
                    noWorkPopManager.onEmpty();
                } else {
                    noWorkPopManager.onNotEmpty();
                }
            }
            // Records every foot load result, so a later load with hasData false makes refreshList
            // return -1 again.
            dataLoaded = hasData;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Stays null when the activity does not implement NoWorkPopManager, and then the empty
        // callbacks are skipped.
        if (activity instanceof NoWorkPopManager) {
            noWorkPopManager = (NoWorkPopManager) activity;
        }
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Keeps the shorter screen side, so 1080 by 1920 gives 1080.
        if (screenWidth < screenHeight) {
            screenMinSize = screenWidth;
        } else {
            screenMinSize = screenHeight;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listWrapper.getLayoutParams();
        listWrapper.setOnRefreshCallBack(refreshCallBack);
    }

    /**
     * 刷新列表，数据未加载完成时返回 -1
     */
    public int refreshList() {
        // 如果没有加载完成  不需要执行刷新操作
        if (adapter == null || !dataLoaded) {
            return -1;
        }
        return adapter.refresh();
    }
}
