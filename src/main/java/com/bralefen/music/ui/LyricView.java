/*
 * Karaoke-style lyric view that draws the current line in the highlight paint and the next few
 * lines below it in the normal paint, all left-aligned. setList installs the lines, and
 * scrollToTime picks the next line from a playback time and starts a Scroller. computeScroll feeds
 * the scroller's progress into scrollOffsetY, which onDraw subtracts from every baseline until the
 * animation ends and currentIndex moves up one step. Sizes and colours come from styled attributes
 * read once in the constructor.
 */
package com.bralefen.music.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.bralefen.R;
import com.bralefen.music.lyrics.karaoke.Karaoke;
import com.bralefen.music.lyrics.karaoke.KaraokeLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词
 */
@SuppressLint("DrawAllocation")
public class LyricView extends View {
	
	/**
	 * Drawn when there are no lines, and also measured in initAttributes to set the line height.
	 */
	private static final String EMPTY_PLACEHOLDER = "暂无歌词";

	private List<KaraokeLine> lines = new ArrayList<>();
	private Paint normalPaint, highlightPaint;

	/**
	 * Fixed drawing height: it caps the measured height and is the height the background bitmap is
	 * scaled to.
	 */
	private int contentHeight;
	private int linesPerScreen;

	private int lineHeight;
	private Scroller scroller;

	private float lineSpacing;
	private float textSize;
	private int viewWidth;
	/**
	 * Upward pixel shift applied to all text while a scroll runs; it goes from 0 to lineHeight,
	 * then back to 0 once currentIndex advances.
	 */
	private int scrollOffsetY;

