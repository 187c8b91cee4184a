/*
 * Shows a titled single-choice list dialog and reports the picked row, with the whole item array,
 * to an optional callback before closing the dialog.
 */
package com.utils.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseAlertDialog {

	public interface AlertDlgListen
	{
		void onClick(String [] items, int which);
	}
	
	/**
	 * def_index is the preselected row and is passed straight to setSingleChoiceItems. When listen
	 * is null, tapping a row only closes the dialog.
	 */
	public static void show(Context context, final String [] provice, int def_index, final AlertDlgListen listen) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setTitle("select");
		builder.setSingleChoiceItems(provice, def_index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listen != null)
				{
					listen.onClick(provice, which);
				}
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
}
