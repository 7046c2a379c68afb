/*
 * Runs the adhoc hand-over across two logins. One driver sees the Adhoc QR code and an empty Next,
 * then hands one bag of a bike route to driver code DB102 and starts the rest. The second user's
 * Adhoc pickup lists that bag but refuses to close until the first driver completes the route;
 * after that, closing returns to Main. Each helper begins with a full login, so the test can
 * switch users at will.
 */
package com.selsarel.delivery;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selsarel.delivery.Activities.AdhocActivity;
import com.selsarel.delivery.Activities.AdhocPickupActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.RoutePickupActivity;
import com.selsarel.delivery.Activities.ScanAdhocActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the adhoc screens of the boy a bag of the bike route R-ANDHERI-01 is handed to. */
public class AdhocTest extends DeliveryTest {

    /** As ravi from Main: R-ANDHERI-01, BAG-402 handed to DB102 (ScanAdhoc), BAG-401 scanned, Start. */
    private OrderListActivity raviHandsOver(MainActivity main) throws Exception {
        // Dialogs from an earlier pass would otherwise already satisfy the toRoutes wait for the
        // version dialog, so it could return before this run's route list arrives.
        ShadowDialog.reset();
        RoutePickupActivity pickup = pickRoute(toRoutes(main), "R-ANDHERI-01");
        // Pickup on row 1 (BAG-402) opens ScanAdhocActivity rather than the scanner; scanning
        // DB102 and assigning there closes it.
        clickInRow(pickup, R.id.recycler_bag, 1, R.id.btn_pickup);
        ScanAdhocActivity hand = follow(waitForStarted(pickup), ScanAdhocActivity.class);
        click(hand, R.id.btn_scan_code);
        scan(hand, "DB102");
        click(hand, R.id.btn_assign);
        assertTrue(hand.isFinishing());
        // Back on the pickup screen, row 0 starts the scanner, which scan answers with BAG-401.
        clickInRow(pickup, R.id.recycler_bag, 0, R.id.btn_pickup);
        scan(pickup, "BAG-401");
        pickLooseItem(pickup);
        click(pickup, R.id.btn_start);
        return follow(waitForStarted(pickup), OrderListActivity.class);
    }

    /** As sunil: Main, Adhoc, Next -> Adhoc pickup. */
    private AdhocPickupActivity sunilOpensAdhoc() throws Exception {
        MainActivity main = toMain("sunil", "sunil123");
        click(main, R.id.card_adhoc);
        AdhocActivity adhoc = follow(waitForStarted(main), AdhocActivity.class);
        click(adhoc, R.id.btn_next);
        return follow(waitForStarted(adhoc), AdhocPickupActivity.class);
    }

    @Test
    public void qrCodeThenHandedBagsCloseOnlyOnceTheRouteIsComplete() throws Exception {
        MainActivity main = toMain();
        click(main, R.id.card_adhoc);
        AdhocActivity adhoc = follow(waitForStarted(main), AdhocActivity.class);
        ImageView qr = adhoc.findViewById(R.id.iv_qr_code);
        // The QR image is drawn as a 512-pixel-wide bitmap.
        assertEquals(512, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        // Nothing handed to ravi yet: Next only says so.
        click(adhoc, R.id.btn_next);
        waitFor(() -> app.getString(R.string.no_adhoc_route).equals(ShadowToast.getTextOfLatestToast()));

        // The returned order list is not needed; only the hand-over matters here.
        raviHandsOver(main);
        AdhocPickupActivity handed = sunilOpensAdhoc();
        assertEquals("R-ANDHERI-01", text(handed, R.id.tv_route_name));
        // The view is expected to hold DB101, the handing driver's code.
        assertEquals("DB101", text(handed, R.id.tv_bag_count));
        // Only the handed bag is listed, not the BAG-401 the first driver kept.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) handed.findViewById(R.id.recycler_bag)).getAdapter().getItemCount());
        assertTrue(shows(row(handed, R.id.recycler_bag, 0), "BAG-402"));
        click(handed, R.id.btn_close);
        // Closing is refused while the first driver's route is still open.
        waitFor(() -> app.getString(R.string.delivery_not_completed).equals(ShadowToast.getTextOfLatestToast()));

        // Ravi finishes his route (both orders returned), then sunil can close.
        OrderListActivity orders = raviHandsOver(toMain());
        cancel(orders, 0, 1);
        cancel(orders, 1, 1);
        // Completing asks for confirmation in an alert; its positive button ends the route and
        // RouteActivity starts.
        click(orders, R.id.btn_complete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RouteActivity.class.getName(), waitForStarted(orders).getComponent().getClassName());

        AdhocPickupActivity closing = sunilOpensAdhoc();
        click(closing, R.id.btn_close);
        // With the route done, closing starts MainActivity and finishes the pickup screen.
        follow(waitForStarted(closing), MainActivity.class);
        assertTrue(closing.isFinishing());
    }
}
