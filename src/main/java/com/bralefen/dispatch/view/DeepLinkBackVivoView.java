/*
 * Inflates the floating back-button layout and forwards taps on its text view to a
 * DeepLinkVivoCallback given through setCallback.
 */
package com.bralefen.dispatch.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnv;

public class DeepLinkBackVivoView {

    private View rootView;
    private int viewType = 0;
    private DeepLinkVivoCallback callback = null;

    private TextView callbackText;

    public View getRootView() {
        return rootView;
    }

    public DeepLinkBackVivoView(int type) {
        viewType = type;
        // Inflated with the application context and no parent, so the root has no parent and can
        // be handed straight to WindowManager.addView.
        rootView = LinearLayout.inflate(AppEnv.getAppContext(), R.layout.deeplinkbackvivoview, null);
        callbackText = (TextView) rootView.findViewById(R.id.deeplink_text_callback);
        callbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at click time, so setCallback may come after construction;
                // taps before that are ignored.
                if (null != callback) {
                    callback.onBackClick();
                }
            }
        });
    }

    public interface DeepLinkVivoCallback {
        void onBackClick();
    }

    public void setCallback(DeepLinkVivoCallback callback) {
        this.callback = callback;
    }


}
