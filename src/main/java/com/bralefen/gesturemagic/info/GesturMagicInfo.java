/*
 * Gson model for the top-level JSON object whose "gesture" array holds the Gesture groups; the
 * list stays null when that key is absent.
 */
package com.bralefen.gesturemagic.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GesturMagicInfo {

	@SerializedName("gesture")
	@Expose
	private List<Gesture> gesture = null;

	/**
	 * @return The gesture
	 */
	public List<Gesture> getGestures() {
		return gesture;
	}

	/**
	 * @param gesture The gesture
	 */
	public void setGestures(List<Gesture> gesture) {
		this.gesture = gesture;
	}

}
