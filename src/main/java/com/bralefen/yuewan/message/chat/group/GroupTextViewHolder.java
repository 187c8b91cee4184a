/*
 * Renders a text bubble in the group chat: the user's own messages use one fixed color, others get
 * one of three colors picked from the message time, and the bubble background follows the
 * inherited isLeft flag.
 */
package com.bralefen.yuewan.message.chat.group;

import android.view.View;

import com.bralefen.R;
import com.bralefen.views.ContentTextView;
import com.bralefen.yuewan.message.chat.message.CommonMessage;

public class GroupTextViewHolder extends ChatCommonViewHolder<CommonMessage> {
    public ContentTextView textMsg;

    int[] Colors = new int[]{R.color.aH, R.color.aN, R.color.az};

    @Override
    protected void setContentValue(CommonMessage data, int pos) {
        if (data.isSelf()) {
            textMsg.setTextColor(getContext().getResources().getColor(R.color.ar));
        } else {
            // Example: mTime 1000 gives 1000 % 3 = 1, so Colors[1]; a message always maps to the
            // same color, and a negative mTime would give a negative index.
            int index = (int) (data.mTime % Colors.length);

            textMsg.setTextColor(getContext().getResources().getColor(Colors[index]));
        }
        textMsg.setTextContent(data.text);
        content.setBackground(isLeft ? getContext().getDrawable(R.drawable.bY) : getContext().getResources().getDrawable(R.drawable.bZ));

    }

    @Override
    protected void initConetentView(View root) {
        textMsg = (ContentTextView) root.findViewById(R.id.js);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fp;
    }
}
