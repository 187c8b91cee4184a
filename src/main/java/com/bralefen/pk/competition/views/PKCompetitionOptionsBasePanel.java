/*
 * Base for the side panels that list competition options in a vertical RecyclerView, with a
 * loading spinner and an empty text. Subclasses supply the adapter through createAdapter, which
 * initViews calls and stores in the protected adapter field. Subclasses also implement setItems to
 * fill the list. The layout depends on the orientation at the moment getLayoutId is called, and
 * the panel opens at the end side of the anchor with a transparent background.
 */
package com.bralefen.pk.competition.views;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.live.landsidebar.BaseSidebar;
import com.bralefen.pk.competition.adapter.PKCompetitionOptionsBaseAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;

import java.util.ArrayList;

public abstract class PKCompetitionOptionsBasePanel<T> extends BaseSidebar {

    private ProgressBar loadingBar;
    private TextView emptyView;

    protected PKCompetitionOptionsBaseAdapter adapter;

    public PKCompetitionOptionsBasePanel(Activity activity) {
        super(activity);
    }

    @Override
    public int getPopupWidth() {
        return DisplayUtils.getDimensionPixelSize(getActivity(), R.dimen.link_pk_competition_options_width);
    }

    @Override
    public int getLayoutId() {
        if (Utils.isPortrait(getActivity())) {
            return R.layout.pk_competition_options_panel;
        }
        return R.layout.pk_competition_options_land_panel;
    }

    @Override
    public void initViews() {
        // Tapping click_view closes the panel.
        findViewById2(R.id.click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadingBar = (ProgressBar) findViewById2(R.id.probar_loading);
        emptyView = (TextView) findViewById2(R.id.tv_empty);
        RecyclerView optionsView = (RecyclerView) findViewById2(R.id.rv_options);
        optionsView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        adapter = createAdapter();
        optionsView.setAdapter(adapter);
    }

    protected abstract PKCompetitionOptionsBaseAdapter createAdapter();

    /**
     * Loading and empty states exclude each other, so turning one on turns the other off. Only the
     * true branch calls across, with false, so the two methods never loop.
     */
    protected void setLoadingVisible(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            setEmptyVisible(false);
        }
    }

    protected void setEmptyVisible(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            setLoadingVisible(false);
        }
    }

    public void showAtAnchor(View anchor) {
        // Gravity.END with zero offsets places the panel flush against the end side of the
        // anchor's window.
        showAtLocation(anchor, Gravity.END, 0, 0);
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.transparent;
    }

    protected abstract void setItems(ArrayList<T> items);
}
