/*
 * A left-side chat row for a received gift. The constructor inflates the gift layout, records its
 * views and ids, and copies maxWidth as the card width. setListeners adds click and long-click on
 * the content card, and bindData handles only type 5 entries. Binding loads the gift icon through
 * Fresco, fills the title and price text, resizes the card, shows or hides the time row and
 * finishes with bindCommon.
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
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;

public class ChatLeftGiftHolder extends ChatLeftHolder {
    private LinearLayout timeLayout2;
    private TextView timeView2;
    private RoundedImageView giftIcon;
    private TextView priceView;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private int giftWidth = 0;

    public ChatLeftGiftHolder(Context context, int mode, int type) {
        super(context, mode, type);
        // Copied from the base class after its constructor ran, so the card is 63% of the shorter
        // screen side.
        giftWidth = maxWidth;
        itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_gift, null);
        // The time row lives in timeLayout2 and timeView2; the inherited timeLayout and timeView
        // are not assigned here.
        timeLayout2 = (LinearLayout) itemView.findViewById(R.id.chat_left_gift_timelayout);
        timeView2 = (TextView) itemView.findViewById(R.id.chat_left_gift_textview_time);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
        giftIcon = (RoundedImageView) itemView.findViewById(R.id.chat_left_gift_imageview_gift_icon);
        titleView = (TextView) itemView.findViewById(R.id.chat_left_gift_textview_title);
        priceView = (TextView) itemView.findViewById(R.id.chat_left_gift_textview_rmb);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.chat_left_gift_contentlayout);
        timeViewId = R.id.chat_left_gift_textview_time;
        timeLayoutId = R.id.chat_left_gift_timelayout;
    }

    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener l, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setListeners(l, longclickListener);
        // The card receives listeners only when both are non-null. The avatar is still handled by
        // the base call.
        if (l != null && longclickListener != null) {
            contentLayout.setOnLongClickListener(longclickListener);
            contentLayout.setOnClickListener(l);
        }
    }


    private void updateGift(final MessageChatEntry item) {
        //礼物
        if (item.gift != null) {
            LivingLog.log("ChatLeftGiftHolder", "礼物的icon" + item.gift.icon);
            FrescoImageLoader.getInstance().loadImage(giftIcon,item.gift.icon);

            // A non-empty name is formatted into the title string; a null or empty name falls back
            // to the generic gift text.
            if(!TextUtils.isEmpty(item.gift.giftname)) {
                titleView.setText(StringUtilsLite.getString(R.string.imchat_receive_gift_name
                        , String.valueOf(item.gift.giftname)));
            }else{
                titleView.setText(StringUtilsLite.getString(R.string.imchat_receive_bralefen_gift));
            }

            // The gift amount is turned into text and inserted into the localized price string.
            priceView.setText(StringUtilsLite.getString(R.string.imchat_huajiaobi, String.valueOf(item.gift.amount)));
        }
        // The width is reset on every bind. The cast requires the card's layout params to be
        // RelativeLayout params.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layout.width = giftWidth;
        contentLayout.setLayoutParams(layout);
        if (item.showTime) {
            timeLayout2.setVisibility(View.VISIBLE);
            timeView2.setText(item.timeText);
        } else {
            timeLayout2.setVisibility(View.GONE);
        }

        LivingLog.log("ChatLeftGiftHolder", "礼物消息个人头像=messageChat.otherPic=" + item.otherPic);
        bindCommon(item);
    }

    @Override
    public View getView(int type) {
        // Both branches return the same inflated view, so the type argument does not change the
        // result.
        if (type == 5) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry bean, int pos) {
        // A null entry, or any type other than 5, leaves the row as it was last bound.
        if (bean != null && bean.type == 5) {
            updateGift(bean);
        }
    }
}
