package com.bralefen.bean;

/**
 * Event posted when the web page asks to send an item card from the backpack to an anchor.
 */
public class SendCardBean {
    private String anchorId;
    private String itemId;

    public SendCardBean(String anchorId, String itemId) {
        this.anchorId = anchorId;
        this.itemId = itemId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public String getItemId() {
        return itemId;
    }
}
