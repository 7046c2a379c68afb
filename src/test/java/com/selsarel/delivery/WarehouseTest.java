/*
 * Robolectric tests of the warehouse screen, reached by logging in to the configured test server.
 * The first test enters a known store code and checks the store name and the saved warehouse id.
 * It then checks that Next does nothing until the online checkbox is ticked, and that the main
 * screen then opens with the driver and Locus values stored in prefs. The second test enters an
 * unknown code, closes the dialog that follows, and checks that nothing was saved.
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the Warehouse screen. */
public class WarehouseTest extends AppTest {

    /**
     * Both tests start here, so changing the login or server setup changes both tests.
     */
    private WarehouseActivity warehouse() throws Exception {
        return follow(login(configureServer(), "ravi", "ravi123"), WarehouseActivity.class);
    }

    @Test
    public void storeCodeOnlineAndNextOpenMain() throws Exception {
        final WarehouseActivity warehouse = warehouse();
        type(warehouse, R.id.et_code, "SQ01");
        // The store name is read only once the Next layout has become visible.
        waitFor(() -> warehouse.findViewById(R.id.layout_next).getVisibility() == View.VISIBLE);
        assertEquals("SQ01-Andheri East", text(warehouse, R.id.tv_store_name));
        assertEquals("1", prefs().getWarehouseId());

        // still offline: Next only warns
        click(warehouse, R.id.btn_next);
        // While offline, Next only shows the mark_online toast and starts no activity.
        assertEquals(app.getString(R.string.mark_online), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(warehouse).getNextStartedActivity());

        CheckBox online = warehouse.findViewById(R.id.cb_online);
        online.performClick();
        // The checkbox label and the success toast are checked only after prefs report "online".
        waitFor(() -> "online".equals(prefs().getDBStatus()));
        assertEquals("online", online.getText().toString());
        assertEquals(app.getString(R.string.status_updated_success), ShadowToast.getTextOfLatestToast());

        click(warehouse, R.id.btn_next);
        follow(waitForStarted(warehouse), MainActivity.class);
        assertEquals("DB101", prefs().getDriverCode());
        // The Locus URL must be the test server's own address.
        assertEquals(server.locusUrl(), prefs().getLocusUrl());
        assertEquals("key-db101", prefs().getLocusKey());
        assertEquals("db101", prefs().getLocusUserId());
        assertEquals("bike", prefs().getVehicleSkill());
    }

    @Test
    public void unknownStoreCodeShowsTheWrongCodeDialog() throws Exception {
        final WarehouseActivity warehouse = warehouse();
        type(warehouse, R.id.et_code, "SQ99");
        // The wait checks for the OK button, not just for any dialog, so the dialog clicked next
        // is the wrong-code one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_barcode_ok) != null);
        Dialog wrong = ShadowDialog.getLatestDialog();
        wrong.findViewById(R.id.btn_barcode_ok).performClick();
        // After OK, Next stays hidden and no warehouse id is stored.
        assertEquals(View.GONE, warehouse.findViewById(R.id.layout_next).getVisibility());
        assertEquals("", prefs().getWarehouseId());
    }
}
