/*
 * Hands out stable string ids for gift sends: the same combination of fields maps to the same id,
 * and a new combination gets the next number.
 */
package com.bralefen.detail.gift.send;

import java.util.ArrayList;
import java.util.List;

public class GiftDataController {

    private List<GiftDataBean> beans = new ArrayList<>();
    private List<GiftDataBean> beanList = new ArrayList<>();
    private int repeatCount;
    private int listRepeatCount;

    private static class GiftDataBean {
        String giftId;
        String key;
        String tag;
        boolean flagA;
        boolean flagB;
        String repeatId;
        List<String> tags;
    }

    /**
     * A linear search over every earlier request, where all five fields must match by equals. A
     * miss appends a new entry, so the list only grows.
     */
    public String getRepeatId(String giftId, String key, String tag, boolean flagA, boolean flagB) {
        for (GiftDataBean bean : beans) {
            if (bean.giftId.equals(giftId) && bean.key.equals(key) && bean.tag.equals(tag)
                    && bean.flagA == flagA && bean.flagB == flagB) {
                return bean.repeatId;
            }
        }
        repeatCount++;
        GiftDataBean bean = new GiftDataBean();
        bean.key = key;
        bean.giftId = giftId;
        bean.tag = tag;
        bean.flagA = flagA;
        bean.flagB = flagB;
        // Yields repeatId1, repeatId2 and so on. This counter is separate from listRepeatCount, so
        // the two methods can return equal ids.
        bean.repeatId = String.format("repeatId" + repeatCount);
        beans.add(bean);
        return bean.repeatId;
    }

    public String getListRepeatId(String giftId, String key, List<String> tag, boolean flagA) {
        for (GiftDataBean bean : beanList) {
            // key is stored but not compared. Tag lists match by List.equals, element by element
            // in order, and flagB is true for every entry added here.
            if (bean.giftId.equals(giftId) && bean.tags.equals(tag) && bean.flagA == flagA && bean.flagB) {
                return bean.repeatId;
            }
        }
        listRepeatCount++;
        GiftDataBean bean = new GiftDataBean();
        bean.key = key;
        bean.giftId = giftId;
        bean.tags = tag;
        bean.flagA = flagA;
        bean.flagB = true;
        bean.repeatId = String.format("repeatId" + listRepeatCount);
        beanList.add(bean);
        return bean.repeatId;
    }

}
