/*
 * Shows an incoming image message. The constructor inflates the row and caches its views, and
 * setListeners puts taps on the cover layout that sits over the image. bindData always calls
 * bindImage, with no null check or type switch. bindImage sizes the cut image from the thumbnail
 * fields and loads the picture into the animated drawee. It then toggles the time row and finishes
 * with bindCommon for the avatar.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.dealing.ImageDealing;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatLeftImageHolder extends ChatLeftHolder {
	private CutImageView cutImage;
	private RelativeLayout coverLayout;

	private SimpleDraweeView animatedImage;

	public ChatLeftImageHolder(Context context, int audienceState, int type) {
		super(context, audienceState, type);
		itemView = LinearLayout.inflate(context,
				R.layout.fanbingbing_chatactivity_left_image, null);
		timeLayout = (LinearLayout) itemView
				.findViewById(R.id.chat_leftimage_timelayout);
		timeView = (TextView) itemView
				.findViewById(R.id.chat_leftimage_text_textview_time);
		avatarView = (GoldBorderRoundedView) itemView
				.findViewById(R.id.chat_avatar);
		cutImage = (CutImageView) itemView
				.findViewById(R.id.chat_leftimage_cut_animated);
		animatedImage = (SimpleDraweeView) itemView
				.findViewById(R.id.chat_leftimage_aimple_animated);
		coverLayout = (RelativeLayout) itemView
				.findViewById(R.id.chat_leftimage_layout_imagezhezhao);
		timeViewId = R.id.chat_leftimage_text_textview_time;
		timeLayoutId = R.id.chat_leftimage_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener, longClickListener);
		// The cover layout gets listeners only when both are non-null, so a half-set pair leaves
		// it without click handling.
		if (clickListener != null && longClickListener != null) {
			coverLayout.setOnLongClickListener(longClickListener);
			coverLayout.setOnClickListener(clickListener);
		}
	}

	private void bindImage(MessageChatEntry messageChat) {

		// Layout params are rewritten on every bind because a recycled row would otherwise keep
		// the previous image's size.
		RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) cutImage
				.getLayoutParams();
		linearParams1.height = (int) messageChat.thumbWidth;
		linearParams1.width = (int) messageChat.thumbHeight;
		cutImage.setLayoutParams(linearParams1);
		LivingLog.debug("imchat", "imageHeight===" + messageChat.thumbWidth
				+ "  imageWidth==" + messageChat.thumbHeight);
		// messageChat.title is handed to ImageDealing as the source to load from; the picture goes
		// into animatedImage, not cutImage.
		ImageDealing.getInstance().loadImageFromJson(animatedImage,
				messageChat.title);

		if (messageChat.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChat.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		bindCommon(messageChat);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 4:
			return itemView;
		default:
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry messageChat, int position) {
		// Every entry is bound as an image; unreadCount is not consulted here.
		bindImage(messageChat);
	}

}
