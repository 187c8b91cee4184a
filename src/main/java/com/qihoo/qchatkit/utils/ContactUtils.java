/*
 * Looks up users and groups through QChatKitAgent and either copies their id, nickname and avatar
 * into Contact objects or returns a user's nickname.
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.agent.QChatKitAgent;

/**
 * Contacts Utility
 */
public class ContactUtils {

    /**
     * Generate a Contact
     *
     * @param uid account id
     */
    public static Contact getContactByUserId(long uid) {
        BizUser bizUser = QChatKitAgent.getBizUser(uid);

        Contact contact = new Contact();
        // An unknown user yields a blank Contact with nothing set, never null.
        if (bizUser != null) {
            contact.setId(bizUser.getUserId());
            contact.setNickname(bizUser.getNickname());
            contact.setAvatar(bizUser.getAvatarUrl());
        }

        return contact;
    }

    public static Contact getContactByGroupId(long uid) {

        QHGroup qhGroup = QChatKitAgent.getQHGroup(uid);
        Contact contact = new Contact();
        // The id is set from the argument even when the group cannot be found, so callers always
        // get back the id they asked for.
        contact.setId(uid);
        if (qhGroup != null) {
            contact.setNickname(qhGroup.getNickname());
            contact.setAvatar(qhGroup.getAvatar());
        }

        return contact;
    }

    public static String getDisplayName(long uid) {
        BizUser bizUser = QChatKitAgent.getBizUser(uid);

        String displayName = null;
        if (bizUser != null) {
            displayName = bizUser.getNickname();
        }
        // Returns an empty string instead of null both for unknown users and for users with an
        // empty nickname.
        if (TextUtils.isEmpty(displayName)) {
            return "";
        }
        return displayName;
    }

}
