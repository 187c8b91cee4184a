package com.bralefen.dialog.popup.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Collects a popup's options (size, data, extras and the provider class) and builds its manager.
 * Popup.with(activity) starts one.
 */
public class Generator {

    public interface OnPopupDismissListener {
        void dismiss();
    }

    private final Popup.PopupOptions options = new Popup.PopupOptions();

    Generator(Activity activity) {
        options.activity = activity;
    }

    /** Width in pixels; without it the popup wraps its content. */
    public Generator windowWidth(int width) {
        options.width = width;
        return this;
    }

    /** Height in pixels; without it the popup wraps its content. */
    public Generator windowHeight(int height) {
        options.height = height;
        return this;
    }

    public Generator data(Object data) {
        options.data = data;
        return this;
    }

    public Generator bundle(Bundle bundle) {
        options.bundle = bundle;
        return this;
    }

    public Generator clz(Class<? extends AbsPopupProvider> clz) {
        options.clz = clz;
        return this;
    }

    /** Shows the popup in a dialog window over the activity. */
    public Generator asDialog() {
        return this;
    }

    public Popup.PopupManager apply() {
        return new Popup.PopupManager(options);
    }
}
