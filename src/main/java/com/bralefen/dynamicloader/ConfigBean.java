/*
 * Holds a list of FileInfoBean entries that are decoded from JSON text and ordered by priority,
 * highest first, and lets that list travel through an Android Parcel. The String constructor
 * decodes and sorts the list. writeToParcel and the private Parcel constructor write and read the
 * list as a typed list through FileInfoBean.CREATOR, so a copy rebuilt from a Parcel keeps the
 * order it was written in without sorting again.
 */
package com.bralefen.dynamicloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File incluDE INFO
 */
class ConfigBean implements Parcelable {
    private static final String TAG = "ConfigBean";

    List<FileInfoBean> fileList;

    /**
     * The Parcelable contract requires this creator, and both of its overrides only delegate to
     * the helper methods beside them.
     */
    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        public ConfigBean parseParcel(Parcel parsel) {
            return new ConfigBean(parsel);
        }
        @Override
        public ConfigBean createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }
        public ConfigBean[] newConfigBeanArray(int size) {
            return new ConfigBean[size];
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return newConfigBeanArray(size);
        }
    };

    ConfigBean(String json) {
        decode(json);
    }

    private void decode(String raw) {
        this.fileList = (List) JSONUtils.fromJson(raw,
                                new TypeToken<List<FileInfoBean>>(){}.getType());

        // 根据优先级降序排列
        Collections.sort(fileList, new Comparator<FileInfoBean>() {
            @Override
            public int compare(FileInfoBean o1, FileInfoBean o2) {
                return compareBeans(o1, o2);
            }

            public int compareBeans(FileInfoBean first,
                                    FileInfoBean second) {
                // Returning second minus first puts larger priorities first: priorities 1 and 5
                // give 5 - 1 = 4, so the bean with 5 sorts ahead. Collections.sort is stable, so
                // beans with equal priorities keep their JSON order.
                return (second.getPriority() - first.getPriority());
            }
        });
    }

    private ConfigBean(Parcel in) {
        this.fileList = in.createTypedArrayList(FileInfoBean.CREATOR);
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fileList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
