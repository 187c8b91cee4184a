package com.bralefen.profile.views;

import android.content.Context;

/**
 * Base of the profile header's click handlers; keeps the screen they act for.
 */
public class PersonalInfoViewListenerImpl {

    protected final Context context;

    public PersonalInfoViewListenerImpl(Context context) {
        this.context = context;
    }
}
