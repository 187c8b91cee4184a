/*
 * A link that mirrors its pose into a native rigid body. A pinned link pushes model motion into
 * the body in pullTransform. An unpinned link copies the body's pose in pushTransform, and the
 * base class then rebuilds the node matrix from it. initRigid must follow attach, because it reads
 * the length, the limits and the local transform.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;

public class PTLinkBindNative extends PTLink{
	private PTNativeRigid rigid;
	private PTNativeWorld world;

	public long getRigidHandle(){
		// Gives 0 until initRigid has run.
		return rigid != null ? rigid.getHandle() : 0;
	}
	
	public int initRigid(PTNativeWorld i_world){
		world = i_world;
		rigid = new PTNativeRigid();
		// The angular limit goes in as mass and the linear limit as margin.
		return rigid.initNative(i_world.getHandle(), super.getAngularLimit(), super.getLinearLimit(), 
				super.getLength(), super.isPinned(), super.getLocalTransform());
	}
	
	@Override
	public void pullTransform(){
		if(isPinned()){
			super.pullTransform();
			Matrix4 _local = super.getLocalTransform();
			rigid.updateTransform(_local);
		}
	}
	@Override
	public void pushTransform(){
		if(!isPinned()){
			Matrix4 _local = rigid.getTransform();
			super.setTransform(_local);
		}
		// Runs for pinned links too, where the base method does nothing.
		super.pushTransform();
	}
	
	@Override
	public void dispose(){
		if(rigid != null){
			rigid.release();
			rigid = null;
		}
		super.dispose();
	}
}
