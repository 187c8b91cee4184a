/*
 * Draws a normal image, and when its flag is set it also paints a shared badge bitmap over the
 * bottom-right corner. setSelected stores the flag and invalidates, so onDraw repaints; the badge
 * is scaled to the current view size on each draw.
 */
package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.BitmapUtils;

public class GiftPkImageView extends SimpleDraweeView {

    public GiftPkImageView(Context context) {
        super(context);
    }

    public GiftPkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftPkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * The flag onDraw reads. setSelected writes it here rather than passing it to the View
     * implementation.
     */
    boolean selected = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected) {

            int width = getWidth();
            int height = getHeight();
            Bitmap bitmap = BitmapUtils.getPkSelectedBitmap();
            if (bitmap != null) {
                // Badge in the bottom-right corner, inset by a tenth of its own size
                float sizeRatio = 3.5f;
                // For a 140x140 view, the target is 40x40 and the inset is 4, so dstRect spans
                // from 96,96 to 136,136.
                int targetWidth = (int) (width / sizeRatio);
                int targetHeight = (int) (height / sizeRatio);
                // Left and top stay 0 from the Rect constructor, so the whole bitmap is the
                // source.
                srcRect.right = bitmap.getWidth();
                srcRect.bottom = bitmap.getHeight();
                dstRect.top = height - targetHeight - targetHeight / 10;
                dstRect.left = width - targetWidth - targetWidth / 10;
                dstRect.right = width - targetWidth / 10;
                dstRect.bottom = height - targetHeight / 10;
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }

        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
