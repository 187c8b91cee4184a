/*
 * Flattens a two-level JSON category tree into one list row per sub-category. Each row copies its
 * parent's name and position, so a single flat list can show the tree with a header at each
 * group's first row.
 */
package com.bralefen.music.chooseasong.bean;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerCatetory {
    public String categoryName;
    /**
     * Position of the parent category in the JSON array, as a decimal string counting from 0.
     */
    public String categoryIndex;
    public String subCategoryId;
    public String subCategoryName;
    public String cover;
    /**
     * True only on the first row of each parent category, marking where a group header goes.
     */
    public boolean isFirst=false;

    /**
     * Example: categories [A with subs x, y; B with sub z] give the rows (A, "0", x, first), (A,
     * "0", y) and (B, "1", z, first). A parse error, or a category lacking "sub_categories", ends
     * parsing, and the finally block still returns the rows built so far.
     */
    public static ArrayList<SingerCatetory> parseString(String content) {
        ArrayList<SingerCatetory> mlist = new ArrayList<>();
        try {
            if(TextUtils.isEmpty(content)){
                LivingLog.log("歌手分类","歌手分类------数据是null，无法解析");
                return mlist;
            }
            LivingLog.log("歌手分类", "歌手分类------数据=====" + content);
            JSONObject json = new JSONObject(content);
            if (json == null) {
                return mlist;
            }
            JSONArray categories = json.getJSONArray("categories");
            if (categories == null) {
                return mlist;
            }
            for (int i = 0; i < categories.length(); i++) {
                JSONObject temp = (JSONObject) categories.get(i);
                if (temp != null) {
                    JSONArray subList = temp.getJSONArray("sub_categories");
                    if (categories == null) {
                        return mlist;
                    }
                    for (int j = 0; j < subList.length(); j++) {
                        SingerCatetory bean = new SingerCatetory();
                        bean.categoryName = temp.optString("category_name");
                        bean.categoryIndex=String.valueOf(i);
                        if(j==0){
                            bean.isFirst=true;
                        }else{
                            bean.isFirst=false;
                        }
                        JSONObject item = (JSONObject) subList.get(j);
                        if (item != null) {
                            bean.subCategoryId = item.optString("id");
                            bean.subCategoryName = item.optString("name");
                            bean.cover = item.optString("cover");
                        }
                        mlist.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mlist;
        }
    }
}
