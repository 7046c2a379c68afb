/*
 * Single no-argument callback, onChange, for change notifications.
 */
package com.selsarel.delivery.Interface;

public interface OnDataChange {
    public abstract void onChange();
}
