/*
 * Event with success set to true, posted after a red packet send succeeds.
 */
package com.bralefen.redpacket;

public class SendRedPacketResultBean {

    public boolean success;

}
