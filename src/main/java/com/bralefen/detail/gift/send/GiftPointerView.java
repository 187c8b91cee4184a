/*
 * Draws a gift pointer on an overlay. It shows an origin icon turned toward the target, a line
 * from just outside the origin circle to an edge point on the target, a target icon rotated to
 * match, and stroked highlight outlines. All geometry comes from animData, which the view only
 * reads, and nothing is drawn until animData.originRect is set. The bitmaps are decoded once in
 * init and freed by recycleBitmaps.
 */
package com.bralefen.detail.gift.send;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.utils.DensityUtil;

public class GiftPointerView extends View {
    /**
     * A 1dp stroke used for the line and both icons.
     */
    private Paint pointerPaint;
    /**
     * A 2dp stroke used for the highlight circles and rectangles.
     */
    private Paint highlightPaint;
    private Bitmap originBitmap;
    private Bitmap targetBitmap;
    private Bitmap targetRectBitmap;

    private ImageView indicatorView;

    /**
     * Package-private so other classes in this package can set the rectangles and flags that
     * onDraw reads.
     */
    GiftAnimData animData = new GiftAnimData();

    public GiftPointerView(Context context) {
        super(context);
        init();
    }

    public GiftPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftPointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GiftPointerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this method, so the paints and bitmaps always exist before the first
     * draw.
     */
    private void init() {
        pointerPaint = new Paint();
        pointerPaint.setColor(Color.parseColor("#F8C41C"));
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStrokeWidth(DensityUtil.dip2px(getContext().getApplicationContext(), 1.0f));

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#FFD060"));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(DensityUtil.dip2px(getContext().getApplicationContext(), 2.0f));

        originBitmap = decodeBitmap(getResources(), R.drawable.gift_pointer_origin_ic);
        targetBitmap = decodeBitmap(getResources(), R.drawable.gift_pointer_target_ic);
        targetRectBitmap = decodeBitmap(getResources(), R.drawable.gift_pointer_target_rect_ic);

    }

