/*
 * Builds short Chinese preview strings for chat messages: notice messages go through
 * NoticeMessageUtils, and all other messages are read as text bodies. getNoticeMsg parses a
 * notice's JSON and keeps only group actions (codes 100 to 299). It maps the code to a
 * QHGroup.Action and dispatches on it to per-action formatters that read the "data" object.
 * getDisplayNames joins contact nicknames for a JSON array of user ids, and getSelfId reads the
 * current user from QChatAgent.
 */
package com.qihoo.qchatkit.test;

import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.utils.ContactUtils;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestMsgUtils {

	private final static String TAG = "TestMsgUtils";

	public static String getLastMsgBrief(Message msg) {

		Message.Type type = msg.getType();
		String body = "";
		// Every type other than NOTICE is cast to TextMessageBody, so such messages must carry a
		// text body.
		if (Message.Type.NOTICE == type) {
			NoticeMessageBody noticeBody = (NoticeMessageBody) msg.getBody();
			body = NoticeMessageUtils.getNoticeMsg(noticeBody.getMessage());
		} else {
			TextMessageBody messageBody = (TextMessageBody) msg.getBody();
			body = messageBody.getMessage();
		}
		return body;
	}

	public static String getNoticeMsg(String message) {
		try {
			Logger.i(TAG, "ddyy getNoticeMsg : " + message);
			JSONObject json = new JSONObject(message);
			if (json == null) {
				return "";
			}

			int action = json.optInt("action");

			String body = "";
			// Example: action 150 is handled, while 99 or 300 yields an empty string; any
			// exception from parsing or formatting is caught below and also yields an empty
			// string.
			if (action >= 100 && action < 300) {
				body = getGroupNoticeMsg(action, json);
			}

			return body;
		} catch (Throwable e) {
			return "";
		}
	}

	private static String getGroupNoticeMsg(int action, JSONObject json) {

		QHGroup.Action actionType = QHGroup.Action.setValue(action);
		if (actionType == null) {
			return "";
		}

		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			return "";
		}

		return getGroupNoticeMsg(actionType, data);
	}

	private static String getGroupNoticeMsg(QHGroup.Action actionType, JSONObject data) {

		String body = "";
		// JOIN reuses the CREATE text, and QUIT or any unlisted action leaves the body empty.
		if (QHGroup.Action.CREATE == actionType) {
			body = getCreateGroupMsg(data);
		} else if (QHGroup.Action.JOIN == actionType) {
			body = getCreateGroupMsg(data);
		} else if (QHGroup.Action.KICK == actionType) {
			body = getKickGroupMsg(data);
		} else if (QHGroup.Action.QUIT == actionType) {
			// quit notices have no text
		} else if (QHGroup.Action.RENAME == actionType) {
			body = getChangeNameGroupMsg(data);
		}

		return body;

	}

	private static String getDisplayNames(JSONArray array) {
		return getDisplayNames(array, new ArrayList<String>());
	}

	private static String getDisplayNames(JSONArray array, String except) {
		List<String> exception = new ArrayList<String>();
		exception.add(except);
		return getDisplayNames(array, exception);
	}

	/**
	 * json转名称
	 * 
	 * @param array
	 * @param exception
	 *            需要过滤的id
	 */
	private static String getDisplayNames(JSONArray array, List<String> exception) {

		String userNames = "";
		if (array == null || array.length() == 0) {
			return userNames;
		}

		List<String> filteredNames = new ArrayList<String>();
		int unknownCount = 0;
		// Ids in the exception list are skipped entirely, while ids with no known nickname are
		// only counted; a non-numeric id makes Long.valueOf throw NumberFormatException.
		for (int i = 0; i < array.length(); ++i) {

			String id = array.optString(i);
			if (exception != null) {
				if (exception.contains(id)) {
					continue;
				}
			}

			String userName = ContactUtils.getDisplayName(Long.valueOf(array.optString(i)));
			if (TextUtils.isEmpty(userName)) {
				unknownCount++;
			} else {
				filteredNames.add(userName);
			}
		}

		// Example with nicknames A and B: only A with no unknowns gives A in quotes; A and B with
		// no unknowns gives A、B once the trailing separator is cut; A plus any unknown gives A、等;
		// no known names gives an empty string even if some ids were unknown.
		if (filteredNames.size() == 1 && unknownCount == 0) {
			userNames = "\"" + filteredNames.get(0) + "\"";
		} else if (filteredNames.size() == 0) {
			userNames = "";
		} else {
			for (String filterName : filteredNames) {
				userNames += filterName + "、";
			}

			if (unknownCount > 0) {
				userNames += "等";
			} else if (!TextUtils.isEmpty(userNames)) {
				userNames = userNames.substring(0, userNames.length() - 1);
			}

		}

		return userNames;

	}

	private static String getChangeNameGroupMsg(JSONObject data) {
		if (data == null) {
			return "";
		}

		String newName = data.optString("new_name");
		if (TextUtils.isEmpty(newName)) {
			return "";
		}

		String selfId = getSelfId();
		// A missing or non-numeric operator throws here, and getNoticeMsg turns that into an empty
		// string; because the comparison uses the parsed long, an operator of "007" matches a self
		// id of "7".
		long param2 = Long.parseLong(data.optString("operator"));
		if (selfId.equals(String.valueOf(param2))) {
			return String.format("你修改群名为\"%s\"", newName);
		}

		String userName1 = ContactUtils.getDisplayName(param2);

		return String.format("\"%s\"修改群名为\"%s\"", userName1, newName);
	}

	static public String getSelfId() {
		return QChatAgent.getInstance().getUserId();
	}

	private static String getCreateGroupMsg(JSONObject data) {
		return "有人加入了群聊";
	}

	private static String getKickGroupMsg(JSONObject data) {
		return "有人被踢出群聊";
	}

}
