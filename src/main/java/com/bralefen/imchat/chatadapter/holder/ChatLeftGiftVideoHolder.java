/*
 * Renders an incoming gift message tied to a video as one chat row. The constructor inflates the
 * layout and caches its views, and setListeners wires taps on the content block. bindData passes
 * an entry to bindContent only when its unreadCount is 14. bindContent fills the title, price and
 * icon, fixes the block width and toggles the time row, then ends with the shared avatar logic in
 * bindCommon from ChatLeftHolder. timeViewId and timeLayoutId are set here so the base class can
 * find the time views by id.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;

public class ChatLeftGiftVideoHolder extends ChatLeftHolder {

	private TextView titleText;
	private TextView priceText;
	private RoundedImageView giftIcon;
	private RelativeLayout contentLayout;
	private int contentWidth=0;

	public ChatLeftGiftVideoHolder(Context context,int audienceState,int type) {
		super(context,audienceState,type);
		// contentWidth is copied from the inherited maxWidth once, so every later bind uses the
		// width known when the holder was built.
		contentWidth=maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.chatactivity_left_videogift, null);
		timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_videogift_timelayout);
		timeView = (TextView) itemView.findViewById(R.id.chat_left_videogift_textview_time);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
		giftIcon=(RoundedImageView) itemView.findViewById(R.id.chat_left_videogift_imageview_gift_icon);
		titleText=(TextView) itemView.findViewById(R.id.chat_left_videogift_textview_title);
		priceText=(TextView) itemView.findViewById(R.id.chat_left_videogift_textview_rmb);
		contentLayout=(RelativeLayout) itemView.findViewById(R.id.chat_left_videogift_contentlayout);
		timeViewId=R.id.chat_left_videogift_textview_time;
		timeLayoutId=R.id.chat_left_videogift_timelayout;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
		super.setListeners(clickListener,longClickListener);
		// Both listeners go on contentLayout only when clickListener is non-null; the long-click
		// listener is not checked on its own.
		if (clickListener!=null){
			contentLayout.setOnLongClickListener(longClickListener);
			contentLayout.setOnClickListener(clickListener);
		}
	}

	private void bindContent(MessageChatEntry messageChat){
		// With no gift, titleText and priceText are left untouched and keep whatever an earlier
		// bind put there.
		if (messageChat.gift!=null){
			if (!TextUtils.isEmpty(messageChat.gift.giftname)){
				titleText.setText(StringUtilsLite.getString(R.string.imchat_like_your_video_send_one_gift_name,String.valueOf(messageChat.gift.giftname)));
			}else{
				titleText.setText(StringUtilsLite.getString(R.string.imchat_like_your_video_send_one_bralefen_gift));
			}
			priceText.setText(StringUtilsLite.getString(R.string.imchat_huajiaobi,String.valueOf(messageChat.gift.amount)));
		}
		// Without videoInfo the icon falls back to the bundled head_default drawable, loaded
		// through the same Fresco loader by resource URL.
		if(messageChat.videoInfo != null){
			FrescoImageLoader.getInstance().loadImage(giftIcon,messageChat.videoInfo.image);
		}else{
			FrescoImageLoader.getInstance().loadImage(giftIcon,FrescoImageLoader.getResourceUrl(R.drawable.head_default));
		}
		
		// The width is reapplied on every bind, so a recycled row keeps the fixed width whatever
		// the layout XML declared.
		RelativeLayout.LayoutParams linearParams1=(RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		linearParams1.width=contentWidth;
		contentLayout.setLayoutParams(linearParams1);
		if (messageChat.isSelected){
			timeLayout.setVisibility(View.VISIBLE);
			timeView.setText(messageChat.tag);
		}else{
			timeLayout.setVisibility(View.GONE);
		}
		bindCommon(messageChat);
	}

	@Override
	public View getView(int type) {
		switch (type) {
		case 14:
			return itemView;
		default:
			return itemView;
		}
	}

	@Override
	public void bindData(MessageChatEntry messageChat,int position) {
		if (messageChat!=null){
			// Any other unreadCount leaves the row as it was, including its old content.
			switch (messageChat.unreadCount) {
				case 14:
					bindContent(messageChat);
					break;
			}
		}
	}

}
