/*
 * Builds and shows a "more" options dialog for a played video, with one of three layouts chosen by
 * whether the video is the user's own and whether it is an ID video. The dialog is created on the
 * first show and reused afterwards, so its layout and listener stay fixed for the object's
 * lifetime. Report, share and edit taps are passed to the Listener without closing the dialog,
 * while cancel closes it directly.
 */
package com.bralefen.main.pengpeng;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class IDVideoMoreMenu {

    public static final String TAG = "IDVideoMoreMenu";

    private final int layoutId;
    private final Listener listener;

    private Dialog dialog;

    /**
     * The remaining case, an ID video that is not the user's, leaves layoutId at 0;
     * IDVideoPlayActivity hides its more button in that case, so it never builds a menu for it.
     */
    public IDVideoMoreMenu(boolean isMine, boolean isIdVideo, Listener listener) {
        if (isMine && isIdVideo) {
            layoutId = R.layout.simple_video_play_moremenu_myid;
        } else if (!isMine && !isIdVideo) {
            layoutId = R.layout.simple_video_play_moremenu_common_video;
        } else if (isMine && !isIdVideo) {
            layoutId = R.layout.simple_video_play_moremenu_my_common_video;
        } else {
            layoutId = 0;
        }

        this.listener = listener;
    }

    public void show(Context context) {
        if (dialog == null) {
            createDialog(context);
        }

        // The window is repositioned on every show: x becomes 0, the y offset becomes the screen
        // height and the width becomes the full screen width.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;// 窗口相对原屏幕位置X坐标
        params.y = DisplayUtils.getHeight();// 窗口相对原屏幕位置Y坐标
        params.width = DisplayUtils.getWidth();
        window.setAttributes(params);

        dialog.show();
    }

    private void createDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog = new Dialog(context, R.style.UserMiniDialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        // txt_cancel is wired without a null check, so each of the three layouts must contain it;
        // the other three buttons are optional and are wired only where the chosen layout has
        // them.
        view.findViewById(R.id.txt_cancel).setOnClickListener(clickListener);
        View reportView = view.findViewById(R.id.txt_report);
        if (reportView != null) {
            reportView.setOnClickListener(clickListener);
        }
        View shareView = view.findViewById(R.id.txt_share);
        if (shareView != null) {
            shareView.setOnClickListener(clickListener);
        }
        View editView = view.findViewById(R.id.txt_edit);
        if (editView != null) {
            editView.setOnClickListener(clickListener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only cancel dismisses here; for the other buttons the Listener decides whether to
            // close the menu, which the play activity does through dismiss().
            switch (v.getId()) {
                case R.id.txt_report: {
                    if (listener != null) {
                        listener.onReportClick();
                    }
                }
                break;
                case R.id.txt_share: {
                    if (listener != null) {
                        listener.onShareClick();
                    }
                }
                break;
                case R.id.txt_edit: {
                    if (listener != null) {
                        listener.onEditClick();
                    }
                }
                break;
                case R.id.txt_cancel: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }
        }
    };

    public interface Listener {
        void onReportClick();

        void onShareClick();

        void onEditClick();
    }

}
