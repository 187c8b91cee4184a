/*
 * Holds a single payment-over listener as a weak reference. Registering replaces any earlier one,
 * and unregistering only clears it when the same instance is passed. notifyListener calls it only
 * while it is still reachable.
 */
package com.bralefen.payment;

import java.lang.ref.WeakReference;

/**
 * 支付结束后通知已注册的监听者
 */
public class PaymentGlobalStateListener {

    private static WeakReference<OnPaymentOver> sOverListenerRef;

    public static void registerListener(OnPaymentOver listener) {
        if (listener == null) {
            return;
        }

        sOverListenerRef = new WeakReference<>(listener);
    }

    public static void unregisterListener(OnPaymentOver listener) {
        if (listener == null || sOverListenerRef == null) {
            return;
        }

        OnPaymentOver oldListener = sOverListenerRef.get();
        if (oldListener == null) {
            return;
        }

        // A different instance leaves the current registration in place.
        if (oldListener != listener) {
            return;
        }

        sOverListenerRef.clear();
        sOverListenerRef = null;
    }

    public static void notifyListener() {
        if (sOverListenerRef == null) {
            return;
        }
        // The referent may already be collected; then nothing is called and the stale reference is
        // kept.
        OnPaymentOver listener = sOverListenerRef.get();
        if (listener != null) {
            listener.onPaymentOver();
        }
    }

    public interface OnPaymentOver {
        void onPaymentOver();
    }
}
