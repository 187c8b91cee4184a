/*
 * Holds a seat's avatar frame as two strings, a still image and an animation, and carries them
 * through a Parcel; isSame compares two frames by both strings.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AvatarFrame implements Parcelable {
    public String image;
    public String animation;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnimation() {
        return animation;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: image first, then animation.
        dest.writeString(this.image);
        dest.writeString(this.animation);
    }

    public AvatarFrame() {
    }

    protected AvatarFrame(Parcel in) {
        this.image = in.readString();
        this.animation = in.readString();
    }

    public static final Parcelable.Creator<AvatarFrame> CREATOR = new Parcelable.Creator<AvatarFrame>() {
        @Override
        public AvatarFrame createFromParcel(Parcel source) {
            return new AvatarFrame(source);
        }

        @Override
        public AvatarFrame[] newArray(int size) {
            return new AvatarFrame[size];
        }
    };
    /**
     * Returns false for a null argument; otherwise TextUtils.equals counts two null strings as
     * equal, so two frames with both fields null match.
     */
    public boolean isSame(AvatarFrame other){
        if(other==null){
            return false;
        }
        return TextUtils.equals(image,other.image)&&TextUtils.equals(animation,other.animation);

    }
}
