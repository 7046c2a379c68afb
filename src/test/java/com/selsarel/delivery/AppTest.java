package com.selsarel.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.MyApplication;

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

    // ----- the chain from login to the order list (car route R-ANDHERI-02) -----

    /** Configures, logs in as ravi, picks warehouse SQ01 (typed), goes online and presses Next. */
    protected MainActivity toMain() throws Exception {
        final WarehouseActivity warehouse = follow(login(configureServer(), "ravi", "ravi123"), WarehouseActivity.class);
        type(warehouse, R.id.et_code, "SQ01");
        waitFor(() -> warehouse.findViewById(R.id.layout_next).getVisibility() == View.VISIBLE);
        ((android.widget.CheckBox) warehouse.findViewById(R.id.cb_online)).setChecked(true);
        waitFor(() -> "online".equals(prefs().getDBStatus()));
        click(warehouse, R.id.btn_next);
        return follow(waitForStarted(warehouse), MainActivity.class);
    }

    protected RouteActivity toRoutes(MainActivity main) throws Exception {
        click(main, R.id.card_select_route);
        final RouteActivity routes = follow(waitForStarted(main), RouteActivity.class);
        waitFor(() -> MyApplication.routeList.maindata.size() > 0);
        return routes;
    }

    /** Shows the route's vehicle list, taps its card and returns the pickup screen the app opened. */
    protected RoutePickupActivity pickRoute(RouteActivity routes, String routeName) throws Exception {
        for (com.selsarel.delivery.Models.Maindatum route : MyApplication.routeList.maindata) {
            if (route.route_name.equals(routeName)) {
                ((android.widget.Switch) routes.findViewById(R.id.switch_delivery))
                        .setChecked(route.vehicle_skill.equalsIgnoreCase("car"));
            }
        }
        settle();
        final RecyclerView list = routes.findViewById(R.id.rv_routes);
        View card = findByText(list, routeName);
        assertNotNull(card);
        tapRow(list, card);
        return follow(waitForStarted(routes), RoutePickupActivity.class);
    }

    /** The whole chain on the car route: bag scanned, crates picked, non-cratables counted, Start. */
    protected OrderListActivity toOrderList() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-02");
        settle();
        RecyclerView bags = pickup.findViewById(R.id.recycler_bag);
        for (int i = 0; i < bags.getChildCount(); i++) {
            View row = bags.getChildAt(i);
            ((Button) row.findViewById(R.id.btn_pickup)).performClick();
            Intent scan = shadowOf(pickup).getNextStartedActivityForResult().intent;
            shadowOf(pickup).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                    text(row, R.id.tv_bag_name)));
        }
        RecyclerView crates = pickup.findViewById(R.id.recycler_thermocol);
        for (int i = 0; i < crates.getChildCount(); i++) {
            crates.getChildAt(i).findViewById(R.id.btn_pickup).performClick();
        }
        settle();
        RecyclerView items = pickup.findViewById(R.id.recycler_non_crateable);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).findViewById(R.id.btn_pickup).performClick();
            Dialog counter = ShadowDialog.getLatestDialog();
            String[] counts = ((TextView) counter.findViewById(R.id.tv_picked_counts)).getText().toString().split("/");
            for (int n = Integer.parseInt(counts[0]); n < Integer.parseInt(counts[1]); n++) {
                counter.findViewById(R.id.tv_add_item).performClick();
            }
            counter.findViewById(R.id.btn_ok).performClick();
        }
        settle();
        click(pickup, R.id.btn_start);
        return follow(waitForStarted(pickup), OrderListActivity.class);
    }

    /** Lets the main looper run the next frames, so lists filled meanwhile lay out their rows. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The deepest view under the root that shows exactly this text, or null. */
    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger tap on the list row that holds the view (RecyclerItemClickListener rows). */
    protected static void tapRow(RecyclerView list, View inRow) {
        while (inRow.getParent() != list) inRow = (View) inRow.getParent();
        float x = inRow.getLeft() + inRow.getWidth() / 2f, y = inRow.getTop() + inRow.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
