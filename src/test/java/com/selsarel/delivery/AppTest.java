package com.selsarel.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;
import com.selsarel.delivery.Services.LocusLocationService;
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
        LocusLocationService.mCurrentLocation = null;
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

    /** Configure, log in, warehouse SQ01 (typed, debounced), online, Next -> Main. */
    protected MainActivity toMain() throws Exception {
        return toMain("ravi", "ravi123");
    }

    protected MainActivity toMain(String user, String password) throws Exception {
        final WarehouseActivity warehouse = follow(login(configureServer(), user, password), WarehouseActivity.class);
        type(warehouse, R.id.et_code, "SQ01");
        waitFor(() -> warehouse.findViewById(R.id.layout_next).getVisibility() == View.VISIBLE);
        android.widget.CheckBox online = warehouse.findViewById(R.id.cb_online);
        if (!online.isChecked()) {
            online.performClick();
            waitFor(() -> "online".equals(prefs().getDBStatus()));
        }
        click(warehouse, R.id.btn_next);
        return follow(waitForStarted(warehouse), MainActivity.class);
    }

    /** Main's Select route card -> Routes, once the route list has arrived. */
    protected RouteActivity toRoutes(MainActivity main) throws Exception {
        click(main, R.id.card_select_route);
        final RouteActivity routes = follow(waitForStarted(main), RouteActivity.class);
        waitFor(() -> !com.selsarel.delivery.Utilities.MyApplication.routeList.maindata.isEmpty());
        return routes;
    }

    /** Taps the route's card (switching bike/car first if needed) -> Route pickup. */
    protected RoutePickupActivity pickRoute(RouteActivity routes, String routeName) throws Exception {
        String skill = null;
        for (com.selsarel.delivery.Models.Maindatum route : com.selsarel.delivery.Utilities.MyApplication.routeList.maindata) {
            if (routeName.equals(route.route_name)) skill = route.vehicle_skill;
        }
        assertNotNull(skill);
        android.widget.Switch vehicle = routes.findViewById(R.id.switch_delivery);
        if (vehicle.isChecked() != skill.equalsIgnoreCase("car")) vehicle.performClick();
        RecyclerView list = routes.findViewById(R.id.rv_routes);
        View card = null;
        for (int i = 0; card == null && i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (item != null && shows(item, routeName)) card = item;
        }
        assertNotNull(card);
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return follow(waitForStarted(routes), RoutePickupActivity.class);
    }

    /** The car route R-ANDHERI-02 picked whole (bag scanned, crates, non-cratables counted), Start -> Order list. */
    protected OrderListActivity toOrderList() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-02");
        scan(pickup, tapIn(pickup, R.id.recycler_bag, "BAG-403", R.id.btn_pickup), "BAG-403");
        RecyclerView crates = pickup.findViewById(R.id.recycler_thermocol);
        for (int i = 0; i < crates.getAdapter().getItemCount(); i++) {
            row(crates, i).findViewById(R.id.btn_pickup).performClick();
        }
        RecyclerView items = pickup.findViewById(R.id.recycler_non_crateable);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            row(items, i).findViewById(R.id.btn_pickup).performClick();
            android.app.Dialog counter = ShadowDialog.getLatestDialog();
            TextView counts = counter.findViewById(R.id.tv_picked_counts);
            String[] picked = counts.getText().toString().split("/");
            while (!picked[0].equals(picked[1])) {
                counter.findViewById(R.id.tv_add_item).performClick();
                picked = counts.getText().toString().split("/");
            }
            counter.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(pickup, R.id.btn_start);
        return follow(waitForStarted(pickup), OrderListActivity.class);
    }

    /** Lays the list out and returns the row at the position, or null. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Clicks the view of the list's row that shows the text, and returns the activity's started intent for a result. */
    protected Intent tapIn(Activity activity, int listId, String text, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (item != null && shows(item, text)) {
                item.findViewById(viewId).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                org.robolectric.shadows.ShadowActivity.IntentForResult started =
                        shadowOf(activity).getNextStartedActivityForResult();
                return started == null ? null : started.intent;
            }
        }
        fail("no row shows " + text);
        return null;
    }

    /** The zxing scanner activity answering the scan it was started for. */
    protected void scan(Activity activity, Intent scanner, String code) {
        assertNotNull(scanner);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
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
