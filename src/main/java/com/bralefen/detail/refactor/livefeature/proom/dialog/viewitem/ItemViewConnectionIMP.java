/*
 * Declares one callback that receives the chosen ItemViewConnectionMode value.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

public interface ItemViewConnectionIMP {
    void selectMode(ItemViewConnectionMode mode);
}
