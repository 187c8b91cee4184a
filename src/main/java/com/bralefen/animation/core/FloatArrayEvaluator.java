package com.bralefen.animation.core;

/**
 * Animates several float values at once, each between its start and end value.
 */
public class FloatArrayEvaluator extends android.animation.FloatArrayEvaluator {
}
