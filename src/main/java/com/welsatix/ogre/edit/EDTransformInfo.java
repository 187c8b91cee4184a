package com.welsatix.ogre.edit;

/**
 * A node's transform as the editor and the 3D engines exchange it: position (px, py, pz), rotation
 * as a quaternion (rw, rx, ry, rz) and scale (sx, sy, sz). A fresh one is the identity.
 */
public class EDTransformInfo {
    public float px = 0;
    public float py = 0;
    public float pz = 0;
    public float rw = 1;
    public float rx = 0;
    public float ry = 0;
    public float rz = 0;
    public float sx = 1;
    public float sy = 1;
    public float sz = 1;

    public void setPosition(float x, float y, float z) {
        px = x;
        py = y;
        pz = z;
    }

    public void setRotation(float w, float x, float y, float z) {
        rw = w;
        rx = x;
        ry = y;
        rz = z;
    }

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    public float getPx() { return px; }
    public float getPy() { return py; }
    public float getPz() { return pz; }
    public float getRw() { return rw; }
    public float getRx() { return rx; }
    public float getRy() { return ry; }
    public float getRz() { return rz; }
    public float getSx() { return sx; }
    public float getSy() { return sy; }
    public float getSz() { return sz; }
}