    private int dipToPx(int dip) {
        return DensityUtil.dip2px(getContext().getApplicationContext(), dip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animData.originRect == null) {
            return;
        }

        // An 8dp gap between the origin circle and the start of the line.
        int offset = dipToPx(8);
        // The origin is treated as a circle of radius width/2, and its centre Y also uses that
        // width-based radius.
        int viewRadius = animData.originRect.width() / 2;
        float viewCenterX = animData.originRect.left + viewRadius;
        float viewCenterY = animData.originRect.top + viewRadius;

        double degree = 0;
        double sin = 0;
        double cos = 0;
        float xOff;
        float yOff;

        // angle from origin to target
        if (animData.targetRect != null) {
            float targetCenterX = (animData.targetRect.left + animData.targetRect.right) / 2;
            float targetCenterY = (animData.targetRect.bottom + animData.targetRect.top) / 2;

            // degree is the angle from vertical between the two centres, in the range 0..90. For
            // example, dx 30 and dy 40 give about 36.87°, with sin 0.6 and cos 0.8. With radius
            // 20px and offset 8px, that gives xOff 16.8 and yOff 22.4.
            degree = Math.atan(Math.abs(targetCenterX - viewCenterX) / Math.abs(targetCenterY - viewCenterY)) * 180.0D / Math.PI;
            sin = Math.sin(degree * (Math.PI / 180.0D));
            cos = Math.cos(degree * (Math.PI / 180.0D));

            xOff = (float) sin * (viewRadius + offset);
            yOff = (float) cos * (viewRadius + offset);

            // The line start always moves upward by yOff, whichever side the target is on.
            viewCenterY -= yOff;
            // For a target on the left, the angle is negated so both icons tilt the other way, and
            // the line start shifts left.
            if (isTargetOnLeft()) {
                degree = 0 - degree;

                viewCenterX -= xOff;
            } else {
                viewCenterX += xOff;
            }
        }

        canvas.save();
        // The origin icon sits at the origin's top-left, raised by offset, and rotates about (w/2,
        // w/2+offset). With no target, degree stays 0 and the icon is drawn unrotated.
        canvas.translate(animData.originRect.left, animData.originRect.top - offset);
        Matrix orig = new Matrix();
        orig.postRotate((int) degree, originBitmap.getWidth() / 2, originBitmap.getWidth() / 2 + offset);
        canvas.drawBitmap(originBitmap, orig, pointerPaint);
        canvas.restore();

        float toX;
        float toY;

        // draw line and target icon
        if (animData.targetRect != null) {
            // For a circle target, the end point lies on the circle at the same angle and is
            // measured up from the rect's bottom. For a 40x40 rect at the angle above: toX=12 and
            // toY=20-16=4, so a right-side target ends 8px from its left edge and 4px above its
            // bottom.
            if (animData.isTargetCircle()) {
                toX = (float) (sin * (animData.targetRect.width() / 2));
                toY = (float) (animData.targetRect.height() / 2) - (float) (cos * (animData.targetRect.width() / 2));
            } else {
                // For a rectangle target, the end point lies on the bottom edge, shifted from the
                // centre by tan(degree)*height/2. degree may be negative here, which is why abs is
                // taken below.
                float eX = (float) (Math.tan(degree * (Math.PI / 180.0D)) * animData.targetRect.height() / 2);
                toX = eX;
                toY = 0;
            }

            toY = Math.abs(toY);
            // The end point lands on the half of the target nearer the origin: right of centre for
            // a left target, left of centre for a right target.
            toX = isTargetOnLeft() ? animData.targetRect.width() / 2 + Math.abs(toX) : animData.targetRect.width() / 2 - Math.abs(toX);

            float otherX = animData.targetRect.left + toX;
            float otherY = animData.targetRect.bottom - toY;

            Path path = new Path();
            path.moveTo(viewCenterX, viewCenterY);
            path.lineTo(otherX, otherY);
            canvas.drawPath(path, pointerPaint);

            canvas.save();
            // The target icon is centred on the end point, raised 2dp, and rotated about its top
            // centre.
            canvas.translate(otherX - targetBitmap.getWidth() / 2, otherY - dipToPx(2));
            Matrix target = new Matrix();
            target.postRotate((int) degree, targetBitmap.getWidth() / 2, 0);
            canvas.drawBitmap(targetBitmap, target, pointerPaint);
            canvas.restore();
        }

        // Each highlight defaults to a circle when the flags are missing or shorter than the list.
        // A circle uses radius width/2 around the rect's centre.
        if (animData.highlightRects != null) {
            for (int i = 0; i < animData.highlightRects.size(); i++) {
                final Rect rect = animData.highlightRects.get(i);

                boolean isCircle = true;
                if (animData.circleFlags != null && i < animData.circleFlags.size()) {
                    isCircle = animData.circleFlags.get(i);
                }

                if (isCircle) {
                    canvas.drawCircle(rect.left + rect.width() / 2, rect.top + rect.height() / 2, rect.width() / 2, highlightPaint);
                } else {
                    canvas.drawRect(rect, highlightPaint);
                }
            }
        }
    }

    private boolean isTargetOnLeft() {
        // Equal centre X values count as left.
        return animData.targetRect.left + animData.targetRect.width() / 2 <= animData.originRect.left + animData.originRect.width() / 2;
    }

    private void drawRotatedBitmap(Canvas canvas, Paint paint, Bitmap src, float deg) {
        Matrix matrix = new Matrix();
        matrix.postRotate(deg, src.getWidth() / 2, src.getWidth() / 2);
        canvas.drawBitmap(src, matrix, paint);
    }

    private Bitmap decodeBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Skips null or already-recycled bitmaps, so repeated calls are harmless. Drawing afterwards
     * would use recycled bitmaps, so this call belongs after the last draw.
     */
    public void recycleBitmaps() {
        if (originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }

        if (targetBitmap != null && !targetBitmap.isRecycled()) {
            targetBitmap.recycle();
        }

        if (targetRectBitmap != null && !targetRectBitmap.isRecycled()) {
            targetRectBitmap.recycle();
        }
    }
}
