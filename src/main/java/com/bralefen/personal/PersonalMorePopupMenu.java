/*
 * Shows a menu dialog for another user's profile, pinned to the bottom of the screen at full
 * width, with block/unblock, start-live setting, report, share and cancel entries, and passes each
 * tap to a ButtonMoreListener. The dialog and its views are inflated on the first show() and
 * reused after that, so methods that touch views, such as setShareVisible, need a prior show().
 * The flags from setFlags and the user's blacklist state are read again on every show() to refresh
 * the labels before the dialog appears.
 */
package com.bralefen.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

public class PersonalMorePopupMenu implements View.OnClickListener {
    private TextView deFriendView;
    private TextView shareView;
    private TextView startLiveView;
    private View divider;
    /**
     * Stored here by setFlags and applied to the start-live entry only on the next show().
     */
    private boolean followed = false;
    private boolean muted = false;

    private Dialog dialog;

    public interface ButtonMoreListener {
        void onClickDeFriend();

        void onClickSettingStartLive();

        void onClickReport();

        void onClickShare();
    }

    /**
     * Replaced on every show() and may be null; in that case taps only close the dialog.
     */
    public ButtonMoreListener listener;

    private String userId;

    public PersonalMorePopupMenu(String userId) {
        this.userId = userId;
    }

    private Context context;
    View rootView = null;

    /**
     * Checks blacklist membership on every call, so the first entry's label picks one of two
     * strings and follows changes made since the previous show().
     */
    public void show(Context context, View button, ButtonMoreListener listener) {
        this.listener = listener;
        // The dialog is created once, but the listener and context are still refreshed on every
        // call.
        if (dialog == null) {
            createDialog(context);
        }
        this.context = context;

        if (BlackManager.getInstance().isBlacklisted(userId)) {
            deFriendView.setText(StringUtils.getString(R.string.lF));
        } else {
            deFriendView.setText(StringUtils.getString(R.string.be));
        }

        updateButtons(followed, muted);

        // The window spans the full screen width at the bottom edge.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.gravity = Gravity.BOTTOM;
        wl.width = DisplayUtils.getScreenWidth();
        window.setAttributes(wl);

        dialog.show();
    }

    /**
     * Inflates without a parent, so setContentView supplies the width and height. A touch outside
     * the dialog cancels it. The Ei (report) and gl (cancel) entries get click handling but are
     * kept in no field.
     */
    private void createDialog(Context context) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.iE, null);
        dialog = new Dialog(context, R.style.hf);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        deFriendView = (TextView) rootView.findViewById(R.id.Eh);
        shareView = (TextView) rootView.findViewById(R.id.Ek);
        startLiveView = (TextView) rootView.findViewById(R.id.Ej);
        divider = rootView.findViewById(R.id.NL);
        rootView.findViewById(R.id.Ei).setOnClickListener(this);
        shareView.setOnClickListener(this);
        startLiveView.setOnClickListener(this);
        rootView.findViewById(R.id.gl).setOnClickListener(this);
        deFriendView.setOnClickListener(this);
    }

    /**
     * rootView is assigned only by createDialog, so this must run after the first show(). Hiding
     * share gives the report entry another background drawable, and nothing here resets that
     * background when visible is true.
     */
    public void setShareVisible(boolean visible) {
        rootView.findViewById(R.id.Ek).setVisibility(visible ? View.VISIBLE : View.GONE);
        if(!visible) {
            rootView.findViewById(R.id.Ei).setBackgroundResource(R.drawable.fj);
        }
    }

    /**
     * Only stores the values; the views are updated in show().
     */
    public void setFlags(boolean followed, boolean muted) {
        this.followed = followed;
        this.muted = muted;
    }

    private void updateButtons(boolean followed, boolean muted) {
        if (followed) {
            startLiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            startLiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // muted picks the label text of the start-live entry.
        if (muted) {
            startLiveView.setText(StringUtils.getString(R.string.lx));
        } else {
            startLiveView.setText(StringUtils.getString(R.string.lC));
        }
    }

    @Override
    public void onClick(View view) {
        // Each entry closes the dialog if it is showing, then calls the matching listener method
        // when a listener is set: Eh de-friend, Ej start-live setting, Ei report, Ek share. gl
        // only closes the dialog.
        switch (view.getId()) {
            case R.id.Eh:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickDeFriend();
                }
                break;
            case R.id.Ej:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickSettingStartLive();
                }
                break;
            case R.id.Ei:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickReport();
                }
                break;
            case R.id.Ek:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClickShare();
                }
                break;
            case R.id.gl:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

}
