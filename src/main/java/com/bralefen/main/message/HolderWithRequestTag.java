package com.bralefen.main.message;

import com.bralefen.views.GoldBorderRoundedView;

/**
 * A list row holder that remembers the uid it was last bound to, so that a user loaded late for
 * a recycled row is not shown in it.
 */
public class HolderWithRequestTag {
    public String requestTag;
    public GoldBorderRoundedView avatarView;
}
