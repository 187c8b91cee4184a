/*
 * Carries per-row details for an item holder: position, whether the row is first or last, and
 * free-form int and string extras, plus selection, edit-mode and size values. It is a plain
 * mutable holder with no logic. The three-argument constructor fills position and the first and
 * last flags through the setters.
 */
package com.bralefen.views.adapter;

public class PositionInfo {
    private int mPosition;
    private boolean mFirst;
    private boolean mLast;

    private int mExtra;
    /**
     * Starts non-null, so getStringExtra can be read before any setter call.
     */
    private String mStringExtra = "";
    public int size;

    private boolean mSelected;
    public boolean isEditMode;

    public PositionInfo() {
    }

    public PositionInfo(int position, boolean isFirst, boolean isLast) {
        setPosition(position);
        setFirst(isFirst);
        setLast(isLast);
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isFirst() {
        return mFirst;
    }

    public boolean isLast() {
        return mLast;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setFirst(boolean isFirst) {
        this.mFirst = isFirst;
    }

    public void setLast(boolean isLast) {
        this.mLast = isLast;
    }

    public int getExtra() {
        return mExtra;
    }

    public void setExtra(int extra) {
        mExtra = extra;
    }

    public void setStringExtra(String extra) {
        mStringExtra = extra;
    }

    public String getStringExtra() {
        return mStringExtra;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
