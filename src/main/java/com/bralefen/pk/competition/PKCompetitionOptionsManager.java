/*
 * Loads PK competition options on request and keeps the last successful result for getOptions.
 * fetchOptions records a listener and calls requestOptions. requestOptions starts a network
 * request only when the requesting flag marks none in flight, and every callback path clears that
 * flag again.
 */
package com.bralefen.pk.competition;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PKCompetitionOptionsManager {

    private PKCompetitionOptions options;

    private AtomicBoolean requesting = new AtomicBoolean(false);

    private PKCompetitionOptionsManager() { }

    public static PKCompetitionOptionsManager newInstance() {
        return new PKCompetitionOptionsManager();
    }

    /**
     * Only the most recent listener is kept: a fetch made while a request is pending replaces it
     * and receives that pending result, since the callback reads this field on delivery.
     */
    private OptionsListener listener;

    public void fetchOptions(OptionsListener listener) {
        this.listener = listener;
        requestOptions();
    }

    public void requestOptions() {
        if (requesting.get()) return;

        // Only onResponse stores the options and notifies the listener. The async response and
        // failure callbacks just clear the flag so the next call can request again.
        ModelRequestListener<PKCompetitionOptions> requestListener = new ModelRequestListener<PKCompetitionOptions>() {
            @Override
            public void onAsyncResponse(PKCompetitionOptions modelRequest) {
                onAsyncOptionsSuccess(modelRequest);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PKCompetitionOptions modelRequest) {
                onOptionsError(error, errno, msg, modelRequest);
            }

            @Override
            public void onResponse(PKCompetitionOptions modelRequest) {
                onOptionsSuccess(modelRequest);
            }

            private void onOptionsSuccess(PKCompetitionOptions modelRequest) {
                options = modelRequest;
                if (listener != null) {
                    listener.onOptionsLoaded(modelRequest);
                }
                requesting.set(false);
            }

            private void onOptionsError(HttpError error, int errno, String msg, PKCompetitionOptions modelRequest) {
                requesting.set(false);
            }

            private void onAsyncOptionsSuccess(PKCompetitionOptions modelRequest) {
                requesting.set(false);
            }
        };

        PkCompetitionUtils.requestPkOptions(requestListener);
        requesting.set(true);
    }

    /**
     * Null until an onResponse has arrived.
     */
    public PKCompetitionOptions getOptions() {
        return options;
    }

    public interface OptionsListener {

        void onOptionsLoaded(PKCompetitionOptions options);
    }
}
