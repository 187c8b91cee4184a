/*
 * Lists red packet entries, each showing the sender's avatar and name, a relative send time, and a
 * title with the amount in units of ten thousand, its number drawn in colour. setItems copies the
 * given entries into the adapter's own list, sorts that copy with the comparator and refreshes the
 * view. getView reuses recycled rows through ViewHolder tags.
 */
package com.bralefen.redpacket.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorldRedPacketFlyAdapter extends BaseAdapter {

    public static class ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView timeView;
        public TextView titleView;
    }

    private Context context;
    private LayoutInflater inflater;

    private List<WorldRedPacketItemBean> items = new ArrayList<WorldRedPacketItemBean>();
    // Larger amount first; equal amounts ordered by earlier add time
    private Comparator<WorldRedPacketItemBean> comparator = new Comparator<WorldRedPacketItemBean>() {
        @Override
        public int compare(WorldRedPacketItemBean lhs, WorldRedPacketItemBean rhs) {
            // A null on either side compares as equal. Otherwise, for amounts 50000 and 30000 the
            // method returns -1, so the 50000 entry comes first.
            if (lhs == null || rhs == null) {
                return 0;
            }

            if (lhs.amount < rhs.amount) {
                return 1;
            } else if (lhs.amount > rhs.amount) {
                return -1;
            } else {
                // addtime is treated as seconds, since getView multiplies it by 1000. With equal
                // amounts, addtimes 100 and 200 return -1, which keeps the earlier one first.
                if (lhs.addtime < rhs.addtime) {
                    return -1;
                } else if (lhs.addtime > rhs.addtime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    public WorldRedPacketFlyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<WorldRedPacketItemBean> list) {
        // Clearing first means a null or empty list leaves the adapter empty. Sorting acts on the
        // adapter's copy, so the caller's list keeps its order.
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
            Collections.sort(items, comparator);
        }
        notifyDataSetChanged();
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
        // Every row reports id 0, so row ids do not identify entries.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with no parent, and its holder is stored in the tag so that a
        // recycled row skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.world_redpacket_fly_item, null);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.world_redpacket_sender_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.world_redpacket_sender_name);
            holder.timeView = (TextView)convertView.findViewById(R.id.world_redpacket_sender_time);
            holder.titleView = (TextView)convertView.findViewById(R.id.world_redpacket_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        WorldRedPacketItemBean item = items.get(position);
        if (item != null) {
            if (item.senderinfo != null) {
                FrescoImageLoader.getInstance().loadImage(holder.avatar, item.senderinfo.avatar);
                holder.nameView.setText(item.senderinfo.getVerifiedName());
            } else {
                // Clearing the avatar and the name stops a recycled row from showing the previous
                // sender.
                holder.avatar.setImageURI((Uri) null);
                holder.nameView.setText("");
            }

            holder.timeView.setText(TimeUtils.formatDayRelativeClock(item.addtime * 1000L));

            // Integer division truncates: an amount of 125000 becomes 12 before it is formatted.
            String amount = StringUtils.getString(R.string.ten_thousand_number, item.amount/10000L);
            SpannableString ss = new SpannableString(StringUtils.getString(R.string.redpacket_sent_tip, amount));
            // The colour covers offsets 2 up to 2 plus the length of the amount text, so the tip
            // text must place the amount at offset 2. For a 2-character amount, that is characters
            // 2 and 3.
            ss.setSpan(new ForegroundColorSpan(0xffd74e42), 2, amount.length()+2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.titleView.setText(ss);
        }

        return convertView;
    }

}
