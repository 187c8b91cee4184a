package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.view.View;

/**
 * One page of the party room's link manager: the view that the dialog's pager shows.
 */
public interface ItemViewIMP {
    View getRootView();
}
