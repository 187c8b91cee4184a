package com.qihoo.qchatkit.view;

/** A list that refreshes when its header is pulled down and loads more when its footer is pulled up. */
public interface Refresh {
    void setHeaderRefreshFinish(boolean success);

    void setFooterRefreshFinish();

    void refreshByClick();

    void setFooterRefreshNoMore(boolean isNoMore);

    void setShowFooterIgnoreAnyCase(boolean isShow);
}
