package com.bralefen.imchat.ui;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

/**
 * Full-screen private chat. "showType" is the ImChatView chat type: 0 chats with the anchor in
 * "mAuchorBean", 3 with the uid in "receiverUid".
 */
public class ImChatActivity extends BaseFragmentActivity {

    private ImChatView chatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int showType = getIntent().getIntExtra("showType", 3);
        AuchorBean anchor = (AuchorBean) getIntent().getSerializableExtra("mAuchorBean");
        if (anchor != null) {
            chatView = new ImChatView(showType, anchor, this, 1, true, false, 0);
        } else {
            chatView = new ImChatView(showType, getIntent().getStringExtra("receiverUid"), this, 1, true, false, 0);
        }
        setContentView(chatView.getRootLayout());
        chatView.setClickListener(new ChatClickListerner() {
            @Override
            public void onClick(int code) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatView.onResume();
    }

    @Override
    protected void onDestroy() {
        chatView.onDestroy();
        super.onDestroy();
    }
}
