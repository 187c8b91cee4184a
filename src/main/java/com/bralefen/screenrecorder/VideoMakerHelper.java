/*
 * Draws a share image: the content text wrapped to the given width in light grey with a soft
 * shadow, a rule above and below it, and under them a small caption made of a localized prefix and
 * the user name. The width is forced even, and the height is the text height rounded up to even
 * plus 100 px.
 */
package com.bralefen.screenrecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bralefen.utils.R;
import com.bralefen.utils.StringUtilsLite;

public class VideoMakerHelper {
    private static final int TEXT_COLOR = 0xffd3d3d3;

    public static Bitmap createShareImage(String content, String userName, int imageWidth) {

        int textWidth = imageWidth;
        // An odd width loses one pixel; for example, 721 becomes 720.
        if (textWidth % 2 == 1) {
            textWidth--;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setShadowLayer(2, 0, 0, 0x99000000);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(40);

        // The rules are as long as the text on a single line, capped at the bitmap width, so short
        // text gets short rules.
        float textWidthReal = Math.min(textPaint.measureText(content), textWidth);
        StaticLayout textLayout = new StaticLayout(content, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        int textHeight = textLayout.getHeight();
        if (textHeight % 2 == 1) {
            textHeight++;
        }

        // For example, a 147 px layout becomes 148 and then 248.
        textHeight += 100;
        Bitmap textImage = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas textImageCanvas = new Canvas(textImage);
        Paint paint = new Paint();
        paint.setShadowLayer(2, 0, 0, 0x99000000);
        paint.setColor(TEXT_COLOR);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(1.5f);


        int from = 0;
        textImageCanvas.save();
        // The text starts 10 px down, which keeps the top rule at y 0 clear of it.
        textImageCanvas.translate(0, 10);

        textLayout.draw(textImageCanvas);
        textImageCanvas.restore();

        textImageCanvas.drawLine(0, from, textWidthReal, from, paint);

        // The second rule sits 9 px under the text's bottom edge, and the caption baseline is 36
        // px below that; a 96 px layout gives 115 and 151.
        from += (10 + textLayout.getHeight() + 9);
        textImageCanvas.drawLine(0, from, textWidthReal, from, paint);


        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(40);

        paint.setTextSize(15);
        String humanName = StringUtilsLite.getString(R.string.utils_sing);
        textImageCanvas.drawText(humanName + userName, 0, from + 36, paint);
        return textImage;
    }
}
