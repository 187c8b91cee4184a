/*
 * Shows a bottom menu dialog for managing one mic-queue entry, with two action rows and a cancel
 * row. The dialog and its views are built on the first show call and then reused. Each show call
 * stores the chosen author and rebinds the first row's text and the click listener of both rows,
 * so the same views serve either an add-time menu or a prior menu. Clicking the first row sends
 * the add-time or prior request, and the second row sends the remove request, all using the stored
 * author's micId. All three requests only report failures, as a toast of the server message, and
 * the dialog is dismissed right after a request is sent, without waiting for the reply.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class PRoomManagerMaixuMenu {

    /**
     * Created by initView on the first show call and kept for later calls, so the Context passed
     * on that first call owns it.
     */
    private Dialog dialog;
    private TextView addTimeView;
    private TextView removeView;
    private TextView cancelView;
    View menuView = null;
    /**
     * Set by each show call before the dialog appears, and read by the click listeners when a row
     * is tapped, so it always refers to the author of the latest show.
     */
    private PRoomAuthorBean author;

    /**
     * Used by showAddTimeMenu for both action rows; it tells the rows apart by the clicked view
     * id.
     */
    private View.OnClickListener addTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.proom_manager_1:
                    ProomNetUtils.addMicTime(author.micId, new ModelRequestListener<BaseBean>() {
                        @Override
                        public void onAsyncResponse(BaseBean baseBean) {

                        }

                        @Override
                        public void onResponse(BaseBean baseBean) {

                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                            ToastUtils.showToast(AppEnvLite.getContext(), msg);
                        }
                    });
                    // Dismisses as soon as the request is queued. onResponse does nothing, so
                    // success gives no feedback, while a failure still shows a toast after the
                    // menu is gone.
                    dismissDialog();
                    break;
                case R.id.proom_manager_3:
                    removeMic();
                    dismissDialog();
                    break;

            }
        }
    };

    /**
     * Same shape as addTimeClickListener, but the first row sets the mic prior instead of adding
     * time.
     */
    private View.OnClickListener priorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.proom_manager_1:
                    ProomNetUtils.setMicPrior(author.micId, new ModelRequestListener<BaseBean>() {
                        @Override
                        public void onAsyncResponse(BaseBean baseBean) {

                        }

                        @Override
                        public void onResponse(BaseBean baseBean) {

                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                            ToastUtils.showToast(AppEnvLite.getContext(), msg);
                        }
                    });
                    dismissDialog();
                    break;
                case R.id.proom_manager_3:
                    removeMic();
                    dismissDialog();
                    break;

            }
        }
    };

    /**
     * Inflates the menu, wraps it in a full-width dialog and wires only the cancel row. The two
     * action rows get their listeners later, from the show methods.
     */
    private void initView(Context mContext) {
        menuView = LayoutInflater.from(mContext).inflate(R.layout.proom_manager_maixu_menu, null);
        dialog = new Dialog(mContext, R.style.UserMiniDialog);
        dialog.setContentView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // y is set to the screen height to push the window down toward the bottom edge, and width
        // is set to the screen width so the menu spans the display.
        int t = DisplayUtils.getScreenHeight();
        lp.x = 0;
        lp.y = t;
        lp.width = DisplayUtils.getScreenWidth();
        window.setAttributes(lp);
        addTimeView = (TextView) menuView.findViewById(R.id.proom_manager_1);
        removeView = (TextView) menuView.findViewById(R.id.proom_manager_3);
        cancelView = (TextView) menuView.findViewById(R.id.proom_manager_cancel);
        // Cancel only closes the dialog and sends no request.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showAddTimeMenu(Context mContext, PRoomAuthorBean author, String nickName) {
        // A null author returns before any view is created or shown, so the listeners never see a
        // null author from this path.
        if (author == null) {
            return;
        }
        // Only the first call builds the dialog; later calls reuse it even when they pass another
        // Context.
        if (dialog == null) {
            initView(mContext);
        }
        this.author = author;
        addTimeView.setText(R.string.proom_mic_addtime);
        removeView.setText(R.string.proom_mic_remove);
        removeView.setTextColor(Color.parseColor("#FF7384"));
        addTimeView.setOnClickListener(addTimeClickListener);
        removeView.setOnClickListener(addTimeClickListener);
        dialog.show();
    }

    /**
     * Same flow as showAddTimeMenu, with the prior label and listener. Calling one after the other
     * just swaps the label and listener on the shared views.
     */
    public void showPriorMenu(Context mContext, PRoomAuthorBean author) {
        if (author == null) {
            return;
        }
        if (dialog == null) {
            initView(mContext);
        }
        this.author = author;
        addTimeView.setText(R.string.proom_mic_prior);
        removeView.setText(R.string.proom_mic_remove);
        removeView.setTextColor(Color.parseColor("#FF7384"));
        addTimeView.setOnClickListener(priorClickListener);
        removeView.setOnClickListener(priorClickListener);
        dialog.show();
    }

    /**
     * Reads author.micId at tap time and reports only failures, as a toast.
     */
    private void removeMic() {
        ProomNetUtils.removeMic(author.micId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean bean) {
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
