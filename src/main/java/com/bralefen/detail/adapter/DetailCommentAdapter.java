/*
 * Feeds a pinned-header list with reply comments as one section whose header view is hidden, so
 * replies show as plain rows. getItemView recycles rows through a ViewHolder that binds one
 * ReplyBean at a time and keeps it for its click handler. Tapping the avatar opens the replier's
 * personal page, and tapping anywhere else on the row hands the reply to the Handler given at
 * construction. setReplyList swaps the backing list and refreshes the rows.
 */
package com.bralefen.detail.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.emoji.EmojiconTextView;
import com.bralefen.views.listview.pinned.PinnedHeaderFrameAdapter;

import java.util.List;

public class DetailCommentAdapter extends PinnedHeaderFrameAdapter {

    /**
     * Read by position in getItemView and replaced wholesale by setReplyList.
     */
    private List<ReplyBean> replyList;
    private Handler handler;

    public DetailCommentAdapter(Handler handler, List<ReplyBean> replyList) {
        this.handler = handler;
        this.replyList = replyList;
    }

    @Override
    public int getSectionCount() {
        // Exactly one section, so getItemView ignores groupPosition and indexes replyList by
        // childPosition alone.
        return 1;
    }

    @Override
    public int getItemCountInSection(int section) {
        return Utils.getListSize(replyList);
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        // the single section has no visible header
        if (convertView == null) {
            convertView = new View(parent.getContext());
        }
        convertView.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Object getSectionItem(int section){

        return section;
    }

    @Override
    public Object getChildItem(int section, int position){
        return position;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets layout params suited to
            // parent while the list adds the view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_replay_comment_item, parent, false);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReplyBean reply = replyList.get(childPosition);
        holder.bindReply(reply);
        return convertView;
    }

    /**
     * Holds one row's views and the reply currently bound, and is the click listener for both the
     * row and its avatar.
     */
    class ViewHolder implements View.OnClickListener {

        private RoundedImageView avatarView;
        private TextViewWithFont nameView;
        private TextViewWithFont timeView;
        private EmojiconTextView contentView;
        private ReplyBean reply;

        private void initViews(View contentView) {
            // The row root and the avatar share this listener, and onClick tells them apart by
            // view id, so any click off the avatar counts as a row click.
            contentView.setOnClickListener(this);
            avatarView = (RoundedImageView) contentView.findViewById(R.id.replay_comment_usericon);
            avatarView.setOnClickListener(this);
            nameView = (TextViewWithFont) contentView.findViewById(R.id.replay_comment_item_name);
            timeView = (TextViewWithFont) contentView.findViewById(R.id.replay_comment_item_time);
            EmojiconTextView emojiconTextView = (EmojiconTextView) contentView.findViewById(R.id.replay_comment_content);
            // The parameter named contentView is the row root, so the comment text view is stored
            // through this to reach the field of the same name.
            this.contentView = emojiconTextView;
        }

        private void bindReply(ReplyBean reply) {
            // Stored before the null check so that onClick on a recycled row sees the current
            // reply, even when that reply is null.
            this.reply = reply;
            if (reply == null || reply.user == null) {
                // Every field is cleared because the row may be recycled and would otherwise still
                // show the previous reply.
                avatarView.setVisibility(View.INVISIBLE);
                nameView.setText("");
                timeView.setText("");
                contentView.setText("");
                return;
            }
            avatarView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(avatarView, reply.user.avatar);
            avatarView.setVerified(reply.user.getVerifiedType(), reply.user.getTuHaoMedal());
            nameView.setText(reply.user.getVerifiedName());
            timeView.setText(TimeUtils.formatTimeAgoOrDate(reply.addtime));
            // A reply to another comment is shown as the comment_reply prefix, a %s placeholder, a
            // colon and the reply text, with the quoted user's name and a colour passed to
            // getHighlightText.
            if (reply.quote != null && reply.quote.user != null) {
                // Percent signs are doubled so a literal % in user text stays distinct from the %s
                // placeholder; for example "50% off" becomes "50%% off".
                String content = reply.content.replace("%", "%%");
                String quoteContent = reply.quote.content.replace("%", "%%");
                String quoteUserName = reply.quote.user.getVerifiedName().replace("%", "%%");
                String prefix = StringUtils.getString(R.string.comment_reply);
                String replyContent = prefix + "%s:" + content;
                CharSequence result = Utils.getHighlightText(contentView.getContext(), replyContent, R.color.user_color_19, -1, quoteUserName);
                contentView.setText(result);
            } else {
                contentView.setText(reply.content);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.replay_comment_usericon:
                    if (reply == null || reply.user == null) {
                        return;
                    }
                    PersonalActivity.start(v.getContext(), reply.user.uid, "", 0);
                    break;
                default:
                    if (reply == null) {
                        return;
                    }
                    // Row taps go to the owning handler with what set to 10001 and the reply as
                    // obj, so the response is left to whoever created the adapter.
                    Message msg = handler.obtainMessage();
                    msg.what = 10001;
                    msg.obj = reply;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Stores the given list reference as is, then asks the list to redraw every row.
     */
    public void setReplyList(List<ReplyBean> replyList) {
        this.replyList = replyList;
        notifyDataSetChanged();
    }
}
