// Stand-in for the native hand gesture detector (not served by any registry here): one detected gesture, its type and normalised position.
package com.gesture;

public class GestureInfo {
    public int type;
    public float x;
    public float y;
    public float mirrorX;
    public float mirrorY;
}
