/*
 * A drawable for a one-row banner made of up to four overlapping avatars with a white rounded
 * outline, a line of text giving the live member count, and an arrow at the right edge. The
 * constructor fixes every size and position from dimension resources and the given width. draw
 * then only places and paints the precomputed rects, swapping in a "more" icon when there are more
 * members than avatar slots.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LiveDrawable extends Drawable {

    private ArrayList<Drawable> iconList;
    /**
     * Cap on avatars: the list given to the constructor may be longer, and a member count above
     * this cap turns the last slot into the "more" icon.
     */
    private final int AVATAR_RECT_COUNT = 4;
    private String content = "正在直播";

    private List<Rect> rectList;
    private List<RectF> OutLineRectList;
    private Paint OutLinePaint = new Paint();
    private float OutLineR;
    private Paint contentPaint;
    private int OutLineHeight;

    private Rect contentRect;
    private float contentStartY;
    private Drawable rightDrawable;
    private Rect rightRect;
    private Context context;
    private Resources resources;
    private int viewWidth;
    private int viewHeight;
    private int number;
    private int windowWidth;
    private int leftIconHeight;
    private int iconCount;

    /**
     * Null entries among the first avatars fall back to the default head image. initData must run
     * before initPaint and initRect, because they read the resources, height and arrow drawable it
     * loads.
     */
    public LiveDrawable(Context context, int number, ArrayList<BitmapDrawable> bitmapDrawableArrayList, int maxWidth) {
        this.context = context;
        this.number = number;
        this.windowWidth = maxWidth;
        //        初始化
        iconCount = Math.min(bitmapDrawableArrayList.size(), AVATAR_RECT_COUNT);
        rectList = new ArrayList<>(iconCount);
        OutLineRectList = new ArrayList<>(iconCount);
        iconList = new ArrayList<>(iconCount);
        for (int i = 0; i < iconCount; i++) {
            BitmapDrawable bitmapDrawable = bitmapDrawableArrayList.get(i);
            if (bitmapDrawable == null) {
                iconList.add(context.getResources().getDrawable(R.drawable.default_head));
            } else {
                iconList.add(bitmapDrawable);
            }
        }
        OutLinePaint.setColor(Color.WHITE);
        OutLineHeight = Tools.dip2px(context, 1.5f);
        initData();
        initPaint();
        initRect();
        invalidateSelf();
    }

    private void initData() {

        resources = context.getResources();
        viewHeight = resources.getDimensionPixelSize(R.dimen.T19);
        viewWidth = windowWidth;
        content = new StringBuffer()
                .append("有")
                .append(number)
                .append("个成员正在直播")
                .toString()
                .trim();
        leftIconHeight = resources.getDimensionPixelSize(R.dimen.T15);
        rightDrawable = resources.getDrawable(R.drawable.arrow_right);

    }

    private void initPaint() {
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(resources.getColor(R.color.FC2));
        contentPaint.setTextSize(resources.getDimension(R.dimen.T13));
    }

    private void initRect() {
        rightRect = new Rect();
        int rightHeight = rightDrawable.getMinimumHeight();
        int rightWidth = rightDrawable.getMinimumWidth();
        // The arrow is centred vertically and inset from the right edge by the T16 margin.
        rightRect.top = (viewHeight - rightHeight) / 2;
        rightRect.bottom = rightRect.top + rightHeight;
        rightRect.right = viewWidth - resources.getDimensionPixelSize(R.dimen.T16);
        rightRect.left = rightRect.right - rightWidth;


        contentRect = new Rect();
        contentPaint.getTextBounds(content, 0, content.length(), contentRect);
        // The text-bounds height and integer halving place the baseline so the text sits roughly
        // centred in the row.
        contentStartY = (viewHeight + contentRect.height()) / 2;

        int iconWidth = resources.getDimensionPixelSize(R.dimen.T15);
        int iconOffset = resources.getDimensionPixelSize(R.dimen.T16);

        int left = resources.getDimensionPixelSize(R.dimen.T16);
        int top = (viewHeight - leftIconHeight) / 2;
        int right = left + iconWidth;
        int bottom = top + leftIconHeight;
        // The first rect is added even when no avatars were given, so draw can always read the
        // last rect to place the text.
        rectList.add(new Rect(left, top, right, bottom));

        OutLineRectList.add(new RectF(left - OutLineHeight, top - OutLineHeight, right + OutLineHeight, bottom + OutLineHeight));

        // Half the outline height makes each outline a pill, or a circle when the avatar rect is
        // square.
        OutLineR = OutLineRectList.get(0).height() / 2;

        // 后续头像依次左移重叠
        int firstLeft = left;
        for (int i = 1; i < iconCount; i++) {
            // Each later avatar starts (iconWidth - iconOffset) to the right of the one before.
            // With, say, iconWidth 30 and T16 10, the lefts are 10, 30, 50 and 70, so neighbours
            // overlap by 10 px.
            int shiftedLeft = firstLeft - iconOffset * i;
            left = shiftedLeft + iconWidth * i;
            right = shiftedLeft + iconWidth * (i + 1);
            rectList.add(new Rect(left, top, right, bottom));
            OutLineRectList.add(new RectF(left - OutLineHeight, top - OutLineHeight, right + OutLineHeight, bottom + OutLineHeight));

        }

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        rightDrawable.setBounds(rightRect);
        rightDrawable.draw(canvas);
        int size = iconList.size() - 1;
        // With more than four members and four avatars, the fourth avatar is swapped for the
        // "more" icon. This repeats on every draw, each time removing the previous replacement.
        if (number > AVATAR_RECT_COUNT) {
            if (iconList.size() == AVATAR_RECT_COUNT) {
                iconList.remove(size);
                iconList.add(resources.getDrawable(R.drawable.chat_live_more));
                size = iconList.size() - 1;
            }
        }


        // Drawing from last to first paints earlier avatars on top, so the first is fully visible
        // and each later one is partly covered by its left neighbour.
        for (int i = size; i >= 0; i--) {
            canvas.drawRoundRect(OutLineRectList.get(i), OutLineR, OutLineR, OutLinePaint);
            Drawable d = iconList.get(i);
            d.setBounds(rectList.get(i));
            d.draw(canvas);
        }
        // The text starts one T16 margin past the rightmost avatar rect.
        float startX = rectList.get(rectList.size() - 1).right +
                resources.getDimensionPixelSize(R.dimen.T16);
        canvas.drawText(content, startX, contentStartY, contentPaint);
    }


    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
