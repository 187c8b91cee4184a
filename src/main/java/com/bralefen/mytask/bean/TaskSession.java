/*
 * Represents one section of the task page: a title and its color, a type code, the missions in it,
 * optional tips with a button, a banner name and a CardInfo. A section is made from JSON by
 * fromJson, which hands the object's text to JSONUtils for field mapping, or rebuilt from a
 * Parcel. TaskList uses both paths, and the parcel order is the one writeToParcel writes.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

import org.json.JSONObject;

public class TaskSession implements Parcelable {
    public String title;
    public String color;//当前标题栏字体颜色
    public int type;
    public List<NewMissionBean> missions;
    /**
     * May be null: it is written with writeParcelable and read back as null when absent.
     */
    public Tips tips;
    public String banner_name;
    public CardInfo cardInfo;

    /**
     * A short text with a button image and a target uri. All three strings are parcelled in
     * declaration order.
     */
    public static class Tips implements Parcelable {
        public String content;
        public String btn_img;
        public String btn_uri;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.btn_img);
            dest.writeString(this.btn_uri);
        }

        public Tips() {
        }

        protected Tips(Parcel in) {
            this.content = in.readString();
            this.btn_img = in.readString();
            this.btn_uri = in.readString();
        }

        public static final Creator<Tips> CREATOR = new Creator<Tips>() {
            public Tips createFromParcel(Parcel source) {
                return new Tips(source);
            }

            public Tips[] newArray(int size) {
                return new Tips[size];
            }
        };
    }

    /**
     * Goes through text: the JSONObject is turned back into a string with toString and passed,
     * together with TaskSession.class, to JSONUtils.fromJson. jsonObject must be non-null because
     * toString is called on it.
     */
    public static TaskSession fromJson(JSONObject jsonObject) {
        return JSONUtils.fromJson(TaskSession.class, jsonObject.toString());
    }

    @Override
    public String toString() {
        return "TaskSession{" +
                "title='" + title + '\'' +
                ", color='" + color + '\'' +
                ", type=" + type +
                ", missions=" + missions +
                ", tips=" + tips +
                ", banner_name='" + banner_name + '\'' +
                '}';
    }

    public TaskSession() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.color);
        dest.writeInt(this.type);
        // missions is written as a typed list and read back with NewMissionBean.CREATOR, so each
        // mission's own writeToParcel defines the nested layout.
        dest.writeTypedList(this.missions);
        dest.writeParcelable(this.tips, flags);
        dest.writeString(this.banner_name);
        // cardInfo is written last and read last with CardInfo's class loader. writeParcelable
        // requires CardInfo to be Parcelable.
        dest.writeParcelable(this.cardInfo, flags);
    }

    protected TaskSession(Parcel in) {
        this.title = in.readString();
        this.color = in.readString();
        this.type = in.readInt();
        this.missions = in.createTypedArrayList(NewMissionBean.CREATOR);
        this.tips = in.readParcelable(Tips.class.getClassLoader());
        this.banner_name = in.readString();
        this.cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
    }

    public static final Creator<TaskSession> CREATOR = new Creator<TaskSession>() {
        public TaskSession createFromParcel(Parcel source) {
            return new TaskSession(source);
        }

        public TaskSession[] newArray(int size) {
            return new TaskSession[size];
        }
    };
}
