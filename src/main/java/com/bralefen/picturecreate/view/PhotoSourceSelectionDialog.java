/*
 * A bottom-anchored, full-width dialog that offers picking from the gallery or the camera, plus a
 * cancel row. Each choice dismisses the dialog and then calls the matching OnSelectedListener
 * method.
 */
package com.bralefen.picturecreate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;

public class PhotoSourceSelectionDialog extends Dialog {
    private View cancelLayout;
    /**
     * The listener is read at click time, so it may be set directly or through the setter at any
     * point before a tap. A null listener makes both choices simply close the dialog.
     */
    public OnSelectedListener listener;

    public PhotoSourceSelectionDialog(Context context) {
        super(context, R.style.UserMiniDialog);
    }

    public PhotoSourceSelectionDialog(Context context, int themeResId) {
        // The themeResId argument is ignored, so both constructors use the same dialog style.
        super(context, R.style.UserMiniDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after the content view is set here in onCreate.
        setContentView(R.layout.photo_source_selection_layout);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The window is made full width and wrap-content tall and is pinned to the bottom of the
        // screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        cancelLayout = findViewById(R.id.layout_cancel);
        findViewById(R.id.from_bucket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so the callback runs with
                // the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onBucketSelected();
                }
            }
        });

        findViewById(R.id.from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCameraSelected();
                }
            }
        });

        findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A callback for the two source choices; cancelling calls neither method.
     */
    public interface OnSelectedListener {
        void onBucketSelected();

        void onCameraSelected();
    }
}
