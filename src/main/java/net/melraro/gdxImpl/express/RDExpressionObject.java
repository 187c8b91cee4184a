/*
 * Groups the bones that share one style index and poses them on a bound model for a given ratio.
 * bindModel must be called before applyFrame has any effect, and addBone builds and keeps each
 * bone in order. applyFrame interpolates each bone into three scratch fields that are reused for
 * every bone, then writes the result into the node of the same name. Updating world transforms is
 * left to the caller.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDExpressionObject
{
    private final static String TAG = RDExpressionObject.class.getSimpleName();
    private List<RDExpressionBone> bones;
    private ModelInstance modelInstance;
    //三个tmp变量
    private Vector3 position;
    private Quaternion rotation;
    private Vector3 scale;

    public RDExpressionObject() {
        bones = new ArrayList<RDExpressionBone>();
        modelInstance = null;
        position = new Vector3();
        rotation = new Quaternion();
        scale = new Vector3();
    }

    /**
     * Rejects null with -1, and in that case keeps any model that was bound earlier.
     */
    public int bindModel(ModelInstance model) {
        int ret = 0;
        do {
            if(model == null) {
                ret = -1;
                break;
            }
            modelInstance = model;
        }while(false);
        return ret;
    }

    /**
     * A bone whose setup fails is logged and not stored, and its negative code is returned; bones
     * added earlier stay.
     */
    public int addBone(String name, float scale, float startTime, float endTime,
                       EDTransformInfo tStart, EDTransformInfo tEnd)
    {
        int ret = 0;
        do
        {
            RDExpressionBone bone = new RDExpressionBone();
            ret = bone.addBone(name, scale, startTime, endTime, tStart, tEnd);
            if(ret < 0) {
                LogDebug.e(TAG, "bone init error");
                break;
            }

            bones.add(bone);
        }while(false);
        return ret;
    }

    public int applyFrame(float ratio)
    {
        int ret = 0;
        do {
            // Without a bound model nothing is posed and 0 is returned.
            if(modelInstance == null)
            {
                break;
            }

            for (RDExpressionBone bone : bones)
            {
                String boneName = bone.getBoneName();
                Node node = modelInstance.getNode(boneName);
                // A bone that names a node the model lacks is skipped silently rather than treated
                // as an error.
                if (node ==
                        null) {
                    continue;
                }

                ret = bone.interpolate(ratio, position, rotation, scale);
                // Stops at the first failing bone: nodes of earlier bones keep their new pose, and
                // later ones keep their old pose.
                if (ret < 0) {
                    LogDebug.e(TAG, "interp error");
                    break;
                }

                node.translation.set(position);
                node.rotation.set(rotation);
                node.scale.set(scale);
                // The local matrix is rebuilt from the three components so that it matches them;
                // globalTransform only follows once the model recalculates its transforms.
                node.localTransform.set(node.translation, node.rotation, node.scale);
            }
        }while(false);
        return ret;
    }

}
