package com.welsatix.base;

import java.lang.ref.WeakReference;

/** A weak reference that the engines keep to objects they must not keep alive. */
public class MTWeakRef<T> {
    private final WeakReference<T> mRef;

    public MTWeakRef(T object) {
        mRef = new WeakReference<>(object);
    }

    /** The object, or null once it was collected. */
    public T getRef() {
        return mRef.get();
    }
}
