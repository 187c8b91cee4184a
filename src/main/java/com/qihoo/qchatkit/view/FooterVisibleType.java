package com.qihoo.qchatkit.view;

/** When the list shows its load-more footer: as the list fills, always, or never. */
public enum FooterVisibleType {
    DEFAULT_NORMAL, FORCE_SHOW, FORCE_HIDDEN
}
