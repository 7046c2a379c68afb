/*
 * Static helpers that gate work on network and location, with blocking dialogs to recover when
 * either is missing. checkForGpsNNet tests the network first and tests GPS only when the network
 * is up. A network failure opens a retry dialog whose button runs the full check again.
 * checkForGps asks for fine location permission through Dexter on API 23 and above when it is
 * missing, and prompts the user to open location settings when GPS is off. The context passed in
 * is used to build dialogs and, on the permission path, is cast to Activity.
 */
package com.selsarel.delivery.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.selsarel.delivery.Utilities.Utility;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Checks for network and gps service
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * Resolves to the simple name of the runtime subclass, not of BaseActivity.
     */
    public String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Returns true only when both checks pass. GPS is skipped while the network is down, so at
     * most one dialog opens per call.
     */
    public static boolean checkForGpsNNet(final Context context) {

        if (checkForNet(context)) {
            if (checkForGps(context)) {
                return true;
            }

        }
        return false;
    }

    public static boolean checkForGps(final Context context) {
        // When the permission is missing, this branch returns true at once, before the user
        // answers. The listener later shows the GPS dialog only if the permission was granted and
        // GPS is off. A denial produces no dialog.
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The cast means a context that is not an Activity throws ClassCastException on this
            // path.
            Dexter.withActivity((Activity) context)
                    .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                if (!Utility.isGPSEnable(context)) {
                                    showGPSEnableDialog(context);
                                }
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        }
                    }).check();

            return true;
        } else {
            // This branch is reached when the permission is already held or the API level is below
            // 23. If GPS is off, it shows the settings dialog and returns false.
            if (!Utility.isGPSEnable(context)) {
                showGPSEnableDialog(context);
            } else {
                return true;
            }
        }
        return false;
    }

    private static void showGPSEnableDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, and its only button opens location settings. Nothing
        // rechecks GPS after the user comes back.
        builder.setMessage("GPS is disabled in your device.")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);
                            }
                        }
                );

        builder.create().show();
    }

    private static boolean checkForNet(final Context context) {
        // When offline, this shows the retry dialog and returns false.
        if (!Utility.isNetworkConnected(context)) {
            showNetworkRetryDialog(context);
        } else {
            return true;
        }
        return false;
    }

    static void showNetworkRetryDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Sorry there was an error getting data from the Internet.\nNetwork Unavailable!");
        final AlertDialog alert = builder.create();
        alert.setButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Retry reruns the full check. While the device is still offline, each press opens
                // a fresh dialog, so the loop ends only once the network returns. The result is
                // discarded, so the original caller is never told that the check later succeeded.
                checkForGpsNNet(context);
            }
        });
        alert.setCancelable(false);
        alert.show();
        // The toast appears together with the dialog, not instead of it.
        Toast.makeText(context, "Network Unavailable!", Toast.LENGTH_LONG).show();
    }

}
