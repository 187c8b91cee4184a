package com.bralefen.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * The room check panel: item 0 lowers the room for some hours, items 1 and 2 are the checkboxes
 * that hide the room from the recommend list and from the room list. A click tells the item's
 * type after the checkbox has changed.
 */
public class RoomCheckDialog extends Dialog {
    private final CheckBox recommendBox;
    private final CheckBox roomListBox;
    private OnItemClickListener listener;

    public RoomCheckDialog(Context context, int theme) {
        super(context, theme);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView downRight = new TextView(context);
        downRight.setText("临时降低排序");
        downRight.setTextColor(Color.parseColor("#FF333333"));
        downRight.setPadding(0, padding / 2, 0, padding / 2);
        downRight.setOnClickListener(click(0));
        root.addView(downRight);
        recommendBox = addBox(root, 1);
        roomListBox = addBox(root, 2);
        setContentView(root);
    }

    private CheckBox addBox(LinearLayout root, int type) {
        CheckBox box = new CheckBox(getContext());
        box.setTextColor(Color.parseColor("#FF333333"));
        box.setOnClickListener(click(type));
        root.addView(box);
        return box;
    }

    private View.OnClickListener click(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(type);
                }
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isRecommendHideChecked() {
        return recommendBox.isChecked();
    }

    public boolean isRoomListHideChecked() {
        return roomListBox.isChecked();
    }

    public void setRecommendVisibility(int visibility) {
        recommendBox.setVisibility(visibility);
    }

    public void setRoomListVisibility(int visibility) {
        roomListBox.setVisibility(visibility);
    }

    public void setRecommendText(String text) {
        recommendBox.setText(text);
    }

    public void setRoomListText(String text) {
        roomListBox.setText(text);
    }
}
