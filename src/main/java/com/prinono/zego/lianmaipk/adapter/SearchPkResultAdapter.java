/*
 * Turns keyword search results into one flat list of typed rows for a ListView: section titles,
 * user rows, live and replay rows, public-room rows, and "more" rows that open fuller lists. Call
 * startSearch for a new keyword, then onSearchResult for each page, using offset "0" for the first
 * page. A result for any other keyword only triggers a redraw. getView inflates a layout by row
 * type, one ViewHolder binds the matching views, and each click listener finds its holder through
 * the tapped view's tag to open a screen and report the click with its keyword, section and
 * position to the search click-report endpoint.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchInfo;
import com.bralefen.search.bean.SearchResultBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the results of the search.
 */

public class SearchPkResultAdapter extends BaseAdapter {
    private static final String TAG = "SearchPkResultAdapter";

    /**
     * The offset value that marks a first page, which clears earlier rows and is the only page
     * that adds section titles and "more" rows.
     */
    public static final String FIRST_PAGE = "0";

    /**
     * The keyword whose results are being shown, and also the keyword sent in every click report.
     */
    private String keyword;
    /**
     * The server's offset from the last accepted result.
     */
    private String offset;

    private boolean isLoading;
    private boolean hasMore;
    /**
     * Starts true, and in the shown code only disableLoadMore turns it off.
     */
    private boolean canLoadMore = true;

