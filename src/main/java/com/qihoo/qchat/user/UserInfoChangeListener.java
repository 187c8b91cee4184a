package com.qihoo.qchat.user;

import com.qihoo.qchat.model.BizUser;

import java.util.HashMap;

/** Told when users' information changed, by user id. */
public interface UserInfoChangeListener {
    void onChange(HashMap<Long, BizUser> userInfoMaps);
}
