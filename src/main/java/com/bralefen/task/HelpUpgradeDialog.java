/*
 * Shows a centered dialog with a fixed layout; each click goes first to the base dialog's onClick,
 * and a click on the close view then dismisses it.
 */
package com.bralefen.task;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;

public class HelpUpgradeDialog extends CustomBaseDialog {
	
	private View closeView;

	public HelpUpgradeDialog(Context context) {
		super(context);
		setContentView(R.layout.help_upgrade_dialog);
		initViews();
	}
	
	private void initViews() {
		closeView = findViewById(R.id.close);
		closeView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		}
	}
	
	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

}
