package com.bralefen.utils;

import android.view.View;
import android.view.ViewGroup;

/** Sizes of views, under {@link ViewUtils}. */
public class ViewUtilsLite {

	/** Gives the view the size (in pixels, or a LayoutParams size) once it has layout params. */
	public static void setViewSize(View view, int width, int height) {
		if (view == null || view.getLayoutParams() == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
