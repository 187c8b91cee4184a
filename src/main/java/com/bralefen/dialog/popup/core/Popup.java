package com.bralefen.dialog.popup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Entry to the popup framework: Popup.with(activity).data(..).clz(Provider.class).asDialog()
 * .apply().showPopupView(). The provider class is created anew for each manager.
 */
public class Popup {

    public static Generator with(Activity activity) {
        return new Generator(activity);
    }

    public static class PopupOptions {
        Activity activity;
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Object data;
        Bundle bundle;
        Class<? extends AbsPopupProvider> clz;

        public Activity getActivity() {
            return activity;
        }

        public Object getData() {
            return data;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * Shows and hides one popup. The dismiss listener runs however the dialog closes, including the
     * back key.
     */
    public static class PopupManager {
        private final PopupOptions options;
        private AbsPopupProvider provider;
        private Dialog dialog;
        private Generator.OnPopupDismissListener dismissListener;

        PopupManager(PopupOptions options) {
            this.options = options;
        }

        public void showPopupView() {
            showPopupView(null);
        }

        public void showPopupView(Generator.OnPopupDismissListener listener) {
            Activity activity = options.activity;
            if (activity == null || activity.isFinishing() || options.clz == null) {
                return;
            }
            dismissListener = listener;
            try {
                provider = options.clz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + options.clz, e);
            }
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(provider.create(this, options));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(options.width, options.height);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dismissListener != null) {
                        dismissListener.dismiss();
                    }
                }
            });
            dialog.show();
        }

        /** Hides through the provider, so a provider's own hidePopupView runs too. */
        public void hidePopupView() {
            if (provider != null) {
                provider.hidePopupView();
            }
        }

        boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        void dismiss() {
            if (isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
