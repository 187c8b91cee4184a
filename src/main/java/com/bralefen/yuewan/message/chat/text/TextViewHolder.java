/*
 * Renders a text chat message inside the shared ChatViewHolder frame. initConetentView finds the
 * ContentTextView in the inflated content layout, and setContentValue writes the message text into
 * it on every bind.
 */
package com.bralefen.yuewan.message.chat.text;

import android.view.View;

import com.bralefen.R;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.views.ContentTextView;
import com.bralefen.yuewan.message.chat.ChatViewHolder;

public class TextViewHolder extends ChatViewHolder<TextMessage> {

    public ContentTextView textMsg;

    public TextViewHolder() {
        super();
    }

    @Override
    protected void setContentValue(TextMessage message, int position) {
        textMsg.setTextContent(message.text);
    }

    @Override
    protected void initConetentView(View contentView) {
        textMsg = (ContentTextView)contentView.findViewById(R.id.js);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hL;
    }

}
