package com.bralefen.proom.dialog;

/**
 * The index of a wheel's selected item, each time it changes.
 */
public interface OnWheelDataChangeListener {
    void onDataChange(int index);
}
