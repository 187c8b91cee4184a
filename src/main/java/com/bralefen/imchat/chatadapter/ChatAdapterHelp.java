package com.bralefen.imchat.chatadapter;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatBaseHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.imchat.chatadapter.holder.ChatTishiHolder;
import com.bralefen.imchat.chatadapter.holder.GeneralTishii;
import com.bralefen.imchat.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.imchat.chatadapter.holder.PengpengHolder;

/**
 * Builds the row holder of the private chat list for a message view type (0..16, the adapter's
 * getViewTypeCount) and the adapter's display mode.
 */
public class ChatAdapterHelp {
    private Context context;
    private int chatType;

    public ChatAdapterHelp(Context context, int chatType) {
        this.context = context;
        this.chatType = chatType;
    }

    /**
     * Left rows are the other side's messages, right rows this user's; 2, 9, 12 and 13 are tip rows.
     * An unknown type shows as a tip row.
     */
    public ChatBaseHolder createHolder(int viewType, int displayMode) {
        switch (viewType) {
            case 0:
                return new ChatLeftTextHolder(context, displayMode, chatType);
            case 1:
                return new ChatRightTextHolder(context, displayMode, chatType);
            case 3:
                return new ChatLeftImageHolder(context, displayMode, chatType);
            case 4:
                return new ChatRightImageHolder(context, displayMode, chatType);
            case 5:
                return new ChatLeftGiftHolder(context, displayMode, chatType);
            case 6:
                return new ChatRightGiftHolder(context, displayMode, chatType);
            case 7:
                return new ChatLeftRedPacketsHolder(context, displayMode, chatType);
            case 8:
                return new ChatRightRedPacketsHolder(context, displayMode, chatType);
            case 9:
                return new ChatRedPacketsTishiHolder(context, displayMode, chatType);
            case 10:
                return new ChatLeftGIFHolder(context, displayMode, chatType);
            case 11:
                return new ChatRightGIFHolder(context, displayMode, chatType);
            case 12:
                return new GeneralTishii(context, displayMode, chatType);
            case 13:
                return new LaHeiTiShiHolder(context, displayMode, chatType);
            case 14:
                return new ChatLeftGiftVideoHolder(context, displayMode, chatType);
            case 15:
                return new ChatRightGiftVideoHolder(context, displayMode, chatType);
            case 16:
                return new PengpengHolder(context, displayMode, chatType);
            default:
                return new ChatTishiHolder(context, displayMode, chatType);
        }
    }
}
