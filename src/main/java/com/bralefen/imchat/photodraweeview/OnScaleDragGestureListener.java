package com.bralefen.imchat.photodraweeview;

/**
 * ScaleDragDetector 识别出的缩放、拖动与抛动
 */
public interface OnScaleDragGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
