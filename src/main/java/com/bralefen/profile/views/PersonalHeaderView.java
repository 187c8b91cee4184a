package com.bralefen.profile.views;

import android.view.View;

import com.bralefen.bean.AuchorBean;

/**
 * The buttons under a user's profile header.
 */
public class PersonalHeaderView {

    public interface Listener {
        /**
         * @return false when nothing was sent, e.g. the login screen opened instead
         */
        boolean onFollowClick(AuchorBean author, View view);

        void onMessageClick(AuchorBean author, View view);
    }
}
