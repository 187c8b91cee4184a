package com.pelmevio.newmessage;

import android.os.Bundle;

import com.bralefen.yuewan.message.MessageTabFragment;

/**
 * The home's message tab: MessageTabFragment (page 0 notifications, page 1 private chats) under
 * the name the home uses, with its factory and page switch.
 */
public class MessageNewTabFragment extends MessageTabFragment {

    public static MessageNewTabFragment newInstance(Bundle args) {
        MessageNewTabFragment fragment = new MessageNewTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void selectPage(int index) {
        setTargetTabIndex(index);
    }
}
