/*
 * Lets one named node be turned by an outside rotation while keeping the world position and scale
 * it had when bound. bind records the node's world translation, rotation and scale, plus a matrix
 * that converts world poses back to local space. rotate combines the incoming rotation with the
 * recorded world rotation, rebuilds the world pose and stores it as the node's local transform.
 * Each rotate starts from the pose recorded at bind time, so rotations do not build up.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class RDFreeRotateObject
{
    private final static String TAG = RDFreeRotateObject.class.getSimpleName();
    private ModelInstance modelInstance;
    private String nodeName;
    private Matrix4 localTransform;
    private Matrix4 initialTransform;
    private Vector3 initialTranslation;
    private Vector3 initialScale;
    private Quaternion initialRotation;
    private Quaternion deltaRotation;
    public RDFreeRotateObject(){
        nodeName = "";
        localTransform = new Matrix4();
        initialTransform = new Matrix4();
        initialTranslation = new Vector3();
        initialScale = new Vector3();
        initialRotation = new Quaternion();
        deltaRotation = new Quaternion();
    }

    /**
     * Returns -1 for a null model or an empty name. A name with no matching node still returns 0
     * and leaves the recorded values at their defaults.
     */
    public int bind(ModelInstance modelInstance, String nodeName)
    {
        int ret = 0;
        do {
            if(modelInstance == null || nodeName == null || nodeName.equals("")) {
                ret = -1;
                break;
            }
            this.modelInstance = modelInstance;
            this.nodeName = nodeName;

            Node node = this.modelInstance.getNode(this.nodeName);
            if(node != null) {
                node.globalTransform.getTranslation(this.initialTranslation);
                node.globalTransform.getRotation(this.initialRotation);
                node.globalTransform.getScale(this.initialScale);
                // set(global).inv() gives the inverse of global, and mulLeft(local) turns it into
                // local × global⁻¹. Because libGDX computes global as parent global × local, this
                // equals the inverse of the parent's world transform at bind time.
                this.initialTransform.set(node.globalTransform).inv().mulLeft(node.localTransform);
            }

        }while(false);
        return ret;
    }

    public int rotate(Quaternion quaternion)
    {
        int ret = 0;
        do {
            if(modelInstance != null) {
                Node node = modelInstance.getNode(nodeName);
                if(node != null) {
                    // mulLeft yields quaternion × initialRotation, which applies the new rotation
                    // on top of the world rotation recorded at bind time.
                    deltaRotation.set(this.initialRotation).mulLeft(quaternion);
                    localTransform.set(this.initialTranslation,
                            this.deltaRotation, this.initialScale);
                    // Putting the parent inverse first turns the rebuilt world pose into a local
                    // one. The components are then read back so that translation, rotation and
                    // scale agree with the matrix.
                    node.localTransform.set(localTransform).mulLeft(this.initialTransform);
                    node.localTransform.getTranslation(node.translation);
                    node.localTransform.getRotation(node.rotation);
                    node.localTransform.getScale(node.scale);
                }
            }
        }while(false);
        return ret;
    }
}
