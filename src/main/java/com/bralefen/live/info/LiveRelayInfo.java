package com.bralefen.live.info;

public class LiveRelayInfo {
    public String relayId;
    public String relayName;
    /**
     * Every field except relayId and relayName starts as an empty string, and status starts as
     * "0", so those fields are never null by default.
     */
    public String coverUrl="";
    public String title="";
    public String anchorName="";
    public String roomUrl="";
    public String shareUrl="";
    public String status = "0";
    public String extra="";
    /** The running live's id and stream name, and where the host starts it from. */
    public String liveId="";
    public String sn="";
    public String province="";
    public String city="";
    public String locationName="";
    public String usign="";
    public String income="";
}
