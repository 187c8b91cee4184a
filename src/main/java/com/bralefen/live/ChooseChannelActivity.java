/*
 * Lets the user pick a live channel from the info cached by LiveChannelManager and returns the
 * chosen channel name under EXTRA_SELECTED_CHANNEL with RESULT_OK. The incoming extra marks the
 * current selection when each item is bound. Clicking an item stores its cname, refreshes the
 * selection state on every item and leaves through onBackPressed, which builds the result. Leaving
 * with back without a click returns the value that was passed in.
 */
package com.bralefen.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.ArrayList;
import java.util.List;

public class ChooseChannelActivity extends BaseActivity {

    /**
     * One key serves both the incoming selection and the returned result.
     */
    public static final String EXTRA_SELECTED_CHANNEL = "selected_channel_key";
    private ViewLoading loadingView;
    private ViewError errorView;
    private LinearLayout contentView;
    /**
     * Keeps every inflated item so a click can refresh the selection mark on all of them, not only
     * the clicked one.
     */
    private List<LiveChannelItemView> channelItemViews = new ArrayList<>();
    private String selectedChannel;
    LiveChannelInfo channelInfo;
    /**
     * Clicks from views other than LiveChannelItemView, or from items with no bound data, are
     * ignored and the activity stays open.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof LiveChannelItemView) {
                LiveChannelItem item = ((LiveChannelItemView) v).getChannelItem();
                if (item != null) {
                    selectedChannel = item.cname;
                    for (LiveChannelItemView channelItemView : channelItemViews) {
                        channelItemView.updateSelected(selectedChannel);
                    }
                    // Leaving through onBackPressed puts the result intent in place before the
                    // activity finishes.
                    onBackPressed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_channel);
        // Cached info is read synchronously and may be null.
        channelInfo = LiveChannelManager.getInstance().getChannelInfo();
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent.
            selectedChannel = intent.getStringExtra(EXTRA_SELECTED_CHANNEL);
        }
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        errorView = (ViewError) findViewById(R.id.error_view);
        errorView.refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        contentView = (LinearLayout) findViewById(R.id.normal_content);
        TopBarView topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.live_please_choose_live_channel));
        // With no cached info renderChannels is not called, so no show method runs and the
        // loading, error and content views keep the visibility set in the layout.
        if(channelInfo != null) {
            renderChannels();
        }
        DisplayUtils.adaptActivity(this);
    }

    private void renderChannels() {
        // A missing list is treated the same as missing info and shows the error view.
        if (channelInfo == null || channelInfo.list == null) {
            showError();
            return;
        }
        showContent();
        LinearLayout container = (LinearLayout) findViewById(R.id.channel_container);
        TextView title = (TextView) findViewById(R.id.channel_selection_title);
        // The heading is hidden when toptext is null or empty.
        if (TextUtils.isEmpty(channelInfo.toptext)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(channelInfo.toptext);
        }
        LayoutInflater inflater = getLayoutInflater();
        for (LiveChannelItem item : channelInfo.list) {
            // Inflated against the container for its layout params but not attached; attaching
            // happens explicitly on the next lines with full width.
            LiveChannelItemView itemView = (LiveChannelItemView) inflater.inflate(R.layout.channel_item_layout, container, false);
            itemView.setOnClickListener(itemClickListener);
            channelItemViews.add(itemView);
            // Index -1 appends at the end.
            container.addView(itemView, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemView.bindItem(item, selectedChannel);
        }
    }

    private void requestChannels() {
        LiveChannelManager.getInstance().refreshChannels(new LiveChannelManager.ResetCallback() {
            @Override
            public void onChannelsLoaded(LiveChannelInfo channel) {
                // Replaces the cached copy held by this activity before rendering the refreshed
                // list.
                channelInfo = channel;
                renderChannels();
            }

            @Override
            public void onChannelsFailed() {
                showError();
            }
        });
    }

    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_CHANNEL, selectedChannel);
        // The result is RESULT_OK whenever the activity leaves this way, even when the selection
        // is unchanged or null.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
