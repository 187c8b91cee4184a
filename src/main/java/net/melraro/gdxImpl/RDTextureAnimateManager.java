/*
 * Owns the animations built from a JSON description, steps each one to a given time on a model
 * instance, and releases their frames on dispose; applyToModel does nothing until loadAnimates has
 * added animations.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import java.util.ArrayList;
import java.util.List;

public class RDTextureAnimateManager {

	private static final String TAG = "RDTextureAnimateManager";

	private ArrayList<RDTextureAnimate> animates;

	public RDTextureAnimateManager() {
		animates = new ArrayList<>();
	}

	/**
	 * Returns the last loadFrames result, or 0 for an empty list; it stops at the first negative
	 * result, and animations loaded before that one stay in the list.
	 */
	public int loadAnimates(String baseDir, String animateJson) {
		int ret = 0;
		RDTextureAnimateInfo info = RDTextureAnimateInfo.fromJson(animateJson);
		List<RDTextureAnimateInfo.SingleTextureAnimate> list = info.getTextureAnimates();
		for (RDTextureAnimateInfo.SingleTextureAnimate animate : list) {
			RDTextureAnimate tmpAnimate = new RDTextureAnimate();
			if ((ret=tmpAnimate.loadFrames(baseDir,animate))<0)
				break;
			animates.add(tmpAnimate);
		}
		return ret;
	}

	public void applyToModel(ModelInstance modelInstance, float time_sec) {
		for (RDTextureAnimate animate : animates) {
			animate.updateFrame(modelInstance,time_sec);
		}
	}

	/**
	 * Frames are released before the list is cleared, so later calls start from an empty manager.
	 */
	public void dispose() {
		for (RDTextureAnimate animate : animates) {
			animate.releaseFrames();
		}
		animates.clear();
	}

}
