package com.qihoo.qchatkit.view;

/** A view that refreshes when its header or footer is pulled (the kit's refreshable lists). */
public interface Refresh {
}
