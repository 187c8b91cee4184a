/*
 * Renders a gift message on the right-hand side of a chat list. The constructor inflates the
 * layout and caches its child views, and setListeners wires the adapter's shared click handlers.
 * bindData passes an entry to bindGift only when its unreadCount is 6. bindGift fills in the icon,
 * title and experience text, fixes the content width, toggles the time row and send-state
 * indicators, and reloads the avatar from the anchor stored through setAuthor. Views are reused
 * between entries, so anything bindGift skips keeps the value the last bound entry gave it.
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

public class ChatRightGiftHolder extends ChatRightHolder {

	private LinearLayout sendStateLayout;
	private ProgressBar sendingProgress;
	private ImageView sendFailIcon;

	/**
	 * Copied from the inherited maxWidth once in the constructor and then applied as the content
	 * width on every bind.
	 */
	private int giftWidth = 0;

	private RoundedImageView giftIcon;
	private TextView giftTitle;
	private TextView giftExpText;
	private RelativeLayout contentLayout;

	public ChatRightGiftHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);
		giftWidth = maxWidth;
		this.itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_gift, null);
		this.timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_gift_timelayout);
		this.sendStateLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_gift_layout_sendstate);
		this.timeView = (TextView) itemView.findViewById(R.id.chat_right_gift_textview_time);
		this.avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_gift_imageview_userpic);
		this.sendingProgress = (ProgressBar) itemView.findViewById(R.id.chat_right_gift_progressbar_sending);
		this.sendFailIcon = (ImageView) itemView.findViewById(R.id.chat_right_gift_imageview_sendfail);
		this.giftIcon = (RoundedImageView) itemView.findViewById(R.id.chat_right_gift_imageview_gift_icon);
		this.giftTitle = (TextView) itemView.findViewById(R.id.chat_right_gift_textview_title);
		this.giftExpText = (TextView) itemView.findViewById(R.id.chat_right_gift_textview_rmb);
		this.contentLayout = (RelativeLayout) itemView.findViewById(R.id.chat_right_gift_contentlayout);

		this.timeViewId = R.id.chat_right_gift_textview_time;
		this.timeLayoutId = R.id.chat_right_gift_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener click, ChatAdapter.ChatAdapterOnLongclickListener longclick) {

		super.setListeners(click, longclick);

		// Listeners are attached only when both are non-null; if either is null, the fail icon and
		// content area get none from this holder.
		if (click != null && longclick != null) {
			sendFailIcon.setOnClickListener(click);
			contentLayout.setOnLongClickListener(longclick);
			contentLayout.setOnClickListener(click);
		}
	}

	private void bindGift(MessageChatEntry messageEntry) {
		// With no gift, the icon, title and experience text are left untouched and only a debug
		// line is logged; width, time row and send state are still applied further down.
		if (messageEntry.gift != null) {
			FrescoImageLoader.getInstance().loadImage(giftIcon, messageEntry.gift.icon);
			if (!TextUtils.isEmpty(messageEntry.gift.giftname)) {
				giftTitle.setText(StringUtilsLite.getString(R.string.imchat_send_gift_name, messageEntry.gift.giftname));
			} else {
				giftTitle.setText(StringUtilsLite.getString(R.string.imchat_send_bralefen_gift));
			}

			// The experience text falls back in order: property.descexp, then thumbUrl, then the
			// plain imchat_exp string. For example, with a null property and a thumbUrl of "5",
			// "5" is formatted into imchat_exp_num.
			if (messageEntry.gift.property != null && !TextUtils.isEmpty(messageEntry.gift.property.descexp)) {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp_num, messageEntry.gift.property.descexp));
			} else if (!TextUtils.isEmpty(messageEntry.thumbUrl)) {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp_num, messageEntry.thumbUrl));
			} else {
				giftExpText.setText(StringUtilsLite.getString(R.string.imchat_exp));
			}

		} else {
			LivingLog.debug("getLocalGiftJson", "giftBean==null");
		}

		// The cast needs contentLayout's parent in the inflated layout to be a LinearLayout, or it
		// throws ClassCastException.
		LinearLayout.LayoutParams rllp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rllp.width = giftWidth;
		contentLayout.setLayoutParams(rllp);
		if (messageEntry.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageEntry.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		// sendState 0 shows the progress bar, 1 hides both indicators and 2 shows the fail icon;
		// any other value leaves both as the previous binding set them.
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
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
		}
	}

	@Override
	public View getView(int type) {
		if (type == 6) {
			return itemView;
		}
		return itemView;
	}

	@Override
	public void bindData(MessageChatEntry data, int type) {
		// The type argument is not consulted: only an entry whose unreadCount is 6 is bound, and a
		// null or other entry leaves every view unchanged.
		if (data != null && data.unreadCount == 6) {
			this.bindGift(data);
		}
	}

}
