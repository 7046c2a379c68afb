/*
 * Covers start-up: splash routing, the rebuild of an old database, the server configuration form
 * and login. Splash opens login before anything is stored. Once a route is picked it opens the
 * order list and also starts both tracking services. The database test plants a version 2 file
 * with a one-column route table and expects the helper to rebuild it with the full schema.
 */
package com.selsarel.delivery;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.SplashActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Services.LocusStatusService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3: splash, login and the server configuration. */
public class StartTest extends AppTest {

    private Intent splashNext() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        // Sleeping 3.7 seconds lets the splash wait end before the started intent is polled.
        Thread.sleep(3700);
        return waitForStarted(splash);
    }

    @Test
    public void splashOpensLoginThenOrderListOncePicked() throws Exception {
        // A splash left with back opens nothing after its wait.
        launch(SplashActivity.class).onBackPressed();
        assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
        // No second start shows that the splash left with back opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        toOrderList();
        // Empties the queue of services started while reaching the order list, so the set below
        // holds only what splash started.
        while (shadowOf(app).getNextStartedService() != null) { }
        assertEquals(OrderListActivity.class.getName(), splashNext().getComponent().getClassName());
        java.util.Set<String> services = new java.util.HashSet<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) services.add(service.getComponent().getClassName());
        assertTrue(services.contains(LocusStatusService.class.getName()));
        assertTrue(services.contains(LocusLocationService.class.getName()));
    }

    @Test
    public void olderDatabaseWithoutSomeTablesIsRebuiltWhole() {
        java.io.File file = app.getDatabasePath("Delivery.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table route(route_name TEXT)"); // and no warehouse table yet
        old.setVersion(2);
        old.close();
        Cursor columns = new DbHandler.DataBaseHelper(app).getReadableDatabase().rawQuery("pragma table_info(route)", null);
        // Six columns show the route table was recreated from the current schema rather than kept
        // with its single column.
        assertEquals(6, columns.getCount());
        columns.close();
    }

    @Test
    public void configurationStoresTheServerUrls() {
        configureServer();
        String base = "http://127.0.0.1:" + server.port();
        assertEquals(base, prefs().getLogUrl());
        // Login and object calls go to the XML-RPC common and object paths under the configured
        // base URL.
        assertEquals(base + "/xmlrpc/common", prefs().getLoginUrl());
        assertEquals(base + "/xmlrpc/object", prefs().getOtherUrl());
        assertEquals("starquik", prefs().getDb());
    }

    @Test
    public void configurationRefusesAnEmptyFieldOrAWrongPassword() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_port, "");
        click(login, R.id.btn_configure);
        // An empty port shows the missing-fields message on the screen instead of opening a
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        assertTrue(shows(login.getWindow().getDecorView(), login.getString(R.string.missing_fields)));

        type(login, R.id.et_ip, "127.0.0.1");
        type(login, R.id.et_port, "1");
        click(login, R.id.btn_configure);
        android.app.AlertDialog password = latestAlert();
        password.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://203.0.113.10:8069", prefs().getLogUrl());
    }

    @Test
    public void loginStoresWarehousesAndOpensWarehouse() throws Exception {
        Intent next = login(configureServer(), "ravi", "ravi123");
        assertEquals(WarehouseActivity.class.getName(), next.getComponent().getClassName());
        // The user id from the login answer is stored as the string 7.
        assertEquals("7", prefs().getUserId());
        assertEquals("User successfully login", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordAsksToRetry() throws Exception {
        LoginActivity login = configureServer();
        type(login, R.id.et_username, "ravi");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitFor(() -> {
            android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "Login Failed,Do you want to retry?".equals(shadowOf(d).getMessage());
        });
        // A failed login stores no user id, so the preference reads as empty.
        assertEquals("", prefs().getUserId());
    }
}
