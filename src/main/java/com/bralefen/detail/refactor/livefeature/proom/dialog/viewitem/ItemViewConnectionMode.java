/*
 * Lists three mode constants, passed to ItemViewConnectionIMP.selectMode as its argument.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

public enum ItemViewConnectionMode {
    LXSQ_, MAIXU_, ZXYR_
}
