/*
 * Plain text message body holding one string, which is parceled alone. NoticeMessageBody writes
 * this string first through super.writeToParcel and reads it first through super(in), so this
 * class's write and read order also fixes the start of that layout.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMessageBody extends MessageBody implements Parcelable {

    String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null message prints as txt:"null".
        return "txt:\"" + message + "\"";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
    }

    protected TextMessageBody(Parcel in) {
        this.message = in.readString();
    }

    public static final Parcelable.Creator<TextMessageBody> CREATOR = new Parcelable.Creator<TextMessageBody>() {
        @Override
        public TextMessageBody createFromParcel(Parcel source) {
            return new TextMessageBody(source);
        }

        @Override
        public TextMessageBody[] newArray(int size) {
            return new TextMessageBody[size];
        }
    };
}
