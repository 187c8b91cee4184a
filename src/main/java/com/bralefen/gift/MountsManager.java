package com.bralefen.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.video_render.IGiftShowListener;

/**
 * Plays the mount (vehicle) effect of an arriving user through the room that shows effects.
 */
public class MountsManager {

    /**
     * The room side that plays effects by gift id.
     */
    public interface MountCallBack {
        void playGift(String giftId, IGiftShowListener listener);

        void playGiftOnce(String giftId, IGiftShowListener listener);

        void stopEffect();
    }

    private MountCallBack mountCallBack;

    public void setMountCallBack(MountCallBack mountCallBack) {
        this.mountCallBack = mountCallBack;
    }

    /**
     * Plays the user's mount once; a user without an enabled mount shows none.
     */
    public void showMount(AuchorBean bean) {
        if (mountCallBack == null || bean == null || !bean.isEquipmentMountEnable()) {
            return;
        }
        mountCallBack.playGiftOnce(bean.equipments.activity.mounts.id, null);
    }

    public void stop() {
        if (mountCallBack != null) {
            mountCallBack.stopEffect();
        }
    }
}
