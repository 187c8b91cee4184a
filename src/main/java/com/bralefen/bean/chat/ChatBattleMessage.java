/*
 * Builds a BattleReportBoard from the "battle_report_update_rank" object inside the chat's extends
 * data. It parses that object into a push entity with JSONUtils, then maps the entity's info
 * through toBattleReportBoard. The message is kept only when a board was built. writeToParcel and
 * the Parcel constructor add nothing beyond the base chat fields, so board is not written here.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.battle.BattleReportBoard;
import com.bralefen.battle.BattleReportBoardEntityMapperKt;
import com.bralefen.pk.competition.BattleReportBoardItemPushEntity;

import org.json.JSONObject;

public class ChatBattleMessage extends BaseChat {
    public BattleReportBoard board;

    @Override
    public boolean parseExtends(int type, JSONObject extender) {
        // 解析extends字段的JSON数据
        if (extender != null) {
            // A missing key or a non-object value gives null here, which leaves board null, so the
            // method returns false for a new instance.
            JSONObject chatBoardJson = extender.optJSONObject("battle_report_update_rank");
            if (chatBoardJson != null) {
                // Any exception thrown while parsing or mapping is swallowed, and board stays as
                // it was.
                try {
                    BattleReportBoardItemPushEntity entity = JSONUtils.fromJson(BattleReportBoardItemPushEntity.class, chatBoardJson.toString());
                    if (entity != null && entity.getInfo() != null) {
                        board = BattleReportBoardEntityMapperKt.toBattleReportBoard(entity.getInfo());
                    }
                } catch (Exception ignore) {

                }
            }
        }
        // This result decides whether the message is accepted: ChatFactory.fromJson discards the
        // chat when it is false.
        return board != null;
    }

    public static final Parcelable.Creator<ChatBattleMessage> CREATOR = new Parcelable.Creator<ChatBattleMessage>() {
        @Override
        public ChatBattleMessage createFromParcel(Parcel source) {
            return new ChatBattleMessage(source);
        }

        @Override
        public ChatBattleMessage[] newArray(int size) {
            return new ChatBattleMessage[size];
        }
    };

    public ChatBattleMessage() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ChatBattleMessage(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
