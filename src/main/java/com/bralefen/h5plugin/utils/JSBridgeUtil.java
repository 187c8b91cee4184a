/*
 * Builds JSON objects for JS bridge replies: a result envelope with errcode, errmsg and optional
 * data, and a description of an anchor.
 */
package com.bralefen.h5plugin.utils;

import com.bralefen.bean.AuchorBean;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeUtil {
	
	public static final int CODE_SUCCESS = 0;//接口调用成功
	
	public static final int CODE_ERROR_90000 = 90000;
	public static final int CODE_ERROR_90001 = 90001;
	
	public static final int CODE_ERROR_91001 = 91001;
	
	public static final int CODE_ERROR_92001 = 92001;

	public static final int CODE_ERROR_1006 = 1006;
	public static final int CODE_ERROR_1005 = 1005;
	public static final int CODE_ERROR_1007 = 1007;
    public static final int CODE_ERROR_1166=1166;
	public static JSONObject buildResult(int errcode, String errmsg, JSONObject data){
		JSONObject json = new JSONObject();
		try {
			json.put("errcode", errcode);
			json.put("errmsg", errmsg);
			// Null data leaves the data key out. A JSONException is only printed, so the object
			// returned may be partly filled.
			if(data!=null)
				json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	public static JSONObject buildAnchorInfo(AuchorBean anchor) {
		JSONObject anchorJason=new JSONObject();
		try{
			anchorJason.put("uid", anchor.uid);
			anchorJason.put("avatar", anchor.avatar_l);
			anchorJason.put("avatar_thumb", anchor.avatar);
			anchorJason.put("userlevel", anchor.level);
			anchorJason.put("authorlevel", anchor.authorlevel);
			// The nickname is URL-encoded twice, so a space becomes + and then %2B. A null anchor
			// or nickname throws inside the try, and the method returns the fields added so far.
			anchorJason.put("nickname", URLEncoder.encode(URLEncoder.encode(anchor.nickname,"UTF-8"),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return anchorJason;
	}

}
