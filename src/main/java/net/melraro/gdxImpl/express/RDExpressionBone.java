/*
 * Holds one bone's start and end pose for an expression and produces the in-between pose on
 * request. addBone must run first: it records the name, turns the two transform records into
 * position, rotation and scale values, and gives each pair, with its times, to its own
 * RDBaseInterp. interpolate then asks the three interpolators in turn to fill outputs supplied by
 * the caller, and RDExpressionObject copies those outputs onto the model node with the matching
 * name.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.nativecore.utils.LogDebug;

import net.melraro.gdxImpl.utils.RDBaseInterp;

public class RDExpressionBone
{
    private final static String TAG = RDExpressionBone.class.getSimpleName();
    private String boneName;                          //骨骼名称
    private RDBaseInterp<Vector3> positionInterp;               //对应每一帧的位置插值
    private RDBaseInterp<Quaternion> rotationInterp;            //对应每一帧的方位插值
    private RDBaseInterp<Vector3> scaleInterp;                  //对应的每一帧缩放插值

    public RDExpressionBone(){
        boneName = "";
        positionInterp = new RDBaseInterp<Vector3>();
        rotationInterp = new RDBaseInterp<Quaternion>();
        scaleInterp = new RDBaseInterp<Vector3>();
    }

    public String getBoneName() {
        return boneName;
    }

    /**
     * Returns -1 without changing any state when the name is null or empty, otherwise 0. Calling
     * it again replaces the name and both key frames.
     */
    public int addBone(String name, float scale, float startTime, float endTime,
                       EDTransformInfo tStart, EDTransformInfo tEnd)
    {
        int ret = 0;
        do {
            if(name == null || name.equals("")){
                LogDebug.e(TAG, "error bonename is invalid");
                ret = -1;
                break;
            }
            boneName = name;

            Vector3 startPos = new Vector3(tStart.getPx(), tStart.getPy(), tStart.getPz());
            Quaternion startRotation = new Quaternion(tStart.getRx(), tStart.getRy(),
                    tStart.getRz(), tStart.getRw());
            Vector3 startScale = new Vector3(tStart.getSx(), tStart.getSy(), tStart.getSz());

            Vector3 endPos = new Vector3(tEnd.getPx(), tEnd.getPy(), tEnd.getPz());
            Quaternion endRotation = new Quaternion(tEnd.getRx(), tEnd.getRy(), tEnd.getRz(),
                    tEnd.getRw());
            Vector3 endScale = new Vector3(tEnd.getSx(), tEnd.getSy(), tEnd.getSz());

            // Only the two positions are multiplied by scale; the rotation and scale values pass
            // through unchanged. With scale 2, a start position of (1, 0.5, 0) becomes (2, 1, 0).
            float ratio = scale;

            startPos.scl(ratio);
            endPos.scl(ratio);


            positionInterp.setStart(startTime, startPos);
            positionInterp.setEnd(endTime, endPos);

            rotationInterp.setStart(startTime, startRotation);
            rotationInterp.setEnd(endTime, endRotation);

            scaleInterp.setStart(startTime, startScale);
            scaleInterp.setEnd(endTime, endScale);
        }while (false);
        return ret;
    }

    //ratio:curr time
    public int interpolate(float ratio, Vector3 pos, Quaternion rotate, Vector3 vecScale)
    {
        int ret = 0;
        do
        {
            // Each stage writes into the caller's object. The first negative result stops the
            // chain and is returned, so after a rotation failure pos is already updated but
            // vecScale keeps its old contents.
            ret = positionInterp.interpolate(ratio, pos);
            if(ret < 0)
            {
                break;
            }

            ret = rotationInterp.interpolate(ratio, rotate);
            if(ret < 0)
            {
                break;
            }

            ret = scaleInterp.interpolate(ratio, vecScale);
            if(ret < 0)
            {
                break;
            }
        }while(false);
        return ret;
    }
}
