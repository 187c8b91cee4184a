/*
 * Text sticker that lays its text out with emoji bitmaps and renders the result into a bitmap.
 * layoutSticker must run first, because it sets the rectangle, derives the usable text width from
 * it and builds the emoji layout that capture walks segment by segment. setText rebuilds that
 * layout with the last computed width. While no layout exists, capture falls back to a plain
 * drawText.
 */
package com.bralefen.live.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bralefen.R;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiText;
import com.bralefen.imchat.face.facehelper.PaintEmojiList;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class StickerText extends StickerImp {
    private static final String DEFAULT_TEXT = StringUtils.getAppString(R.string.live_sticker_default_text);
    /**
     * Preference flag that stays true until the first text sticker is built, so the constructor
     * shows the default text once.
     */
    private static final String PREF_KEY_FIRST_SHOW = "sticker_text_first";

    private String text;
    private float maxTextWidth;
    private PaintEmojiList emojiLayout;
    private Paint paint = new Paint();
    private float verticalOffset;
    private int paddingX;
    private int paddingY;

    public StickerText(String text) {
        super(1);
        this.text = text;
        // On the first construction only, the passed text is replaced by the default text and the
        // flag is stored as false, so later stickers keep their own text.
        boolean first = PreferenceCacheManager.getBoolean(PREF_KEY_FIRST_SHOW, true);
        if (first) {
            this.text = DEFAULT_TEXT;
            PreferenceCacheManager.putBoolean(PREF_KEY_FIRST_SHOW, false);
        }
        paddingX = DisplayUtils.dip2px(5);
        paddingY = DisplayUtils.dip2px(14);
        int fontSize = DisplayUtils.dip2px(16);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        // 计算垂直偏移量
        verticalOffset = Math.abs(paint.ascent() + paint.descent()) / 2.0f;
    }

    public void setText(String text) {
        this.text = text;
        // Until layoutSticker has run, maxTextWidth is still 0 here.
        emojiLayout = EmojiHelper.getInstance().layoutEmojiText(paint, this.text, maxTextWidth, "x");
    }

    public String getText() {
        return text;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void layoutSticker(int centerX, int centerY) {
        super.layoutSticker(centerX, centerY);
        // Usable width is the scaled rectangle minus paddingX on each side; a 300 px rectangle
        // with 15 px padding leaves 270 px.
        maxTextWidth = mRect.width() - paddingX * 2;
        emojiLayout = EmojiHelper.getInstance().layoutEmojiText(paint, text, maxTextWidth, "x");
    }

    @Override
    public Bitmap capture() {
        final float width = mRect.width();
        final float height = mRect.height();
        // Sizes are truncated to ints, and Bitmap.createBitmap throws if either is 0, so the
        // sticker needs a laid-out rectangle that is not empty.
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        int alignX = paddingX;
        // Drawing starts at paddingX. When the text width fits inside the padded width, the content
        // is centered instead.
        if (emojiLayout != null && emojiLayout.allEmojiInfoWidth < width - paddingX * 2) {
            // For example, a 300 px wide sticker with 200 px of content gives alignX = (300 - 200)
            // * 0.5 = 50, leaving 50 px on each side.
            alignX = (int) ((width - emojiLayout.allEmojiInfoWidth) * 0.5f);
        }
        // The clip is symmetric, so content wider than the padded width is cut off at width minus
        // alignX.
        canvas.clipRect(alignX, 0.0f, width - alignX, height);
        final float x = alignX;
        // centerY minus top is half the height in bitmap coordinates; adding verticalOffset moves
        // the baseline down so the middle of the text sits on the middle of the bitmap.
        final float y = mRect.centerY() - mRect.top + verticalOffset;
        // Emoji bitmaps are drawn with their top paddingY above the text baseline.
        final float ty = y - paddingY;
        float drawX = x;
        if (emojiLayout != null && emojiLayout.mList != null) {
            // Each segment is drawn at drawX and then moves drawX on by its own width; a recycled
            // bitmap is skipped but still takes up its width.
            for (EmojiText emojiList : emojiLayout.mList) {
                if (emojiList.bitmap == null) {
                    canvas.drawText(emojiList.text, drawX, y, paint);
                } else {
                    if (!emojiList.bitmap.isRecycled()) {
                        canvas.drawBitmap(emojiList.bitmap, drawX, ty, paint);
                    }
                }
                drawX += emojiList.width;
            }
        } else {
            canvas.drawText(text, drawX, y, paint);
        }
        return bitmap;
    }
}
