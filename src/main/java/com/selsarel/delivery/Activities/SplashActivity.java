/*
 * Shows an animated logo for about 3.5 seconds, then closes the splash and opens the order list if
 * the stored picked flag is set, or the login screen if not. A background thread does the waiting
 * and navigation, so the animation keeps running on the UI thread. Once onStart runs, the same
 * picked flag decides whether the two location-related services get started.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Services.LocusStatusService;
import com.selsarel.delivery.Utilities.AppPreferences;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    private ImageView imageView;
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout is inflated, so a crash while inflating or
        // animating can still be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.iv_splash_logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        imageView.startAnimation(animation);
        // The anonymous Thread subclass lets run() call sleep() directly as Thread.sleep.
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // 35 sleeps of 100 ms each add up to 3500 ms. An interrupt ends the wait
                    // early, but the finally block still navigates, unless the splash was left.
                    while (waited < 3500) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // navigation happens in finally
                } finally {
                    if (isFinishing() || isDestroyed()) {
                        // Left with back, or recreated by a rotation: this splash opens nothing.
                    } else if (AppPreferences.getInstance(SplashActivity.this).isPicked()) {
                        // The splash finishes before the next screen starts, so pressing back
                        // there does not return to it.
                        finish();
                        Intent mainIntent = new Intent(SplashActivity.this, OrderListActivity.class);
                        startActivity(mainIntent);
                    } else {
                        finish();
                        Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(mainIntent);
                    }
                }
            }
        };
        splashThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Services start only for a picked user; any exception is printed and swallowed so the
            // splash still proceeds to navigation.
            if (AppPreferences.getInstance(SplashActivity.this).isPicked()) {
                startService(new Intent(getApplicationContext(), LocusStatusService.class));
                startService(new Intent(getApplicationContext(), LocusLocationService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
