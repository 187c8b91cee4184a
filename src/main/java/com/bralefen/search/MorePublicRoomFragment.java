/*
 * Shows the full public-room results for one search keyword in a list. A caller passes a keyword
 * and an initial room list to setRooms, which fills the adapter at once and then posts a search
 * request. Rooms from the response are appended after the initial ones, skipping any prid the
 * initial list already had. A spinner stays up while the loading flag is set, and onViewCreated
 * reads that flag so a search started before the view existed still shows it. The fragment is on
 * the event bus from construction until onDestroy, and UserBean events of type 1 or 15 rebuild the
 * list from the stored rooms and search again.
 */
package com.bralefen.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MorePublicRoomFragment extends BaseFragment {
    private TopBarView topBar;
    private ListView listView;
    /**
     * Built while keyword is still null, so rows bind with a null keyword until replaceData sets
     * one.
     */
    private MorePublicRoomAdapter adapter = new MorePublicRoomAdapter(this.keyword);
    private String keyword;
    private View loadingLayout;
    /**
     * Set when a search starts and cleared by that search's callbacks; onViewCreated reads it to
     * restore the spinner.
     */
    private boolean loading;
    /**
     * Initial rooms given to setRooms, kept so an event can rebuild the list; null until setRooms
     * has run.
     */
    private List<AnchorProomBean> rooms;
    /**
     * Bumped for each sent search; each callback compares its own number with it, so only the
     * latest request touches the view.
     */
    private int searchSeq;

    /**
     * Registering here means events arrive as soon as the fragment exists; onDestroy holds the
     * matching unregister.
     */
    public MorePublicRoomFragment() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as MoreUserFragment; only the title set in onViewCreated differs.
        return inflater.inflate(R.layout.more_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        // consumes clicks so they do not reach the views below
        parent.findViewById(R.id.more_user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        parent.findViewById(R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        topBar = (TopBarView) parent.findViewById(R.id.more_user_top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.live_huajiaotai));
        listView = (ListView) parent.findViewById(R.id.more_user_list);
        listView.setAdapter(adapter);
        loadingLayout = parent.findViewById(R.id.works_loading_layout);
        // Restores the spinner in case setRooms ran before the view existed, when loadingLayout
        // was still null.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    /**
     * Delivered on the main thread. Types 1 and 15 reset the list to the initial rooms and rerun
     * the search for the current keyword; other types are ignored, as is any event that comes
     * before setRooms has stored rooms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFragmentInvalid()) {
            return;
        }
        switch (userBean.type) {
            case 1:
            case 15:
                if (rooms == null) {
                    break;
                }
                adapter.clearData();
                adapter.replaceData(rooms, keyword);
                // Uses the stored keyword; the new sequence number makes any earlier request still
                // in flight stale.
                showLoadingAndSearch(keyword);
                break;
        }
    }

    /**
     * An empty keyword is ignored, leaving the list and keyword unchanged. The search is started
     * with the argument, so setting this.keyword afterwards does not change the request it sends.
     */
    public void setRooms(String keyword, List<AnchorProomBean> rooms) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        this.rooms = rooms;
        adapter.replaceData(rooms, keyword);
        showLoadingAndSearch(keyword);
        this.keyword = keyword;
    }

    /**
     * Shows the spinner if the view exists, then sends the request; the request's callbacks hide
     * the spinner again.
     */
    private void showLoadingAndSearch(String keyword) {
        loading = true;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        requestSearch(keyword);
    }

    /**
     * Returns before bumping searchSeq for an empty keyword, so an earlier request stays the
     * current one.
     */
    public void requestSearch(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Example: two calls get seq 1 and 2, leaving searchSeq at 2, so the first response
        // returns early even if it arrives last.
        final int seq = ++searchSeq;
        ModelRequestListener listener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onResponse(SearchInfo response) {
                if (seq != searchSeq) {
                    return;
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // A null response or a missing publicrooms list only hides the spinner, leaving
                // the initial rooms shown.
                if (response != null && response.publicrooms != null) {
                    adapter.appendData(response.publicrooms);
                }
                loading = false;
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, SearchInfo extra) {
                if (seq != searchSeq) {
                    return;
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                loading = false;
            }
        };
        // The keyword is sent as a POST parameter, and SearchInfoParser turns the reply into the
        // SearchInfo the callbacks receive.
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest(1, HttpConstant.SEARCH.PUBLIC_ROOM, listener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in the constructor, so the bus stops delivering to a destroyed
        // fragment.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Adapter over rooms in display order. prids holds the prid of each room put in by
     * replaceData, and appendData skips any incoming room whose prid is already in it; appendData
     * itself adds nothing to prids.
     */
    static class MorePublicRoomAdapter extends BaseAdapter {
        List<AnchorProomBean> rooms = new ArrayList<>();
        Set<String> prids = new HashSet<>();
        private String keyword;

        public MorePublicRoomAdapter(String keyword) {
            this.keyword = keyword;
        }

        public void clearData() {
            prids.clear();
            rooms.clear();
            notifyDataSetChanged();
        }

        /**
         * Replaces the rows with the given rooms in order, records their prids, and swaps the
         * keyword passed to each row's bind.
         */
        void replaceData(List<AnchorProomBean> users, String keyword) {
            this.keyword = keyword;
            rooms.clear();
            prids.clear();
            for (AnchorProomBean user : users) {
                prids.add(user.prid);
                rooms.add(user);
            }
            notifyDataSetChanged();
        }

        /**
         * Collects the new rooms first, then adds them in one step and refreshes once. Example:
         * prids {a, b} and incoming [b, c] appends only c.
         */
        void appendData(List<AnchorProomBean> users) {
            List<AnchorProomBean> add = new ArrayList<>();
            for (AnchorProomBean user : users) {
                if (!prids.contains(user.prid)) {
                    add.add(user);
                }
            }
            this.rooms.addAll(add);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        /**
         * Returns null outside 0..size-1 instead of throwing.
         */
        public AnchorProomBean getRoomAt(int pos) {
            if (pos >= 0 && pos < rooms.size()) {
                return rooms.get(pos);
            }

            return null;
        }

        @Override
        public Object getItem(int position) {
            return getRoomAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so a row's id changes when the rows are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and the holder stored in its tag; a new row is inflated only
            // when none is offered.
            SearchPublicRoomViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.search_item_public_room, null);
                viewHolder = new SearchPublicRoomViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchPublicRoomViewHolder) convertView.getTag();
            }
            // Every row binds with the adapter's current keyword.
            viewHolder.bind(getRoomAt(position), position, keyword);
            return convertView;
        }

    }
}
