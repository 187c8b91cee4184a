/*
 * Base request listener that carries an optional extra object into its callbacks; the no-argument
 * constructor leaves it null.
 */
package com.bralefen.yuewan.widget;

import com.bralefen.network.Request.ModelRequestListener;

public abstract class ModelRequestIml<T> implements ModelRequestListener<T> {
    private Object extra;

    public ModelRequestIml() {
    }

    public ModelRequestIml(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }
}
