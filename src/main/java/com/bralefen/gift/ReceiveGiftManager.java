/*
 * Keeps a process-wide tally of received gifts, with one GiftInfo per gift id. addGift merges each
 * incoming chat gift into its entry, creating the entry on first sight. getGiftList returns a
 * snapshot that getTotalPrice and getTopWorldGift work from. Map access is synchronized on the
 * single instance.
 */
package com.bralefen.gift;

import android.text.TextUtils;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveGiftManager {
    private static ReceiveGiftManager instance;
    private Map<String, GiftInfo> giftInfos = new HashMap<>();



    public static synchronized ReceiveGiftManager getInstance() {
        if (instance == null) {
            instance = new ReceiveGiftManager();
        }
        return instance;
    }

    public synchronized void  addGift(ChatGift msg) {
        // A message without a gift bean or gift id is ignored.
        if (msg == null || msg.mGiftBean == null || TextUtils.isEmpty(msg.mGiftBean.giftid)) {
            return;
        }
        GiftBean gift = msg.mGiftBean;

        String giftId = gift.giftid;
        GiftInfo info = giftInfos.get(giftId);
        if (info == null) {
            // On first sight, a gift with amount 0 is not recorded. Once an id is known, later
            // zero-amount arrivals still raise its count.
            if (gift.amount == 0) {
                return;
            }
            boolean worldGift = false;
            // The world flag is read only when the whole property chain is present; otherwise it
            // stays false.
            if(gift.relativeInfo!=null&&gift.relativeInfo.property!=null&&gift.relativeInfo.property.property_android!=null){
                worldGift = gift.relativeInfo.property.property_android.isWorldGift();
            }
            boolean isTuyaGift = gift.isAndroidTuya();
            info = new GiftInfo(giftId, gift.icon, gift.amount, gift.giftname, gift.subtype, worldGift, isTuyaGift);
            // A custom repeat replaces the default count of 1. For example, number 5 gives count
            // 5.
            int repeat = getRepeatCount(gift);
            if (repeat > 0) {
                info.count = repeat;
            }
            giftInfos.put(giftId, info);
        } else {
            // A later arrival adds its repeat number, or 1 when there is none. For example, count
            // 5 plus a plain gift gives 6.
            int repeat = getRepeatCount(gift);
            if (repeat > 0) {
                info.count += repeat;
            } else {
                info.count++;
            }
            // For tuya gifts, price accumulates every arrival's amount and so holds a total. Other
            // gifts keep the unit price from their first arrival.
            if (info.isTuyaGift) {
                info.price += gift.amount;
            }
            // The latest subtype always wins. The icon is filled in only if the stored one is
            // empty.
            info.type = gift.subtype;
            if (TextUtils.isEmpty(info.icon)) {
                info.icon = gift.icon;
            }
        }
    }

    private int getRepeatCount(GiftBean giftBean) {
        if (giftBean.relativeInfo != null && giftBean.relativeInfo.customRepeat != null && giftBean.relativeInfo.customRepeat.number > 0) {
            // Returns a positive custom repeat number cast to int, or 0 for none.
            return (int) giftBean.relativeInfo.customRepeat.number;
        }
        return 0;
    }



    public synchronized List<GiftInfo> getGiftList() {
        List<GiftInfo> list = new ArrayList<>();
        // Copies the references into a new list, so callers can iterate outside the lock. The
        // GiftInfo objects are still the live map entries.
        list.addAll(giftInfos.values());
        return list;
    }

    public synchronized void clear() {
        giftInfos.clear();
    }

    /**
     * Tuya entries already hold a total, so they add price alone; others add price times count.
     * For example, price 10 and count 3 give 30, and a tuya total of 25 brings the sum to 55.
     */
    public long getTotalPrice() {
        List<GiftInfo> gifts = getInstance().getGiftList();
        long totalPrice = 0;
        if (gifts != null && gifts.size() > 0) {
            for (GiftInfo giftInfo : gifts) {
                if (giftInfo.isTuyaGift) {
                    totalPrice += giftInfo.price;
                } else {
                    totalPrice += giftInfo.price * giftInfo.count;
                }
            }
        }
        return totalPrice;
    }

    public GiftInfo getTopWorldGift() {
        List<GiftInfo> gifts = getInstance().getGiftList();
        GiftInfo info = null;
        if (gifts != null && gifts.size() != 0) {
            long data = 0;
            for (GiftInfo giftInfo : gifts) {
                // Because the test is >=, a world gift priced 0 can still be picked, and among
                // equal prices the last one in map iteration order wins. The result is null when
                // no entry is a world gift.
                if (giftInfo.isWorldGift && giftInfo.price >= data) {
                    data = giftInfo.price;
                    info = giftInfo;
                }
            }
            return info;
        }
        return null;
    }
}
