package com.selsarel.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.TextView;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;
import com.selsarel.delivery.Adapters.RoutesAdapter;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.RouteBaseItem;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.MyApplication;
import com.selsarel.delivery.Models.RouteListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyApplication.routeList = new RouteListModel();
        com.selsarel.delivery.Services.LocusLocationService.mCurrentLocation = null;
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

    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to this activity from the one it started (onPause ... onResume). */
    protected void comeBack(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the activity for good (onPause ... onDestroy). */
    protected void destroy(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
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
        return findByText(root, text) != null;
    }

    /** The first view under the root that shows exactly this text, or null. */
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

    // ----- the chain: login -> Warehouse -> Main -> Routes -> Route pickup -> Order list -----

    /** Logs in as ravi (driver DB101): MainActivity. */
    protected MainActivity toMain() throws Exception {
        return toMain("ravi", "ravi123");
    }

    /** Logs in as this user, identifies warehouse SQ01, goes online if needed, Next: MainActivity. */
    protected MainActivity toMain(String user, String password) throws Exception {
        final WarehouseActivity warehouse = follow(login(configureServer(), user, password), WarehouseActivity.class);
        type(warehouse, R.id.et_code, "SQ01");
        waitFor(() -> warehouse.findViewById(R.id.layout_next).getVisibility() == View.VISIBLE);
        CheckBox online = warehouse.findViewById(R.id.cb_online);
        if (!online.isChecked()) {
            online.performClick();
            waitFor(() -> "online".equals(prefs().getDBStatus()));
        }
        click(warehouse, R.id.btn_next);
        return follow(waitForStarted(warehouse), MainActivity.class);
    }

    /** Select route: RouteActivity, once its route list has arrived (the version dialog shows). */
    protected RouteActivity toRoutes(MainActivity main) throws Exception {
        click(main, R.id.card_select_route);
        RouteActivity routes = follow(waitForStarted(main), RouteActivity.class);
        final String expired = app.getString(R.string.app_expired_title);
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && expired.equals(String.valueOf(
                        shadowOf((AlertDialog) d).getTitle()))) return true;
            }
            return false;
        });
        return routes;
    }

    /** Taps the route (switching bike/car if it is not listed): RoutePickupActivity. */
    protected RoutePickupActivity pickRoute(RouteActivity routes, String routeName) throws Exception {
        int position = routePosition(routes, routeName);
        if (position < 0) {
            click(routes, R.id.switch_delivery);
            position = routePosition(routes, routeName);
        }
        assertTrue("route " + routeName + " not listed", position >= 0);
        tapRow(routes, R.id.rv_routes, position);
        return follow(waitForStarted(routes), RoutePickupActivity.class);
    }

    /** The car route R-ANDHERI-02 picked up in full and started: OrderListActivity. */
    protected OrderListActivity toOrderList() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-02");
        clickInRow(pickup, R.id.recycler_bag, 0, R.id.btn_pickup);
        scan(pickup, "BAG-403");
        clickInRow(pickup, R.id.recycler_thermocol, 0, R.id.btn_pickup);
        pickLooseItem(pickup);
        click(pickup, R.id.btn_start);
        return follow(waitForStarted(pickup), OrderListActivity.class);
    }

    /** The route's one non-cratable item: its count dialog up by one, OK. */
    protected void pickLooseItem(RoutePickupActivity pickup) {
        clickInRow(pickup, R.id.recycler_non_crateable, 0, R.id.btn_pickup);
        Dialog count = ShadowDialog.getLatestDialog();
        count.findViewById(R.id.tv_add_item).performClick();
        count.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Position of the route in the Routes list as shown (headers included), or -1. */
    protected int routePosition(RouteActivity routes, String routeName) {
        RecyclerView list = routes.findViewById(R.id.rv_routes);
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return -1;
        java.util.List<RouteBaseItem> items = ((RoutesAdapter) list.getAdapter()).itemList;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Maindatum && routeName.equals(((Maindatum) items.get(i)).route_name)) return i;
        }
        return -1;
    }

    /** The row view at this adapter position, after a layout pass. */
    protected View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A layout pass over the list, so that rows filled meanwhile are there. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** A finger tap on a row, as RecyclerItemClickListener sees it. */
    protected void tapRow(Activity activity, int recyclerId, int position) {
        View row = row(activity, recyclerId, position);
        RecyclerView list = activity.findViewById(recyclerId);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickInRow(Activity activity, int recyclerId, int position, int viewId) {
        row(activity, recyclerId, position).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The zxing scanner the activity started comes back with this code. */
    protected void scan(Activity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("no scan started", started);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner's intent also waits among the started activities: let it go.
        while (shadowOf(app).getNextStartedActivity() != null) { }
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
