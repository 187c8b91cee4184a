/*
 * Fades chosen edges of a RecyclerView to transparent. onDraw, which RecyclerView runs before
 * drawing its children, opens an offscreen layer and keeps its id. The items then draw into that
 * layer, and onDrawOver paints gradient rectangles over it with DST_IN before restoring the layer
 * onto the canvas. The two callbacks must pair up in each frame, since layerId carries the save
 * count between them. The fade is dstDistance pixels deep, 30dp by default, with only the top edge
 * on unless the four-flag constructor or the setters change it.
 */
package com.bralefen.views.gradual;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.imchat.utils.ImChatUitl;

public class DSTINDecoration extends RecyclerView.ItemDecoration {
    /**
     * One paint is shared: it has no transfer mode while the layer is saved, and DST_IN only while
     * the masks are drawn.
     */
    private android.graphics.Paint mPaint;
    private Xfermode xfermode;
    private LinearGradient linearGradientTOP;
    private LinearGradient linearGradientBottom;
    private LinearGradient linearGradientLeft;
    private LinearGradient linearGradientRight;

    private boolean showTop = true;//是否在顶部设置渐变出现
    private boolean showBottom = false;
    private boolean showLeft = false;
    private boolean showRight = false;
    private int dstDistance = ImChatUitl.dpToPx(30);
    private RecyclerView recyclerView;

    public DSTINDecoration(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        init();
    }

    public DSTINDecoration(RecyclerView recyclerView, boolean showTop, boolean showBottom, boolean showLeft, boolean showRight) {
        this.recyclerView = recyclerView;
        this.showTop = showTop;
        this.showBottom = showBottom;
        this.showLeft = showLeft;
        this.showRight = showRight;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // The top and left fades run from transparent at the edge to black at dstDistance and
        // depend only on that distance, so they are built here and again only when it changes or
        // the edge is enabled.
        linearGradientTOP = new LinearGradient(0, 0, 0, dstDistance, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        // The bottom and right gradients use the view size at the time they are built. They are
        // rebuilt in onDrawOver as well, so a size of 0 before layout or a later resize is
        // replaced by the current edges when they are drawn.
        linearGradientBottom = new LinearGradient(0, recyclerView.getHeight() - dstDistance, 0, recyclerView.getHeight(), new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        linearGradientLeft = new LinearGradient(0, 0, dstDistance, 0, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        linearGradientRight = new LinearGradient(recyclerView.getWidth() - dstDistance, 0, recyclerView.getWidth(), 0, new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
    }

    /**
     * Save count returned by saveLayer in onDraw and restored in onDrawOver.
     */
    private int layerId;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // DST_IN multiplies each layer pixel by the shader alpha, so alpha 0 at an edge clears the
        // item and full alpha at dstDistance leaves it as it is. Where two enabled edges meet the
        // factors multiply, e.g. a point halfway into both the left and top fades keeps about a
        // quarter of its alpha.
        mPaint.setXfermode(xfermode);

        if (showLeft) {
            mPaint.setShader(linearGradientLeft);
            c.drawRect(0, 0, dstDistance, recyclerView.getHeight(), mPaint);
        }

        if (showRight) {
            linearGradientRight = new LinearGradient(recyclerView.getWidth() - dstDistance, 0, recyclerView.getWidth(), 0, new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            mPaint.setShader(linearGradientRight);
            c.drawRect(recyclerView.getWidth() - dstDistance, 0, recyclerView.getWidth(), recyclerView.getHeight(), mPaint);
        }

        if (showTop) {
            mPaint.setShader(linearGradientTOP);
            c.drawRect(0, 0, recyclerView.getWidth(), dstDistance, mPaint);
        }

        if (showBottom) {
            linearGradientBottom = new LinearGradient(0, recyclerView.getHeight() - dstDistance, 0, recyclerView.getHeight(), new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            mPaint.setShader(linearGradientBottom);
            c.drawRect(0, recyclerView.getHeight() - dstDistance, recyclerView.getWidth(), recyclerView.getHeight(), mPaint);
        }

        // The transfer mode is cleared before restoreToCount draws the masked layer onto the
        // parent canvas.
        mPaint.setXfermode(null);
        c.restoreToCount(layerId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The paint given to saveLayer is applied when the layer is restored, so it must not carry
        // DST_IN here.
        mPaint.setXfermode(null);
        layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds no spacing around items; the decoration only draws.
        super.getItemOffsets(outRect, view, parent, state);
    }

    public void setDstDistance(int dstDistance) {
        // Rebuilds all four gradients, using the current view size for the bottom and right ones.
        this.dstDistance = dstDistance;
        linearGradientTOP = new LinearGradient(0, 0, 0, dstDistance, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        linearGradientBottom = new LinearGradient(0, recyclerView.getHeight() - dstDistance, 0, recyclerView.getHeight(), new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        linearGradientLeft = new LinearGradient(0, 0, dstDistance, 0, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        linearGradientRight = new LinearGradient(recyclerView.getWidth() - dstDistance, 0, recyclerView.getWidth(), 0, new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
    }

    public void setShowLeft(boolean showLeft) {
        this.showLeft = showLeft;
        // Turning an edge off keeps its old gradient; turning it on rebuilds it with the current
        // distance.
        if (showLeft) {
            linearGradientLeft = new LinearGradient(0, 0, dstDistance, 0, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        }
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
        if (showRight) {
            linearGradientRight = new LinearGradient(recyclerView.getWidth() - dstDistance, 0, recyclerView.getWidth(), 0, new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        }
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
        if (showTop) {
            linearGradientTOP = new LinearGradient(0, 0, 0, dstDistance, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        }
    }

    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        if (showBottom) {
            linearGradientBottom = new LinearGradient(0, recyclerView.getHeight() - dstDistance, 0, recyclerView.getHeight(), new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        }
    }
}
