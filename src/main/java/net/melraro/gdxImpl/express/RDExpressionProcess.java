/*
 * Drives a model's expression from a JSON setup and from binary parameters given each frame. load
 * binds the model, creates one RDFreeRotateObject per listed bone, and groups the key-frame items
 * by style index into RDExpressionObject instances kept in a map. apply decodes a protobuf
 * message, gives each style the weight stored at its index, clamps the optional eye rotation
 * through the shared RDFUConstraint, passes it to the free-rotate objects, and then recomputes the
 * model's transforms. apply only poses objects that load has created.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Quaternion;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melraro.proto.ExpressionProto;
import net.melraro.proto.VectorProto;

public class RDExpressionProcess
{
    private final static String TAG = RDExpressionProcess.class.getSimpleName();
    /**
     * The key is the style index; apply reads the expression weight at the same position in the
     * message.
     */
    private Map<Integer, RDExpressionObject> expressionObjects;
    private ModelInstance modelInstance = null;
    private List<RDFreeRotateObject> freeRotateObjects;
    private RDFUConstraint constraint;
    public RDExpressionProcess() {

        expressionObjects = new HashMap<Integer, RDExpressionObject>();
        //free rotate
        freeRotateObjects = new ArrayList<RDFreeRotateObject>();
        constraint = new RDFUConstraint();
    }

    public int load(String jsonStr, ModelInstance modelInstance)
    {
        int ret = 0;
        do {
            // The model is stored before the null check, so a call with null also clears the model
            // that apply later recalculates.
            this.modelInstance = modelInstance;
            if(this.modelInstance == null) {
                ret = -1;
                LogDebug.e(TAG, "entity is null, error");
                break;
            }
            RDExpressionJson effectItem = RDExpressionJson.fromJsonString(jsonStr);
            if(effectItem == null) {
                ret = -1;
                break;
            }
            //parse freeRotate
            for(String rotateBone : effectItem.getFreeRotateBones()) {
                RDFreeRotateObject rotateObject = new RDFreeRotateObject();
                ret = rotateObject.bind(this.modelInstance, rotateBone);
                if(ret < 0) {
                    return ret;
                }
                freeRotateObjects.add(rotateObject);
            }
            List<RDExpressionItemJson> items = effectItem.getItems();
            if(items.isEmpty()) {
                break;
            }
            // The first item of a style creates and binds its object, and later items with the
            // same styleIdx add bones to it. For example, items with styleIdx 0, 1, 0 give two
            // objects, and the one for 0 holds two bones.
            for(RDExpressionItemJson item : items) {
                int styleIdx = item.getStyleIdx();
                if(!expressionObjects.containsKey(styleIdx))
                {
                    RDExpressionObject expressionObj = new RDExpressionObject();
                    ret = expressionObj.bindModel(this.modelInstance);
                    if(ret < 0)
                    {
                        LogDebug.e(TAG, "expressionObj init error");
                        // These breaks leave only the item loop. Items after a failure are not
                        // processed and the negative code is returned, while objects already
                        // stored stay in the map.
                        break;
                    }

                    ret = expressionObj.addBone(item.getBoneName(), item.getScale(),
                            item.getStartTime(), item.getEndTime(), item.getStartTransform(),
                           item.getEndTransform());
                    if(ret < 0)
                    {
                        LogDebug.e(TAG, "addBone error");
                        break;
                    }

                    expressionObjects.put(styleIdx, expressionObj);
                }
                else
                {
                    RDExpressionObject expressionObj = expressionObjects.get(styleIdx);
                    ret = expressionObj.addBone(item.getBoneName(), item.getScale(),
                            item.getStartTime(), item.getEndTime(), item.getStartTransform(),
                            item.getEndTransform());
                    if(ret < 0)
                    {
                        LogDebug.e(TAG, "addBone error");
                        break;
                    }
                }
            }
        } while (false);
        return ret;
    }

    public int apply(byte[] paramData) {
        int ret = 0;
        do {
            try {
                // A parse failure jumps to the catch below: nothing is posed, ret stays 0, and the
                // transforms are still recalculated.
                ExpressionProto.expression expressionData = ExpressionProto.expression.parseFrom(paramData);
                int exsize = expressionData.getExpressionsCount();
                // HashMap order is unspecified, so if two styles drive the same bone, which one
                // ends up on the node is not defined.
                for(Map.Entry<Integer, RDExpressionObject> entry : expressionObjects.entrySet()) {
                    try {
                        int idx = entry.getKey();
                        // Styles with no weight in this message keep their last pose. For example,
                        // with 3 weights and styles 0, 2 and 5, styles 0 and 2 are applied and
                        // style 5 is skipped.
                        if (idx < exsize) {
                            float inRatio = expressionData.getExpressions(idx);
                            RDExpressionObject expressionObject = entry.getValue();
                            ret = expressionObject.applyFrame(inRatio);
                            if(ret < 0) {
                                LogDebug.e(TAG, "interp error");
                                // Returning here skips calculateTransforms at the end, so the
                                // nodes already posed keep stale world matrices until a later call
                                // succeeds.
                                return ret;
                            }
                        }
                    } catch (NumberFormatException e) {
                        LogDebug.e(TAG, "style is not idx");
                        e.printStackTrace();
                    }
                }

                if(expressionData.hasEyeRotate()) {
                    VectorProto.Vector point = expressionData.getEyeRotate();
                    Quaternion quaternion = new Quaternion(point.getX(),
                            point.getY(), point.getZ(), point.getW());
                    // The quaternion is clamped in place before any free-rotate object sees it, so
                    // all of them get the same constrained rotation.
                    constraint.constrain(quaternion);
                    for(RDFreeRotateObject rotateObject : freeRotateObjects) {
                        ret = rotateObject.rotate(quaternion);
                        if(ret < 0) {
                            return ret;
                        }
                    }
                }
                
            }
            catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } while (false);

        // Recomputes the global transforms from the local ones written above; the model is null
        // only when load never ran or was last given null.
        if(modelInstance != null) {
            modelInstance.calculateTransforms();
        }

        return ret;
    }
}
