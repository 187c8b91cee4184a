package com.bralefen.dialog.user.userprofile;

import com.bralefen.bean.AuchorBean;

/**
 * States of the live room profile card.
 */
public class UserProfileStateFactory {

    public interface IUserProfileState {

        /**
         * The room's answer to the card's link (连麦) action and its user tag lookup.
         */
        interface ILinkListener {
            void onLinkUser(String uid);

            void onLinkAnchor(AuchorBean bean);

            String queryUserTag(String uid);
        }
    }
}
