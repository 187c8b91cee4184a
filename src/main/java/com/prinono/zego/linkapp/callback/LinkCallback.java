package com.prinono.zego.linkapp.callback;

/**
 * What the link panel asks of the screen that shows it.
 */
public interface LinkCallback {
    /** Closes the panel. */
    void onDismiss();
    /** Applies to link with the host. */
    void onApply();
    /** Takes back a pending application. */
    void onQuit();
    /** Ends the link in progress. */
    void onClose();
}
