/*
 * Lays out a list of Tag beans as wrapping rows of UnsetTagItemView children, placing them with
 * RelativeLayout id rules. Drawing waits for the first global layout, when the width is known.
 * setTags, addTag and removeTag rebuild every child, while relayoutTags only recomputes rules for
 * the children already present. Each new child receives the shared selection listener.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class UnsetTagView extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;
	private List<Tag> tags = new ArrayList<Tag>();
	private int lineMargin;
	private int tagMargin;
	private int showWidth;
	private boolean initialized = false;
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Holds the child indexes of tags flagged selected, gathered while drawing so their selection
	 * can be replayed once all children exist.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();

	public UnsetTagContainerLayout.OnItemSelectedListener selectedListener;

	public UnsetTagView(Context context) {
		this(context, null);
	}

	public UnsetTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public UnsetTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LivingLog.log("xiaoming", "onGlobalLayout--mInitialized=" + initialized);
				// drawTags runs once, on the first layout pass, after the width has been measured;
				// earlier setTags calls return early in drawTags and are drawn here.
				if (!initialized) {
					initialized = true;
					drawTags();
				}
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyle, defStyle);
		// Attribute indexes 0 and 1 give the line and tag margins, each defaulting to 5dp
		// converted to pixels.
		lineMargin = (int) typedArray.getDimension(0, DisplayUtils.dip2px(5.0f));
		tagMargin = (int) typedArray.getDimension(1, DisplayUtils.dip2px(5.0f));
		typedArray.recycle();
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		showWidth = xNew;
		LivingLog.log("xiaoming", "onSizeChanged--mInitialized=" + initialized);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero measured width is ignored, so an earlier positive width stays in use for
		// wrapping.
		if (this.getMeasuredWidth() <= 0) {
			return;
		}
		showWidth = this.getMeasuredWidth();
	}

	private void drawTags() {
		LivingLog.log("xiaoming", "drawTags--mInitialized=" + initialized);
		if (!initialized) {
			return;
		}
		// Children are rebuilt in list order, so each child's index equals its tag's position,
		// which the selection replay below depends on.
		removeAllViews();

		float totalWidth = 0;
		totalWidth += getPaddingLeft() + getPaddingRight();
		Tag lastTag = null;
		// View ids start at 1 and follow list order; topId is the first view of the current row,
		// and parentID is the view the next row goes below.
		int id = 1;
		int parentID = 1;
		int topId = 1;
		int position = 0;
		selectedPositions.clear();
		for (Tag tag : tags) {
			tag.position = position;
			if (tag.selected) {
				selectedPositions.add(position);
			}
			position += 1;
			UnsetTagItemView view = new UnsetTagItemView(context);
			view.setValue(tag);
			view.setId(id);
			view.setOnSelectedListener(selectedListener);
			float textWidth = view.measureTagWidth();
			LivingLog.log("xiaoming", "Text=" + tag.getLabel());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = lineMargin;
			LivingLog.log("xiaoming",
					"drawTags--totalWidth=" + totalWidth + ",tagWidth=" + textWidth + ",tagMargin=" + tagMargin + ",mShowWidth=" + showWidth);

			// Example with showWidth 300, no padding, tagMargin 10 and widths 100, 120 and 90: the
			// first two fit (running totals 110, then 240), but the third gives 330, so it starts
			// a new row below id 1 and the total resets.
			if (showWidth <= totalWidth + textWidth) {
				LivingLog.log("xiaoming", " need add  a new row");
				if (lastTag != null) {
					lp.addRule(BELOW, parentID);
				}
				totalWidth = getPaddingLeft() + getPaddingRight();
				topId = id;
				parentID = topId;
			} else {
				LivingLog.log("xiaoming", "not need add  a new row");
				lp.addRule(ALIGN_TOP, topId);
				if (id != topId) {
					lp.addRule(RIGHT_OF, id - 1);
					lp.leftMargin = tagMargin;
				}
			}
			totalWidth += textWidth + tagMargin;
			addView(view, lp);
			lastTag = tag;
			id += 1;
		}
		if (!selectedPositions.isEmpty()) {
			for (Integer selectedPosition : selectedPositions) {
				// The new label starts unselected, so performClick turns it back on, stores true
				// in the bean and notifies the listener again for that tag.
				UnsetTagItemView newTagItem = ((UnsetTagItemView) getChildAt(selectedPosition));
				if (newTagItem != null) {
					newTagItem.tagText.performClick();
				}
			}
		}
	}
	
	/**
	 * Applies the same wrapping rules as drawTags to the existing children without recreating
	 * them; the rules use ids computed from the loop, which must match the ids 1 to count that
	 * drawTags assigned in child order.
	 */
	public void relayoutTags(){
		float totalWidth = 0;
		totalWidth += getPaddingLeft() + getPaddingRight();
		int id = 1;
		int parentID = 1;
		int topId = 1;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			UnsetTagItemView view = (UnsetTagItemView) getChildAt(i);
			float textWidth = view.measureTagWidth();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = lineMargin;

			if (showWidth <= totalWidth + textWidth) {
				if (i > 0) {
					lp.addRule(BELOW, parentID);
				}
				totalWidth = getPaddingLeft() + getPaddingRight();
				topId = id;
				parentID = topId;
			} else {
				lp.addRule(ALIGN_TOP, topId);
				if (id != topId) {
					lp.addRule(RIGHT_OF, id - 1);
					lp.leftMargin = tagMargin;
				}
			}
			totalWidth += textWidth + tagMargin;
			view.setLayoutParams(lp);
			id += 1;
		}
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		if (null == tags) {
			return;
		}

		this.tags = tags;
		drawTags();
	}

	public void addTag(Tag tag) {
		if (null == tag) {
			return;
		}

		// Inserts before the current last tag so that tag stays last; the list must hold at least
		// one tag, because List.add throws on index -1.
		tags.add(tags.size() - 1, tag);
		drawTags();
	}

	public void removeTag(int position) {
		// Positions at or past the end are ignored, and nothing is redrawn.
		if (position < tags.size()) {
			tags.remove(position);
			drawTags();
		}
	}

	public void clearTags() {
		tags.clear();
		removeAllViews();
	}

	public void setLineMargin(float lineMargin) {
		// Adds 0.5 before truncating, so non-negative values round to the nearest pixel (4.6
		// becomes 5); the new value takes effect at the next drawTags or relayoutTags.
		this.lineMargin = (int) (lineMargin + 0.5f);
	}

	public void setTagMargin(float tagMargin) {
		this.tagMargin = (int) (tagMargin + 0.5f);
	}

	public void setOnSelectedListener(UnsetTagContainerLayout.OnItemSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
}
