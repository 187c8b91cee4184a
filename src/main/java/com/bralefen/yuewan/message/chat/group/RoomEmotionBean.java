/*
 * Chat payload for an emoticon result, filled from a JSON object by parseExtends.
 */
package com.bralefen.yuewan.message.chat.group;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChat;

import java.util.List;

import org.json.JSONObject;

public class RoomEmotionBean extends BaseChat {

    public EmoticonBean emoticon;

    public List<String> result;
    public String sender;
    public String liveid;
    public int type;
    public int version;



    @Override
    public boolean parseExtends(int typeConfig, JSONObject jsonContent) {
        emoticon = JSONUtils.parseObject(EmoticonBean.class, jsonContent.optString("emoticon"));
        result = JSONUtils.parseList(String[].class, jsonContent.optString("result"));
        sender = jsonContent.optString("sender");
        liveid = jsonContent.optString("liveid");
        type = jsonContent.optInt("type");
        version = jsonContent.optInt("version");

        return true;
    }



}
