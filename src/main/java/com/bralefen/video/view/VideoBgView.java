/*
 * Draws a blurred image as a square background sized to the longer side of the screen. The bundled
 * blur_img drawable is decoded up front as the first picture. setUrl later loads a remote bitmap,
 * blurs it with StackBlurManager and swaps it in. blurBitmap, srcRect and dstRect are shared
 * between the loader callback and onDraw. onDraw draws nothing until all of them are set.
 */
package com.bralefen.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.stackblur.StackBlurManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DisplayUtils;

/**
 * 视详情背景
 */
public class VideoBgView extends View {
    public static final String TAG = "VideoBgView";
    private Bitmap blurBitmap;
    private Paint paint;
    private Rect srcRect;
    private RectF dstRect;

    public VideoBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here. paint and the rects stay null, and
        // onDraw checks for that.
        if (isInEditMode()) {
            return;
        }

        paint = new Paint();
        srcRect = new Rect();
        dstRect = new RectF();

        dstRect.left = 0f;
        dstRect.top = 0f;
        // The destination is a square as large as the longer screen dimension. For example, a
        // 1080x1920 screen gives a 1920x1920 square, so the same square reaches past both edges in
        // either orientation.
        float bound = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        dstRect.right = bound;
        dstRect.bottom = bound;

        // If decoding runs out of memory, the error is swallowed. blurBitmap then stays null and
        // nothing is drawn until a setUrl load succeeds.
        try {
            blurBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.blur_img);
            if (blurBitmap != null) {
                updateSrcRect();
            }
        } catch (OutOfMemoryError ignore) {
        }
    }

    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        FrescoImageLoader.getInstance().loadBitmap(url, getContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A result that arrives while the host activity is finishing is dropped. The
                // context is cast to Activity, so this view must be created with an activity
                // context.
                if (((Activity) getContext()).isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                StackBlurManager man = new StackBlurManager(bitmap);
                Bitmap tmp = man.process(30);
                if (tmp == null) {
                    return;
                }
                blurBitmap = tmp;
                updateSrcRect();
                postInvalidate();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    /**
     * The source is the top-left square on blurBitmap's shorter side. For example, 400x300 gives
     * 300x300, matching the square destination.
     */
    private void updateSrcRect() {
        int side = Math.min(blurBitmap.getWidth(), blurBitmap.getHeight());
        srcRect.set(0, 0, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcRect == null || blurBitmap == null || dstRect == null || paint == null) {
            return;
        }
        canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
    }
}
