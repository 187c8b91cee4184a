package com.bralefen.service;

import android.os.Bundle;

/**
 * Receives the results that the compose jobs report through {@link AIDLCallbackManager}.
 */
public interface ServiceCallback {
    void onCallback(Bundle bundle);
}
