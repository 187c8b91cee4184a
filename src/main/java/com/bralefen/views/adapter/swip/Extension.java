/*
 * Exposes the width of a row's swipe action area.
 */
package com.bralefen.views.adapter.swip;

public interface Extension {
    float getActionWidth();
}
