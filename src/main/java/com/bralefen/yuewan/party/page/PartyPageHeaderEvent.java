/*
 * Carries a flag used as a header change payload.
 */
package com.bralefen.yuewan.party.page;

public class PartyPageHeaderEvent {

    public boolean refreshChatRoomHead;
}
