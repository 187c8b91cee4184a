package com.welsatix.base;

import android.content.Context;

/** A weakly held context. */
public class MTWeakContext extends MTWeakRef<Context> {
    public MTWeakContext(Context context) {
        super(context);
    }

    public Context getContext() {
        return getRef();
    }
}
