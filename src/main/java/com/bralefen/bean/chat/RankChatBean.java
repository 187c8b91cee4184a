/*
 * Reads a live id and a ranking list of RankRoomBean entries from the message JSON and exposes
 * them through getters and setters. It always accepts the message.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.yuewan.bean.RankRoomBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankChatBean extends BaseChat {
	@Override
	public boolean parseExtends(int type, JSONObject json) {

		try {
			// getString throws when rank is missing, before liveid is read, so both fields stay
			// null. The exception is caught and true is still returned.
			String listStr = json.getString("rank");

			liveid = json.getString("liveid");

			if (!TextUtils.isEmpty(listStr)) {
				// 获取主播的排名
				list = JSONUtils.fromJsonArray(RankRoomBean[].class, listStr);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return true;
	}

	private List<RankRoomBean> list;

	private String liveid;

	public String getLiveid() {
		return liveid;
	}

	public void setLiveid(String liveid) {
		this.liveid = liveid;
	}

	public List<RankRoomBean> getList() {
		return list;
	}

	public void setList(List<RankRoomBean> list) {
		this.list = list;
	}

}
