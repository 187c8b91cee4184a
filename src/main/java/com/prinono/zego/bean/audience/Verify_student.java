/*
 * Holds a student-verification record, vs_status, option_student, vs_realname and vs_school, as a
 * Parcelable. It writes and reads the int first and then the three strings in declaration order.
 * Audience nests it through writeParcelable, so the stream format here must stay in step with its
 * own constructor.
 */
package com.prinono.zego.bean.audience;

import android.os.Parcel;
import android.os.Parcelable;

public class Verify_student implements Parcelable {
    public int vs_status;
    public String option_student;
    public String vs_realname;
    public String vs_school;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vs_status);
        dest.writeString(this.option_student);
        dest.writeString(this.vs_realname);
        dest.writeString(this.vs_school);
    }

    public Verify_student() {
    }

    protected Verify_student(Parcel in) {
        // The read order mirrors writeToParcel exactly; swapping two strings would silently
        // exchange their values.
        this.vs_status = in.readInt();
        this.option_student = in.readString();
        this.vs_realname = in.readString();
        this.vs_school = in.readString();
    }

    public static final Parcelable.Creator<Verify_student> CREATOR = new Parcelable.Creator<Verify_student>() {
        @Override
        public Verify_student createFromParcel(Parcel source) {
            return new Verify_student(source);
        }

        @Override
        public Verify_student[] newArray(int size) {
            return new Verify_student[size];
        }
    };
}
