package com.qihoo.qchatkit.config;

public class Constant {
    /** Where the group chat shows: a full portrait screen, a portrait panel, or landscape. */
    public enum ChatViewType {
        PORTRAIT, PORTRAIT_VIEW, LANDSCAPE
    }
}
