/*
 * JSON bean for the four parts of a quaternion, serialised through MTJSONUtils. copyFrom loads it
 * from a libGDX Quaternion. toJson and fromJson return null instead of throwing: toJson for null
 * input, fromJson for input that MTUtils.isValidString rejects, and both for any exception, which
 * is logged.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Quaternion;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTQuaternionJson {
    private static final String TAG = "PTQuaternionJson";
	/**
	 * All four default to zero, so a new object is not the identity rotation (w is 0).
	 */
	public float rotX=0,rotY=0,rotZ=0,rotW=0;
	public PTQuaternionJson(){
		
	}
	
	/**
	 * Copies the four fields as they are, with no normalising.
	 */
	public void copyFrom(Quaternion i_rot){
		rotX = i_rot.x;
		rotY = i_rot.y;
		rotZ = i_rot.z;
		rotW = i_rot.w;
	}

	public float getRotX() {
		return rotX;
	}

	public void setRotX(float rotX) {
		this.rotX = rotX;
	}

	public float getRotY() {
		return rotY;
	}

	public void setRotY(float rotY) {
		this.rotY = rotY;
	}

	public float getRotZ() {
		return rotZ;
	}

	public void setRotZ(float rotZ) {
		this.rotZ = rotZ;
	}

	public float getRotW() {
		return rotW;
	}

	public void setRotW(float rotW) {
		this.rotW = rotW;
	}
	
    public static String toJson(PTQuaternionJson i_data)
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
            // Any serialising error is swallowed here and the caller only sees null.
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
            szJson = null;
        }
        return szJson;
    }

    public static PTQuaternionJson fromJson(String i_json)
    {
        // Rejected input returns null without trying to parse.
        if(!MTUtils.isValidString(i_json))
            return null;
        PTQuaternionJson jsonTC = null;
        try {
            jsonTC = MTJSONUtils.fromJson(i_json,PTQuaternionJson.class);
        }catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            jsonTC = null;
        }
        return jsonTC;
    }
}
