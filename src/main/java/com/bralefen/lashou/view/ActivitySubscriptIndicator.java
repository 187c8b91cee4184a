/*
 * Draws a row of page dots on an image view and follows a ViewPager as its page change listener.
 * The page count comes from setPageCount or setPageList, and the current page comes from
 * onPageSelected; each change calls invalidate so that onDraw repaints. Nothing is drawn for one
 * page or fewer. Otherwise the current page gets the light bitmap and the others the dark one, and
 * the row is centred across the view's width.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class ActivitySubscriptIndicator extends AppCompatImageView implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotColor = Color.parseColor("#666054");
    private final int defaultColor = Color.WHITE;
    /**
     * Decoded and scaled lazily on the first draw, then reused. They are not rebuilt if the view
     * height changes later.
     */
    private Bitmap lightBitmap;
    private Bitmap darkBitmap;
    private int pageCount;
    private int currentPage;

    public ActivitySubscriptIndicator(Context context) {
        super(context);
    }

    public ActivitySubscriptIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivitySubscriptIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 1) {
            return;
        }
        drawIndicators(canvas);
    }

    void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    private void drawIndicators(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Each bitmap is a square half the view height on a side. x is half of that side, so
        // subtracting it from a slot centre gives the bitmap's left edge.
        int dotSide = height / 2;
        float x = dotSide / 2;

        if (darkBitmap == null || lightBitmap == null) {
            // Math.max keeps the side at least 1 px when the view is under 2 px tall, because
            // createScaledBitmap rejects a zero size.
            int side = Math.max(dotSide, 1);
            darkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.flip_indicator_dark), side, side, true);
            lightBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.flip_indicator_light), side, side, true);
        }

        int gap = DisplayUtils.dpToPx(5f);
        // Each page reserves a slot as wide as the view height, with a 5 dp gap between slots. For
        // example, a height of 20 px, a gap of 10 px and 3 pages give 3*20 + 2*10 = 80 px in
        // total, with slot centres 30 px apart.
        int totalWidth = pageCount * height + (pageCount - 1) * gap;
        int centerDistance = height + gap;

        // Starts at the centre of the first slot: the left margin (width - totalWidth)/2 plus half
        // a slot (dotSide). For example, with width 200 and total 80 this is 60 + 10 = 70, so a 10
        // px dot is drawn from 65 to 75.
        int startX = (width - totalWidth)/2 + dotSide;

        for (int index = 0; index < pageCount; index++) {
            Bitmap bitmap = (index == currentPage) ? lightBitmap : darkBitmap;
            canvas.drawBitmap(bitmap, startX -  x, 0, paint);
            startX += centerDistance;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions beyond the known count are ignored, so the light dot always falls on one of
        // the drawn slots.
        if (position >= pageCount) {
            return;
        }
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void setPageList(List<?> pageList) {
        if (pageList == null) {
            return;
        }
        pageCount = pageList.size();
        invalidate();
    }

}
