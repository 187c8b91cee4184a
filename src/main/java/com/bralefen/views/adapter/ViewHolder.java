/*
 * Keeps one bound view and offers visibility and context helpers around it. Subclasses supply
 * onCreate and may override the empty onDestroy. Every helper checks for an unbound view first, so
 * calls before bindView do nothing or return null or false.
 */
package com.bralefen.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 *
 * 视图的基类
 *
 *
 */
public abstract class ViewHolder {
    /**
     * Null until bindView is called; bindView may replace it at any time.
     */
    private View mView;

    public abstract void onCreate(int type);

    public void onDestroy() {
    }

    public void bindView(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        // Writes visibility only when it differs from the current value.
        if (mView != null && mView.getVisibility() != View.VISIBLE) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mView != null && mView.getVisibility() != View.GONE) {
            mView.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return (mView != null && mView.getVisibility() == View.VISIBLE);
    }

    public Context getContext() {
        if (mView != null) {
            return mView.getContext();
        }
        return null;
    }

    /**
     * True only when the view's context is an Activity that is not finishing. Any other context
     * gives false.
     */
    public boolean isInPage() {
        if (mView != null && mView.getContext() instanceof Activity) {
            return !((Activity) mView.getContext()).isFinishing();
        }
        return false;
    }
    /**
     * Gives the same result as isInPage, but reaches the context through getContext.
     */
    public boolean isInActivityPage(){
        if(null !=mView&&null!=getContext()&&getContext() instanceof Activity){
            return !((Activity)getContext()).isFinishing();
        }
        return false;
    }

}
