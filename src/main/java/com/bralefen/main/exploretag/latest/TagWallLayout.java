/*
 * Holds a StaggeredLayout inside a LocakableScrollView and animates the scroller's height between
 * a one-row collapsed height and the full content height. onFinishInflate finds the child views by
 * id, copies the span dimensions into the staggered layout, turns off touch scrolling and sets the
 * scroller to the collapsed height, so it must run before setTags or a toggle. setTags drops blank
 * tags, computes the content height at screen width and sets targetHeight and expandedHeight.
 * Clicking the toggle container or the staggered layout's control image calls toggleExpanded, and
 * the animating flag blocks new toggles until an animation ends.
 */
package com.bralefen.main.exploretag.latest;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TagWallLayout extends LinearLayout {
	
	private static final String TAG = "TagWallLayout";
	private final static int ANIMATION_DURATION_MS = 500;
	public final static float SCROLL_SPEED = 2000f; // 每秒移动2000像素


	private int contentHeight;
	private int collapsedHeight; //折叠高度
	private int targetHeight; //折叠时的目标高度
	private int expandedHeight; //展开高度
	private boolean animating = false;
	private int screenHeight;
	private LocakableScrollView scrollView;
	public StaggeredLayout staggeredLayout;
	private RelativeLayout toggleContainer;
	private ImageView toggleIcon;
	private TextView toggleText;
	private int verticalSpacing;

	public TagWallLayout(Context context) {
		super(context);
	}

	public TagWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		scrollView = (LocakableScrollView) findViewById(R.id.tag_scroller);
		// With scrolling disabled, the scroller neither handles nor intercepts drags, but scrollTo
		// still moves the content.
		scrollView.setScrollingEnabled(false);

		staggeredLayout = (StaggeredLayout) findViewById(R.id.tag_wall);
		toggleContainer = (RelativeLayout) findViewById(R.id.tag_wall_toggle_container);
		toggleContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!animating) {
					toggleExpanded();
				}
			}
		});
		toggleText = (TextView) findViewById(R.id.tag_wall_toggle_text);
		Resources resources = getResources();
		int horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.tag_view_horizontalspan);
		staggeredLayout.setHorizontalSpan(horizontalSpacing);
		verticalSpacing = resources.getDimensionPixelOffset(R.dimen.tag_view_verticalspan);
		staggeredLayout.setVerticalSpan(verticalSpacing);
		toggleIcon = staggeredLayout.getControlView();
		staggeredLayout.setOnControlViewClickListener(new StaggeredLayout.OnControlViewClickListener() {

			@Override
			public void onClick4(ImageView controlView) {
				if (!animating) {
					toggleExpanded();
				}
			}
		});

		int brickHeight = resources.getDimensionPixelOffset(R.dimen.tag_wall_brick_height);
		// One row plus a span above and below it, which matches what computeHeight returns for a
		// single row when there is no padding.
		collapsedHeight = verticalSpacing * 2 + brickHeight;
		ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
		layoutParams.height = collapsedHeight;
		screenHeight = (int) ((verticalSpacing + brickHeight) * 4 + brickHeight * 0.5);
		screenHeight = DisplayUtils.getScreenHeight();
	}

	public int getCollapsedHeight(){
		return collapsedHeight;
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setTags(List<String> strTags) {
		if (strTags == null) {
			return;
		}
		List<String> filtedTags = new ArrayList<String>();
		for (String tag : strTags) {
			// Null and whitespace-only tags are skipped; the kept tags are not trimmed.
			if (tag == null || TextUtils.isEmpty(tag.trim())) {
				continue;
			}
			filtedTags.add(tag);
		}

		// When nothing is left, the whole wall is hidden and the staggered layout keeps its
		// previous tags.
		if (filtedTags.size() == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			staggeredLayout.setTags(filtedTags);
			int screenWidth = DisplayUtils.getScreenWidth();
			// Measured at screen width before any layout pass; this returns 0 if no item listener
			// has been set on the staggered layout.
			contentHeight = staggeredLayout.computeHeight(screenWidth);
			ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
			// Example: brick 30 and span 10 give collapsedHeight 50; one row measures 50, and 40
			// is not above 50, so it is shown in full; two rows measure 90, and 80 is above 50, so
			// the wall starts collapsed.
			if (contentHeight - verticalSpacing <= collapsedHeight) {
				if (layoutParams != null) {
					layoutParams.height = contentHeight;
				}
				toggleContainer.setVisibility(GONE);
				toggleIcon.setImageResource(R.drawable.tag_wall_up_selector);
				targetHeight = contentHeight;
				expandedHeight = contentHeight;
			} else {
				toggleContainer.setVisibility(View.GONE);
				toggleText.setVisibility(View.GONE);
				toggleText.setText(StringUtils.getString(R.string.all_labels,new Object[0]));
				toggleIcon.setImageResource(R.drawable.tag_wall_down_selector);
				toggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_icon_downarrow, 0);
				targetHeight = collapsedHeight;
				expandedHeight = contentHeight;
				if (layoutParams != null) {
					layoutParams.height = collapsedHeight;
				}
			}
			// Posting delays the reset until after the pending layout, so the scroller shows the
			// first row.
			post(new Runnable(){
				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	}

	private void toggleExpanded() {
		int startHeight = scrollView.getHeight();
		boolean toggling;
		int finalHeight;
		// When the scroller is not at targetHeight, it animates there; otherwise it animates to
		// expandedHeight, so repeated calls alternate between the two.
		if (needsToggle()){
			toggling = true;
			finalHeight = targetHeight;
		} else {
			toggling = false;
			finalHeight = expandedHeight;
		}

		// Returning here leaves animating false and changes no icon or text.
		if (startHeight == finalHeight) {
			return;
		}

		final float offset = Math.abs(finalHeight - startHeight);
		// Example: going from 50 to 90 moves 40 pixels, which gives a duration of 1000 * 40 / 2000
		// = 20 ms.
		final int duration = (int) (1000 * offset / SCROLL_SPEED);
		animating = true;
		ValueAnimator animator = ValueAnimator.ofInt(startHeight, finalHeight);
		final int scrollY = scrollView.getScrollY();
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
				ViewGroup.LayoutParams params = getLayoutParams();
				if (layoutParams != null) {
					// Each frame writes the scroller's height and requests a layout of this view
					// so the new height is measured.
					layoutParams.height = (Integer) animation.getAnimatedValue();
				}
				requestLayout();
			}
		});
		// A true value means the animation went to targetHeight, so the end state shows the expand
		// icon and text; otherwise it shows the collapse icon and text.
		final boolean finalToggling = toggling;
		animator.addListener(new SimpleListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				//不然滚动的位置会随着动画显示而变化
				scrollView.scrollTo(0, 0);
				if (finalToggling) {
					toggleIcon.setImageResource(R.drawable.tag_wall_down_selector);
					toggleText.setText(StringUtils.getString(R.string.all_labels,new Object[0]));
					toggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_icon_downarrow, 0);
				} else {
					toggleIcon.setImageResource(R.drawable.tag_wall_up_selector);
					toggleText.setText(StringUtils.getString(R.string.pack_up,new Object[0]));
					toggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_icon_toparrow, 0);
				}
				animating = false;
			}
		});
		animator.start();
	}

	public void setParentHeight(int parentHeight) {
	}

	public void refreshToggle() {
		// Animates back to targetHeight only when no animation is running and the current height
		// differs from it.
		if (!animating && needsToggle()) {
			toggleExpanded();
		}
	}

	public boolean needsToggle() {
		// Compares the laid-out height, which is 0 before the first layout pass.
		return scrollView.getHeight() != targetHeight;
	}

    public static int wallCount;
}
