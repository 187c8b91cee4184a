/*
 * Shows a menu dialog as wide as the screen with short-video and photo capture items, and forwards
 * those taps to a FeedPublishDialogListener. Cancel taps and taps on the root layout dismiss the
 * dialog. The constructor inflates the focus_menu layout, wires the click handlers, then resizes
 * the window. Handlers read the listener field when a click happens, so the listener may be set
 * after construction, and taps made before it is set do nothing.
 */
package com.bralefen.main.feed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;

public class FeedPublishDialog extends Dialog {
    private View menuView;
    private FeedPublishDialogListener listener;

    public FeedPublishDialog(Context context, int themeResId) {
        super(context, themeResId);

        menuView = LayoutInflater.from(context).inflate(R.layout.focus_menu, null);
        bindClickListeners(menuView);
        setContentView(menuView);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width comes from the application context's display metrics, e.g. 1080 px on a display
        // 1080 pixels wide, so the window spans the full screen width while its height keeps the
        // theme's value.
        attributes.width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(attributes);
    }

    private void bindClickListeners(View view) {
        // 拍视频
        view.findViewById(R.id.menu_item_little_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLittleVideoClick(v);
            }
        });

        // 拍照
        view.findViewById(R.id.menu_item_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTakePictureClick(v);
            }
        });

        // 取消
        view.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both the root layout and the explicit cancel item dismiss, so a tap on the root area not
        // covered by a menu item closes the dialog too, as does a touch outside the window.
        view.findViewById(R.id.menu_item_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Passing a new listener or null takes effect on the next click; with null the two capture
     * items do nothing.
     */
    public void setFeedPublishDialogListener(FeedPublishDialogListener listener) {
        this.listener = listener;
    }

    public interface FeedPublishDialogListener {
        void onLittleVideoClick(View v);
        void onTakePictureClick(View v);
    }
}
