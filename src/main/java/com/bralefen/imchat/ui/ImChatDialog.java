package com.bralefen.imchat.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

/**
 * Private chat shown over a page (live room, contacts, message popup), at the bottom of the screen.
 * type is the ImChatView chat type (1 with an anchor, 4 with a uid); the chat view is compact in a
 * landscape page and takes containerHeight, or half the screen when it is 0. pageType, isLive and
 * the group conversation (conversationType 1 or 2 with conversationId) are not read by ImChatView,
 * which chats by uid.
 */
public class ImChatDialog extends Dialog {

    private final ImChatView chatView;
    private int from;

    public ImChatDialog(FragmentActivity activity, int type, String userId, int pageType, boolean isLive, boolean isHorizontal) {
        this(activity, type, userId, pageType, isLive, isHorizontal, 0, null, 0);
    }

    public ImChatDialog(FragmentActivity activity, int type, String userId, int pageType, boolean isLive, boolean isHorizontal,
                        int conversationType, String conversationId, int containerHeight) {
        super(activity);
        chatView = new ImChatView(type, userId, activity, 2, true, isHorizontal, containerHeight);
        init();
    }

    public ImChatDialog(FragmentActivity activity, int type, AuchorBean anchor, int pageType, boolean isLive, boolean isHorizontal,
                        int containerHeight) {
        super(activity);
        chatView = new ImChatView(type, anchor, activity, 2, true, isHorizontal, containerHeight);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(chatView.getRootLayout());
        chatView.setClickListener(new ChatClickListerner() {
            @Override
            public void onClick(int code) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The type handed back in ImChatCallBackModel when the chat returns */
    public void updateChat(int callBackType) {
        chatView.setCallBackType(callBackType);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatView.onStart();
        chatView.onResume();
    }

    @Override
    protected void onStop() {
        chatView.onDestroy();
        super.onStop();
    }
}
