/*
 * Abstract render target that FaceuController drives: setFaceU shows a resource folder with its
 * gift info, and resetFaceU clears it.
 */
package com.bralefen.faceu;

import com.bralefen.detail.gift.RenderGiftInfo;

public abstract class FaceuListener {
	public abstract void setFaceU(String pathName, RenderGiftInfo info, boolean fromRandomGiftOnly, int requiredGiftCount);

	public abstract void resetFaceU(boolean isRandom);
}
