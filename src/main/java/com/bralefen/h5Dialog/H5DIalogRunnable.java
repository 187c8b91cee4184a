/*
 * Abstract Runnable that carries a PRoomH5Bean for its subclasses' run() to read.
 */
package com.bralefen.h5Dialog;

public abstract class H5DIalogRunnable implements Runnable {

    PRoomH5Bean roomBean;

    public H5DIalogRunnable(PRoomH5Bean roomBean) {
        this.roomBean = roomBean;
    }

    public PRoomH5Bean getRoomBean() {
        return roomBean;
    }
}
