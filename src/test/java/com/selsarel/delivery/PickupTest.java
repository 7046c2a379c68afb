/*
 * Walks the route pickup screen for a car route and a bike route. It scans bags against their
 * codes, picks thermocol crates, counts non-crate items, and gives an extra bag to another
 * delivery boy by scanning a code on the adhoc screen. Each step is checked both on the row's
 * button text and in the database. In these tests, Start opens the order list only after every
 * item is picked. On the bike route the back end must also accept the adhoc code.
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.ScanAdhocActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Bag_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: route pickup and adhoc assign. */
public class PickupTest extends AppTest {

    /**
     * The handler's context is the application Robolectric set up, taken through the static app()
     * below.
     */
    private final DbHandler db = new DbHandler(app());

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the text of the pickup button on a row of the given list. The tests expect it to read
     * pickup, picked, adhoc, or the assigned delivery boy code, depending on the row's state.
     */
    private String button(RoutePickupActivity pickup, int list, int position) {
        return ((Button) row(pickup, list, position).findViewById(R.id.btn_pickup)).getText().toString();
    }

    /**
     * Bags come in the order getAllBags returns them. In these fixtures index 0 is the normally
     * scanned bag and index 1 is the adhoc one.
     */
    private Bag_info bag(int i) {
        return db.getAllBags().get(i);
    }

    /** Bag 1 of a bike route: Adhoc -> ScanAdhocActivity, scan the code, Assign. */
    private ScanAdhocActivity scanAdhoc(RoutePickupActivity pickup, String code) throws Exception {
        // On the bike route, row 1's button reads adhoc and starts ScanAdhocActivity. The intent
        // is taken from the pickup screen at once, without waiting.
        clickInRow(pickup, R.id.recycler_bag, 1, R.id.btn_pickup);
        ScanAdhocActivity adhoc = follow(shadowOf(pickup).getNextStartedActivity(), ScanAdhocActivity.class);
        click(adhoc, R.id.btn_scan_code);
        scan(adhoc, code);
        // Assign is clicked right after the scan. Callers then check the toast, whether the screen
        // is finishing, and the bag's stored state.
        click(adhoc, R.id.btn_assign);
        return adhoc;
    }

    @Test
    public void carRoutePickedInFullStartsTheOrderList() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-02");
        // Start with nothing picked starts no activity.
        click(pickup, R.id.btn_start);
        assertNull(shadowOf(pickup).getNextStartedActivity());

        clickInRow(pickup, R.id.recycler_bag, 0, R.id.btn_pickup);
        // A code that doesn't match the bag gives the pls_scan_again toast and leaves the bag
        // Default. The right code then marks it Picked and its button picked.
        scan(pickup, "BAG-999");
        assertEquals(app.getString(R.string.pls_scan_again), ShadowToast.getTextOfLatestToast());
        assertEquals("Default", bag(0).state);
        clickInRow(pickup, R.id.recycler_bag, 0, R.id.btn_pickup);
        scan(pickup, "BAG-403");
        assertEquals("Picked", bag(0).state);
        assertEquals(app.getString(R.string.picked), button(pickup, R.id.recycler_bag, 0));

        clickInRow(pickup, R.id.recycler_thermocol, 0, R.id.btn_pickup);
        // A single tap picks the thermocol crate, leaving no crate in Default.
        assertEquals(0, db.getThermoCrateSizeByState("Default"));
        assertEquals(app.getString(R.string.picked), button(pickup, R.id.recycler_thermocol, 0));

