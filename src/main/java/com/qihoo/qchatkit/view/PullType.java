package com.qihoo.qchatkit.view;

/** Which end of the list is being pulled. */
public enum PullType {
    RESET, PULL_HEADER, PULL_FOOTER
}
