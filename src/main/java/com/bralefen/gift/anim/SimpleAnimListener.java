package com.bralefen.gift.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks all do nothing, so that users override only those they need.
 */
public class SimpleAnimListener extends AnimatorListenerAdapter {
}
