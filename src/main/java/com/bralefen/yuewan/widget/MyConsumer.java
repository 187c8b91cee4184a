/*
 * RxJava Consumer base that holds an extra object, given at construction, for its accept
 * implementation to read.
 */
package com.bralefen.yuewan.widget;

import io.reactivex.functions.Consumer;

public abstract class MyConsumer<T> implements Consumer<T> {
    private Object extra;

    public MyConsumer(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }
}
