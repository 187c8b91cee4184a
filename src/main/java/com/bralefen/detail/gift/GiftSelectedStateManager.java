/*
 * Process-wide singleton that remembers the one gift item view currently selected and a flag
 * telling binders whether a selection may be restored. unselectCurrent unselects the held view and
 * turns the flag off; select turns it back on and records a view only if it already reports itself
 * selected.
 */
package com.bralefen.detail.gift;

import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class GiftSelectedStateManager {

    private WeakReference<GiftBaseItemView> selectedView;
    /**
     * volatile so the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile GiftSelectedStateManager instance;

    private boolean canSelect = true;

    private GiftSelectedStateManager(){

    }

    public static GiftSelectedStateManager getInstance(){
        if (instance == null){
            synchronized (GiftSelectedStateManager.class){
                if (instance == null){
                    instance = new GiftSelectedStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * enable() runs first, and runs again after unselectCurrent() when a held view is replaced,
     * since that call disables. Only a view already marked selected is recorded.
     */
    public void select(GiftBaseItemView view){
        enable();
        if (view!=null && view.isSelected()) {
            if (selectedView != null) {
                unselectCurrent();
                enable();
            }
            selectedView = new WeakReference<>(view);
        }
    }

    public boolean isSelectable(){
        return canSelect;
    }

    void enable(){
        canSelect = true;
    }

    void disable(){
        canSelect = false;
    }

    /**
     * Disables even when nothing is held, so on the next bind GiftRecycleView's first check calls
     * select for the view at selectedPosition, which enables again.
     */
    public void unselectCurrent(){
        disable();
        if(selectedView != null) {
            GiftBaseItemView selected = selectedView.get();
            if (selected != null) {
                selected.setUnSelected();
                clearSelectedView();
            }
        }
    }

    /**
     * Drops the reference without changing how the view looks.
     */
    public void clearSelectedView(){
        if (selectedView!= null){
            selectedView.clear();
        }
        selectedView = null;
    }

    @Nullable
    public GiftBaseItemView getSelectedView(){
        if (selectedView!=null && selectedView.get()!= null){
            return selectedView.get();
        }
        return null;
    }
}
