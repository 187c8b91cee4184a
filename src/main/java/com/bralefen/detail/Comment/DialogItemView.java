/*
 * Holds an avatar view, name and description TextViews, itemIndex and itemKind, and has no
 * methods.
 */
package com.bralefen.detail.Comment;

import android.widget.TextView;

import com.bralefen.views.RoundedImageView;

public class DialogItemView {
    public RoundedImageView avatar;
    public TextView nameText;
    public TextView descText;
    public int itemIndex;
    public int itemKind;
}
