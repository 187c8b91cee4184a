/*
 * Holds the views for one public-room row in an AbsListView-based list. bind fills in the avatar,
 * name and online-viewer count, and stores the room and position for later use. A click checks the
 * network, then opens that room's live page by its liveid and the stored position. requestSearch
 * builds a search-report GET request and queues it with HttpClient.
 */
package com.bralefen.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;

public class SearchPublicRoomViewHolder {
    private View itemView;
    private GoldBorderRoundedView icon;
    private TextView nameView;
    private TextView watchesView;
    private AnchorProomBean room;
    private String keyword;
    private int position;

    public SearchPublicRoomViewHolder(View iv) {
        this.itemView = iv;
        // The view sits in an AbsListView, so its params are that list's type, and width is forced
        // to full width either way.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams
                    .WRAP_CONTENT);
        } else {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(layoutParams);
        icon = (GoldBorderRoundedView) iv.findViewById(R.id.search_item_public_room_icon);
        nameView = (TextView) iv.findViewById(R.id.search_item_public_rome_name);
        watchesView = (TextView) iv.findViewById(R.id.search_item_public_room_watches);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(v.getContext(), "publicroom_search_click");
                // Without a network a toast is shown and navigation is skipped, even though a room
                // is bound.
                if (!HttpUtils.isNetworkAvailable(v.getContext())) {
                    ToastUtils.showToastText(v.getContext(), StringUtils.getAppString(R.string.live_fail_net, new Object[0]));
                    return;
                }
                // room is null after binding a null item, so clicks on a hidden row do nothing.
                if (room != null) {
                    ActivityJumpUtils.gotoPublicLivingRoom(v.getContext(), room.liveid, position);
                }
            }
        });
    }

    void bind(AnchorProomBean info, int pos, String keyword) {
        if (info == null) {
            // A null item hides the row, but the old position and keyword stay; only room is
            // cleared, on the line below.
            itemView.setVisibility(View.GONE);
        } else {
            this.position = pos;
            this.keyword = keyword;
            itemView.setVisibility(View.VISIBLE);
            icon.loadData(null, info.avatar, 0, 0);
            nameView.setText(info.prname);
            // The label string and the formatted count are joined directly, so any spacing must
            // come from the string resource.
            watchesView.setText(itemView.getContext().getString(R.string.search_public_room_online_people_count) +
                    NumberUtils.formatCount((long) info.watches));
        }
        // Assigned on both paths so that the click handler always sees the most recently bound
        // item.
        this.room = info;
    }

    private void requestSearch(final String keyword, final String type, final int position, final
    String content,final String resid) {
        // Every argument becomes a GET parameter, with position turned into text.
        ModelRequest request = new ModelRequest(HttpConstant.SEARCH.REPORT, null);
        request.addGetParameter("keyword", keyword);
        request.addGetParameter("type", type);
        request.addGetParameter("position", String.valueOf(position));
        request.addGetParameter("content", content);
        // resid is added only when it is non-empty, so null and "" both leave it out.
        if(!TextUtils.isEmpty(resid)){
            request.addGetParameter("resid", resid);
        }
        HttpClient.addRequest(request);
    }
}
