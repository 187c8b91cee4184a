/*
 * A left-side chat row that plays a looping animated emoji. The constructor inflates the big-GIF
 * layout and records its views and time ids. setListeners adds click and long-click on the GIF,
 * and bindData draws only entries of type 10. The emoji is looked up by the entry's emojiKey. A
 * tag built from the emoji code and the position lets a rebind of the same emoji at the same
 * position keep the drawable already playing. After the GIF is set, the time row is shown or
 * hidden and bindCommon completes the binding.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatLeftGIFHolder extends ChatLeftHolder {
    private GifImageView gifImageView;

    public ChatLeftGIFHolder(Context context, int mode, int type) {
        super(context, mode, type);
        itemView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_biggif, null);

        timeLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_biggif_timelayout);
        timeView = (TextView) itemView.findViewById(R.id.chat_left_biggif_textview_time);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
        gifImageView = (GifImageView) itemView.findViewById(R.id.chat_left_biggif_gifimageview);
        timeViewId = R.id.chat_left_biggif_textview_time;
        timeLayoutId = R.id.chat_left_biggif_timelayout;
    }

    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener l, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setListeners(l, longclickListener);
        // The GIF receives listeners only when both are non-null; otherwise it keeps whatever it
        // had. The avatar is still handled by the base call.
        if (l != null && longclickListener != null) {
            gifImageView.setOnLongClickListener(longclickListener);
            gifImageView.setOnClickListener(l);
        }
    }


    private void updateGif(final MessageChatEntry item, int pos) {

        // An unknown key goes to the else branch, which clears both the tag and the drawable.
        EmojiModel emoji = EmojiHelper.modelsByCode.get(item.emojiKey);
        if (emoji != null) {
            // This is the same emoji already bound at this position. A new drawable is created
            // only when the current loop count nears the limit.
            if ((emoji.code + String.valueOf(pos)).equals(gifImageView.getTag())) {
                GifDrawable gifFromDrawable = (GifDrawable) gifImageView.getDrawable();
                // 65235 is 300 loops short of the 65535 limit set below. A fresh drawable replaces
                // the old one before it runs out of loops; below that count, the current animation
                // keeps playing.
                if (gifFromDrawable != null && gifFromDrawable.getCurrentLoop() >= 65235) {
                    try {
                        gifFromDrawable = new GifDrawable(AppEnvLite.getContext().getResources(), emoji.imageResId);
                        gifFromDrawable.setLoopCount(65535);
                        gifFromDrawable.start();
                        gifImageView.setImageDrawable(gifFromDrawable);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // The tag is set before decoding. If decoding throws, the tag is still updated
                // while the view keeps its previous drawable.
                gifImageView.setTag(emoji.code + String.valueOf(pos));

                try {
                    GifDrawable gifFromDrawable = new GifDrawable(AppEnvLite.getContext().getResources(), emoji.imageResId);
                    gifFromDrawable.setLoopCount(65535);
                    gifFromDrawable.start();
                    gifImageView.setImageDrawable(gifFromDrawable);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            gifImageView.setTag(null);
            gifImageView.setImageDrawable(null);
        }


        // The time row is driven by flags precomputed on the entry; this holder only shows or
        // hides it.
        if (item.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeView.setText(item.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        LivingLog.log("ChatLeftGIFHolder", "gif消息个人头像=messageChat.otherPic=" + item.otherPic);
        bindCommon(item);
    }

    @Override
    public View getView(int type) {
        // Both branches return the same inflated view, so the type argument does not change the
        // result.
        if (type == 10) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry bean, int pos) {
        // A null entry, or any type other than 10, leaves the row as it was last bound.
        if (bean != null && bean.type == 10) {
            updateGif(bean, pos);
        }
    }
}
