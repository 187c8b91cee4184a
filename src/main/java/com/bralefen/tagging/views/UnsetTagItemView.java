/*
 * Shows one tag as a clickable label inside the rows built by UnsetTagView, and keeps the bound
 * Tag bean's selected flag equal to the label's selected state. setValue must run before
 * measureTagWidth or setSelected, since both read the bean. A click on an ordinary tag toggles its
 * selection and reports it to the listener; a tag with its add flag set only reports an add
 * request.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.tagging.bean.Tag;

public class UnsetTagItemView extends RelativeLayout {
	private Tag tag;
	UnsetTagContainerLayout.OnItemSelectedListener selectedListener;

	public TextView tagText;
	public TextView zhuboText;

	public UnsetTagItemView(Context context) {
		super(context);
		initView(context);
	}

	public UnsetTagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UnsetTagItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.unset_tag_item_view, this);
		tagText = (TextView) findViewById(R.id.tag_item_tv);
		zhuboText = (TextView) findViewById(R.id.tag_item_zhubo_tv);
	}

	public void setOnSelectedListener(UnsetTagContainerLayout.OnItemSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	/**
	 * Returns the bound Tag bean instead of the View tag object, so callers of getTag receive the
	 * data item.
	 */
	@Override
	public Object getTag() {
		return getValue();
	}

	public Tag getValue() {
		return tag;
	}

	public void setValue(Tag tag) {
		this.tag = tag;
		tagText.setText(this.tag.getLabel());
		// Marked values 1 and 3 show the second label; every other value hides it and frees its
		// space.
		if (this.tag.marked == 1 || this.tag.marked == 3) {
			zhuboText.setVisibility(VISIBLE);
		} else {
			zhuboText.setVisibility(GONE);
		}
		if (this.tag.add == true) {
			tagText.setBackgroundResource(R.drawable.tag_item_edit_bg_selector);
			tagText.setTextColor(0xff999999);
		} else {
			tagText.setBackgroundResource(R.drawable.tag_item_bg_selector_bingbing);
		}

		tagText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UnsetTagItemView.this.tag.add == true) {
					if (null != selectedListener) {
						selectedListener.onAddTagClicked();
					}
				} else {
					// The label is toggled first and its state is then copied into the bean, so
					// the listener always sees the two agreeing.
					view.setSelected(!view.isSelected());
					UnsetTagItemView.this.tag.selected = view.isSelected();
					if (null != selectedListener) {
						selectedListener.onItemSelected(UnsetTagItemView.this.tag, UnsetTagItemView.this.tag.position);
					}
				}
			}
		});
	}

	/**
	 * Gives the width the label needs on one line: the text measured with the label's own paint
	 * plus its left and right padding, with no row margin.
	 */
	public float measureTagWidth() {
		return tagText.getPaint().measureText(tag.getLabel()) + tagText.getPaddingLeft() + tagText.getPaddingRight();
	}

	@Override
	public void setSelected(boolean selected) {
		tag.selected = selected;
		tagText.setSelected(selected);
	}

	@Override
	public boolean isSelected() {
		return tagText.isSelected();
	}
}
