/*
 * Share menu used when the screen is not in portrait: it offers the full set of share types,
 * slides in from the right and inflates the full-screen video share popup layout.
 */
package com.bralefen.video.menu;

import android.content.Context;

import com.bralefen.R;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.share.bean.ShareViewType;

import java.util.List;

public class FullVideoShareMenu extends ContentShareMenu {

	public FullVideoShareMenu(Context context, String pageSource) {
		super(context, pageSource);
	}

	@Override
	protected List<ShareViewType> getShareTypes() {
		return getFullShareTypes();
	}

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_right;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popup_fullvideo_share;
	}
}
