/*
 * Holds one singer row and builds the singer list from a JSON response. parseString puts the
 * "recommends" entries first, tagged with pinyin "热", and then the "singers" entries, whose pinyin
 * is their initial. compareTo orders rows by that pinyin, while firstchar and isShowPY are left
 * for the list screen to fill in. Parceling writes and reads the fields in one fixed order.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerBean implements Parcelable,Comparable<SingerBean> {
    public String singerid;
    public String name;
    public String initial;
    public String icon;
    public int songs;
    public String choices;
    //用于实现排序方法
    public String pinyin;
    //不用于解析，用于判断是否显示前面的热门或字母
    public String firstchar;
    public boolean isShowPY=false;


    public SingerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Returns the rows parsed so far whatever happens. Empty content gives an empty list. Any
     * exception, such as a missing "data", "recommends" or "singers" key or an array element that
     * is not an object, stops parsing, but the finally block still returns the list. A missing
     * "singers" key therefore leaves only the recommended rows.
     */
    public static ArrayList<SingerBean> parseString(String content){
        ArrayList<SingerBean> mlist=new ArrayList<>();
        try{
            if(TextUtils.isEmpty(content)){
                LivingLog.log("歌手列表","歌手列表------数据是null，无法解析");
                return mlist;
            }
            LivingLog.log("歌手列表", "歌手列表------数据=====" + content);
            JSONObject json = new JSONObject(content);
            if (json == null) {
                return mlist;
            }
            //检查data是否存在，列表从data中读取
            JSONObject data=json.getJSONObject("data");
            if (data == null) {
                return mlist;
            }
            JSONArray recommends=data.getJSONArray("recommends");
            if(recommends!=null) {
                for (int i = 0; i < recommends.length(); i++) {
                    SingerBean bean=new SingerBean();
                    JSONObject temp= (JSONObject) recommends.get(i);
                    if(temp!=null) {
                        bean.singerid=temp.optString("singerid");
                        bean.name=temp.optString("name");
                        bean.initial=temp.optString("initial");
                        bean.icon=temp.optString("icon");
                        bean.songs=temp.optInt("songs");
                        bean.choices=temp.optString("choices");
                        // Recommended singers get a fixed pinyin rather than their initial, so
                        // they form one group; under String.compareTo this CJK character sorts
                        // after ASCII letters such as "A" or "Z".
                        bean.pinyin="热";
                        mlist.add(bean);
                    }
                }
            }
            JSONArray singers=data.getJSONArray("singers");
            if(singers!=null) {
                for (int i = 0; i < singers.length(); i++) {
                    SingerBean bean=new SingerBean();
                    JSONObject temp= (JSONObject) singers.get(i);
                    if(temp!=null) {
                        bean.singerid=temp.optString("singerid");
                        bean.name=temp.optString("name");
                        bean.initial=temp.optString("initial");
                        bean.icon=temp.optString("icon");
                        bean.songs=temp.optInt("songs");
                        bean.choices=temp.optString("choices");
                        // optString returns "" when "initial" is absent, so such rows sort before
                        // every letter.
                        bean.pinyin=temp.optString("initial");
                        mlist.add(bean);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            return mlist;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.singerid);
        dest.writeString(this.name);
        dest.writeString(this.initial);
        dest.writeString(this.icon);
        dest.writeInt(this.songs);
        dest.writeString(this.choices);
        dest.writeString(this.pinyin);
        dest.writeByte(this.isShowPY ? (byte) 1 : (byte) 0);
    }

    protected SingerBean(Parcel in) {
        this.singerid = in.readString();
        this.name = in.readString();
        this.initial = in.readString();
        this.icon = in.readString();
        this.songs = in.readInt();
        this.choices = in.readString();
        this.pinyin = in.readString();
        this.isShowPY = in.readByte() != 0;
    }

    public static final Creator<SingerBean> CREATOR = new Creator<SingerBean>() {
        @Override
        public SingerBean createFromParcel(Parcel source) {
            return new SingerBean(source);
        }

        @Override
        public SingerBean[] newArray(int size) {
            return new SingerBean[size];
        }
    };

    @Override
    public int compareTo(SingerBean another) {
        // Rows built by parseString get a non-null pinyin, either from optString or from the fixed
        // tag. The comparison is a plain char-by-char one and is case-sensitive.
        return this.pinyin.compareTo(another.pinyin);
    }
}
