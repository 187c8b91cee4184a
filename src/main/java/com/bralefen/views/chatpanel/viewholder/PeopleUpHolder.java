/*
 * Binds a single-text row: onCreate finds the text view, and every bind replaces its text with
 * TypeLocalHelper's coloured rendering of the item.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.text.SpannableStringBuilder;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.push.chat.spannablehelper.TypeLocalHelper;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.gradual.CommentTextView;

public class PeopleUpHolder extends ItemViewHolder<BaseChatText> {

    private CommentTextView mCommentText;
    private TypeLocalHelper mTypeLocalHelper = new TypeLocalHelper();

    @Override
    public void onSetValues(BaseChatText item, PositionInfo positionInfo) {

        // No click listener or style is set here, so only the text changes when the row is
        // recycled.
        this.mCommentText.setText(getChatText(item));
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
        return R.layout.ha;
    }
}
