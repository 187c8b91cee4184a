/*
 * Carries a drink sync push between two users. parse reads the invite, status and drink id, an
 * optional wine, both users' ids and rates, and optional sender and receiver texts from "msgs".
 * The helper methods classify drinkid. writeToParcel and the Parcel constructor move all ten
 * fields in one fixed order after the base fields, and toString prints every one of them.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class DrinkSyncMessage extends BasePushMessage {

    /**
     * Values for status. optInt gives 0 when the key is missing, so such a message reads as
     * STATUS_INVITE.
     */
    public static final int STATUS_INVITE = 0;
    public static final int STATUS_ACCEPT = 1;
    public static final int STATUS_REJECT = 2;


    public String invitedid;
    public int status;

    public String drinkid;
    public BarConfig.Wine wine;

    public String sender_suid;
    public String receiver_suid;
    public int send_wine_rate;
    public int receiver_wine_rate;

    /**
     * sender
     */
    public String senderText;
    /**
     * receiver
     */
    public String receiverText;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        invitedid = json.optString("invitedid");
        drinkid = json.optString("drinkid");
        status = json.optInt("status");
        // The wine is filled field by field from five keys, so no other Wine field is set here;
        // any missing key gives 0 or an empty string.
        JSONObject wineJson = json.optJSONObject("wine");
        if (wineJson != null) {
            wine = new BarConfig.Wine();
            wine.id = wineJson.optInt("id");
            wine.name = wineJson.optString("name");
            wine.icon = wineJson.optString("icon");
            wine.wine_rate = wineJson.optInt("wine_rate");
            wine.relation_value = wineJson.optInt("relation_value");
        }

        sender_suid = json.optString("sender_suid");
        receiver_suid = json.optString("receiver_suid");
        send_wine_rate = json.optInt("send_wine_rate");
        receiver_wine_rate = json.optInt("receiver_wine_rate");
        // senderText and receiverText stay null when "msgs" is absent, unlike the other strings,
        // which become empty.
        JSONObject thanksObj = json.optJSONObject("msgs");
        if (thanksObj != null) {
            senderText = thanksObj.optString("sender");
            receiverText = thanksObj.optString("receiver");
        }
    }

    /*** 连麦成功饮酒 */
    public boolean isLinkSuccessDrink() {
        // All three checks compare exact strings. A missing drinkid (empty after parse) or a form
        // such as "00" therefore matches none of them.
        return "0".equals(drinkid);
    }

    /*** 连麦时自己饮酒 */
    public boolean isLinkSelfDrink() {
        return "-1".equals(drinkid);
    }

    /*** 游戏中自罚一杯 */
    public boolean isGameCupOfSelfPunishment() {
        return "-2".equals(drinkid);
    }

    public DrinkSyncMessage() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitedid);
        // Ints and strings must be read back with the matching calls in this same order; a
        // mismatch shifts every later field.
        dest.writeInt(this.status);
        dest.writeString(this.drinkid);
        dest.writeParcelable(this.wine, flags);
        dest.writeString(this.sender_suid);
        dest.writeString(this.receiver_suid);
        dest.writeInt(this.send_wine_rate);
        dest.writeInt(this.receiver_wine_rate);
        dest.writeString(this.senderText);
        dest.writeString(this.receiverText);
    }

    protected DrinkSyncMessage(Parcel in) {
        super(in);
        this.invitedid = in.readString();
        this.status = in.readInt();
        this.drinkid = in.readString();
        // wine comes back through the Wine class loader and is null if it was null when written.
        this.wine = in.readParcelable(BarConfig.Wine.class.getClassLoader());
        this.sender_suid = in.readString();
        this.receiver_suid = in.readString();
        this.send_wine_rate = in.readInt();
        this.receiver_wine_rate = in.readInt();
        this.senderText = in.readString();
        this.receiverText = in.readString();
    }

    @Override
    public String toString() {
        return "DrinkSyncMessage{" +
                "invitedid='" + invitedid + '\'' +
                ", status=" + status +
                ", drinkid='" + drinkid + '\'' +
                ", wine=" + wine +
                ", sender_suid='" + sender_suid + '\'' +
                ", receiver_suid='" + receiver_suid + '\'' +
                ", send_wine_rate=" + send_wine_rate +
                ", receiver_wine_rate=" + receiver_wine_rate +
                ", senderText='" + senderText + '\'' +
                ", receiverText='" + receiverText + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DrinkSyncMessage> CREATOR = new Parcelable.Creator<DrinkSyncMessage>() {
        @Override
        public DrinkSyncMessage createFromParcel(Parcel source) {
            return new DrinkSyncMessage(source);
        }

        @Override
        public DrinkSyncMessage[] newArray(int size) {
            return new DrinkSyncMessage[size];
        }
    };
}
