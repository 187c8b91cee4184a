package com.bralefen.music.lyrics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One karaoke lyric line: words before the boundary are drawn in the sung colour, the word at
 * the boundary is filled up to part (0 to 1), the rest stays in the plain colour.
 */
public class TwoColorCharacter extends View {

    private static final float TEXT_SIZE_SP = 18;
    private static final int SUNG_COLOR = 0xffffd200;
    private static final int PLAIN_COLOR = 0xffffffff;

    private final Paint paint = newTextPaint();
    private List<String> txtlist = new ArrayList<>();
    private String txt = "";
    private int boundary;
    private float part;
    private int totalWidth;

    public TwoColorCharacter(Context context) {
        super(context);
    }

    public TwoColorCharacter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Paint newTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE_SP * Resources.getSystem().getDisplayMetrics().scaledDensity);
        return paint;
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    public void reset() {
        txtlist = new ArrayList<>();
        txt = "";
        boundary = 0;
        part = 0;
        requestLayout();
        invalidate();
    }

    public void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    public void setPart(float part) {
        this.part = part;
    }

    public void setTxtlist(List<String> txtlist) {
        this.txtlist = txtlist == null ? new ArrayList<String>() : txtlist;
    }

    public void setTxt(String txt) {
        this.txt = txt == null ? "" : txt;
    }

    public String getText() {
        return txt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = totalWidth > 0 ? totalWidth : (int) Math.ceil(paint.measureText(txt));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.descent - fm.ascent), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = -paint.getFontMetrics().ascent;
        float x = 0;
        for (int i = 0; i < txtlist.size(); i++) {
            String word = txtlist.get(i);
            float width = paint.measureText(word);
            paint.setColor(i < boundary ? SUNG_COLOR : PLAIN_COLOR);
            canvas.drawText(word, x, y, paint);
            if (i == boundary && part > 0) {
                canvas.save();
                canvas.clipRect(x, 0, x + width * part, getHeight());
                paint.setColor(SUNG_COLOR);
                canvas.drawText(word, x, y, paint);
                canvas.restore();
            }
            x += width;
        }
    }
}
