/*
 * Java side of one native rigid body. initNative sends the link size and pose, updateTransform
 * pushes a pose, and getTransform pulls one. Poses travel as a position plus a quaternion. No Java
 * code writes posX through rotW, so getTransform builds its matrix from whatever those fields hold
 * after nativeGetTrans.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class PTNativeRigid extends  PTNativeParent{
    private static final String TAG8 = "BTNativeRigid";
	private Vector3 position = new Vector3();
	private Quaternion rotation = new Quaternion();
	public float posX = 0, posY = 0, posZ = 0;
	public float rotW = 1f, rotX = 0, rotY = 0, rotZ = 0;
	private Matrix4 transform = new Matrix4();
	
	public int initNative(long i_world, float i_mass, float i_margin, float i_length, boolean i_bIsPinned,  Matrix4 i_m){

		// Example: length 1.0 with margin 0.6 gives -0.2. The margin then becomes 0.15 and the
		// length 0.7.
		float _length = i_length - i_margin * 2.f;
		// shrink the margin when it leaves no positive length
		if(_length <= 0) {
			i_margin = 0.15f * i_length;
			_length = i_length - 2.f * i_margin;
		}

		i_m.getTranslation(position);
		// Axes are normalised so any scale in the matrix does not skew the quaternion.
		i_m.getRotation(rotation, true);
		int ret = nativeInitEx(i_world, i_mass, i_margin, _length, i_bIsPinned?1:0, position.x, position.y, position.z, 
				rotation.x, rotation.y, rotation.z, rotation.w);
		if(ret < 0)
			LogDebug.i(TAG8, "nativeInit error ");
		else
			LogDebug.i(TAG8, "nativeInit java end ");
		return ret;
	}
	
	public Matrix4 getTransform(){

		long statT = System.nanoTime();
		nativeGetTrans(handle);
		long mid = System.nanoTime();
		// Builds a translation plus rotation matrix into one reused field, so a caller that keeps
		// the result must copy it.
		transform.set(posX, posY, posZ, rotX, rotY, rotZ, rotW);
		long endT = System.nanoTime();
		LogDebug.i(TAG8, "getTransform native get "+(mid -statT) +" " + (endT - mid)+" "+(endT - statT));
		return transform;
	}
	
	public int updateTransform(Matrix4 i_m){
		long statT = System.nanoTime();
		int ret = 0;
		
		// With a zero handle no native call is made and the method returns 0.
		if(isValid()){
			i_m.getTranslation(position);
			i_m.getRotation(rotation, true);
			ret = nativeUpdateTrans(handle, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, rotation.w);
			if(ret < 0){
				return ret;
			}
		}
		
		LogDebug.i(TAG8, "updatebefore "+ (System.nanoTime() - statT));
		return ret;
	}
	
	public void release(){
		if(isValid())
			nativeDone(handle);
	}

	private native int nativeInitEx(long i_world, float mass, float margin, float i_length, int i_bPinned,
																	 float posX, float posY, float posZ, 
																	 float rotX, float rotY, float rotZ, float rotW);
	private native int nativeDone(long world);
	private native int nativeUpdateTrans(long world, float posX, float posY, float posZ, float angleX, float angleY, float angleZ, float angleW);
	private native void  nativeGetTrans(long world);
}
