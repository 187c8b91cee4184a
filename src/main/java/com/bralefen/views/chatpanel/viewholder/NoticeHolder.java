/*
 * Binds a notice row with one text view. Items of type 240 use the helper's notice text, and other
 * items use its coloured local text. A click hands the bound item to the ChatItemListener set on
 * the holder, and highlighted ChatNotice items are drawn bold.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatNotice;
import com.bralefen.proom.holder.ChatPanelHolder;
import com.bralefen.push.chat.spannablehelper.TypeLocalHelper;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.gradual.CommentTextView;

public class NoticeHolder extends ItemViewHolder<BaseChatText> {

    private CommentTextView mCommentText;
    private TypeLocalHelper mTypeLocalHelper = new TypeLocalHelper();
    private BaseChatText mCurData;
    private ChatPanelHolder.ChatItemListener itemListener;

    @Override
    public void onSetValues(BaseChatText data, PositionInfo positionInfo) {
        this.mCurData = data;
        // The listener is re-read on each bind. The click handler reads mCurData at click time, so
        // it reports the item bound most recently.
        itemListener = (ChatPanelHolder.ChatItemListener) getListener();
        if(data.type == 240){
            mCommentText.setText(mTypeLocalHelper.buildNoticeText(data));
        } else {
            this.mCommentText.setText(getChatText(data));
        }
        mCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onItemClick(mCurData);
                }
            }
        });
        // The typeface is set in both branches because the view is recycled; otherwise a bold
        // highlight would carry over to plain notices.
        if(data instanceof ChatNotice && ((ChatNotice)data).needHighLight()){
            mCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    private SpannableStringBuilder getChatText(BaseChatText item) {
        return mTypeLocalHelper.colorLocalText(item);
    }

    @Override
    public void onCreate(int viewType) {
        mCommentText = (CommentTextView) getView().findViewById(R.id.hp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gZ;
    }
}
