/*
 * Supplies the rows of a reply list, showing each poster's avatar, verified name, relative time
 * and text. When a reply quotes another, the row shows the quoted text too, with the quoted
 * author's name colored. The adapter keeps the list reference it is given, and setReplies swaps it
 * for another. Reply and delete taps become Messages to the constructor's Handler, with obj set to
 * the tapped reply; avatar taps open the poster's profile. Every clickable view carries its row
 * position as a tag, which the listeners use to look up the reply.
 */
package com.bralefen.replay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.emoji.EmojiconTextView;

import java.util.List;

public class ReplayCommentAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		public RoundedImageView avatarView;
		public TextViewWithFont replyButton;
		public TextViewWithFont deleteButton;
		public TextViewWithFont nameView;
		public TextViewWithFont timeView;
		public EmojiconTextView contentView;

		private ViewHolder() {
		}
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list object is stored as is, so removeReply changes the list the caller also
	 * holds.
	 */
	private List<ReplyBean> replies;
	private Handler handler;

	public ReplayCommentAdapter(Context context, Handler handler,
			List<ReplyBean> replies) {
		this.context = context;
		this.handler = handler;
		this.replies = replies;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		if (replies == null)
			return 0;
		else
			return replies.size();
	}

	/**
	 * Returns the position itself, not the ReplyBean; code that needs the reply indexes replies
	 * directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setReplies(List<ReplyBean> replies) {
		this.replies = replies;
		notifyDataSetChanged();
	}

	/**
	 * Null replies and replies with an empty rid are ignored. Removal goes through
	 * List.remove(Object), so the match follows ReplyBean's equals.
	 */
	public void removeReply(ReplyBean reply) {
		if (reply == null
				|| TextUtils.isEmpty(reply.rid)) {
			return;
		}
		if (replies == null || replies.size() == 0) {
			return;
		}
		replies.remove(reply);
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.replay_comment_item,
					parent, false);
			holder = new ViewHolder();

			holder.avatarView = (RoundedImageView) convertView
					.findViewById(R.id.replay_comment_usericon);
			holder.avatarView.setOnClickListener(avatarClickListener);

			holder.replyButton = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_reply);
			holder.replyButton.setOnClickListener(actionClickListener);

			holder.deleteButton = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_delete);
			holder.deleteButton.setOnClickListener(actionClickListener);

			holder.nameView = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_item_name);
			holder.timeView = (TextViewWithFont) convertView
					.findViewById(R.id.replay_comment_item_time);
			holder.contentView = (EmojiconTextView) convertView
					.findViewById(R.id.replay_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are only requested for positions below getCount, so replies is non-null here.
		ReplyBean reply = replies.get(position);
		if (reply != null && reply.user != null) {
			FrescoImageLoader.getInstance().loadImage(holder.avatarView, reply.user.avatar);
			holder.avatarView.setVerified(reply.user.getVerifiedType(),
					reply.user.getTuHaoMedal());
			holder.nameView.setText(reply.user.getVerifiedName());
			holder.timeView.setText(TimeUtils.formatTimeAgoOrDate(reply.addtime));
			// blocked comments are drawn in a translucent gray
			if (reply.blocked) {
				// Colors are ARGB: the blocked value has alpha 0x7f, about half opacity, and the
				// normal value is fully opaque.
				holder.contentView.setTextColor(0x7f4c4c4c);
			} else {
				holder.contentView.setTextColor(0xff383838);
			}
			if (reply.quote == null || reply.quote.user == null) {
				holder.contentView.setText(reply.content);
			} else {
				// escape '%' so the text can be used as a format string
				String content = reply.content;
				content = content.replace("%", "%%");
				String quote = reply.quote.content;
				quote = quote.replace("%", "%%");
				String name = reply.quote.user.getVerifiedName();
				name = name.replace("%", "%%");

				// Example: content "hi" and quote "ok" give the prefix string, then
				// "%s:hi//%s:ok". The same @name is passed twice alongside the two %s slots.
				StringBuffer sb = new StringBuffer();
				sb.append(StringUtils.getString(R.string.reply_with_percent)).append(
						"%s:");
				sb.append(content).append("//").append("%s:").append(quote);

				String mention = "@" + name;
				holder.contentView.setText(Utils.getColorSpanText(context, sb.toString(),
						R.color.user_color_19, -1,
						mention, mention));
			}
		}

		// Set on every bind, because a recycled row may still carry the other visibility from its
		// previous reply.
		if (isOwnReply(reply))
			holder.deleteButton.setVisibility(View.VISIBLE);
		else
			holder.deleteButton.setVisibility(View.GONE);

		// Tags are refreshed on every bind so that a recycled view reports its current position,
		// not the one it was inflated for.
		holder.replyButton.setTag(position);
		holder.deleteButton.setTag(position);
		holder.avatarView.setTag(position);
		return convertView;
	}

	/**
	 * An empty uid is never a match. When no user is logged in, the comparison is against null and
	 * returns false.
	 */
	private boolean isCurrentUser(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		return uid
				.equals(UserUtils.getCurrentUser() == null ? null : UserUtils.getCurrentUser().uid);
	}

	private boolean isOwnReply(ReplyBean reply) {
		if (reply == null || reply.user == null) {
			return false;
		}
		return isCurrentUser(reply.user.getUid());
	}

	/**
	 * Any other view id leaves what at 0, so nothing is sent. Both message codes are positive, so
	 * the what > 0 test is what lets them through.
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int i = v.getId();
			int what = 0;
			if (i == R.id.replay_comment_reply) {
				what = ReplayCommentView.MSG_REPLY;
			} else if (i == R.id.replay_comment_delete) {
				what = ReplayCommentView.MSG_DELETE;
			}
			if (what > 0) {
				Message msg = handler.obtainMessage();
				int position = (Integer) v.getTag();
				ReplyBean reply = replies.get(position);
				msg.what = what;
				msg.obj = reply;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Opens the poster's profile by uid. Nothing happens when the reply has no user.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ReplyBean reply = replies.get(position);
			if (reply.user != null) {
				PersonalActivity.start(context, reply.user.uid, "",
						0);
			}
		}
	};

}
