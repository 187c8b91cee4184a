/*
 * Callback that receives the y coordinate of each touch-down KeyBoardLayout sees.
 */
package com.bralefen.imchat.ui.chatview;

public interface InterceptTouchEventListener {
    boolean onInterceptTouchY(int y);
}
