package com.bralefen.base.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A screen part built from a layout: attached to an activity it inflates its layout (the one given,
 * else getLayoutId()), then runs
 * its set-up hooks in turn (onCreate, initView, initViews, onInitView; each default calls the next,
 * so a subclass overrides whichever it names and calls super). finish() tells the callback to
 * close it.
 */
public abstract class BaseViewController {

    public interface ViewControllerCallback {
        void onClose();
    }

    private Context context;
    private View rootView;
    private int sourceType;
    private ViewControllerCallback callback;

    public BaseViewController() {
    }

    public BaseViewController(Activity activity) {
        attach(activity, 0);
    }

    public int getLayoutId() {
        return 0;
    }

    /** Attaches to the activity with the source type that opened it, inflates and sets up the view. */
    public void attach(Activity activity, int sourceType) {
        this.sourceType = sourceType;
        inflate(activity, getLayoutId());
    }

    public void initView(Activity activity, int layoutId) {
        inflate(activity, layoutId);
    }

    public void inflate(Context context, int layoutId) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layoutId != 0 ? layoutId : getLayoutId(), null);
        onCreate();
    }

    public void onCreate() {
        initView();
    }

    public void initView() {
        initViews();
    }

    public void initViews() {
        onInitView();
    }

    public void onInitView() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setPageVisible(boolean isVisible) {
    }

    public void onPageSizeChanged(int width, int height) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        onDestroy();
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public int getSourceType() {
        return sourceType;
    }

    public View getView() {
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public void setCallback(ViewControllerCallback callback) {
        this.callback = callback;
    }

    /** Asks the one that shows this view to close it. */
    public void finish() {
        if (callback != null) {
            callback.onClose();
        }
    }
}
