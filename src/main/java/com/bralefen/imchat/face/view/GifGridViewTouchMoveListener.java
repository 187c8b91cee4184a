package com.bralefen.imchat.face.view;

/**
 * GifGridView 拖动时的回调：premovePotion 为上一个经过的格子
 */
public interface GifGridViewTouchMoveListener {
    void onTouchMove(int premovePotion, int position, float x, float y, float rawX, float rawY);

    void onTouchEnd(int premovePotion, int position);
}
