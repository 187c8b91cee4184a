package com.bralefen.main.message;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralefen.R;

/**
 * The conversations with unfollowed users as a panel over a page (a live room or a chat list);
 * its return and close buttons both close it.
 */
public class UnFollowedMessageDialog extends Dialog implements View.OnClickListener {

    private final UnFollowedMessageView messageView;

    /**
     * type is the view's mode (non-zero: in a dialog); chatSource goes on to the chats it opens;
     * isLive tells that it is opened over a live room.
     */
    public UnFollowedMessageDialog(FragmentActivity activity, int type, int chatSource, boolean isLive) {
        super(activity, R.style.imchatRoomDialog);
        messageView = new UnFollowedMessageView(type, activity, chatSource, true);
        setContentView(messageView.getRootView());
        messageView.getLeftReturnLayout().setOnClickListener(this);
        messageView.getRightCloseLayout().setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        super.show();
        messageView.registerEventBus();
        messageView.loadContacts();
    }

    @Override
    public void dismiss() {
        messageView.unregisterEventBus();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
