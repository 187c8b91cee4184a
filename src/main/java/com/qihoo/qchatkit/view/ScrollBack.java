package com.qihoo.qchatkit.view;

/** How the list scrolls back after a pull is released. */
public enum ScrollBack {
    RESET, HEADER_NORMAL_TO_HIDDEN, HEADER_NORMAL_TO_REFRESH, HEADER_READY_TO_REFRESH, HEADER_REFRESH_TO_HIDDEN, HEADER_REFRESH_TO_REFRESH, FOOTER_CALL_BACK
}
