package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;

import com.bralefen.bean.AuchorBean;

class ChatRightHolder extends ChatHolder {

	public ChatRightHolder(Context context, int type, int typeViewId) {
		super(context, type, typeViewId);
	}

	@Override
	public void setAuthor(AuchorBean anchor) {
		this.anchor = anchor;
	}

	/**
	 * Ignores data, so the anchor stored through setAuthor stays in place.
	 */
	@Override
	public void setAvatarInfo(AuchorBean data) {

	}

}
