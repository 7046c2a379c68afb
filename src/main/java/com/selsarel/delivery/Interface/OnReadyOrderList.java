/*
 * Single no-argument callback, onReady, for order-list readiness signals.
 */
package com.selsarel.delivery.Interface;

public interface OnReadyOrderList {
    public abstract void onReady();
}
