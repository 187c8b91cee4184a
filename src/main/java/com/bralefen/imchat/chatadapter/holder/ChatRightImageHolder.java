/*
 * Renders an image message on the right-hand side of a chat, with send progress and failure state.
 * The constructor inflates the image layout and caches the image, mask, tip and progress views.
 * bindData hands entries with unreadCount 4 to bindImage, which loads the picture, sizes the crop
 * view, toggles the time row, applies the send state and reloads the avatar. bindEntry repeats
 * only the send-state part, so progress and failure views can be refreshed without reloading the
 * image. Both paths apply the same visibility rules.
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.dealing.ImageDealing;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatRightImageHolder extends ChatRightHolder {

	private SimpleDraweeView animatedImage;
	private ProgressBar sendingProgress;
	private ImageView sendFailIcon;
	private LinearLayout maskLayout;
	private CutImageView cutImage;
	private LinearLayout tipLayout;
	private TextView tipText;
	private LinearLayout sendingLayout;
	private TextView progressText;

	public ChatRightImageHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);
		this.itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_image, null);
		this.timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_rightimage_timelayout);
		this.timeView = (TextView) itemView.findViewById(R.id.chat_rightimage_text_textview_time);
		this.avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_rightimage_text_imageview_userpic);
		this.sendingProgress = (ProgressBar) itemView.findViewById(R.id.chat_rightimage_text_progressbar_sending);
		this.sendFailIcon = (ImageView) itemView.findViewById(R.id.chat_rightimage_text_imageview_sendfail);
		this.maskLayout = (LinearLayout) itemView.findViewById(R.id.chat_rightimage_layout_imagezhezhao);
		this.cutImage = (CutImageView) itemView.findViewById(R.id.chat_rightimage_cut_animated);
		this.animatedImage = (SimpleDraweeView) itemView.findViewById(R.id.chat_rightimage_aimple_animated);
		this.tipLayout = (LinearLayout) itemView.findViewById(R.id.chat_rightimage_text_layout_jueshoutishi);
		this.tipText = (TextView) itemView.findViewById(R.id.chat_rightimage_text_textview_jueshoutishi);
		this.sendingLayout = (LinearLayout) itemView.findViewById(R.id.chat_rightimage_text_layout_sending);
		this.progressText = (TextView) itemView.findViewById(R.id.chat_rightimage_text_textview_send_prograss);
		this.timeViewId = R.id.chat_right_text_textview_time;
		this.timeLayoutId = R.id.chat_right_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener click, ChatAdapter.ChatAdapterOnLongclickListener longclick) {

		super.setListeners(click, longclick);

		// Listeners are attached only when both are non-null. Clicks on the fail icon and on the
		// mask layout, plus long-clicks on the mask, go to the adapter's shared handlers.
		if (click != null && longclick != null) {
			sendFailIcon.setOnClickListener(click);
			maskLayout.setOnLongClickListener(longclick);
			maskLayout.setOnClickListener(click);
		}
	}

	private void bindImage(MessageChatEntry messageEntry) {
		long t1 = System.currentTimeMillis();
		// When imageParam is null, no load is started and animatedImage keeps whatever the
		// previously bound entry showed.
		if (messageEntry.imageParam != null) {
			String caption = messageEntry.imageParam.path;
			if (!TextUtils.isEmpty(caption) && caption.startsWith("http:") && !TextUtils.isEmpty(messageEntry.imageParam.imageJson)) {
				ImageDealing.getInstance().loadImageFromJson(animatedImage, messageEntry.imageParam.imageJson);
			} else {
				FrescoImageLoader.getInstance().loadImage(animatedImage, caption);
			}
		}

		// t1 and t2 measure only the time spent starting the load, for the log line below.
		long t2 = System.currentTimeMillis();
		LivingLog.e("jsm", "display right image cost:" + (t2 - t1) + "ms");

		// The cast needs cutImage's parent to be a RelativeLayout. The crop view is sized from the
		// entry's thumbWidth and thumbHeight, each narrowed to int by the cast.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cutImage.getLayoutParams();
		lp.height = (int) messageEntry.thumbWidth;
		lp.width = (int) messageEntry.thumbHeight;
		cutImage.setLayoutParams(lp);

		if (messageEntry.isSelected) {
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageEntry.tag);
		} else {
			timeLayout.setVisibility(View.GONE);
		}
		LivingLog.debug("Progrss", "messageChat.MESSAGE_SEND_STATE" + messageEntry.sendState);
		// For sendState 0, the progress bar and percent row are shown and the fail icon and tip
		// are hidden; each check skips the call when the view already has that visibility.
		if (messageEntry.sendState == 0) {
			if (sendingProgress.getVisibility() != View.VISIBLE) {
				sendingProgress.setVisibility(View.VISIBLE);
			}

			if (sendFailIcon.getVisibility() != View.GONE) {
				sendFailIcon.setVisibility(View.GONE);
			}
			if (sendingLayout.getVisibility() != View.VISIBLE) {
				sendingLayout.setVisibility(View.VISIBLE);
			}

			if (tipLayout.getVisibility() != View.GONE) {
				tipLayout.setVisibility(View.GONE);
			}
			LivingLog.debug("Progrss", "-imageholder---更新进度----messageChat.picPrograss=" + messageEntry.badgeCount);
			// show at most 99% while the message is still sending
			if (messageEntry.badgeCount == 100) {
				// The clamp is written back into the entry, so it keeps 99 after this bind. Only
				// exactly 100 is clamped: 42 shows "42%", and 100 shows "99%".
				messageEntry.badgeCount = 99;
			}
			progressText.setText(messageEntry.badgeCount + "%");
		} else if (messageEntry.sendState == 1) {
			sendingProgress.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		} else if (messageEntry.sendState == 2) {
			sendingProgress.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			if (messageEntry.mediaType == 1615) {
				tipLayout.setVisibility(View.VISIBLE);
			} else if (messageEntry.mediaType == 1628) {
				tipLayout.setVisibility(View.VISIBLE);
			} else {
				tipLayout.setVisibility(View.GONE);
			}
		}
		// A null anchor skips the avatar reload, so the previous avatar stays visible.
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
		}
	}

	@Override
	public void bindEntry(MessageChatEntry messageEntry) {
		if (messageEntry.sendState == 0) {
			if (sendingProgress.getVisibility() != View.VISIBLE) {
				sendingProgress.setVisibility(View.VISIBLE);
			}

			if (sendFailIcon.getVisibility() != View.GONE) {
				sendFailIcon.setVisibility(View.GONE);
			}
			if (sendingLayout.getVisibility() != View.VISIBLE) {
				sendingLayout.setVisibility(View.VISIBLE);
			}

			if (tipLayout.getVisibility() != View.GONE) {
				tipLayout.setVisibility(View.GONE);
			}
			LivingLog.debug("Progrss", "-imageholder---更新进度----messageChat.picPrograss=" + messageEntry.badgeCount);

			// show at most 99% while the message is still sending
			if (messageEntry.badgeCount == 100) {
				messageEntry.badgeCount = 99;
			}
			progressText.setText(messageEntry.badgeCount + "%");
		} else if (messageEntry.sendState == 1) {
			sendingProgress.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		} else if (messageEntry.sendState == 2) {
			sendingProgress.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			// Either of the two mediaType codes reveals the tip layout on failure; every other
			// code hides it.
			if (messageEntry.mediaType == 1615) {
				tipLayout.setVisibility(View.VISIBLE);
			} else if (messageEntry.mediaType == 1628) {
				tipLayout.setVisibility(View.VISIBLE);
			} else {
				tipLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getView(int type) {
		if (type == 4) {
			return itemView;
		}
		return itemView;
	}

	@Override
	public void bindData(MessageChatEntry data, int type) {
		// The type argument is ignored here: binding happens only for a non-null entry whose
		// unreadCount is 4.
		if (data != null && data.unreadCount == 4) {
			this.bindImage(data);
		}
	}

}
