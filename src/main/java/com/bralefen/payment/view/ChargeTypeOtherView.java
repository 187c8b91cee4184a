/*
 * Payment option row that inflates its layout into itself. It fills the icon, name and description
 * from the PayChargeType attributes given in XML. setName and setDesc can replace those values
 * later, and setEnabled shows a disable overlay whenever the view is disabled.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ChargeTypeOtherView extends RelativeLayout {

	private TextView nameView;
	private TextView descView;
	private ImageView icon;

	private View disableLayout;
	private int iconResId = 0;

	private View root;

	public ChargeTypeOtherView(Context context) {
		this(context, null);
	}

	public ChargeTypeOtherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargeTypeOtherView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews(context);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayChargeType);

		// Index 2 is read as the icon resource, index 3 as the name and index 1 as the
		// description. With no icon attribute, iconResId stays 0.
		iconResId = ta.getResourceId(2, iconResId);
		String name = ta.getString(3);

		String desc = ta.getString(1);
		icon.setImageResource(iconResId);
		nameView.setText(name);
		descView.setText(desc);

		ta.recycle();

	}

	private void initViews(Context context) {
		// inflate attaches the layout to this view and returns this view, so lookups on root and
		// on this find the same children.
		root = inflate(context, R.layout.charge_type_other_layout, this);
		this.icon = (ImageView) root.findViewById(R.id.charge_type_icon);
		this.nameView = (TextView) root.findViewById(R.id.charge_type_name);
		this.descView = (TextView) root.findViewById(R.id.charge_type_name_desc);
		this.disableLayout =  findViewById(R.id.disable_layout);

	}

	public void setDesc(String desc) {
		descView.setText(desc);
	}

	public void setName(String name, int iconResId) {
		if (icon == null || nameView == null) {
			return;
		}
		icon.setImageResource(iconResId);
		nameView.setText(name);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The overlay is hidden when enabled and shown when disabled. Nothing happens if the
		// layout has no disable_layout view.
		if (disableLayout != null) {
			disableLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
		}
	}
}
