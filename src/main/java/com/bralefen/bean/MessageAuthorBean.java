/*
 * Extends AuchorBean with an optional nested student verification record and parcels both.
 * writeToParcel lets the parent write first and then appends verify_student with writeParcelable.
 * The Parcel constructor mirrors this by calling super(in) before readParcelable, which finds the
 * nested CREATOR from the class name written with the object.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageAuthorBean extends AuchorBean {
    public MessageAuthorBean(){}

    public VerifyStudentInfo verify_student;

    /**
     * Student verification status plus three strings. Its parcel order is vs_status,
     * option_student, vs_realname, vs_school, even though the string fields are declared below
     * CREATOR.
     */
    public static class VerifyStudentInfo implements Parcelable {
        public int vs_status;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vs_status);
            dest.writeString(option_student);
            dest.writeString(vs_realname);
            dest.writeString(vs_school);
        }

        public VerifyStudentInfo() {
        }

        protected VerifyStudentInfo(Parcel in) {
            vs_status = in.readInt();
            option_student = in.readString();
            vs_realname = in.readString();
            vs_school = in.readString();
        }

        public static final Creator<VerifyStudentInfo> CREATOR = new Creator<VerifyStudentInfo>() {
            @Override
            public VerifyStudentInfo createFromParcel(Parcel source) {
                return new VerifyStudentInfo(source);
            }

            @Override
            public VerifyStudentInfo[] newArray(int size) {
                return new VerifyStudentInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String option_student;
        public String vs_realname;
        public String vs_school;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null verify_student is allowed here; writeParcelable records it as null, and
        // readParcelable returns null for it.
        dest.writeParcelable(this.verify_student, flags);
    }

    protected MessageAuthorBean(Parcel in) {
        super(in);
        // The nested class's loader is passed so readParcelable can resolve VerifyStudentInfo by
        // the name written above.
        this.verify_student = in.readParcelable(VerifyStudentInfo.class.getClassLoader());
    }

    public static final Creator<MessageAuthorBean> CREATOR = new Creator<MessageAuthorBean>() {
        @Override
        public MessageAuthorBean createFromParcel(Parcel source) {
            return new MessageAuthorBean(source);
        }

        @Override
        public MessageAuthorBean[] newArray(int size) {
            return new MessageAuthorBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
