package com.bralefen.bean.comment;

/**
 * A comment being written: the item it goes under (pid), the comment it answers (qid, with that
 * comment's author and text shown in the input's hint) and the text. reset() drops all but pid.
 */
public class ReplySendInfo {

    public String pid;
    public String qid;
    public String replyName;
    public String replyContent;
    public String content;

    public ReplySendInfo(String pid) {
        this.pid = pid;
    }

    public void reset() {
        qid = null;
        replyName = null;
        replyContent = null;
        content = null;
    }
}
