package com.qihoo.qchat.group;

import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;

/** Told of each group notice message, with the action that it carries. */
public interface GroupNoticeChangeListener {
    void onChange(QHGroup.Action action, Message noticeMsg);
}
