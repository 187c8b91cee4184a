/*
 * Declares what a live-broadcast screen exposes to the code that drives it. This covers state
 * queries such as connection, orientation and pause, stream calls from start through release,
 * capture settings, gift, sticker and tip display, and audience counters. Implementations must
 * supply every method except hideChatPanel, whose default body does nothing.
 */
package com.bralefen.live;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.live.view.sticker.Sticker;

public interface LiveControlListener {
	  /**
	   * Upload bookkeeping returned by getUploadInfo: the last upload time and a retry count, both
	   * starting at zero.
	   */
	  class UploadInfo{
	    	public long lastUploadTime = 0;
	    	public int retryCount = 0;
	    }
	
	public boolean isConnected();
    
    public boolean isLandscape();

    public boolean isLiveRunning();
    
    public boolean isRecording();
    public boolean isRoomLocked();
    
    public int getOnlineCount();
    public int getLikeCount();
    
    public void setMuted(boolean muted);
    
    public void setFilterIndex(int index);
    
    public void setBeautyLevel(int level);
    
    public void endLive();
    public void startLive();

    public void stopLive();
    public void switchCamera();
    
    public void refreshRoom();
    
    public boolean isFeatureEnabled(int feature);
    
    public String getStreamUrl();
    public String getLiveId();
    
    public String getRoomTitle();
    
    public int getBitrate();
    
    public UploadInfo getUploadInfo();
    
	
	public void pauseLive();
 
	public void setPaused(boolean paused);
	
	public boolean isPaused();
	
	public void updateAudienceCount(int count);

	/**
	 * Carries a send flag, an action string, a waiting flag, a URL, an effect model and a gift id
	 * together in one call.
	 */
	public void sendGiftMessage(boolean send, String myaction, boolean mWaiting,
			String url, GiftEffectModel model, int giftId);
	
    public void playGiftEffect(boolean show,GiftEffectModel model);

    public void addSticker(Sticker sticker);

    public void removeSticker(Sticker sticker);

    public void updateSticker(Sticker sticker);

    public void selectSticker(Sticker sticker);

    public void updateFenlei(int position, FenleiArr fenleiArr);

    public void showTip(String tip);

    public void resumeLive();

    public void releaseLive();

    /**
     * Closes the chat panel; the live screens that have none keep this empty body.
     */
    default void hideChatPanel() {
    }
}
