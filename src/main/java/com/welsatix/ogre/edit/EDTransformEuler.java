package com.welsatix.ogre.edit;

/** A role's transform with its rotation as Euler angles (degrees about x, y and z). */
public class EDTransformEuler {
    public EDVectorXYZInfo position = new EDVectorXYZInfo();
    public EDVectorXYZInfo rotation = new EDVectorXYZInfo();
    public EDVectorXYZInfo scale = new EDVectorXYZInfo();
}
