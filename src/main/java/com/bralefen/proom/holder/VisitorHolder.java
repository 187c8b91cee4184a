/*
 * Holder whose event, creation and refresh hooks all have empty bodies, so it has no behavior of
 * its own.
 */
package com.bralefen.proom.holder;

import com.bralefen.proom.event.EventData;

public class VisitorHolder extends BaseViewHolder {

    @Override
    public void onEvent(int event, EventData data) {

    }

    @Override
    public void onCreate(int type) {

    }

    public void refresh() {
    }
}
