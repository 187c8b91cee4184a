package com.bralefen.main.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.main.message.HolderWithRequestTag;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists ContactBean rows in the list_item_office_message layout. Avatar and border are bound by
 * the medal helper, and the unread badge is picked by count.
 */
public class UnFollowedMessageAdapter extends BaseAdapter {
    public static final String TAG = "UnFollowedMessageAdapter";

    private List<ContactBean> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private LaShouBorderMedalAuchorBeanHelper medalHelper = LaShouBorderMedalAuchorBeanHelper.getInstance();

    public UnFollowedMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null or empty list is ignored, so the old rows stay. The cache window below is still
     * opened either way.
     */
    public void setItems(List<ContactBean> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        // Keep the helper's cache on for a short while after a refresh; longer lists get a shorter window.
        LaShouBorderMedalAuchorBeanHelper.getInstance().setCacheEnabled(true);
        // The delay is taken from the list size after the update. For example, 11 rows give 1000
        // ms and 10 rows give 2000 ms. It is posted to the main looper, so the disable runs on the
        // UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LaShouBorderMedalAuchorBeanHelper.getInstance().setCacheEnabled(false);
            }
        }, this.items.size() > 10 ? 1000L : 2000L);
    }

    /**
     * Appends with no duplicate check. A null or empty list changes nothing and triggers no
     * refresh.
     */
    public void addItems(List<ContactBean> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
     */
    public List<ContactBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when rows before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_office_message, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its Holder as the tag from the inflate branch.
            holder = (Holder) convertView.getTag();
        }

        ContactBean item = items.get(position);
        holder.timeText.setText(TimeUtils.formatTime(item.getDatetime()));
        holder.contentText.setText(item.getVerifiedName());
        holder.snippetText.setText(item.getSnippet());

        medalHelper.bindAuchorBean(holder, item, context);
        // 0 hides both badges, 1 to 99 uses the small badge, and 100 or more uses the 99 badge
        // with the real count. A negative count matches no branch, so the recycled row keeps its
        // previous badge state.
        if (item.getUnreadCount() == 0) {
            holder.unreadNum99Text.setVisibility(View.GONE);
            holder.unreadNumText.setVisibility(View.GONE);
        } else if ((item.getUnreadCount() > 0)
                && (item.getUnreadCount() < 100)) {

            holder.unreadNum99Text.setVisibility(View.GONE);
            holder.unreadNumText.setVisibility(View.VISIBLE);
            holder.unreadNumText.setText(String.valueOf(item.getUnreadCount()));
        } else if (item.getUnreadCount() >= 100) {
            holder.unreadNum99Text.setVisibility(View.VISIBLE);
            holder.unreadNumText.setVisibility(View.GONE);
            holder.unreadNum99Text.setText(String.valueOf(item.getUnreadCount()));
        }

        return convertView;
    }

    private void bindBorderMedal(final LaShouBorderMedalAuchorBeanHelper helper, final Holder holder, ContactBean item, final Context context) {
        holder.requestTag = item.getUserid();
        helper.loadAuchorBean(holder.requestTag, false, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onAuchorBeanLoaded(AuchorBean bean) {
                if (!(context instanceof Activity)) return;
                if (((Activity) context).isFinishing()) return;
                // The holder may have been recycled for another user meanwhile; reload for the current one.
                if (holder.requestTag.equals(bean.getUid())) {
                    holder.avatarView.loadData(bean, null, 0, 0);
                    return;
                }
                helper.loadAuchorBean(String.valueOf(holder.requestTag), false, this);
            }
        });
    }

    /**
     * Every badge and the read-status icon start hidden. getView shows only the one that fits the
     * count.
     */
    class Holder extends HolderWithRequestTag {
        TextView contentText;
        TextView snippetText;
        TextView timeText;
        TextView unreadNumText;
        ImageView readStatusImage;
        TextView unreadNum99Text;
        View rootLayout;


        public Holder(View root) {
            rootLayout = root.findViewById(R.id.root_layout);
            avatarView = (GoldBorderRoundedView) root.findViewById(R.id.auchor_iv);
            contentText = (TextView) root.findViewById(R.id.content_tv);
            snippetText = (TextView) root.findViewById(R.id.tv_content);
            timeText = (TextView) root.findViewById(R.id.tv_time);

            unreadNumText = (TextView) root.findViewById(R.id.tv_unread_num);
            readStatusImage = (ImageView) root
                    .findViewById(R.id.img_read_status);
            unreadNum99Text = (TextView) root
                    .findViewById(R.id.tv_unread_num99);

            unreadNum99Text.setVisibility(View.GONE);
            unreadNumText.setVisibility(View.GONE);
            readStatusImage.setVisibility(View.GONE);
        }

        /**
         * Only type 1 clears the selected state; any other value selects the text.
         */
        public void setContentSelected(int type) {
            if (type == 1) {
                contentText.setSelected(false);
            } else {
                contentText.setSelected(true);
            }
        }
    }
}
