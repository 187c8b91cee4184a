package com.bralefen.dialog.popup.core;

/**
 * Holds the view that the operation reports to. popupView stays null until setPopupView runs.
 */
public abstract class AbsPopupOperation<T> implements PopupOperation<T> {

    private PopupOperation.PopupView<T> popupView;

    public void setPopupView(PopupOperation.PopupView<T> popupView) {
        this.popupView = popupView;
    }

    public PopupOperation.PopupView<T> getPopupView() {
        return popupView;
    }
}
