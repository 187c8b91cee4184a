/*
 * Binds PushFollowerBean follower notices to list rows, reusing one view holder per recycled row
 * through the row's tag. Each row shows the follower's avatar with verified badge, a followed-you
 * sentence and a relative time. Tapping a row opens the follower's profile page. A long press asks
 * for confirmation through MessageDialogManager, then deletes the record from PushDataManager and
 * from the in-memory list.
 */
package com.bralefen.main.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NewFansMessageAdapter extends BaseAdapter {
    public final static String TAG = "NewFansMessageAdapter";

    /**
     * Owned by the adapter; setData and addData copy callers' items into it, so later changes to
     * those lists do not show here.
     */
    private List<PushFollowerBean> dataList = new ArrayList<PushFollowerBean>();
    private Context context;
    private LayoutInflater inflater;

    public NewFansMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty list is ignored, so setData cannot empty the adapter; any other list
     * replaces every current item.
     */
    public void setData(List<PushFollowerBean> list) {
        if (list != null && list.size() > 0) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current items; null or empty input changes nothing.
     */
    public void addData(List<PushFollowerBean> list) {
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

    /**
     * The position doubles as the id, so ids shift when an earlier row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated only when no recycled view is offered; bindData then resets every field
     * and listener, so a reused row never shows the previous bean.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.newfans_message_item_view, parent, false);
            viewHolder = new MessageViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        PushFollowerBean bean = dataList.get(position);
        viewHolder.bindData(bean);
        return convertView;
    }

    /**
     * Not static, so it can reach the adapter's dataList and notifyDataSetChanged when a row is
     * removed.
     */
    final class MessageViewHolder {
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

        void bindData(final PushFollowerBean bean) {
            // A bean without a user clears the row, its tag and its listeners.
            if (bean == null || bean.user == null) {
                rootLayout.setTag(null);
                rootLayout.setOnClickListener(null);
                rootLayout.setOnLongClickListener(null);
                avatarIv.setImageDrawable(null);
                contentTv.setText("");
                timeTv.setText("");
                return;
            }
            // The bean is kept on the row's tag and read back in the listeners, so each listener
            // acts on whatever bean the row currently shows.
            rootLayout.setTag(bean);
            FrescoImageLoader.getInstance().loadImage(avatarIv, bean.user.avatar);
            avatarIv.setVerified(bean.user.getVerifiedType(),bean.user.getTuHaoMedal());
            contentTv.setText(StringUtils.getString(R.string.message_user_follow_you, bean.user.getVerifiedName()));
            timeTv.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is installed only after the tag is set to a bean that has
                    // a user, so info and info.user are set here.
                    PushFollowerBean info = (PushFollowerBean) v.getTag();
                    // 关注者个人主页
                    PersonalActivity.start(context, info.user.uid, "", 0);
                }
            });

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final PushFollowerBean info = (PushFollowerBean) v.getTag();
                    if (info == null) return false;

                    // Uses the adapter's context for the confirmation dialog, the same one given
                    // to every holder.
                    MessageDialogManager manager = new MessageDialogManager(NewFansMessageAdapter.this.context);
                    manager.show(new MessageDialogManager.ButtonClickListener() {
                        @Override
                        public void onConfirmClick() {
                            removeFollower(info);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });

                    return true;
                }
            });
        }

        /**
         * The stored record is deleted by _id first; the list is redrawn even when the bean is not
         * found in dataList.
         */
        private void removeFollower(PushFollowerBean info) {
            if (info == null) {
                return;
            }
            PushDataManager.getInstance().deleteById(PushFollowerBean.class, info._id);
            if (dataList != null && dataList.contains(info)) {
                dataList.remove(info);
            }
            notifyDataSetChanged();
        }
    }
}
