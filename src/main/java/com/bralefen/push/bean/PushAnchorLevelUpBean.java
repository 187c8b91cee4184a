package com.bralefen.push.bean;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播魅力等级提升推送（type 213）：新等级、文案、阶段图标与解锁的特权
 */
public class PushAnchorLevelUpBean extends BasePushMessage {

    public int charmlevel;
    public boolean charm_linked;
    public String level;
    public String level_text;
    public String privilege_text;
    public String stages_icon;
    public List<Privilege> privilege = new ArrayList<>();

    public PushAnchorLevelUpBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        parseField(jsonObject);
    }

    /**
     * 只解析本类的字段；也用于从缓存的推送 JSON 恢复
     */
    public void parseField(JSONObject jsonObject) {
        mPushJson = jsonObject;
        charmlevel = jsonObject.optInt("charmlevel");
        charm_linked = jsonObject.optBoolean("charm_linked");
        level = jsonObject.optString("level");
        level_text = jsonObject.optString("level_text");
        privilege_text = jsonObject.optString("privilege_text");
        stages_icon = jsonObject.optString("stages_icon");
        privilege.clear();
        JSONArray array = jsonObject.optJSONArray("privilege");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    privilege.add(Privilege.fromJson(item));
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.charmlevel);
        dest.writeByte(this.charm_linked ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeString(this.level_text);
        dest.writeString(this.privilege_text);
        dest.writeString(this.stages_icon);
        dest.writeTypedList(this.privilege);
    }

    protected PushAnchorLevelUpBean(Parcel in) {
        super(in);
        this.charmlevel = in.readInt();
        this.charm_linked = in.readByte() != 0;
        this.level = in.readString();
        this.level_text = in.readString();
        this.privilege_text = in.readString();
        this.stages_icon = in.readString();
        this.privilege = in.createTypedArrayList(Privilege.CREATOR);
    }

    public static final Creator<PushAnchorLevelUpBean> CREATOR = new Creator<PushAnchorLevelUpBean>() {
        @Override
        public PushAnchorLevelUpBean createFromParcel(Parcel source) {
            return new PushAnchorLevelUpBean(source);
        }

        @Override
        public PushAnchorLevelUpBean[] newArray(int size) {
            return new PushAnchorLevelUpBean[size];
        }
    };
}
