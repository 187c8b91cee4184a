/*
 * Base of the livehouse activity subscript beans, and the dispatcher that builds them from JSON.
 * parseSubscriptBean reads the integer type and maps 1000, 1001, 1002 and 1003 to this class or
 * one of its three subclasses. It then lets Gson fill that class from the JSON text and parses the
 * nested before object the same way. Subclasses append their ext after the fields written here, so
 * this write order fixes the layout they rely on.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 辣手livehouse活动模块
 *
 */

public class LashouSubscriptDefaultBean implements Parcelable {
    public static final int STATE_TYPE = 1000;
    public int type;
    public int activity_id;
    public long liveid;
    public int version;
    public int subversion;
    public int time;
    /**
     * Earlier state parsed from the nested before object; it can carry its own before, forming a
     * chain.
     */
    public LashouSubscriptDefaultBean before;

    public LashouSubscriptDefaultBean() {
    }

    /**
     * 解析订阅的bean，未知类型返回null
     *
     * @param jsonObject
     * @return
     */
    public static LashouSubscriptDefaultBean parseSubscriptBean(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        Class<? extends LashouSubscriptDefaultBean> clazz;
        // optInt returns 0 for a missing or non-numeric type, which falls to default and yields
        // null.
        switch (jsonObject.optInt("type")) {
            case LashouSubscriptDefaultBean.STATE_TYPE:
                clazz = LashouSubscriptDefaultBean.class;
                break;
            // 集气模式
            case LashouSubscriptThreeRawBean.STATE_TYPE:
                clazz = LashouSubscriptThreeRawBean.class;
                break;
            // PK模式
            case LashouSubscriptPKBean.STATE_TYPE:
                clazz = LashouSubscriptPKBean.class;
                break;
            // 头像示爱
            case LashouSubscriptAvatarBean.STATE_TYPE:
                clazz = LashouSubscriptAvatarBean.class;
                break;
            default:
                clazz = null;
                break;
        }
        if (null == clazz) {
            return null;
        }
        // Gson fills fields by name, including a subclass's ext; whatever it puts in before is
        // replaced on the next line.
        LashouSubscriptDefaultBean bean = new Gson().fromJson(jsonObject.toString(), clazz);
        if (bean != null) {
            // Recursion stops when before is absent, since optJSONObject then returns null; a
            // before of unknown type becomes null without failing the outer bean.
            bean.before = parseSubscriptBean(jsonObject.optJSONObject("before"));
        }
        return bean;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.activity_id);
        dest.writeLong(this.liveid);
        dest.writeInt(this.version);
        dest.writeInt(this.subversion);
        dest.writeInt(this.time);
        // writeParcelable stores the concrete class of before, so a subclass instance there is
        // recreated through its own CREATOR.
        dest.writeParcelable(this.before, flags);
    }

    protected LashouSubscriptDefaultBean(Parcel in) {
        this.type = in.readInt();
        this.activity_id = in.readInt();
        this.liveid = in.readLong();
        this.version = in.readInt();
        this.subversion = in.readInt();
        this.time = in.readInt();
        this.before = in.readParcelable(LashouSubscriptDefaultBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptDefaultBean> CREATOR = new Parcelable.Creator<LashouSubscriptDefaultBean>() {
        @Override
        public LashouSubscriptDefaultBean createFromParcel(Parcel source) {
            return new LashouSubscriptDefaultBean(source);
        }

        @Override
        public LashouSubscriptDefaultBean[] newArray(int size) {
            return new LashouSubscriptDefaultBean[size];
        }
    };

}
