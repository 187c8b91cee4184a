/*
 * Holds one song category (id, name, cover) and builds the category list from JSON; parsed items
 * can be parceled after BaseBean's own fields.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsCategoryBean extends BaseBean {
    public String id;
    public String name;
    public String cover;

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Reads the top-level "categories" array into one bean per element, with optString giving ""
     * for any missing key. Empty content gives an empty list. A missing "categories" key or an
     * element that is not an object throws, and the finally block then returns whatever was added
     * before the failure, so callers cannot tell a partial list from a full one.
     */
    public static ArrayList<SongsCategoryBean> parseString(String content){
        ArrayList<SongsCategoryBean> mlist=new ArrayList<>();
        try{
            if(TextUtils.isEmpty(content)){
                LivingLog.log("歌曲分类","歌手分类------数据是null，无法解析");
                return mlist;
            }
            LivingLog.log("歌曲分类", "歌手分类------数据=====" + content);
            JSONObject json = new JSONObject(content);
            if (json == null) {
                return mlist;
            }
            JSONArray categories=json.getJSONArray("categories");
            if (categories == null) {
                return mlist;
            }
            for (int i = 0; i < categories.length(); i++) {
                JSONObject temp = (JSONObject) categories.get(i);
                if (temp != null) {
                    SongsCategoryBean bean=new SongsCategoryBean();
                    bean.id=temp.optString("id");
                    bean.name=temp.optString("name");
                    bean.cover=temp.optString("cover");
                    mlist.add(bean);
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
        // super goes first, matching super(in) in the Parcel constructor; id, name and cover must
        // then be read in the order written.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }

    /**
     * Used by parseString, which sets the public fields directly after construction.
     */
    public SongsCategoryBean() {
    }

    protected SongsCategoryBean(Parcel in) {
        super(in);
        this.id = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public static final Parcelable.Creator<SongsCategoryBean> CREATOR = new Parcelable.Creator<SongsCategoryBean>() {
        @Override
        public SongsCategoryBean createFromParcel(Parcel source) {
            return new SongsCategoryBean(source);
        }

        @Override
        public SongsCategoryBean[] newArray(int size) {
            return new SongsCategoryBean[size];
        }
    };
}
