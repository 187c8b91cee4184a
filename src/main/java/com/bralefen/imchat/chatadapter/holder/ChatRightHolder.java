package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;

import com.bralefen.bean.AuchorBean;

class ChatRightHolder extends ChatHolder {

	public ChatRightHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);
	}

	@Override
	public void setAnchor(AuchorBean anchor) {
		this.anchor = anchor;
	}

	/**
	 * Ignores data, so the anchor stored through setAnchor stays in place.
	 */
	@Override
	public void resetAnchor(AuchorBean data) {

	}

}
