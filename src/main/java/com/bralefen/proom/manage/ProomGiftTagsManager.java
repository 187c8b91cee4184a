package com.bralefen.proom.manage;

import com.bralefen.proom.bean.ProomGiftTags;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.SyncValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The gift tags of the party room being watched, as the room's sync pull last delivered them
 * (key p_room_gift_tags): the gift panels show a gift's room tag in place of its own. Lives from
 * the first getInstance until release, when the room closes.
 */
public class ProomGiftTagsManager implements MultiSyncListener {
    private static ProomGiftTagsManager instance;

    private final Map<String, ProomGiftTags.GiftTagsBean> tags = new HashMap<>();

    public static synchronized ProomGiftTagsManager getInstance() {
        if (instance == null) {
            instance = new ProomGiftTagsManager();
            MultiSyncPull.Companion.getInstance().addListener(instance);
        }
        return instance;
    }

    @Override
    public void onSyncData(MultiSyncData data) {
        SyncValue value = data.get(MultiSyncPull.P_ROOM_GIFT_TAGS);
        if (value == null) {
            return;
        }
        ProomGiftTags giftTags = value.parse(ProomGiftTags.class);
        synchronized (tags) {
            tags.clear();
            if (giftTags != null && giftTags.gift_tags != null) {
                for (ProomGiftTags.GiftTagsBean tag : giftTags.gift_tags) {
                    tags.put(tag.giftid, tag);
                }
            }
        }
    }

    public boolean isTagEnabled() {
        synchronized (tags) {
            return !tags.isEmpty();
        }
    }

    public ProomGiftTags.GiftTagsBean getGiftTag(String giftId) {
        synchronized (tags) {
            return tags.get(giftId);
        }
    }

    public void release() {
        synchronized (ProomGiftTagsManager.class) {
            MultiSyncPull.Companion.getInstance().removeListener(this);
            if (instance == this) {
                instance = null;
            }
        }
    }
}
