/*
 * Declares how a popup view receives the PopupViewObserver it reports to.
 */
package com.bralefen.h5plugin;

public interface PopupViewObservable {


    void setObserver(PopupViewObserver observer);
}
