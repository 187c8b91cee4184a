package com.welsatix.ogre.edit;

/**
 * An attachment's orientation as a quaternion, read from and written to the edit json. A fresh
 * instance is the identity rotation (w = 1).
 */
public class EDQuaternionInfo {

    public float x = 0;
    public float y = 0;
    public float z = 0;
    public float w = 1;
}
