package com.bralefen.proom.holder;

import com.bralefen.proom.event.EventData;
import com.bralefen.user.bind.BindMobileMgr;

/**
 * Asks for a bound phone number when a room is entered: the room's feed (event 1) carries the
 * bind state, which HttpModel hands to BindMobileMgr, and the bind page opens when it asks for one.
 */
public class BindMobileHolder extends BaseViewHolder {

    @Override
    public void onEvent(int event, EventData data) {
        if (event == 1 && data != null && data.isSuccess() && getContext() != null) {
            BindMobileMgr.Companion.getInstance().startBindIfRequired(getContext());
        }
    }
}
