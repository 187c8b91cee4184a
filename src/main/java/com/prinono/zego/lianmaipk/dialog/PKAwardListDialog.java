/*
 * Dialog that lists PK awards in a paged vertical list. onCreate inflates the layout and wires a
 * title bar whose back button dismisses. It then sets up a layout manager from the list wrapper,
 * an adapter whose loading-row taps go back to the wrapper, a data loader and an item decoration.
 * Finally it starts a first refresh. Error taps retry the refresh, and empty taps do nothing.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.prinono.zego.lianmaipk.adapter.PKAwardListAdapter;
import com.prinono.zego.lianmaipk.loader.PKAwardDataLoader;
import com.prinono.zego.lianmaipk.view.PKAwardItemDecoration;
import com.prinono.zego.lianmaipk.view.PKAwardRecyclerViewWrapper;

/**
 * @ClassName PKAwardListDialog
 * @Description PK奖励列表的Dialog
 */
public class PKAwardListDialog extends Dialog implements RecyclerListViewWrapper.Listener {

    private PKAwardRecyclerViewWrapper recyclerWrapper;
    private PKAwardListAdapter adapter;
    private Context context;

    /**
     * Builds and shows a new dialog on each call; no reference is kept, so every call makes a
     * separate instance.
     */
    public static void showDialog(Context context) {
        PKAwardListDialog dialog = new PKAwardListDialog(context);
        dialog.show();
    }

    public PKAwardListDialog(@NonNull Context context) {
        super(context, R.style.fullDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_award_list);
        setupList();
    }

    /**
     * Window attributes are applied after super.show(), once onCreate has run: bottom gravity,
     * full width, content height and no decor padding.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    private void setupList() {
        TopBarView titleActionBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        titleActionBar.titleView.setText(StringUtils.getString(R.string.pk_award_list_title));
        //返回按钮监听
        titleActionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyclerWrapper = (PKAwardRecyclerViewWrapper) findViewById(R.id.pk_award_listview);

        recyclerWrapper.getRecyclerView();
        // The manager is an inner class of the wrapper, so it has to be created through this
        // wrapper instance with recyclerWrapper.new.
        RecyclerListViewWrapper.CleverLoadingLinearLayoutManager manager = recyclerWrapper.new CleverLoadingLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Must run before setupList below takes the adapter field; moved later, a null adapter
        // would be passed in.
        setupAdapter();

        recyclerWrapper.setupList(manager, adapter, new PKAwardDataLoader(), new PKAwardItemDecoration());
        // Starts the first load as soon as the list is wired, so the dialog opens already
        // fetching.
        recyclerWrapper.autoRefresh();
    }

    private void setupAdapter() {
        adapter = new PKAwardListAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingClick(View view, AdapterLoadingView adapterLoadingView, boolean reset, boolean withAction) {
                // The anonymous listener reads recyclerWrapper when tapped, and by then setupList
                // has already assigned it.
                recyclerWrapper.onLoadingClick(view, adapterLoadingView, reset, withAction);
            }
        }, context);
    }

    @Override
    public void onEmptyClick(View view) {

    }

    @Override
    public void onErrorClick(View view) {
        // Guarded because an error callback arriving before onCreate would find recyclerWrapper
        // still null.
        if (null != recyclerWrapper) {
            recyclerWrapper.autoRefresh();
        }
    }
}
