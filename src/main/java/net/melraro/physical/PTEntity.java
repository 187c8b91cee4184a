package net.melraro.physical;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import net.melraro.gdxImpl.RDBaseFile;

/**
 * Owns one PTLinkManager per child of each configured node. updateLinks, profileLinks and
 * releaseLinks only have work to do after loadEntity has added managers.
 */
public class PTEntity {
    private static final String TAG = "PTEntity";
	private ModelInstance modelInstance = null;
	private ArrayList<PTLinkManager> linkManagers = new ArrayList<PTLinkManager>();
	private int frameCount;
	
	private static final int WARMUP_FRAMES = 5;
	public PTEntity(){
		frameCount = 0;
	}
	
	/**
	 * Stops at the first entry whose node lookup gives null or has no children, and returns
	 * -1. Managers added for earlier entries stay in linkManagers. A manager whose setupLinks
	 * fails is left out and the result becomes -1, but the loop goes on with the next one.
	 */
	private int priBuildConstraint(PTNativeWorld worldPhy, PTConfigJson configJson){
		int ret = 0;
		for(PTConfigJson.PTSingleInfo singleInfo : configJson.getSingleInfos()){
			Node node = modelInstance.getNode(singleInfo.nodeName);
			if(node == null || !node.hasChildren()){
				ret = -1;
				break;
			}
			
			// One manager per child index, so a node with three children yields managers for
			// indices 0, 1 and 2.
			for (int i = 0; i < node.getChildCount(); ++i) {
				PTLinkManager _link = new PTLinkManager(worldPhy, modelInstance);
				if (_link.setupLinks(singleInfo.nodeName, singleInfo.angularLimit, singleInfo.linearLimit, singleInfo.stiffness, new Vector3(singleInfo.frameSize.x, singleInfo.frameSize.y, singleInfo.frameSize.z), i) < 0) {
					ret = -1;
					continue;
				}
				linkManagers.add(_link);
			}
		}
		return ret;
	}
	
	public int loadEntity(PTNativeWorld worldPhy, ModelInstance _entity, String jsonPath){
		if(worldPhy == null || _entity == null || !worldPhy.isValid())
			return -1;
		// Kept even when the file check below fails.
		modelInstance = _entity;
		if(!RDBaseFile.fileExists(jsonPath)) {
            Gdx.app.error(TAG, "jsonPath " +jsonPath + " is not exist! ");
			return -1;
		}
		String sjson = MTFileUtils.readFile(jsonPath);
		PTConfigJson configJson = PTConfigJson.fromJson(sjson);
		// Applied before constraints are built, so the debug setting takes effect even if building
		// fails.
		worldPhy.setDebugDrawEnabled(configJson.isDebugDraw());
		int ret = priBuildConstraint(worldPhy, configJson);
		if(ret < 0){
            Gdx.app.error(TAG, "priBuildConstraint err " +ret);
			return ret;
		}
		return ret;
	}
	
	public void updateLinks(){
		for(PTLinkManager linkM:linkManagers){
			linkM.pullTransforms();
		}
	}
	
	// Skips the first frames before pushing the physics transforms back to the model
	public void profileLinks() {
		// frameCount is never reset. Calls 1 to 5 only count, and every call from the sixth on
		// pushes transforms.
		if (frameCount < WARMUP_FRAMES)
			++frameCount;
		else {

			long stTime = System.currentTimeMillis();
			for (PTLinkManager linkM : linkManagers) {
				linkM.pushTransforms();
			}
			LogDebug.i(TAG, "endstat "+(System.currentTimeMillis()-stTime) + " size "+linkManagers.size());
		}
	}

	public void releaseLinks(){
		for(PTLinkManager linkM:linkManagers) {
			linkM.disposeLinks();
		}
	}
}
