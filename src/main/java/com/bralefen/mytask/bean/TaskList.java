/*
 * Models the whole task page: a list of TaskSession sections plus an active index. It is built
 * either from JSON by fromJson, which TaskListParse also calls to serve the IParser interface, or
 * from a Parcel. The parcel order is the BaseStoreData part, then sections, then active.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseStoreData;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskList extends BaseStoreData {

    public List<TaskSession> sections;
    /**
     * Stays -1 when the JSON has no "active" key, and also when the object comes from the no-arg
     * constructor.
     */
    public int active = -1;

    @Override
    public String toString() {
        return "TaskList{" +
                "sections=" + sections +
                '}';
    }

    public static class TaskListParse implements IParser {

        public TaskList parseJson(JSONObject json) {
            return parse(json);
        }

        public TaskList parse(JSONObject json) {
            return TaskList.fromJson(json);
        }
    }

    /**
     * Reads the object "list" and its array "sections". It returns null when "list" is absent, or
     * when "sections" is absent or empty. A non-null result therefore came from a non-empty array,
     * though its sections list can still end up empty if every entry fails to parse.
     */
    public static TaskList fromJson(JSONObject jsonObject) {
        JSONObject listObject = jsonObject.optJSONObject("list");
        if (listObject != null) {
            JSONArray sectionsArray = listObject.optJSONArray("sections");

            if (sectionsArray != null && sectionsArray.length() > 0) {
                TaskList dataList = new TaskList();
                dataList.sections = new ArrayList<>(sectionsArray.length());

                dataList.active = listObject.optInt("active", -1);

                for (int i = 0; i < sectionsArray.length(); i++) {
                    TaskSession session = null;
                    // A JSONException from get(i) is printed and that entry is skipped, and a null
                    // session is skipped as well. The surviving sections keep their JSON order:
                    // with three entries where the second fails, sections holds the first and the
                    // third.
                    try {
                        session = TaskSession.fromJson((JSONObject) sectionsArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (session != null) {
                        dataList.sections.add(session);
                    }
                }
                return dataList;
            }
        }

        return null;
    }

    public TaskList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first, matching TaskList(Parcel), which calls super(in) before
        // it reads sections and active.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.sections);
        dest.writeInt(active);
    }

    protected TaskList(Parcel in) {
        super(in);
        this.sections = in.createTypedArrayList(TaskSession.CREATOR);
        this.active = in.readInt();
    }

    public static final Parcelable.Creator<TaskList> CREATOR = new Parcelable.Creator<TaskList>() {
        @Override
        public TaskList createFromParcel(Parcel source) {
            return new TaskList(source);
        }

        @Override
        public TaskList[] newArray(int size) {
            return new TaskList[size];
        }
    };
}
