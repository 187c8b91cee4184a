/*
 * Holds an integer rectangle as position and size. It has value equality and a hash built from all
 * four fields; because setSize changes the hash, a resized instance stored as a hash key can no
 * longer be found.
 */
package com.welsatix.utils;

public class MTArea implements Cloneable{
    private static final String TAG = "MTArea";

    private int mx,my,mw,mh;

    public MTArea(int x,int y,int w,int h){
        mx = x;
        my = y;
        mw = w;
        mh = h;
    }

    public int getX(){
        return mx;
    }

    public int getY(){
        return my;
    }

    public int getWidth(){
        return mw;
    }

    public int getHeight(){
        return mh;
    }


    public void setSize(int w,int h){
        mw = w;
        mh = h;
    }

    public MTSize getSize(){
        return new MTSize(mw,mh);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof MTArea) {
            MTArea other = (MTArea) obj;
            return mx == other.mx && my == other.my && mw == other.mw && mh == other.mh;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31; for example, (1,2,3,4) gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        int result = mx;
        result = 31 * result + my;
        result = 31 * result + mw;
        result = 31 * result + mh;
        return result;
    }

    public String toString(){
        // Joins all four fields with x, e.g. 1x2x3x4.
        return mx+"x"+my+"x"+mw+"x"+mh;
    }

    public MTArea  clone()throws CloneNotSupportedException{
        // A shallow copy is complete here because every field is a primitive.
        return (MTArea)super.clone();
    }
}
