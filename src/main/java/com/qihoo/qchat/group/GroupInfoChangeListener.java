package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QHGroup;

import java.util.HashMap;

/** Told when groups' information changed, by group id; a null group was removed. */
public interface GroupInfoChangeListener {
    void onChange(HashMap<Long, QHGroup> groups);
}
