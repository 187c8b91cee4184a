/*
 * Shows a code string in a dialog that touches outside cannot cancel; it closes when the confirm
 * view is tapped or one minute after it is shown. The constructor inflates the layout and binds
 * the views, so setCode can fill the text view right away. Each show() call replaces any pending
 * auto-dismiss task with a new one posted on the content view.
 */
package com.bralefen.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class WorldRedPacketCodeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public View contentLayout;
    public TextView codeText;
    private String code;
    private Runnable dismissTask;

    public WorldRedPacketCodeDialog(Context context){
        super(context, R.style.CustomDialog);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        initLayout();
    }

    public void initLayout() {
        this.setContentView(R.layout.world_redpacket_code_dialog);
        bindViews();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window spans the full screen width minus a margin of dp2px(15f), so the dialog keeps
        // a small gap from the screen edges.
        lp.width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(15f);
        window.setAttributes(lp);
    }

    public void bindViews() {
        contentLayout = findViewById(R.id.layout_content);
        codeText = (TextView) findViewById(R.id.tv_code);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    public void setCode(String code) {
        this.code = code;
        // The code is stored even if the text view was not found, and it is only shown when
        // binding succeeded.
        if (codeText != null) {
            codeText.setText(this.code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (contentLayout != null) {
            // Dismiss automatically after one minute
            contentLayout.removeCallbacks(dismissTask);
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the most recently posted task may dismiss: a task from an earlier
                        // show() that still fires finds dismissTask pointing elsewhere and does
                        // nothing, and the isShowing check skips a dialog already closed.
                        if (dismissTask == this && WorldRedPacketCodeDialog.this.isShowing()) {
                            WorldRedPacketCodeDialog.this.dismiss();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // 60 * 1000 ms is 60000 ms, which is one minute.
            contentLayout.postDelayed(dismissTask, 60*1000);
        }
    }
}
