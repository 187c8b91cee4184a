/*
 * Shows an outgoing big-emoji message as a looping GIF together with its send status. bindData
 * handles entries whose unreadCount is 11 and calls bindGif. bindGif looks up the emoji by
 * contentUrl and loads or keeps the GifDrawable. It then toggles the time row, switches the
 * sending spinner, failure icon and tip row by sendState, and loads the anchor's avatar. The
 * view's tag records which emoji and position the current drawable was made for, so rebinding the
 * same pair reuses the running animation.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.views.GoldBorderRoundedView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 右侧大表情
 */
public class ChatRightGIFHolder extends ChatRightHolder {

	private GifImageView gifView;
	private ProgressBar sendingProgress;
	private ImageView sendFailIcon;

	private LinearLayout tipLayout;
	private TextView tipText;

	public ChatRightGIFHolder(Context context,int audienceState,int type) {
		super(context,audienceState,type);

		itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_biggif,null);

		timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_biggif_timelayout);
		timeView = (TextView) itemView.findViewById(R.id.chat_right_biggif_textview_time);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_biggif_imageview_userpic);
		sendingProgress = (ProgressBar) itemView.findViewById(R.id.chat_right_biggif_progressbar_sending);
		sendFailIcon = (ImageView) itemView.findViewById(R.id.chat_right_biggif_imageview_sendfail);
		gifView=(GifImageView) itemView.findViewById(R.id.chat_right_biggif_gifimageview);
		tipLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_biggif_text_layout_jueshoutishi);
		tipText = (TextView) itemView.findViewById(R.id.chat_right_biggif_text_textview_jueshoutishi);
		timeViewId=R.id.chat_right_biggif_textview_time;
		timeLayoutId=R.id.chat_right_biggif_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener,longClickListener);
		// The failure icon and the gif get listeners only when both listeners are present; the
		// failure icon shares the gif's click listener.
		if (clickListener!=null&&longClickListener!=null){
			sendFailIcon.setOnClickListener(clickListener);
			gifView.setOnLongClickListener(longClickListener);
			gifView.setOnClickListener(clickListener);
		}
	}

	private void bindGif(MessageChatEntry messageChat,int position){
		// The lookup is keyed by contentUrl. An unknown key skips the gif and clears
		// whatever drawable the view already had.
		EmojiModel mode= EmojiHelper.modelsByCode.get(messageChat.contentUrl);
		if (mode != null ) {
			// The tag is the emoji code followed by the position, so code "abc" at position 5
			// gives "abc5"; a match means the drawable already shown belongs to this row.
			if ((mode.code+String.valueOf(position)).equals(gifView.getTag())){
				GifDrawable gif=(GifDrawable) gifView.getDrawable();
				// recreate the drawable once the current loop count gets close to 65535
				if (gif!=null&&gif.getCurrentLoop()>= 65235){
					try {
						gif = new GifDrawable(AppEnvLite.getContext().getResources(), mode.imageResId);
						gif.setLoopCount(65535);
						gif.start();
						gifView.setImageDrawable(gif);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				// The tag is set before loading, so if the GifDrawable cannot be created the row
				// still counts as bound, and the next bind of the same pair skips the load.
				gifView.setTag(mode.code+String.valueOf(position));
				try {
					GifDrawable gif = new GifDrawable(AppEnvLite.getContext().getResources(), mode.imageResId);
					// 65535 loops are requested so the animation keeps repeating across many binds
					// before the refresh branch above is needed.
					gif.setLoopCount(65535);
					gif.start();
					gifView.setImageDrawable(gif);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			gifView.setTag(null);
			gifView.setImageDrawable(null);
		}
		if (messageChat.isSelected){
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChat.tag);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		// send state: 0 sending, 1 sent, 2 failed
		if (messageChat.sendState==0){
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}else if (messageChat.sendState==1){
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}else if (messageChat.sendState==2){
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			// failure codes that show the tip layout
			if (messageChat.mediaType==1615){
				tipLayout.setVisibility(View.VISIBLE);
			}else if (messageChat.mediaType==1628){
				tipLayout.setVisibility(View.VISIBLE);
			}else{
				tipLayout.setVisibility(View.GONE);
			}
		}
		// Without an anchor the avatar is not reloaded and keeps its previous image.
		if (anchor != null) {
			avatarView.loadData(anchor, null, 0, 0);
		}
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 11:
			return itemView;
		default:
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry messageChat,int position) {
		if (messageChat!=null){
			switch (messageChat.unreadCount) {
				case 11:
					bindGif(messageChat,position);
					break;
			}
		}
	}
}