    /**
     * Every public room received for this keyword, including rooms beyond the three that get rows.
     */
    private List<AnchorProomBean> publicRooms = new ArrayList<>();
    /**
     * Every user received, held as the same objects the user rows point to, so changes made
     * through this list show in those rows.
     */
    private List<AuchorBean> users = new ArrayList<>();
    /**
     * The rows that back getCount, getItemViewType and getView, in section order: rooms, then
     * users, then lives.
     */
    private ArrayList<SearchResultBean> results = new ArrayList<>();
    /**
     * Index in results of the section's first data row, reset by each page that has that section.
     * On a first page with a title, three rooms and a more-rooms row, the user title sits at 5, so
     * userStart is 6 and the row at 7 has section index 1.
     */
    private int userStart;
    private int liveStart;
    private int publicRoomStart;

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow a row when the list changes.
        return position;
    }
    /**
     * This should be called when user start to search a keyword.
     * @param keyword Keyword.
     */
    public void startSearch(String keyword) {
        // Clearing the rows and notifying straight away removes the last keyword's results before
        // the new ones arrive. offset and canLoadMore are not reset here.
        this.keyword = keyword;
        this.isLoading = false;
        this.hasMore = true;

        this.publicRooms.clear();
        this.users.clear();
        this.results.clear();

        notifyDataSetChanged();
    }

    /**
     * This should be called when a error occurred.
     * @param keyword Request keyword.
     */
    public void onSearchError(String keyword) {
        // An empty keyword counts as a match, so such an error always ends the loading state.
        if (TextUtils.isEmpty(keyword) || keyword.equals(this.keyword)) {
            // Reset status.
            this.isLoading = false;
        }
    }

    /**
     * Got the result of sever.
     * @param searchInfo the result info.
     * @param keyword the request keyword.
     * @param offset the query offset.
     */
    public void onSearchResult(SearchInfo searchInfo, String keyword, String offset) {
        // Lets a result arrive with no startSearch before it, by taking on the result's keyword.
        if (TextUtils.isEmpty(this.keyword)) {
            // Set the keyword for the first time search.
            startSearch(keyword);
        }

        if (keyword == null || !keyword.equals(this.keyword)) {
            // Invalid response.
            notifyDataSetChanged();
            return;
        }

        // Clearing on the first page means a refresh of the same keyword does not add its rows
        // twice.
        if (FIRST_PAGE.equals(offset)) {
            this.results.clear();
            this.users.clear();
            this.publicRooms.clear();
        }

        if (Utils.isNotEmpty(searchInfo.publicrooms)) {
            if (FIRST_PAGE.equals(offset)) {
                addTitleItem(StringUtils.getString(R.string.live_huajiaotai,new Object[0]));
            }
            // Taken after the title is added, so the section index counts from the first room row.
            this.publicRoomStart = this.results.size();
            // Caps room rows at three per page. With five rooms there are three rows and a
            // more-rooms row on the first page, while publicRooms keeps all five.
            int showCount = searchInfo.publicrooms.size() >= 3 ? 3 : searchInfo.publicrooms.size();

            for (int i = 0; i < showCount; i++) {
                AnchorProomBean anchor = searchInfo.publicrooms.get(i);
                SearchResultBean item = new SearchResultBean();
                item.type = 6;
                item.publicRoom = anchor;
                this.results.add(item);
            }
            // The more-rooms row needs more than three rooms, while the more-users row below needs
            // three or more users.
            if (FIRST_PAGE.equals(offset) && Utils.sizeOf(searchInfo.publicrooms) > 3) {
                SearchResultBean moreItem = new SearchResultBean();
                moreItem.type = 7;
                this.results.add(moreItem);
            }
            this.publicRooms.addAll(searchInfo.publicrooms);
        }

        if (Utils.isNotEmpty(searchInfo.users)) {
            if (FIRST_PAGE.equals(offset)) {
                addTitleItem(StringUtils.getString(R.string.user,new Object[0]));
            }
            // Every user gets a row, with no cap like the one on rooms.
            this.userStart = this.results.size();
            for (AuchorBean user : searchInfo.users) {
                SearchResultBean item = new SearchResultBean();
                item.type = 2;
                item.user = user;
                this.results.add(item);
            }
            if (FIRST_PAGE.equals(offset) && Utils.sizeOf(searchInfo.users) >= 3) {
                SearchResultBean moreItem = new SearchResultBean();
                moreItem.type = 3;
                this.results.add(moreItem);
            }
            this.users.addAll(searchInfo.users);
        }

        // Live and replay feeds get a title on the first page but never a "more" row.
        if (Utils.isNotEmpty(searchInfo.lives)) {
            if (FIRST_PAGE.equals(offset)) {
                addTitleItem(StringUtils.getString(R.string.live,new Object[0]));
            }
            this.liveStart = this.results.size();
            for (BaseFocusFeed feed : searchInfo.lives) {
                SearchResultBean item = new SearchResultBean();
                item.type = 4;
                item.feed = feed;
                this.results.add(item);
            }
        }

        this.offset = searchInfo.offset;
        // Paging state always comes from the accepted result, even when it had no rows of any
        // kind.
        this.hasMore = searchInfo.more;
        this.isLoading = false;

        notifyDataSetChanged();
    }

    /**
     * Title rows carry only text and ignore clicks, because bindTitle sets no listener.
     */
    private void addTitleItem(String title) {
        SearchResultBean item = new SearchResultBean();
        item.type = 1;
        item.title = title;

        this.results.add(item);
    }

    public void disableLoadMore() {
        this.canLoadMore = false;
        notifyDataSetChanged();
    }

    /**
     * Changes every matching user whose state differs, moving followers up or down by one, and
     * redraws after each change. Calling it again with the same state does nothing, so the count
     * cannot drift twice.
     */
    public void updateFollowState(String uid, boolean followed) {
        for (AuchorBean user : this.users) {
            if (user != null && TextUtils.equals(user.uid, uid) && user.followed != followed) {
                user.followed = followed;
                if (followed) {
                    user.followers += 1;
                } else {
                    user.followers -= 1;
                }
                notifyDataSetChanged();
            }
        }
    }

    public List<AnchorProomBean> getPublicRooms() {
        // Returns the live internal list, so a caller's changes affect what this adapter holds.
        return this.publicRooms;
    }

    public List<AuchorBean> getUsers() {
        return this.users;
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    public SearchResultBean getResult(int position) {
        // Returns null for any position outside the rows instead of throwing.
        if (this.results != null && position >= 0 && position < this.results.size()) {
            return this.results.get(position);
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type comes from the row's type, so a recycled convertView always has the layout
        // that type needs.
        int itemType = getItemViewType(position);
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            switch (itemType) {
                case 2:
                    view = View.inflate(parent.getContext(), R.layout.search_item_user, null);
                    break;
                case 4:
                    view = View.inflate(parent.getContext(), R.layout.search_item_video, null);
                    break;
                case 1:
                    view = View.inflate(parent.getContext(), R.layout.search_item_title, null);
                    break;
                case 3:
                    view = View.inflate(parent.getContext(), R.layout.search_item_more_user, null);
                    break;
                case 7:
                    view = View.inflate(parent.getContext(), R.layout.search_item_more_user, null);
                    break;
                case 6:
                    view = View.inflate(parent.getContext(), R.layout.search_item_public_room, null);
                    break;
            }
            // The holder is stored as the row's tag, which is how the click listeners on itemView
            // find the bound data.
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        SearchResultBean result = this.results.get(position);
        if (result != null) {
            // bind must run before the type-specific bind, which reads data and position from the
            // holder.
            holder.bind(result, position);
            switch (itemType) {
                case 2:
                    holder.bindUser();
                    break;
                case 4:
                    holder.bindVideo();
                    break;
                case 1:
                    holder.bindTitle();
                    break;
                case 3:
                    holder.bindMoreUsers();
                    break;
                case 7:
                    holder.bindMoreRooms();
                    break;
                case 6:
                    holder.bindPublicRoom();
                    break;
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type to be below this count, and the largest type in use is 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        SearchResultBean result = getResult(position);
        if (result != null) {
            return result.type;
        }
        // An unknown position falls back to the video row type.
        return 4;
    }

    /**
     * Looks up the views of every row layout at once, so views missing from the inflated layout
     * are null. Only the bind method that matches the row's type may be called.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView moreView;
        public int position;
        public SearchResultBean data;

        private GoldBorderRoundedView userIcon;
        private TextView userName;
        private TextView userDesc;
        private TextView userFans;
        private ImageView focusButton;
        private SimpleDraweeView videoCover;
        private TextView liveTag;
        private TextView replayTag;
        private TextView videoTitle;
        private TextView videoAnchorName;
        private TextView videoTime;
        public View itemView;

        private GoldBorderRoundedView publicRoomIcon;
        private TextView publicRoomName;
        private TextView publicRoomWatches;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            if (itemView != null) {
                this.titleView = (TextView) itemView.findViewById(R.id.search_item_title);
                this.moreView = (TextView) itemView.findViewById(R.id.search_item_more);

                this.videoCover = (SimpleDraweeView) itemView.findViewById(R.id.search_video_item_sub_img);
                this.liveTag = (TextView) itemView.findViewById(R.id.search_video_item_live_tv);
                this.replayTag = (TextView) itemView.findViewById(R.id.search_video_item_replay_tv);
                this.videoTitle = (TextView) itemView.findViewById(R.id.search_video_item_title);
                this.videoAnchorName = (TextView) itemView.findViewById(R.id.search_video_item_anchor_name_tv);
                this.videoTime = (TextView) itemView.findViewById(R.id.search_video_item_time);

                this.userIcon = (GoldBorderRoundedView) itemView.findViewById(R.id.search_item_user_icon);
                this.userName = (TextView) itemView.findViewById(R.id.search_item_user_name);
                this.userDesc = (TextView) itemView.findViewById(R.id.search_item_user_desc);
                this.userFans = (TextView) itemView.findViewById(R.id.search_item_user_fans);
                this.focusButton = (ImageView) itemView.findViewById(R.id.focus_iv);

                this.publicRoomIcon = (GoldBorderRoundedView) itemView.findViewById(R.id.search_item_public_room_icon);
                this.publicRoomName = (TextView) itemView.findViewById(R.id.search_item_public_rome_name);
                this.publicRoomWatches = (TextView) itemView.findViewById(R.id.search_item_public_room_watches);
            }
        }

        public void bind(SearchResultBean data, int position) {
            this.data = data;
            this.position = position;
        }

        /**
         * Position inside the row's own section, used by click reports and room navigation. Titles
         * and "more" rows give -1.
         */
        public int getSectionIndex() {
            if (this.data != null) {
                if (this.data.type == 2) {
                    return this.position - SearchPkResultAdapter.this.userStart;
                } else if (this.data.type == 4) {
                    return this.position - SearchPkResultAdapter.this.liveStart;
                } else if (this.data.type == 6) {
                    return this.position - SearchPkResultAdapter.this.publicRoomStart;
                }
            }
            return -1;
        }

        public void bindTitle() {
            if (this.titleView != null) {
                this.titleView.setText(this.data.title);
            }
        }

        public void bindMoreUsers() {
            // Any tap on the row opens the full user list, but only when the row sits inside a
            // SearchActivity.
            this.itemView.setOnClickListener(onAnotherClickListener);
            this.moreView.setText(StringUtils.getString(R.string.search_item_more_user,new Object[0]));
        }

        public void bindMoreRooms() {
            this.itemView.setOnClickListener(onMoreRoomClickListener);
            this.moreView.setText(StringUtils.getString(R.string.search_item_more_public_room,new Object[0]));
        }

        public void bindVideo() {
            // The listener is set even on rows hidden below, so a recycled row keeps a handler.
            this.itemView.setOnClickListener(onPlaybackClickListener);

            BaseFocusFeed feed = this.data.feed;

            // A feed with no author is hidden, which also keeps the replay branch from reading a
            // null author.
            if (feed == null || feed.author == null) {
                this.itemView.setVisibility(View.GONE);
                return;
            }

            // type 1 is a live, type 2 a replay
            if (feed.type == 1) {
                // The cast relies on type 1 feeds being LiveFeed objects, and on type 2 feeds
                // being ReplayFeed objects below.
                LiveFeed liveFeed = (LiveFeed) feed;
                this.itemView.setVisibility(View.VISIBLE);
                // cover
                FrescoImageLoader.getInstance().loadImage(this.videoCover, feed.image);
                // tag
                this.liveTag.setVisibility(View.VISIBLE);
                this.replayTag.setVisibility(View.GONE);
                // When a live is both VR and private, the VR tag wins.
                if (liveFeed.isVR()) {
                    this.liveTag.setText("VR");
                } else if (liveFeed.isPrivacy()) {
                    this.liveTag.setText(StringUtils.getString(R.string.search_secret, new Object[0]));
                } else {
                    this.liveTag.setText(StringUtils.getString(R.string.live, new Object[0]));
                }
                // title
                this.videoTitle.setText(liveFeed.title);
                // author
                if (liveFeed.author != null) {
                    this.videoAnchorName.setText(liveFeed.author.getVerifiedName());
                }
                // time
                this.videoTime.setText(TimeUtils.formatTimeAgoOrDate(liveFeed.publishtime));
            } else if (feed.type == 2) {
                ReplayFeed replayFeed = (ReplayFeed) feed;
                this.itemView.setVisibility(View.VISIBLE);
                // cover
                FrescoImageLoader.getInstance().loadImage(this.videoCover, replayFeed.image);
                // tag
                this.liveTag.setVisibility(View.GONE);
                this.replayTag.setVisibility(View.VISIBLE);
                // A duration that cannot be parsed as a number shows as a dash instead of crashing
                // the row.
                try {
                    this.replayTag.setText(TimeUtils.formatDuration(replayFeed.duration));
                } catch (NumberFormatException e1) {
                    this.replayTag.setText("-");
                }
                // title
                this.videoTitle.setText(replayFeed.title);
                this.videoAnchorName.setText(replayFeed.author.getVerifiedName());
                // time
                this.videoTime.setText(TimeUtils.formatTimeAgoOrDate(replayFeed.publishtime));
            } else {
                // Feed types other than live and replay take no space in the list.
                this.itemView.setVisibility(View.GONE);
            }

        }

        void bindUser() {
            AuchorBean user = this.data.user;

            if (user == null) {
                this.itemView.setVisibility(View.GONE);
                return;
            }

            this.itemView.setVisibility(View.VISIBLE);
            this.userIcon.loadData(user, null, 0, 0);
            this.userName.setText(user.getVerifiedName());
            this.userDesc.setText(user.getVerifiedDes());
            this.userFans.setText(StringUtils.getString(R.string.search_fans_praise_count, user.followers, user.praises));
            // A user who is already followed gets a disabled button with the followed icon, and
            // the check below does the same for the signed-in user's own row whatever the follow
            // state.
            if (!user.followed) {
                this.focusButton.setEnabled(true);
                this.focusButton.setImageResource(R.drawable.follow_btn_selector_bingbing);
            } else {
                this.focusButton.setEnabled(false);
                this.focusButton.setImageResource(R.drawable.rank_list_item_followed_icon);
            }
            if (TextUtils.equals(UserUtils.getUserId(), user.uid)) {
                this.focusButton.setEnabled(false);
                this.focusButton.setImageResource(R.drawable.rank_list_item_followed_icon);
            }
            // The button needs its own tag, because the follow listener reads the holder from the
            // tapped view and not from the row.
            this.focusButton.setTag(this);
            this.focusButton.setOnClickListener(onFollowClickListener);
            this.itemView.setOnClickListener(onAnchorClickListener);
        }

        public void bindPublicRoom() {
            AnchorProomBean room = this.data.publicRoom;

            if (room == null) {
                this.itemView.setVisibility(View.GONE);
                return;
            }

            this.itemView.setVisibility(View.VISIBLE);
            this.publicRoomIcon.loadData(null, room.avatar, 0, 0);
            this.publicRoomName.setText(room.prname);
            // The label comes from the row's context, followed by the count as formatted by
            // NumberUtils.
            this.publicRoomWatches.setText(this.itemView.getContext().getString(R.string.search_public_room_online_people_count) + NumberUtils.formatCount((long) room.watches));
            this.itemView.setOnClickListener(onPublicRoomClickListener);
        }
    }

    private View.OnClickListener onAnotherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "seach_another_click");
            if (view.getContext() instanceof SearchActivity) {
                ((SearchActivity) view.getContext()).showMoreUserFragment();
            }
        }
    };

    /**
     * VR lives only show a toast, while other lives open the watch screen and replays open the
     * replay screen. Both kinds are reported with type "live".
     */
    private View.OnClickListener onPlaybackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "seach_playback_click");
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null || holder.data == null || holder.data.feed == null) {
                return;
            }

            BaseFocusFeed feed = holder.data.feed;

            if (feed.type == 1) {
                LiveFeed liveFeed = (LiveFeed) feed;

                if (liveFeed.isVR()) {
                    ToastUtils.showToast(view.getContext(), StringUtils.getString(R.string.numbered_mode,new Object[0]));
                } else {
                    WatchesListActivity.WatchIntent.start(view.getContext(),liveFeed,"search",0,"",0);

                }
                reportSearchClick(keyword, "live", holder.getSectionIndex(), liveFeed.title, liveFeed.relateid);
            } else if (feed.type == 2) {
                ReplayFeed replayFeed = (ReplayFeed) feed;
                ReplayActivity.startFeed(view.getContext(), replayFeed, "");
                reportSearchClick(keyword, "live", holder.getSectionIndex(), replayFeed.title, replayFeed.relateid);
            }
        }
    };

    /**
     * Signed-out users are sent to login, and anyone else toggles the follow state over the
     * network. The local follow state and count change only through updateFollowState.
     */
    private View.OnClickListener onFollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "seach_follow_click");
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                return;
            }

            SearchResultBean data = holder.data;
            if (data == null) {
                return;
            }
            AuchorBean user = data.user;

            if (!UserUtils.isLogin()) {
                // The cast assumes the list is hosted directly in an Activity context.
                ActivityJumpUtils.jumpLoginActivity((Activity) view.getContext());
            } else if (user != null) {
                if (user.followed) {
                    UserNetHelper.unfollow(user.uid);
                } else {
                    UserNetHelper.follow(user.uid, "0");
                }

                reportSearchClick(keyword, "user", holder.getSectionIndex(), user.getVerifiedName(), user.getUid());
            }
        }
    };

    private View.OnClickListener onAnchorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "seach_anchor_click");
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                return;
            }

            SearchResultBean data = holder.data;
            if (data == null) {
                return;
            }
            AuchorBean user = data.user;

            if (user != null) {
                PersonalActivity.start(view.getContext(), user.uid,"",0);
                reportSearchClick(keyword, "user", holder.getSectionIndex(), user.getVerifiedName(), user.getUid());
            }
        }
    };

    private View.OnClickListener onPublicRoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "publicroom_search_click");

            // Without a network connection a toast is shown, and neither the holder nor the room
            // is read.
            if (!HttpUtils.isNetworkConnected(v.getContext())) {
                ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.live_fail_net,new Object[0]));
                return;
            }

            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }

            SearchResultBean data = holder.data;
            if (data == null || data.publicRoom == null) {
                return;
            }
            String roomId = data.publicRoom.liveid;

            if (!TextUtils.isEmpty(roomId)) {
                // Opens the room only when it has an id, passing the room's section index, and
                // sends no click report.
                ActivityJumpUtils.gotoPublicLivingRoom(v.getContext(), roomId, holder.getSectionIndex());
            }
        }
    };

    private View.OnClickListener onMoreRoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "publicroom_search_click_more");
            if (view.getContext() instanceof SearchActivity) {
                ((SearchActivity) view.getContext()).showMorePublicRoomFragment();
            }
        }
    };

    /**
     * Queues a POST through HttpClient and returns without waiting. resid is added only when
     * relateid is non-empty, and position is the section index from getSectionIndex.
     */
    private void reportSearchClick(String keyword, String type, int position, String content, String relateid) {
        ModelRequest request = new ModelRequest(HttpConstant.SEARCH.CLICK_REPORT, null);
        request.addPostParameter("keyword", keyword);
        request.addPostParameter("type", type);
        request.addPostParameter("position", String.valueOf(position));
        request.addPostParameter("content", content);
        if (!TextUtils.isEmpty(relateid)) {
            request.addPostParameter("resid", relateid);
        }

        HttpClient.addRequest(request);
    }
}
