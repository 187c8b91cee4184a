/*
 * JSON bean for a rigid body: its transform, linear and angular damping, scale and kinematic flag.
 * setTransform with a Matrix4 fills the transform through PTTransformJson.setFromMatrix and
 * creates it when needed. toJson and fromJson use MTJSONUtils and give null on null input, on a
 * string that MTUtils.isValidString rejects, or on any exception, which is logged.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTRigidJson {
    private static final String TAG = "PTRigidJson";
	/**
	 * Stays null until one of the setTransform overloads gives it a value.
	 */
	public PTTransformJson transform;
	/**
	 * Defaults: damping 0.1 on both, scale 1.0.
	 */
	public float linearDamping=0.1f, angularDamping=0.1f,  scale=1.0f;
	public boolean kinematic = false;
	public PTTransformJson getTransform() {
		return transform;
	}
	public void setTransform(PTTransformJson transform) {
		this.transform = transform;
	}
	
	public void setTransform(Matrix4 trans){
		// A null matrix leaves the current transform unchanged.
		if(trans != null){
			// An existing transform object is updated in place, not replaced.
			if(transform == null)
				transform = new PTTransformJson();
			transform.setFromMatrix(trans);
		}
	}
	
	public float getLinearDamping() {
		return linearDamping;
	}
	public void setLinearDamping(float linearDamping) {
		this.linearDamping = linearDamping;
	}
	public float getAngularDamping() {
		return angularDamping;
	}
	public void setAngularDamping(float angularDamping) {
		this.angularDamping = angularDamping;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public boolean isKinematic() {
		return kinematic;
	}
	public void setKinematic(boolean kinematic) {
		this.kinematic = kinematic;
	}
	
    public static String toJson(PTRigidJson i_data)
    {
        if(i_data == null)
            return null;
        String szJson = null;
        try
        {
            szJson = MTJSONUtils.toJson(i_data);
        }
        catch (Exception e)
        {
            // Failure is logged and reported as null.
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
            szJson = null;
        }
        return szJson;
    }

    public static PTRigidJson fromJson(String i_json)
    {
        // Rejected input returns null without parsing.
        if(!MTUtils.isValidString(i_json))
            return null;
        PTRigidJson jsonTC = null;
        try {
            jsonTC = MTJSONUtils.fromJson(i_json,PTRigidJson.class);
        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            jsonTC = null;
        }
        return jsonTC;
    }
}