        // Aashirvaad Atta 5kg, quantity 1: counted within 0..1
        clickInRow(pickup, R.id.recycler_non_crateable, 0, R.id.btn_pickup);
        Dialog count = ShadowDialog.getLatestDialog();
        TextView counted = count.findViewById(R.id.tv_picked_counts);
        // Minus at 0 stays at 0/1. Two pluses stop at 1/1 and show the quantities_picked toast.
        count.findViewById(R.id.tv_remove_item).performClick();
        assertEquals("0/1", counted.getText().toString());
        count.findViewById(R.id.tv_add_item).performClick();
        count.findViewById(R.id.tv_add_item).performClick();
        assertEquals("1/1", counted.getText().toString());
        assertEquals(app.getString(R.string.quantities_picked), ShadowToast.getTextOfLatestToast());
        count.findViewById(R.id.tv_remove_item).performClick();
        assertEquals("0/1", counted.getText().toString());
        // Counting alone stores nothing: one non-crate item is still left until OK is pressed with
        // a full 1/1 count.
        assertEquals(1, db.getNonCratableProductsSize());
        count.findViewById(R.id.tv_add_item).performClick();
        count.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, db.getNonCratableProductsSize());
        assertEquals(app.getString(R.string.picked), button(pickup, R.id.recycler_non_crateable, 0));

        click(pickup, R.id.btn_start);
        follow(waitForStarted(pickup), OrderListActivity.class);
        // Starting the route marks both orders Pending in homebase_completed_flag.
        assertEquals("Pending", db.getAllOrders().get(0).homebase_completed_flag);
        assertEquals("Pending", db.getAllOrders().get(1).homebase_completed_flag);
    }

    @Test
    public void adhocAssignRefusesTheOwnCode() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-01");
        // On the bike route bag 0 is a normal pickup and bag 1 is adhoc.
        assertEquals(app.getString(R.string.pickup), button(pickup, R.id.recycler_bag, 0));
        assertEquals(app.getString(R.string.adhoc), button(pickup, R.id.recycler_bag, 1));

        // DB101 is the driver code MainTest sees on the main screen. Assigning it gives the
        // scan_code toast, the adhoc screen stays open, and the bag stays Default.
        ScanAdhocActivity adhoc = scanAdhoc(pickup, "DB101");
        assertEquals(app.getString(R.string.scan_code), ShadowToast.getTextOfLatestToast());
        assertTrue(!adhoc.isFinishing());
        assertEquals("Default", bag(1).state);

        // A different code is accepted: the screen finishes, and bag 1 is stored as Picked with
        // that code. Once the pickup screen is back, the row's button shows the code.
        click(adhoc, R.id.btn_scan_code);
        scan(adhoc, "DB102");
        click(adhoc, R.id.btn_assign);
        assertTrue(adhoc.isFinishing());
        assertEquals("Picked", bag(1).state);
        assertEquals("DB102", bag(1).deliveryboy_code);
        comeBack(pickup);
        assertEquals("DB102", button(pickup, R.id.recycler_bag, 1));
    }

    @Test
    public void bikeRouteStartsOnlyOnceTheBackEndTakesTheAdhocCode() throws Exception {
        RoutePickupActivity pickup = pickRoute(toRoutes(toMain()), "R-ANDHERI-01");
        clickInRow(pickup, R.id.recycler_bag, 0, R.id.btn_pickup);
        scan(pickup, "BAG-401");
        // DB999 is assigned on the device first. The refusal only comes once Start is pressed.
        scanAdhoc(pickup, "DB999");
        comeBack(pickup);
        // Toor Dal loose, quantity 1
        pickLooseItem(pickup);

        // DB999 is nobody's code: status 2 puts the bag back
        click(pickup, R.id.btn_start);
        final String invalid = app.getString(R.string.invalid_deliveryboy);
        // The back end's answer arrives later, so the test waits for the invalid_deliveryboy
        // toast. It then checks that bag 1 was reset to Default with an empty code.
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Default", bag(1).state);
        assertEquals("", bag(1).deliveryboy_code);
        assertEquals(app.getString(R.string.adhoc), button(pickup, R.id.recycler_bag, 1));
        // A bag is left: Start is dimmed and sends nothing, so the scanned primary bag stays
        assertFalse(pickup.findViewById(R.id.btn_start).hasOnClickListeners());
        click(pickup, R.id.btn_start);
        assertEquals("Picked", bag(0).state);

        // Assigning a valid code picks the last bag, so Start now opens the order list.
        scanAdhoc(pickup, "DB102");
        comeBack(pickup);
        click(pickup, R.id.btn_start);
        follow(waitForStarted(pickup), OrderListActivity.class);
        assertEquals("Pending", db.getAllOrders().get(0).homebase_completed_flag);
    }
}
