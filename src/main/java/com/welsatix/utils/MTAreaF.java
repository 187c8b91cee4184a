/*
 * Float rectangle with public mutable fields. It has value equality with a matching hash,
 * Parcelable support so instances can travel in Android parcels, and a test for the unit rectangle
 * starting at the origin.
 */
package com.welsatix.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MTAreaF  implements Parcelable, Cloneable {
    private static final String TAG = "MTAreaF";

    public float mx,my,mw,mh;

    public MTAreaF(){

    }
    public MTAreaF(float x,float y,float w,float h){
        mx = x;
        my = y;
        mw = w;
        mh = h;
    }

    public float getX(){
        return mx;
    }

    public float getY(){
        return my;
    }

    public float getWidth(){
        return mw;
    }

    public float getHeight(){
        return mh;
    }

    public MTSizeF getSize(){
        return new MTSizeF(mw,mh);
    }

    public void set(MTAreaF area){
        mx = area.mx;
        my = area.my;
        mw = area.mw;
        mh = area.mh;
    }
    public void set(float x,float y,float w,float h){
        mx = x;
        my = y;
        mw = w;
        mh = h;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof MTAreaF) {
            MTAreaF other = (MTAreaF) obj;
            // Primitive == means 0.0 and -0.0 compare equal, while a NaN field makes two distinct
            // instances unequal.
            return mx == other.mx && my == other.my && mw == other.mw && mh == other.mh;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = floatHash(mx);
        result = 31 * result + floatHash(my);
        result = 31 * result + floatHash(mw);
        result = 31 * result + floatHash(mh);
        return result;
    }

    private static int floatHash(float f) {
        // -0.0f and 0.0f are equal under equals, so they must hash the same.
        return f == 0.0f ? 0 : Float.floatToIntBits(f);
    }

    public boolean isFullArea(){
        // True only for origin (0,0) with width and height exactly 1; any rounding error makes it
        // false.
        if( 0.0f==mx && 0.0f==my && 1.0f==mw && 1.0f==mh){
            return true;
        }
        return false;
    }

    public String toString(){
        return mx+"x"+my+"x"+mw+"x"+mh;
    }

    public MTAreaF  clone()throws CloneNotSupportedException{
        return (MTAreaF)super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below, or fields
        // arrive swapped.
        dest.writeFloat(mx);
        dest.writeFloat(my);
        dest.writeFloat(mw);
        dest.writeFloat(mh);
    }

    protected MTAreaF(Parcel in) {
        // Reads the four floats in the order writeToParcel writes them.
        mx = in.readFloat();
        my = in.readFloat();
        mw = in.readFloat();
        mh = in.readFloat();
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<MTAreaF> CREATOR = new Creator<MTAreaF>() {
        @Override
        public MTAreaF createFromParcel(Parcel in) {
            return new MTAreaF(in);
        }

        @Override
        public MTAreaF[] newArray(int size) {
            return new MTAreaF[size];
        }
    };
}