	private static final int SCROLL_DURATION_MS = 230;
	/**
	 * Start time of the line the view is waiting for; scrollToTime ignores any time below it.
	 */
	private long targetTime = 0;	// 滚动时间
	private int currentIndex = 0;
	private Bitmap backgroundBitmap;
	private Rect textBounds;

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new LinearInterpolator());
		initAttributes(attrs);
	}

	public LyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Lrc);
		textSize = array.getDimension(R.styleable.Lrc_LrcTextSize, 50);
		linesPerScreen = array.getInteger(R.styleable.Lrc_displayLine, 5);
		lineSpacing = array.getDimension(R.styleable.Lrc_lineSpace, 0);
		// 非选中颜色
		int normalColor = array.getColor(R.styleable.Lrc_LrcTextColor, Color.WHITE);
		// 选中文字颜色
		int highlightColor = array.getColor(R.styleable.Lrc_LrcTextHignlightColor, -16711714);
		array.recycle();// 回收
		// e.g. textSize 50, lineSpacing 0 and 5 lines give 50 * 5 + 15 = 265 pixels.
		contentHeight = ((int) (textSize + lineSpacing / 2)) * linesPerScreen + 15;
		normalPaint = new Paint();
		highlightPaint = new Paint();
		normalPaint.setTextSize(textSize);
		normalPaint.setColor(normalColor);
		normalPaint.setAntiAlias(true);
		highlightPaint.setTextSize(textSize);
		highlightPaint.setColor(highlightColor);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setShadowLayer(2, 0, 1, Color.parseColor("#000000"));
		normalPaint.setShadowLayer(2, 0, 1, Color.parseColor("#000000"));
		textBounds = new Rect();
		highlightPaint.getTextBounds(EMPTY_PLACEHOLDER, 0, EMPTY_PLACEHOLDER.length(), textBounds);
		// Taken from the real glyph bounds of the placeholder plus spacing, the same step onDraw
		// uses between baselines; it is also the distance each scroll moves.
		lineHeight = (int) (textBounds.height() + lineSpacing);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// widthMeasureSpec:上级容器推荐的本视图的宽度及其计算模式
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The second call's result is the one kept: width follows the parent, and height is at
		// most contentHeight.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onSizeChanged(int newW, int newH, int oldW, int oldH) {
		super.onSizeChanged(newW, newH, oldW, oldH);
		viewWidth = getMeasuredWidth();
	}

	/**
	 * A null Karaoke leaves lines null, which onDraw shows as the placeholder.
	 */
	public void setList(Karaoke karaoke) {
		if (karaoke == null) {
			lines = null;
			invalidate();
			return;
		}

		// lines is the Karaoke's own list, so the title lines inserted below also appear in
		// karaoke.lines, and reset later clears that same list.
		lines = karaoke.lines;

		if (karaoke.lines == null || karaoke.lines.size() == 0) {
			invalidate();
			return;
		}

		// Splits the lead-in before the first lyric into two title lines: with a first startDelay
		// of 4000, the song name runs 0 to 2000 and the singer 2000 to 4000.
		int delay = lines.get(0).startDelay / 2;
		KaraokeLine line1 = new KaraokeLine();
		line1.startDelay = delay;
		line1.endDelay = lines.get(0).startDelay;
		line1.text = karaoke.singer;

		lines.add(0, line1);

		KaraokeLine line = new KaraokeLine();
		line.startDelay = 0;
		line.endDelay = delay;
		line.text = karaoke.songName;

		// Inserted at 0 after the singer, so the song name comes first.
		lines.add(0, line);

		invalidate();
	}

	public void setBackground(Bitmap bm) {
		backgroundBitmap = bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundBitmap != null) {
			// Scaled to the view width by contentHeight on every draw and drawn at the origin.
			canvas.drawBitmap(Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, contentHeight, true), new Matrix(),  null);
		}

		float y = textBounds.height();
		if (lines == null || lines.isEmpty()) {
			canvas.drawText(EMPTY_PLACEHOLDER, 0, y, highlightPaint);
		} else {
			float lineHeight = textBounds.height() + lineSpacing;
			String text = lines.get(currentIndex).text;
			float textWidth = highlightPaint.measureText(text);

			boolean hasCut = false;
			// Cuts the text to five sixths of its length until it fits the view width, then "..."
			// is appended; a 30-character line becomes 25, then 20 characters, and so on.
			while (getWidth() < textWidth) {
				hasCut = true;
				text = text.substring(0, text.length() * 5 / 6);
				textWidth = highlightPaint.measureText(text);
			}

			canvas.drawText(hasCut ? text + "..." : text, 0, y - scrollOffsetY, highlightPaint);
			
			int topIndex =  currentIndex - (linesPerScreen / 2);

			// At most linesPerScreen / 2 + 2 lines follow the current one, clamped to the last
			// index; with 5 lines per screen and currentIndex 3, that is indexes 4 to 7.
			int end = currentIndex + (linesPerScreen / 2) + 2;
			if (end >= (lines.size() - 1)) {
				end = lines.size() - 1;
			}

			int offset = 1;
			// offset counts rows below the current line, so each following line sits offset *
			// lineHeight lower, all moved up together by scrollOffsetY.
			for (int index = currentIndex + 1; index <= end; index++, offset++) {
				text = lines.get(index).text;
				hasCut = false;
				textWidth = highlightPaint.measureText(text);
				while (getWidth() < textWidth) {
					hasCut = true;
					text = text.substring(0, text.length() * 5 / 6);
					textWidth = highlightPaint.measureText(text);
				}
				canvas.drawText(hasCut ? text + "..." : text,
						0, y + offset * lineHeight - scrollOffsetY, normalPaint);
			}
		}
	}

	@Override
	public void computeScroll() {

		// The scroller's x holds a line index (dx is 0), and only y animates, from 0 to lineHeight
		// over SCROLL_DURATION_MS.
		if (scroller.computeScrollOffset()) {
			scrollOffsetY = scroller.getCurrY();
			if (scroller.isFinished()) {
				int index = scroller.getCurrX();
				currentIndex = index <= 1 ? 0 : index - 1;
				scrollOffsetY = 0;
			}
			invalidate();
		}
	}

	public synchronized void scrollToTime(long time) {
		if (targetTime > time) {
			return;
		}
		if(lines == null)
		{
			return;
		}
		int size = lines.size();
		for (int i = 0; i < size; i++) {

			// Once the target is the last line's start, the scroll uses index size so the last
			// line becomes current, and the target moves 60000 past it so that later calls return
			// early.
			if (targetTime == lines.get(size - 1).startDelay) {
				targetTime += 60000;
				scroller.abortAnimation();
				scroller.startScroll(size, 0, 0, lineHeight, SCROLL_DURATION_MS);
				invalidate();
				return;
			}
			
			if (lines.get(i).startDelay > time) {
				targetTime = lines.get(i).startDelay;
				scroller.abortAnimation();
				scroller.startScroll(i, 0, 0, lineHeight, SCROLL_DURATION_MS);
				invalidate();
				return;
			}
		}
	}

	public void updateTargetTime(int timestamp) {
		for (int i = 0; i < lines.size(); i++) {
			if (Integer.parseInt(lines.get(i).toString()) > timestamp) {
				targetTime = (i == 0 ? 0 : lines.get(i - 1).startDelay);
				return;
			}
		}
	}

	public void reset() {
		currentIndex = 0;
		targetTime = 0;
		// Runs before the list is cleared, and with targetTime already 0 the call is not skipped.
		scrollToTime(0);
		if (lines != null) {
			lines.clear();
		}
	}

	static class LrcLine implements Comparable {
		long time;
		String text;

		private LrcLine() {
		}

		@Override
		public int compareTo(Object obj) {
			LrcLine line = (LrcLine) obj;
			return compareTime(line);
		}

		public int compareTime(LrcLine line) {
			// Negative when this line's time is earlier, so sorting orders lines by ascending
			// time.
			return (int) (time - line.time);
		}

	}

	public boolean hasLyrics() {
		// Same test onDraw uses to choose between the lyrics and the placeholder.
		return lines != null && !lines.isEmpty();
	}
}
