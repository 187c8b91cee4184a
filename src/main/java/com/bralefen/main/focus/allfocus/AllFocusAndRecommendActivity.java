/*
 * Shows the list of followed feeds followed by a titled block of recommended feeds. onCreate wires
 * the list wrapper from the layout to a vertical LinearLayoutManager, the adapter, a fresh data
 * loader and the adapter's item decoration, then sets the top bar title. onResume starts a refresh
 * whenever the adapter holds no rows, so the first display, and any return to the screen while the
 * list is still empty, both request data.
 */
package com.bralefen.main.focus.allfocus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader.ExploreFocusAndRecommend;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

public class AllFocusAndRecommendActivity extends BaseFragmentActivity {

    private AllFocusAndRecommendAdapter adapter;
    private RecyclerListViewWrapper<ExploreFocusAndRecommend, ExploreFocusAndRecommend> recyclerWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_focus_and_recommend);
        // Unchecked cast: the view with this id in the layout must be a RecyclerListViewWrapper.
        recyclerWrapper = (RecyclerListViewWrapper<ExploreFocusAndRecommend, ExploreFocusAndRecommend>) findViewById(R.id.recycler_view_wrapper);
        // The anonymous subclass overrides generateDefaultLayoutParams() so that it returns full-width, content-height
        // layout params.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        // The wrapper is passed as the adapter's AdapterLoadingView.Listener.
        adapter = new AllFocusAndRecommendAdapter(recyclerWrapper, this);
        AllFocusAndRecommendDataLoader dataLoader = new AllFocusAndRecommendDataLoader();
        // Itemdecoration is a non-static inner class, so it must be created through an adapter
        // instance.
        AllFocusAndRecommendAdapter.Itemdecoration itemdecoration = adapter.new Itemdecoration();
        recyclerWrapper.setupList(mLayoutManager, adapter, dataLoader, itemdecoration);
        TopBarView topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(R.string.profile_my_follow));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDataCount counts title rows as well as feed rows, so this is zero only when nothing
        // at all has been loaded.
        if(adapter.getDataCount() == 0){
            recyclerWrapper.autoRefresh();
        }
    }
}
