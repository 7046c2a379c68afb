package com.selsarel.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Utilities.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh back-end stand-in on a free port for each test, the app's
 * preferences singleton let go between tests, and helpers that drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start(0, StandInServer.DEFAULT_SEED);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    protected AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    /** Runs the main looper, waiting for background work, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that the intent names, as the app started it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent, Class<T> expected) throws Exception {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AlertDialog latestAlert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The server-configuration job (LoginActivity's admin panel) pointed at the stand-in. */
    protected LoginActivity configureServer() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_ip, "127.0.0.1");
        type(login, R.id.et_port, String.valueOf(server.port()));
        type(login, R.id.et_db, "starquik");
        click(login, R.id.btn_configure);
        AlertDialog password = latestAlert();
        EditText field = findEditText(password.getWindow().getDecorView());
        field.setText(app.getString(R.string.admin_user));
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in from the Login screen, and returns what the app started next. */
    protected Intent login(LoginActivity login, String user, String password) throws Exception {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return waitForStarted(login);
    }

    /** True when a view under the root shows exactly this text (a Snackbar's, for one). */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
