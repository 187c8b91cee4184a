/*
 * Shows watch-history entries in a list and handles taps and long presses on each row. Each entry
 * pairs a user with an optional local history record and a list of live play ids. updateItems
 * fills the backing list; getView reuses or inflates a row through Holder, and bindHolder fills it
 * and stores the entry and its position as tags on the content view, where both listeners read
 * them back. A tap opens the first live play if there is one, otherwise the user's profile. A long
 * press inside MyWatchHistoryActivity asks for confirmation, deletes the record from storage and
 * the list, and reports through DeleteCallBack once the list is empty.
 */
package com.bralefen.profile.watchhistory;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchHistoryAdapter extends BaseAdapter {
    private DeleteCallBack deleteCallBack = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Rows in display order; adapter positions are indexes into this list, and the long-press
     * delete removes from it by position.
     */
    private List<WatchHistoryNetBean> items = new ArrayList<WatchHistoryNetBean>();

    private Activity activity;
    /**
     * Reads the entry from the tag bindHolder put on the content view, and ignores a view without
     * one. A non-empty living list takes priority, so a user who is live opens playback of
     * living.get(0) rather than the profile page.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WatchHistoryNetBean ta = (WatchHistoryNetBean) v.getTag();
            if (ta == null) {
                return;
            }
            AuchorBean user = ta.user;
            ArrayList<String> living = ta.living;
            if (living != null && living.size() > 0) {
                String playId = living.get(0);
                Intent intent = new Intent(activity, ActivityJumpCenter.class);
                intent.putExtra("playtid", playId);
                activity.startActivity(intent);
                if (deleteCallBack != null) {
                    deleteCallBack.onPlayed(true);
                }

                // Analytics for the playback launch: source screen, play id and user id.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("from", "watch_history");
                map.put("playId", playId);
                map.put("uid", user.uid);
                EventAgentWrapper.onEvent(activity.getApplicationContext(), "live_play_success", map);
            } else if (user != null) {
                // Not live: opens the profile with request code 1001, so the result returns to the
                // hosting activity's onActivityResult.
                Intent intent = new Intent(activity, PersonalActivity.class);
                intent.putExtra("userid", user.uid);
                activity.startActivityForResult(intent, 1001);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", user.uid);
                EventAgentWrapper.onEvent(activity.getApplicationContext(), "enter_personal_page", map);
            }
        }
    };
    /**
     * Deletion is offered only when hosted by MyWatchHistoryActivity and the entry has a local
     * record, because the database delete needs its liveid. Every other case returns false and
     * leaves the long press unhandled.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            final WatchHistoryNetBean ta = (WatchHistoryNetBean) v.getTag();
            if (ta == null) {
                return false;
            }
            // Position stored under R.id.layout_content by bindHolder; it is captured here and
            // used later, when the dialog is confirmed.
            final int position = (Integer) v.getTag(R.id.layout_content);
            final AuchorBean user = ta.user;
            final ArrayList<String> living = ta.living;
            if (activity instanceof MyWatchHistoryActivity && ta.watchHistoryBean != null) {
                final BindDialogManager bindDialogManager = new BindDialogManager(activity);
                final BindDialogManager.ButtonClickListener buttonClickListener = new BindDialogManager.ButtonClickListener() {

                    @Override
                    public void onCancel() {
                        bindDialogManager.dismiss();

                    }

                    @Override
                    public void onConfirm() {

                        // Removes the record from storage before removing the row. Deleting the
                        // only row leaves items empty, so onEmpty fires.
                        WatchHistoryManager.getInstance().delete(ta.watchHistoryBean.liveid);
                        delete(position);
                        notifyDataSetChanged();
                        if (deleteCallBack != null && items.size() <= 0) {
                            deleteCallBack.onEmpty();
                        }
                    }

                };
                bindDialogManager.show(BindDialogManager.BindType.UnBindFail, StringUtils.getString(R.string.profile_comfirm_delete, new Object[0]), "", buttonClickListener);
                return true;
            }
            return false;
        }
    };

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    private int nameMaxWidth;
    private int titleMaxWidth;

    /**
     * Caps the name width at screen width minus 220 dp. For a 1080 px screen where 220 dp is 660
     * px, names are capped at 420 px. If the result is zero or negative, getView leaves the name
     * width uncapped.
     */
    public WatchHistoryAdapter(Activity activity) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity.getApplicationContext());
        nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(220.0F);
        titleMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(110.0F);
    }

    /**
     * Appends newItems, or replaces the list when isClear is true. A null or empty newItems
     * returns before anything else, so passing no items with isClear cannot empty the list.
     */
    public void updateItems(ArrayList<WatchHistoryNetBean> newItems, boolean isClear) {
        if (newItems == null || newItems.size() <= 0) {
            return;
        }

        if (isClear) {
            items.clear();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored, so a stale long-press position cannot throw.
     */
    private void delete(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBeanAt(position);
    }

    /**
     * Returns null for any index outside 0 to size-1; getItem delegates here.
     */
    public WatchHistoryNetBean getBeanAt(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(
                    R.layout.list_item_watchhistory, null);

            holder.contentLayout = convertView.findViewById(R.id.layout_content);
            holder.headerImage = (RoundedImageView) convertView
                    .findViewById(R.id.img_header);
            holder.nameView = (TextViewWithFont) convertView
                    .findViewById(R.id.tv_name);
            holder.livingIcon = (ImageView) convertView.findViewById(R.id.iv_living);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.tv_sex);

            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_news_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.topDivider = convertView.findViewById(R.id.top_divider);
            if (nameMaxWidth > 0) {
                holder.nameView.setMaxWidth(nameMaxWidth);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Only the first row shows the top divider. The else branch is needed because a recycled
        // view may still have it visible.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        bindHolder(holder, getBeanAt(position), position);

        return convertView;
    }

    class Holder {
        View contentLayout;
        RoundedImageView headerImage;
        TextViewWithFont nameView;
        ImageView livingIcon;
        ImageView sexIcon;
        TextView timeView;
        TextView titleView;
        View topDivider;
    }

    /**
     * Every view is set on each call, including the blank and hidden cases, because the row may be
     * recycled from another entry. The entry and its position are rebound as tags here for both
     * listeners.
     */
    private void bindHolder(Holder holder, WatchHistoryNetBean ta, int position) {
        AuchorBean user = ta.user;
        ArrayList<String> living = ta.living;
        WatchHistoryBean watchHistoryBean = ta.watchHistoryBean;

        FrescoImageLoader.getInstance().displayImage(holder.headerImage, user.avatar);
        holder.headerImage.setVerified(user.getVerifiedType(),user.getTuHaoMedal());
        holder.nameView.setText(user.getVerifiedName());
        // Matching ignores case: F or f gives the female icon, M or m the male icon, and any other
        // value, including null, hides the icon.
        if ("F".equalsIgnoreCase(user.gender)) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.ic_sex_female);
        } else if ("M".equalsIgnoreCase(user.gender)) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.ic_sex_male);
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }

        holder.contentLayout.setTag(ta);
        holder.contentLayout.setOnClickListener(itemClickListener);
        holder.contentLayout.setTag(R.id.layout_content, position);
        holder.contentLayout.setOnLongClickListener(itemLongClickListener);

        // Without a local record, title and time are blanked so text from a previous entry does
        // not remain.
        if (watchHistoryBean != null) {
            holder.titleView.setText(TextUtils.isEmpty(watchHistoryBean.livetitle) ? "" : watchHistoryBean.livetitle);
            holder.timeView.setText(TextUtils.isEmpty(watchHistoryBean.showtime) ? "" : watchHistoryBean.showtime);
        } else {
            holder.titleView.setText("");
            holder.timeView.setText("");
        }

        if (living != null && living.size() > 0) {
            holder.livingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.livingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * onEmpty follows a confirmed delete that leaves no rows; onPlayed(true) follows a tap that
     * started playback.
     */
    public interface DeleteCallBack {
        void onEmpty();

        void onPlayed(boolean play);
    }
}
