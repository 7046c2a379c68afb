package com.selsarel.delivery.Utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the driver.
 */

public class ToastUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
