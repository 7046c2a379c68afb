/*
 * Abstract Binder that hands its holder the owning Service instance and a readyForOrderList hook.
 */
package com.selsarel.delivery.Interface;

import android.app.Service;
import android.os.Binder;

public abstract class HomebaseInterface extends Binder {
    public abstract void readyForOrderList();
    public abstract Service getServiceInstance();


}
