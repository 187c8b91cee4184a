package com.bralefen.main.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of sub action views that open and close together, created through Builder.
 */
public class FloatingActionMenu {

    private final List<View> subActionViews;

    private boolean open = false;

    public FloatingActionMenu(List<View> subActionViews) {
        this.subActionViews = subActionViews;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Hides every sub action view; with animate the views fade out before they are hidden.
     */
    public void close(boolean animate) {
        open = false;
        for (final View view : subActionViews) {
            if (animate) {
                view.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private final List<View> subActionViews = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }
    }
}
