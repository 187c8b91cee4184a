/*
 * Draws the pitch scale labels -6 to 6 evenly across the view, with negative numbers above the
 * vertical middle and zero and positives below it. Sizes come from dimension resources in the
 * constructors, and onSizeChanged recomputes the column width and baselines before drawing.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.R;

/**
 * it's a custom vew , 自定义变声参数的数轴视图。 Note : 该列表上间隔宽度，字体大小，以及左右边距等均依赖于dimens.xml内的常量。
 */
public class MusicVoiceDegreeView extends View {
	private static final int MIN_LEVEL = -6;
	private static final int MAX_LEVEL = 6;
	private static final int MAX_STEP = MAX_LEVEL - MIN_LEVEL;
	private Paint paint = new Paint();
	private int textSize = 0;
	private int textLeft = 0;
	private int columnWidth = 0;
	private int negativeBaselineY = 0;
	private int positiveBaselineY = 0;
	private int textGap = 0;

	public MusicVoiceDegreeView(Context context) {
		super(context);
		loadDimens(context);
	}

	public MusicVoiceDegreeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		loadDimens(context);
	}

	private void loadDimens(Context context) {
		Resources resources = context.getResources();
		this.textSize = resources
				.getDimensionPixelOffset(R.dimen.music_voice_change_text_size);
		this.textLeft = resources
				.getDimensionPixelOffset(R.dimen.music_voice_change_text_left);
		this.textGap = resources
				.getDimensionPixelOffset(R.dimen.music_voice_change_text_gap);
		paint.setColor(0x60ffffff);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// There are twelve gaps between thirteen labels, inside a textLeft margin on each
			// side. For example, width 400 and textLeft 20 give (400 - 40) / 12 = 30, which puts
			// -6 at x 20, 0 at 200 and 6 at 380.
			columnWidth = ((w - textLeft * 2) / MAX_STEP);
			int oSpaceTopBottom = h / 2;
			negativeBaselineY = oSpaceTopBottom - textGap;
			float fontDelta = textSize * 0.7f;
			// A baseline marks the bottom of the glyphs, so about 0.7 of the text size is added to
			// push the lower row fully below the gap.
			positiveBaselineY = (int) (oSpaceTopBottom + textGap + fontDelta);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = MIN_LEVEL; i < 0; i++) {
			// i + 6 maps level -6 to column 0, and Paint.Align.CENTER centers each label on its x.
			canvas.drawText(i + "", textLeft + (i + 6) * columnWidth,
					negativeBaselineY, paint);
		}
		for (int i = 0; i <= MAX_LEVEL; i++) {
			canvas.drawText(i + "", textLeft + (i + 6) * columnWidth,
					positiveBaselineY, paint);
		}

	}

}
