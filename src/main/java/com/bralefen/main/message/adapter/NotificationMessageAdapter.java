/*
 * Binds PushNotificationBean items, the like and repost notices, to list rows through recycled
 * view holders. Each holder is itself the click and long-click listener for its row and its author
 * area, and picks the action by view id, with the bean carried in the view's tag. The sentence
 * comes from mType plus a content label from getTypeText. Tapping the row opens a replay, picture
 * or video detail screen by type, and tapping the author area opens the author's profile. A long
 * press on the row confirms and then deletes the record from PushDataManager and from the list.
 */
package com.bralefen.main.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NotificationMessageAdapter extends BaseAdapter {
    public final static String TAG = "NotificationMessageAdapter";

    /**
     * Owned by the adapter; callers' lists are copied in by setData and addData.
     */
    private List<PushNotificationBean> dataList = new ArrayList<PushNotificationBean>();
    private Context context;
    private LayoutInflater inflater;

    public NotificationMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored, so the list cannot be cleared through setData; anything else
     * replaces all items.
     */
    public void setData(List<PushNotificationBean> list) {
        if (list != null && list.size() > 0) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end; null or empty input changes nothing.
     */
    public void addData(List<PushNotificationBean> list) {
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

    /**
     * The holder lives in the row's tag, so a recycled row skips the lookups and only rebinds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_message_item_view, parent, false);
            viewHolder = new MessageViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        PushNotificationBean bean = dataList.get(position);
        viewHolder.bindData(bean);
        return convertView;
    }

    /**
     * A single holder serves both clickable views; onClick and onLongClick tell them apart by id,
     * and both views carry the same bean in their tags.
     */
    final class MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        View rootLayout;
        TextView contentTv;
        TextView timeTv;
        SimpleDraweeView rightIv;
        View anchorLayout;
        RoundedImageView anchorIv;

        MessageViewHolder(Context context, View convertView) {
            this.context = context;
            rootLayout = convertView.findViewById(R.id.root_layout);
            anchorLayout = convertView.findViewById(R.id.auchor_layout);
            anchorIv = (RoundedImageView) convertView.findViewById(R.id.auchor_iv);
            contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            rightIv = (SimpleDraweeView) convertView.findViewById(R.id.notification_right_iv);
        }

        void bindData(PushNotificationBean bean) {
            // A bean without an author clears the row and binds nothing.
            if (bean == null || bean.author == null) {
                rootLayout.setTag(null);
                anchorLayout.setTag(null);
                contentTv.setText("");
                timeTv.setText("");
                anchorLayout.setOnClickListener(null);
                rootLayout.setOnClickListener(null);
                rootLayout.setOnLongClickListener(null);
                return;
            }
            rootLayout.setTag(bean);
            anchorLayout.setTag(bean);
            FrescoImageLoader.getInstance().loadImage(anchorIv, bean.author.avatar);
            anchorIv.setVerified(bean.author.getVerifiedType(),bean.author.getTuHaoMedal());


            // The text is set only for mType 22 (like) or 23 (repost); for any other value it is
            // not set here, so the view keeps its earlier text.
            if (bean.mType == 22) {
                contentTv.setText(StringUtils.getString(R.string.message_user_like, bean.author.getVerifiedName(), getTypeText(bean.type)));
            } else if (bean.mType == 23) {
                contentTv.setText(StringUtils.getString(R.string.message_user_transpond,bean.author.getVerifiedName(), getTypeText(bean.type)));
            }

            timeTv.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
            // The image field goes through StringUtils.withMobileParam before loading, unlike the
            // avatar, which is loaded as given.
            FrescoImageLoader.getInstance().loadImage(rightIv, StringUtils.withMobileParam(bean.image));
            anchorLayout.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnLongClickListener(this);
        }

        /**
         * Maps the content type to a label: 2 is playback, 3 picture, 4 video, and any other value
         * falls back to live; for example, type 3 gives the sixin_picture string.
         */
        private String getTypeText(int type) {
            if (type == 2) {
                return StringUtils.getString(R.string.playback, new Object[0]);
            } else if (type == 3) {
                return StringUtils.getString(R.string.sixin_picture, new Object[0]);
            } else if (type == 4) {
                return StringUtils.getString(R.string.sixin_video, new Object[0]);
            }
            return StringUtils.getString(R.string.live, new Object[0]);
        }

        @Override
        public void onClick(View v) {
            // The tags are set in bindData before these listeners are installed, so the casts get
            // the bean bound to this row.
            switch (v.getId()) {
                case R.id.auchor_layout:
                    openAuthorPage((PushNotificationBean) v.getTag());
                    break;
                case R.id.root_layout:
                    openDetail((PushNotificationBean) v.getTag());
                    break;
                default:
                    break;
            }
        }

        private void openDetail(PushNotificationBean notification) {
            // Type 2 rebuilds a ReplayFeed from the notification's author, relateid, title and
            // image for ReplayActivity; types 3 and 4 pass only relateid. Any other type opens
            // nothing.
            if (notification.type == 2) {
                ReplayFeed feed = new ReplayFeed();
                feed.author = notification.author;
                feed.relateid = notification.relateid;
                feed.title = notification.title;
                feed.image = notification.image;
                ReplayActivity.startFeed(context, feed, "");
            } else if (notification.type == 3) {
                Intent intent = new Intent(context, ActivityPictureDetail.class);
                intent.putExtra("relateid", notification.relateid);
                context.startActivity(intent);
            } else if (notification.type == 4) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("relateid", notification.relateid);
                context.startActivity(intent);
            }
        }

        /**
         * Reached only from the author area, whose listener is set only when author is not null.
         */
        private void openAuthorPage(PushNotificationBean notification) {
            // 进入作者个人主页
            PersonalActivity.start(this.context, notification.author.uid, "", 0);
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the row itself offers deletion; false for any other view lets the default
            // handling run.
            if (v.getId() == R.id.root_layout) {
                final PushNotificationBean info = (PushNotificationBean) v.getTag();
                if (info == null) return false;

                MessageDialogManager manager = new MessageDialogManager(NotificationMessageAdapter.this.context);
                manager.show(new MessageDialogManager.ButtonClickListener() {
                    @Override
                    public void onConfirmClick() {
                        removeNotification(info);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                return true;
            }
            return false;
        }

        /**
         * The record is removed from storage by _id before the list; the list is redrawn even if
         * the bean is not found.
         */
        private void removeNotification(PushNotificationBean info) {
            if (info == null) {
                return;
            }
            PushDataManager.getInstance().deleteById(PushNotificationBean.class, info._id);
            if (dataList != null && dataList.contains(info)) {
                dataList.remove(info);
            }
            notifyDataSetChanged();
        }
    }
}
