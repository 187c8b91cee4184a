/*
 * Shows a bottom dialog with share, edit-profile, edit-ID-video and cancel buttons for one author,
 * and passes each choice to a ButtonMoreListener. The dialog is built on the first show and reused
 * after that. Every button click dismisses it first. The three action buttons then call the
 * listener with the author given at construction and the clicked view.
 */
package com.bralefen.profile.me;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;

public class MeMorePopupMenu implements View.OnClickListener {
    private Dialog dialog;
    View contentView = null;
    private AuchorBean author;
    public ButtonMoreListener listener;


    public MeMorePopupMenu(AuchorBean author) {
        this.author = author;

    }

    public void show(Context context, View parent, ButtonMoreListener listener) {
        // Replaced on each show, so clicks go to the listener from the latest call.
        this.listener = listener;
        // Built lazily once, so the context from the first call stays with the dialog for every
        // later show.
        if (dialog == null) {
            createDialog(context);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y equal to the full screen height pushes the window as far down as the window manager
        // allows, and the width matches the screen.
        wl.y = DisplayUtils.getScreenHeight();
        wl.width = DisplayUtils.getScreenWidth();
        // 设置显示位置

        window.setAttributes(wl);
        dialog.show();
    }

    private void createDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.me_more_popup_menu, null);

        dialog = new Dialog(context, R.style.UserMiniDialog);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside dismisses without calling the listener, as the cancel button does.
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(R.id.share_me).setOnClickListener(this);
        contentView.findViewById(R.id.edit_id_video).setOnClickListener(this);
        contentView.findViewById(R.id.edit_profile).setOnClickListener(this);
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_me:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (listener != null) {
                    this.listener.onShare(author, v);
                }
                break;
            case R.id.edit_profile:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (listener != null) {
                    this.listener.onEditProfile(author, v);
                }
                break;
            case R.id.edit_id_video:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (listener != null) {
                    this.listener.onEditIdVideo(author, v);
                }
                break;
            case R.id.cancel_tv:
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Each callback receives the author the menu was built with and the button view that was
     * clicked.
     */
    public interface ButtonMoreListener {
        public void onEditProfile(AuchorBean author, View v);

        public void onShare(AuchorBean author, View v);

        public void onEditIdVideo(AuchorBean author, View v);
    }

}
