/*
 * Renders a right-side chat message for a gift tied to a video. The constructor inflates a
 * dedicated layout and caches its views, and setListeners attaches the adapter's handlers to the
 * fail icon and content area. bindData calls bindGift only for entries whose unreadCount is 15.
 * bindGift writes the video-specific title and experience text and shows the video's image in the
 * icon slot. It then sizes the content area, toggles the time row and send state, and reloads the
 * avatar from the stored anchor.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;

public class ChatRightGiftVideoHolder extends ChatRightHolder {

	private LinearLayout sendStateLayout;
	private ProgressBar sendingProgress;
	private ImageView sendFailIcon;
	/**
	 * Taken from the inherited maxWidth in the constructor and written into the content area's
	 * layout params on each bind.
	 */
	private int giftWidth = 0;

	private RoundedImageView giftIcon;
	private TextView giftTitle;
	private TextView giftExpText;
	private RelativeLayout contentLayout;

	public ChatRightGiftVideoHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);

		giftWidth = maxWidth;
		this.itemView = LinearLayout.inflate(context, R.layout.chatactivity_right_videogift, null);
		this.timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_videogift_timelayout);
		this.sendStateLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_videogift_layout_sendstate);
		this.timeView = (TextView) itemView.findViewById(R.id.chat_right_videogift_textview_time);
		this.avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_videogift_imageview_userpic);
		this.sendingProgress = (ProgressBar) itemView.findViewById(R.id.chat_right_videogift_progressbar_sending);
		this.sendFailIcon = (ImageView) itemView.findViewById(R.id.chat_right_videogift_imageview_sendfail);
		this.giftIcon = (RoundedImageView) itemView.findViewById(R.id.chat_right_videogift_imageview_gift_icon);
		this.giftTitle = (TextView) itemView.findViewById(R.id.chat_right_videogift_textview_title);
		this.giftExpText = (TextView) itemView.findViewById(R.id.chat_right_videogift_textview_rmb);
		this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.chat_right_videogift_contentlayout);

		this.timeViewId = R.id.chat_right_videogift_textview_time;
		this.timeLayoutId = R.id.chat_right_videogift_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener click, ChatAdapter.ChatAdapterOnLongclickListener longclick) {
		super.setListeners(click, longclick);
		// Both listeners must be non-null before any are attached here; otherwise only the
		// superclass call takes effect.
		if (click != null && longclick != null) {
			sendFailIcon.setOnClickListener(click);
			contentLayout.setOnLongClickListener(longclick);
			contentLayout.setOnClickListener(click);
		}
	}

	private void bindGift(MessageChatEntry messageEntry) {

		// A null gift only logs and leaves title and experience text as the previous entry left
		// them; the remaining steps still run.
		if (messageEntry.gift != null) {
			FrescoImageLoader.getInstance().loadImage(giftIcon, messageEntry.gift.icon);
			if (!TextUtils.isEmpty(messageEntry.gift.giftname)) {
				giftTitle.setText(StringUtilsLite.getString(R.string.imchat_like_your_video_send_one_gift_name, String.valueOf(messageEntry.gift.giftname)));
			} else {
				giftTitle.setText(StringUtilsLite.getString(R.string.imchat_like_your_video_send_one_bralefen_gift));
			}

			// Same fallback chain for the experience text: gift.property.descexp first, then
			// thumbUrl formatted into imchat_exp_num, and otherwise the bare imchat_exp string.
			if (messageEntry.gift.property != null && !TextUtils.isEmpty(messageEntry.gift.property.descexp)) {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp_num, messageEntry.gift.property.descexp));
			} else if (!TextUtils.isEmpty(messageEntry.thumbUrl)) {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp_num, messageEntry.thumbUrl));
			} else {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp));
			}
		} else {
			LivingLog.debug("jdoe", "giftBean==null");
		}

		// This runs after the gift branch, so giftIcon ends up loading the video's image, or the
		// default head drawable when videoInfo is null, regardless of gift.icon.
		if (messageEntry.videoInfo != null) {
			FrescoImageLoader.getInstance().loadImage(giftIcon, messageEntry.videoInfo.image);
		} else {
			FrescoImageLoader.getInstance().loadImage(giftIcon, FrescoImageLoader.getResourceUrl(R.drawable.head_default));
		}

		// The cast assumes contentLayout sits in a LinearLayout and fails with ClassCastException
		// otherwise.
		LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rllp.width = giftWidth;
		contentLayout.setLayoutParams(rllp);
		if (messageEntry.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageEntry.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		// Only the values 0, 1 and 2 change the indicators; any other sendState keeps the
		// visibility left by the last bound entry.
		if (messageEntry.sendState == 0) {
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailIcon.setVisibility(View.GONE);
		} else if (messageEntry.sendState == 1) {
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
		} else if (messageEntry.sendState == 2) {
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
		}
		// The anchor comes from setAuthor in ChatRightHolder; when it is null, the avatar is not
		// reloaded.
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
		}
	}

	@Override
	public View getView(int type) {
		if (type == 15) {
			return itemView;
		}
		return itemView;

	}

	@Override
	public void bindData(MessageChatEntry data, int type) {
		// The decision rests on unreadCount being 15, not on the type argument; anything else,
		// null included, is ignored.
		if (data != null && data.unreadCount == 15) {
			this.bindGift(data);
		}
	}

}
