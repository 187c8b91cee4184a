package com.bralefen.proom.dialog;

/**
 * A click on one of a dialog's items, told by its type.
 */
public interface OnItemClickListener {
    void onItemClick(int type);
}
