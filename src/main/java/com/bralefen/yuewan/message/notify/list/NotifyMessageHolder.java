/*
 * Binds one NotifyMessage to a row of layout ih that shows the formatted mTime, the content and a
 * title line. onCreate looks up the three text views once, and onSetValues fills them on every
 * bind.
 */
package com.bralefen.yuewan.message.notify.list;

import android.text.TextUtils;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;

public class NotifyMessageHolder extends ItemViewHolder<NotifyMessage> {

    TextView date;
    TextView message_title_tv;
    TextView message_content_tv;

    protected int position;

    @Override
    public void onCreate(int itemType) {
        date = (TextView) getView().findViewById(R.id.yF);
        message_title_tv = (TextView) getView().findViewById(R.id.yK);
        message_content_tv = (TextView) getView().findViewById(R.id.yE);
    }

    @Override
    public void onSetValues(NotifyMessage item, PositionInfo info) {
        position = info.getPosition();
        date.setText(MessageUtils.formatTime(item.mTime));
        message_content_tv.setText(item.content);

        message_title_tv.setText(item.title);
        // Visibility is set in both directions on every bind, because a recycled row may still
        // have the title hidden or shown from the message it held before. An empty or null title
        // hides the line.
        if (!TextUtils.isEmpty(item.title)) {
            ViewUtils.showView(message_title_tv);
        } else {
            ViewUtils.hideView(message_title_tv);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ih;
    }
}
