/*
 * Shows a fixed explanation layout, built in the constructor, whose cancel text dismisses it. Each
 * dismissal calls Trigger(null) on an optional CustomDialogNew.DismissListener before closing, and
 * a back press also calls that listener's onBackPressed. The two setters write the same listener
 * field.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;

public class MysteryExplainDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView cancelView;
	private CustomDialogNew.DismissListener dismissListener = null;
	/**
	 * This overload takes the CustomDialogNew listener type rather than the platform dismiss
	 * listener, and has the same effect as setDismissListener.
	 */
	public void setOnDismissListener(CustomDialogNew.DismissListener dismissListener2) {
		dismissListener = dismissListener2;
	}
	public MysteryExplainDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initLayout();
	}
	public MysteryExplainDialog(Context context, boolean is) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initLayout();
	}
	
	/**
	 * 
	 * 描述：初始化布局
	 */
	public void initLayout() {
		setContentView(R.layout.dialog_mystery_man);
		bindViews();
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void show() {
		// Any exception from showing is caught and dropped, so a failed show leaves the dialog
		// hidden without telling the caller.
		try { 
			super.show();
			
		} catch (Exception e) {
		}
	}
	/**
	 * 
	 * 描述：findviewById
	 */
	public void bindViews() {
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
	}
	
	
	public void setDismissListener(CustomDialogNew.DismissListener dialog) {
		dismissListener = dialog;
	}
	
	@Override
	public void dismiss() {
		// This runs on every close path, since cancelling also goes through dismiss.
		if(dismissListener !=null  ){
			dismissListener.Trigger(null);
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			MysteryExplainDialog.this.dismiss();
		}

	}
	@Override
	public void onBackPressed() {
		// The base back handling cancels and so dismisses the dialog first, so the listener
		// receives Trigger before onBackPressed.
		super.onBackPressed();
		if (dismissListener != null) {
			dismissListener.onBackPressed();
		}
	}
}
