/*
 * Drives a gift animation from a local config through MTImageManager. parseLocalConfig loads the
 * gift info, set_gift_time arms a one-shot end flag, and each frame getPropertyImage or
 * getPropertyImageUrl asks the gift info manager for the image path at a given time. When that
 * path is null or empty while the flag is armed, the listener's onEnd is called once with the gift
 * folder and the flag clears. getPropertyImage also keeps a GiftInfo snapshot of the frame it
 * loaded. An image-manager error ends the gift and is forwarded to the listener.
 */
package com.renroza;

import com.welsatix.image.MTImageManager;

public class GiftCtrl {
    private static final String TAG = "GiftCtrl";
    private MTImageManager imageManager = null;
    private boolean m_bGiftFlag = false;
    private ImageManagerLister m_ImageListener = null;
    private GiftInterf m_listen = null;
    private GiftInfo mCurGiftInfo;

    private class ImageManagerLister implements MTImageManager.ImageManagerListener {

        @Override
        public void onError(int nError, String pstrMsg) {
            // Ends the gift before forwarding, so the listener sees the cached info already
            // cleared.
            set_gift_end();
            if (null != m_listen) {
                m_listen.onError(nError, pstrMsg);
            }
        }
    }

    public int setListen(GiftInterf listen) {
        m_listen = listen;
        return 0;
    }

    public GiftCtrl() {
        m_ImageListener = new ImageManagerLister();
        imageManager = new MTImageManager();
        imageManager.setImageManagerListener(m_ImageListener);
    }

    public int parseLocalConfig(String ps_path, boolean ab_type) {
        mCurGiftInfo = null;
        // Clears the previous frame's snapshot first, then returns the loader's result unchanged.
        return imageManager.initWithGiftInfo(ps_path, ab_type);
    }

    /**
     * Arms the end notification and returns an end time in wall-clock milliseconds. For example, a
     * clock of 1000 with aui_till 5000 returns 6000.
     */
    public long set_gift_time(long aui_time, long aui_till) {
        long aui_cur_time = System.currentTimeMillis();
        m_bGiftFlag = true;
        return aui_cur_time + aui_till;
    }

    public int set_gift_end() {
        mCurGiftInfo = null;

        // Without a gift info manager, the snapshot is still cleared but -1 is returned and no end
        // flag is set.
        if (null == imageManager.getGiftInfoManager()) {
            return -1;
        }

        imageManager.getGiftInfoManager().setEndOfFlag();
        return 0;
    }

    public String getPropertyImageUrl(long audwTime) {
        if (null == imageManager.getGiftInfoManager()) {
            return null;
        }

        String aps_path = imageManager.getGiftInfoManager().getPropertyImageUrl(audwTime);

        if ((aps_path == null) || aps_path.equals("")) {
            // The flag makes onEnd fire once per armed gift, so later empty paths stay silent.
            // Unlike getPropertyImage, this path keeps mCurGiftInfo.
            if (m_bGiftFlag) {
                m_bGiftFlag = false;
                if (null != m_listen) {
                    m_listen.onEnd(imageManager.getGiftInfoManager().getGiftFolder());
                }
            }

        }
        return aps_path;
    }

    public MTImageManager.MTImageInfo getPropertyImage(long audwTime) {
        if (null == imageManager.getGiftInfoManager()) {
            return null;
        }
        String aps_path = imageManager.getGiftInfoManager().getPropertyImageUrl(audwTime);
        MTImageManager.MTImageInfo aps_data = null;

        if ((aps_path == null) || aps_path.equals("")) {
            mCurGiftInfo = null;
            if (m_bGiftFlag) {
                m_bGiftFlag = false;
                if (null != m_listen) {
                    m_listen.onEnd(imageManager.getGiftInfoManager().getGiftFolder());
                }
            }
        } else {
            // If the local image fails to load, null is returned and mCurGiftInfo keeps whatever
            // it held before.
            aps_data = imageManager.getImageFromLocal(aps_path);
            if (null != aps_data) {
                mCurGiftInfo = new GiftInfo();
                mCurGiftInfo.mUrl = aps_path;
                // Each snapshot field comes from a getter below, which queries the manager at time
                // 0 rather than at audwTime.
                mCurGiftInfo.mGiftType = getGiftImageType();
                mCurGiftInfo.mGiftLandscapeStartY = getGiftImageLandscapeStartY();
                mCurGiftInfo.mGiftPortraitStartY = getGiftImagePortraitStartY();
                mCurGiftInfo.mGiftStartY = getGiftImageStartY();
                mCurGiftInfo.mInverse = getGiftInverse();
                mCurGiftInfo.mImageWidth = getGiftImageWidth();
                mCurGiftInfo.mImageHeight = getGiftImageHeight();
            }

        }
        return aps_data;
    }
    /**
     * Like the getters after it, this returns 0 when no gift info manager exists.
     */
    public int getGiftImageType() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftImageType(ai_time);
    }

    public double getGiftImageLandscapeStartY() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftLandscapeStartY(ai_time);
    }
    public double getGiftImagePortraitStartY() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftPortraitStartY(ai_time);
    }

    public double getGiftImageStartY() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftImageStartY(ai_time);
    }

    public int getGiftImageWidth() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftImageWidth(ai_time);
    }

    public int getGiftImageHeight() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftImageHeight(ai_time);
    }

    public int getGiftInverse() {
        if (null == imageManager.getGiftInfoManager()) {
            return 0;
        }
        int ai_time = 0;
        return imageManager.getGiftInfoManager().getGiftImageInverse(ai_time);
    }
    /**
     * imageManager becomes null, so any later call that dereferences it throws. release must
     * therefore be the last call.
     */
    public int release() {
        if (null != imageManager) {
            imageManager.release();
            imageManager = null;
        }
        return 0;
    }

    public GiftInfo getCurDrawGiftInfo() {
        // Null after parseLocalConfig, set_gift_end, an error, or an empty path from
        // getPropertyImage.
        return mCurGiftInfo;
    }

    /**
     * Being a non-static inner class, each GiftInfo holds a reference to the GiftCtrl that created
     * it.
     */
    public class GiftInfo {
        public String mUrl;
        public int mGiftType;
        public int mImageWidth;
        public int mImageHeight;
        public double mGiftLandscapeStartY;
        public double mGiftPortraitStartY;
        public double mGiftStartY;
        public int mInverse;

        public GiftInfo() {

        }
    }

}
