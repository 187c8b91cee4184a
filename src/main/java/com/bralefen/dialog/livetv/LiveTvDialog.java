package com.bralefen.dialog.livetv;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;

/**
 * The dialog of a party room's TV (the stage queue). TvLabelView keeps it and has it show the room again on refresh.
 */
public class LiveTvDialog extends Dialog {

	private String proomId;

	public LiveTvDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	/** Points the dialog at proomId; the same room is shown again only when forced. */
	public void refresh(String proomId, boolean force) {
		if (!force && TextUtils.equals(this.proomId, proomId)) {
			return;
		}
		this.proomId = proomId;
		setTitle("@" + proomId);
	}
}
