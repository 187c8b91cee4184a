/*
 * Inflates a layout and relays taps on one text view in it to an optional DeepLinkVivoCallback;
 * getRootView hands out the inflated view.
 */
package com.bralefen.snackbar.bar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.basecomponent.R;

public class DeepLinkBackVivoView{
    private View rootView;
    private TextView actionButton;
    private DeepLinkVivoCallback callback=null;

    public View getRootView() {
        return rootView;
    }

    public DeepLinkBackVivoView(Context context) {
        // No parent is passed, so the inflated view is not attached to anything here.
        rootView=LinearLayout.inflate(context, R.layout.D,null);
        actionButton=(TextView)rootView.findViewById(R.id.P);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setCallback is called, or after it is given null, are ignored.
                if (callback!=null){
                    callback.onButtonClick();
                }
            }
        });
    }

    public void setCallback(DeepLinkVivoCallback callback) {
        this.callback = callback;
    }

    public  interface DeepLinkVivoCallback{
        public void onButtonClick();
    }
}
