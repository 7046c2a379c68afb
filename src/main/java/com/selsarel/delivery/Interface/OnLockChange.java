/*
 * Implementers must handle both the inherited onChange and onLock, which carries a boolean pressed
 * state.
 */
package com.selsarel.delivery.Interface;

public interface OnLockChange extends OnDataChange {

    abstract public void onLock(boolean pressed);
}
