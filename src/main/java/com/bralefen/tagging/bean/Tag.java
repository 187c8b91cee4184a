package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.utils.NumberUtils;

/**
 * Selectable, parcelable tag whose identity is its text: equals, hashCode and compareTo all key on
 * text and fall back to object identity or emptiness rules when text is missing. getLabel builds
 * the displayed string, optionally adding a usage count and a "+1" for the current selection. All
 * fields except val are parcelled in a fixed order.
 */
public class Tag implements Parcelable, Comparable<Tag> {
    public int position;
    public String text;
    public boolean edit;
    public boolean selected;
    public String sex;
    public boolean add;
    public long count;
    public int type;
    /**
     * Holds one of the MarkedType values; new tags start unmarked.
     */
    public int marked = MarkedType.unmarked;
    public boolean enableTagSuffixCount = false;
    /**
     * Defaults to true, so only the (text, isOfficial) constructor or setOfficial can make a tag
     * non-official.
     */
    public boolean isOfficial = true;

    public String val;

    public interface MarkedType {
        int unmarked = 0;
        int marked = 1;
        int markedTop = 2;
        int markedOther = 3;
    }

    public interface FromWhere{
        int fromDefault = 0;
        int fromCustom = 1;
    }

    /**
     * Minimum and default are both 4 and the maximum is 6.
     */
    public interface MaxEditLength {
        int minLength = 4;
        int defaultLength = 4;
        int maxLength = 6;
    }
    /**
     * Limits of 1, 2 and a default of 3.
     */
    public interface MaxSelectCount{
        int singleCount = 1;
        int doubleCount = 2;
        int defaultCount = 3;
    }
    public Tag() {

    }

    public Tag(String text, boolean isOfficial) {
        this.text = text;
        this.isOfficial = isOfficial;
    }

    public Tag(String text) {
        this.text = text;
    }

    public Tag(int position, String text, boolean edit, boolean selected) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
    }

    public Tag(int position, String text, boolean edit, boolean selected, String sex) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
        this.sex = sex;
    }

    public Tag(int position, String text, boolean edit, boolean selected, boolean add) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
        this.add = add;
    }

    public Tag(String label, int position) {
        this.text = label;
        this.position = position;
    }

    /**
     * Two tags with the same non-empty text are equal whatever their other fields; if either text
     * is null or empty, only the same instance is equal.
     */
    @Override
    public boolean equals(Object obj) {
        Tag tag = (Tag) obj;
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(tag.text)) {
            return super.equals(obj);
        }
        return TextUtils.equals(text, tag.text);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal non-empty texts give the same hash, and empty-text tags use
        // identity hashes.
        return TextUtils.isEmpty(text) ? super.hashCode() : text.hashCode();
    }

    @Override
    public int compareTo(@NonNull Tag another) {
        // A null argument compares as equal.
        if (another == null) {
            return 0;
        } else {
            // Tags with empty text sort before those with text: for "" against "a",
            // Boolean.compare(false, true) gives -1; two empty texts give 0.
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(another.text)) {
                return Boolean.compare(!TextUtils.isEmpty(text), !TextUtils.isEmpty(another.text));
            } else {
                // Both texts present, so the order is plain String lexicographic order.
                return text.compareTo(another.text);
            }
        }
    }

    @Override
    public String toString() {
        // isOfficial and val are left out of this string.
        return "Tag{" +
                "position=" + position +
                ", text='" + text + '\'' +
                ", edit=" + edit +
                ", selected=" + selected +
                ", sex='" + sex + '\'' +
                ", add=" + add +
                ", count=" + count +
                ", type=" + type +
                ", marked=" + marked +
                ", enableTagSuffixCount=" + enableTagSuffixCount +
                '}';
    }

    /**
     * Without the suffix flag the text is returned unchanged. With it, "Work" gives "Work(+1)"
     * when count is 0 and selected, and "Work" when count is 0 and not selected. With count 12 it
     * gives "Work(<formatted 12>+1)" when selected, or "Work(<formatted 12>)" when not, the number
     * coming from NumberUtils.formatCount.
     */
    public String getLabel() {
        if (!enableTagSuffixCount) {
            return text;
        }
        // A zero or negative count never shows a number.
        if (count <= 0) {
            if (selected) {
                return text + "(+1)";
            }
        } else {
            if (selected) {
                return text + "(" + NumberUtils.formatCount(count) + "+1)";
            } else {
                return text + "(" + NumberUtils.formatCount(count) + ")";
            }
        }
        return text;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field. Booleans go as single
        // bytes, and val is not written, so a tag rebuilt from a parcel has val null.
        dest.writeInt(this.position);
        dest.writeString(this.text);
        dest.writeByte(this.edit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.sex);
        dest.writeByte(this.add ? (byte) 1 : (byte) 0);
        dest.writeLong(this.count);
        dest.writeInt(this.type);
        dest.writeInt(this.marked);
        dest.writeByte(this.enableTagSuffixCount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOfficial ? (byte) 1 : (byte) 0);
    }

    protected Tag(Parcel in) {
        this.position = in.readInt();
        this.text = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written above.
        this.edit = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.sex = in.readString();
        this.add = in.readByte() != 0;
        this.count = in.readLong();
        this.type = in.readInt();
        this.marked = in.readInt();
        this.enableTagSuffixCount = in.readByte() != 0;
        this.isOfficial = in.readByte() != 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
