/*
 * Holds a list of cards parsed from a JSON "cards" array and carries it through a Parcel after the
 * inherited server envelope.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;

import com.bralefen.main.home.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBean extends BaseStoreData {
    public List<CardInfo> cards;

    public CardBean() {

    }

    public CardBean(List<CardInfo> cards) {
        this.cards = cards;
    }

    /**
     * A null object, or an object without a "cards" array, gives null rather than an empty bean.
     * Entries that are not JSON objects are skipped. For example [{…}, 5, {…}] yields two CardInfo
     * items, and an empty array yields a bean whose list is empty.
     */
    public static CardBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        CardBean result = null;
        JSONArray array = json.optJSONArray("cards");
        if (array != null) {
            result = new CardBean();
            List<CardInfo> infos;
            int length = array.length();
            infos = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject cardJSON = array.optJSONObject(i);
                if (cardJSON == null) {
                    continue;
                }
                CardInfo info = CardInfo.fromJson(cardJSON);
                infos.add(info);
            }
            result.cards = infos;
        }
        return result;
    }

    /**
     * Gives null for a null bean; otherwise the bean's own list, which may be null.
     */
    public static List<CardInfo> getCards(CardBean bean) {
        List<CardInfo> infos = null;
        if (bean != null) {
            infos = bean.cards;
        }
        return infos;
    }

    /**
     * True only when the list exists and holds at least one card.
     */
    public boolean isValid() {
        return cards != null && cards.size() > 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The envelope goes first and the list after it, matching the order of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(cards);
    }


    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel in) {
            return new CardBean(in);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };

    protected CardBean(Parcel in) {
        super(in);
        cards = in.createTypedArrayList(com.bralefen.main.home.bean.CardInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class CardBeanParser implements IParser<CardBean> {
        @Override
        public CardBean parse(JSONObject json) {
            return fromJSON(json);
        }
    }
}
