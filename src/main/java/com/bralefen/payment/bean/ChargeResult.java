/*
 * Two-field outcome, a success flag and an amount, parceled as one byte followed by a long. The
 * Parcel constructor reads in the same order and treats any nonzero byte as true, so the writer's
 * 1 and 0 map back to true and false.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeResult   implements Parcelable {

    public boolean success;
    public long amount;

    @Override
    public String toString() {
        return "ChargeResult{" +
                "success=" + success +
                ", amount=" + amount +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeLong(this.amount);
    }

    public ChargeResult() {
    }

    protected ChargeResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.amount = in.readLong();
    }

    public static final Creator<ChargeResult> CREATOR = new Creator<ChargeResult>() {
        @Override
        public ChargeResult createFromParcel(Parcel source) {
            return new ChargeResult(source);
        }

        @Override
        public ChargeResult[] newArray(int size) {
            return new ChargeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
