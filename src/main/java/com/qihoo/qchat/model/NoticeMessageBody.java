/*
 * Notice message body: the text of TextMessageBody plus a group action and a JSON data object from
 * which the operator id and target user ids are read lazily and cached. isToMe checks the current
 * user id from QChatAgent against those targets. Only the text and the action code are parceled,
 * so the data, operator id and cached targets are absent after a Parcel round trip.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类介绍：通知消息的消息内容
 * 
 */
public class NoticeMessageBody extends TextMessageBody {

    QHGroup.Action mType;
    String mOperatorId;
    JSONObject mData;
    List<String> mToUsers;
    /**
     * Matched case-insensitively in isToMe, so a target id of "ALL" or "all" addresses every user.
     */
    final String ALL_USERS = "all";

    protected NoticeMessageBody(Parcel in) {
        super(in);
        mType = QHGroup.Action.setValue(in.readInt());
    }

    public NoticeMessageBody(String message) {
        super(message);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // An unset action is written as 0, which reads back as no action.
        dest.writeInt(this.mType == null ? 0 : this.mType.getValue());
    }

    public void setAction(int action) {
        this.mType = QHGroup.Action.setValue(action);
    }

    public void setAction(QHGroup.Action action) {
        this.mType = action;
    }

    public QHGroup.Action getAction() {
        return mType;
    }

    public void setData(JSONObject data) {
        this.mData = data;
    }

    public JSONObject getData() {
        return this.mData;
    }

    /**
     * Returns the cached id once it is non-empty; otherwise reads "operator" from the data on each
     * call, giving "" when the data is null or the key is missing.
     */
    public String getOperatorId() {
        if (!TextUtils.isEmpty(mOperatorId)) {
            return mOperatorId;
        }
        if (mOperatorId == null) {
            mOperatorId = "";
        }
        try {
            if (mData != null) {
                mOperatorId = mData.optString("operator");
            }
        } catch (Throwable e) {
        }
        return mOperatorId;
    }

    /**
     * Fills the list from the data's "target_userids" array and returns that internal list; once
     * it holds an id it is returned without rereading the data. A missing array makes
     * array.length() throw, which the catch absorbs, leaving an empty list.
     */
    public List<String> getTargetUserIds() {
        if (mToUsers != null && !mToUsers.isEmpty()) {
            return mToUsers;
        }
        if (mToUsers == null) {
            mToUsers = new ArrayList<String>();
        }
        try {
            if (mData != null) {
                JSONArray array = mData.optJSONArray("target_userids");
                for (int index = 0; index < array.length(); index++) {
                    mToUsers.add(array.getString(index));
                }
            }
        } catch (Throwable e) {
        }
        return mToUsers;
    }

    /**
     * 通知消息是否是发给本人的。
     * 
     * @return
     */
    public boolean isToMe() {
        String myUid = QChatAgent.getInstance().getUserId();
        if (TextUtils.isEmpty(myUid)) {
            return false;
        }
        List<String> users = getTargetUserIds();
        for (String uid : users) {
            if (myUid.equals(uid) || ALL_USERS.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NoticeMessageBody> CREATOR = new Parcelable.Creator<NoticeMessageBody>() {
        @Override
        public NoticeMessageBody createFromParcel(Parcel in) {
            return new NoticeMessageBody(in);
        }

        @Override
        public NoticeMessageBody[] newArray(int size) {
            return new NoticeMessageBody[size];
        }
    };
}
