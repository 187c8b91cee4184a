/*
 * Binds PushOfficialBean messages to list rows, each showing the sender's avatar, the message text
 * and a relative time. When a message has a scheme, a colored view-details label is added to its
 * text, and tapping the text opens that scheme with an ACTION_VIEW Intent. setData replaces and
 * addData appends the items, and each recycled row keeps its view holder in its tag.
 */
package com.bralefen.main.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OfficialMessageAdapter extends BaseAdapter {
    public final static String TAG = "OfficialMessageAdapter";

    /**
     * Owned by the adapter; items are copied in from callers' lists.
     */
    private List<PushOfficialBean> dataList = new ArrayList<PushOfficialBean>();
    private Context context;
    private LayoutInflater inflater;

    public OfficialMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored, so setData never clears the list; otherwise all items are
     * replaced.
     */
    public void setData(List<PushOfficialBean> list) {
        if (list != null && list.size() > 0) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current items; null or empty input changes nothing.
     */
    public void addData(List<PushOfficialBean> list) {
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.official_message_item_view, parent, false);
            viewHolder = new MessageViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        PushOfficialBean bean = dataList.get(position);
        viewHolder.bindData(bean);
        return convertView;
    }

    /**
     * Static, so it has no access to adapter state and keeps the context it was given.
     */
    final static class MessageViewHolder {
        Context context;
        View rootLayout;
        TextView contentTv;
        TextView timeTv;
        RoundedImageView avatarIv;

        MessageViewHolder(Context context, View convertView) {
            this.context = context;
            rootLayout = convertView.findViewById(R.id.root_layout);
            avatarIv = (RoundedImageView) convertView.findViewById(R.id.auchor_iv);
            contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            timeTv = (TextView) convertView.findViewById(R.id.time_tv);
        }

        void bindData(final PushOfficialBean bean) {
            // A null bean or sender clears the text and the tag only; the avatar and the click
            // listener stay, and that listener returns early once the tag is null.
            if (bean == null || bean.sender == null) {
                contentTv.setTag(null);
                contentTv.setText("");
                timeTv.setText("");
                return;
            }
            // The bean is tagged on contentTv, not the row, because only the text is clickable
            // here.
            contentTv.setTag(bean);
            FrescoImageLoader.getInstance().loadImage(avatarIv, bean.sender.avatar);
            avatarIv.setVerified(bean.sender.getVerifiedType(),bean.sender.getTuHaoMedal());

            if (!TextUtils.isEmpty(bean.scheme)) {
                String viewDetails = StringUtils.getString(R.string.message_view_details, new Object[0]);
                // Each % in contents is doubled to %%, the String.format escape for a literal
                // percent sign, before a space and the label are appended; buildColoredText gets
                // the label as the part to color with user_color_19.
                String msg = bean.contents.replace("%", "%%") + " " + viewDetails;
                contentTv.setText(Utils.buildColoredText(context, msg, R.color.user_color_19 , -1, viewDetails));
            } else {
                contentTv.setText(bean.contents);
            }

            timeTv.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
            // The listener reads the bean from the tag at click time, so a recycled row opens the
            // scheme of the bean it currently shows.
            contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushOfficialBean info = (PushOfficialBean) v.getTag();
                    if (info == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(info.scheme)) {
                        if (info.scheme.startsWith("bralefen://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(info.scheme));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(info.scheme));
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
