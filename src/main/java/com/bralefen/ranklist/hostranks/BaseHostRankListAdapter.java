/*
 * Feeds a ListView with ranked users, splitting rows into a top layout for the first three
 * positions and a normal layout for the rest. getView inflates or recycles a row, caches its child
 * views in a TopItemHolder or NormalItemHolder stored as the row's tag, then hands the item and
 * holder to the abstract bindTopItem or bindNormalItem that subclasses supply. The adapter keeps
 * its own list, filled by the constructor and replaced by setItems. followUser and openProfile are
 * helpers subclasses can call from row click handlers, and both do nothing while context is null.
 */
package com.bralefen.ranklist.hostranks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHostRankListAdapter<T> extends BaseAdapter {

    /**
     * Used for inflating rows and for starting activities; followUser needs it to be an Activity
     * because it casts it before opening the login screen.
     */
    public Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Owned by the adapter: the constructor and setItems copy entries in, so later changes to the
     * caller's list do not show until setItems is called again.
     */
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Label shown in each row's score title; the constructor overwrites this default with its
     * argument.
     */
    private String voteLabel = StringUtils.getString(R.string.ranklist_vote, new Object[0]);
    public static final int TYPE_TOP = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_OTHER = 2;
    /**
     * Loaded once and shared by every call to playFollowAnimation, which sets its listener and
     * duration each time.
     */
    private Animation followAnimation = null;

    public BaseHostRankListAdapter(Context context, List<T> items, String voteLabel) {
        this.context = context;
        followAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.add_follow_anim);
        inflater = LayoutInflater.from(context);
        this.voteLabel = voteLabel;
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        // addAll copies the elements; passing a null list throws NullPointerException.
        this.items.addAll(items);
    }

    /**
     * Replaces the whole list rather than appending, then redraws.
     */
    public void setItems(List<T> items) {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so edits made through it are not redrawn until
     * notifyDataSetChanged is called.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, TYPE_TOP and TYPE_NORMAL, so ListView
        // keeps a separate recycle pool for each layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // the first three ranks use the top layout
        if (position <3) {
            // Positions 0, 1 and 2; for example position 2 is TYPE_TOP and position 3 falls to
            // TYPE_NORMAL.
            return TYPE_TOP;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopItemHolder topItemHolder = null;
        NormalItemHolder normalItemHolder = null;
        // ListView only passes back a convertView built for the same view type, so the tag cast
        // below matches the holder class chosen for that type.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == TYPE_TOP) {
                topItemHolder = new TopItemHolder();
                convertView = inflater.inflate(R.layout.host_rank_top3_list_item_view, null);
                topItemHolder.itemView = convertView;
                topItemHolder.rankNumIv = (ImageView) convertView.findViewById(R.id.rank_num_iv);
                topItemHolder.headerIv = (RoundedImageView) convertView.findViewById(R.id.header_riv);
                topItemHolder.headerBottomIv = (ImageView) convertView.findViewById(R.id.header_bottom_iv);
                topItemHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                topItemHolder.scoreTv = (TextView) convertView.findViewById(R.id.score_tv);
                topItemHolder.scoreTitleTv = (TextView) convertView.findViewById(R.id.score_title);
                // The label is the same for every row, so it is set once when the row is built
                // rather than on each bind.
                topItemHolder.scoreTitleTv.setText(voteLabel);
                topItemHolder.focusIv = (ImageView) convertView.findViewById(R.id.focus_iv);
                topItemHolder.userLevelView = (UserLevelView) convertView.findViewById(R.id.user_level_view);
                convertView.setTag(topItemHolder);
            } else {
                normalItemHolder = new NormalItemHolder();
                convertView = inflater.inflate(R.layout.host_rank_list_item_view, null);
                normalItemHolder.itemView = convertView;
                normalItemHolder.rankNumTv = (TextView) convertView.findViewById(R.id.rank_num_tv);
                normalItemHolder.headerRiv = (RoundedImageView) convertView.findViewById(R.id.header_riv);
                normalItemHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                normalItemHolder.scoreTv = (TextView) convertView.findViewById(R.id.score_tv);
                normalItemHolder.scoreTitleTv = (TextView) convertView.findViewById(R.id.score_title);
                normalItemHolder.scoreTitleTv.setText(voteLabel);
                normalItemHolder.focusIv = (ImageView) convertView.findViewById(R.id.focus_iv);
                normalItemHolder.userLevelView = (UserLevelView) convertView.findViewById(R.id.user_level_view);
                convertView.setTag(normalItemHolder);
            }
        } else {
            if (type == TYPE_TOP) {
                topItemHolder = (TopItemHolder) convertView.getTag();
            } else {
                normalItemHolder = (NormalItemHolder) convertView.getTag();
            }
        }
        // Views are created or reused above; filling them with this item's data is left to the
        // subclass.
        T item = items.get(position);
        if (type == TYPE_TOP) {
            bindTopItem(item, topItemHolder, position);
        } else {
            bindNormalItem(item, normalItemHolder, position);
        }
        return convertView;
    }


    /**
     * Called for positions 0 to 2 with the holder of the top layout; position is the zero-based
     * row index.
     */
    public abstract void bindTopItem(final T item, TopItemHolder holder, final int position);

    public abstract void bindNormalItem(final T item, NormalItemHolder holder, final int position);

    /**
     * Runs the shared follow animation on view: the view is disabled when it starts, and when it
     * ends the view is hidden and the follow request for uid is sent.
     */
    private void playFollowAnimation(final View view, final String uid) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                UserNetHelper.follow(uid, "0");
            }
        };
        // Duration of 300 ms is set on every call, overriding whatever the animation resource
        // defines.
        followAnimation.setDuration(300);
        followAnimation.setAnimationListener(listener);
        view.startAnimation(followAnimation);
    }

    /**
     * Without a login it opens the login screen with the "dialog" extra set to true and sends
     * nothing; otherwise isFollowed picks between unfollow and follow, so callers pass the current
     * state and the call flips it.
     */
    public void followUser(final View view, final String uid, boolean isFollowed) {
        if (this.context == null)
            return;
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent();
            intent.putExtra("dialog", true);
            LoginAndRegisterActivity.start((Activity) this.context, intent);
        } else {
            if (isFollowed) {
                UserNetHelper.unfollow(uid);
            } else {
                UserNetHelper.follow(uid, "0");
            }
        }
    }

    /**
     * Opens the profile screen for userId; returns early while context is null.
     */
    public void openProfile(String userId) {
        if (this.context == null)
            return;
        PersonalActivity.start(this.context, userId, "", 0);
    }

    /**
     * Child views of the top-three row layout, cached so findViewById runs only when a row is
     * inflated.
     */
    public static class TopItemHolder {
        public View itemView;
        public ImageView rankNumIv;
        public RoundedImageView headerIv;
        public ImageView headerBottomIv;
        public TextView nameTv;
        public TextView scoreTv;
        public TextView scoreTitleTv;
        public ImageView focusIv;
        public UserLevelView userLevelView;
    }

    /**
     * Child views of the normal row layout; rank is shown as text here, where the top layout uses
     * an image.
     */
    public static class NormalItemHolder {
        public View itemView;
        public TextView rankNumTv;
        public RoundedImageView headerRiv;
        public TextView nameTv;
        public TextView scoreTv;
        public TextView scoreTitleTv;
        public ImageView focusIv;
        public UserLevelView userLevelView;
    }
}
