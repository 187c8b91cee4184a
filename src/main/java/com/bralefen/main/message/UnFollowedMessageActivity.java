package com.bralefen.main.message;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;

/**
 * The page of conversations with users the viewer does not follow.
 */
public class UnFollowedMessageActivity extends BaseFragmentActivity {

    private UnFollowedMessageView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageView = new UnFollowedMessageView(0, this, 1, false);
        setContentView(messageView.getRootView());
        messageView.registerEventBus();
        messageView.loadContacts();
    }

    @Override
    protected void onDestroy() {
        messageView.unregisterEventBus();
        super.onDestroy();
    }
}
