package com.prinono.zego.lianmaipk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;

/**
 * Drives one PK view: it takes the view (inflated from a layout or given), binds its children in
 * bindViews, and talks to the PK through its manager; shown in a dialog, it closes that dialog
 * through its DialogController.
 */
public abstract class LianmaiPkBaseViewController {

    /** The dialog or sidebar that shows the view. */
    public interface DialogController {
        void dismiss();

        boolean isShowing();
    }

    private Context context;
    private View rootView;
    private LianmaiPkManager manager;
    private DialogController dialogController;

    public void init(Activity activity, int layoutId) {
        attachView(activity, LayoutInflater.from(activity).inflate(layoutId, null));
    }

    public void init(Activity activity, View view) {
        attachView(activity, view);
    }

    public void attachView(Context context, View view) {
        this.context = context;
        this.rootView = view;
        bindViews();
    }

    /** Looks up the children of the view; runs once it is attached. */
    public void bindViews() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    public void setManager(LianmaiPkManager manager) {
        this.manager = manager;
    }

    public LianmaiPkManager getManager() {
        return manager;
    }

    public void setDialogController(DialogController dialogController) {
        this.dialogController = dialogController;
    }

    protected boolean isDialogShowing() {
        return dialogController != null && dialogController.isShowing();
    }

    /** Closes the dialog that shows the view, if it is up. */
    protected void dismissDialog() {
        if (isDialogShowing()) {
            dialogController.dismiss();
        }
    }

    /** The screen came back to the front. */
    public void onResumeView() {
    }

    /** The view was taken off the screen. */
    protected void onHide() {
    }
}
