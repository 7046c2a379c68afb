/*
 * Covers the signature screen and the end of a route. The first test runs the location service for
 * a fix and checks that the pad clears. It shows that an unwritable album folder blocks
 * completion. It then signs and expects the picture on disk, with the order marked delivered, the
 * signature stored as base64 JPEG, a completion time and the fix's coordinates. The second test
 * returns part of one order and all of another and signs both. It then completes the route and
 * checks the order statuses, the return reasons sent and that the picked flag is cleared.
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.PaymentActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.SignatureActivity;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Utilities.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.selsarel.delivery.DeliveryFlowTest.PANEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: signature; then the whole route completed from the order list. */
public class SignatureTest extends DeliveryTest {

    /** Runs the location service the pickup screen started, and gives it a fix. */
    private Location fix() {
        // Reads started intents until one names the location service. The pickup screen must
        // already have started it.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!LocusLocationService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(LocusLocationService.class, started).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.1191);
        here.setLongitude(72.8821);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listener the service registered, so
        // later screens record these coordinates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return here;
    }

    private OrderListActivity sign(SignatureActivity signature) throws Exception {
        draw((SignaturePad) signature.findViewById(R.id.signature_pad));
        click(signature, R.id.btn_complete_delivery);
        // Completing the delivery returns to the order list, which the caller uses for the next
        // order.
        return follow(waitForStarted(signature), OrderListActivity.class);
    }

    @Test
    public void padClearsAndCompleteStoresTheSignedDelivery() throws Exception {
        OrderListActivity orders = toOrderList();
        Location here = fix();
        SignatureActivity signature = toSignature(toPayment(orders, "Meera Iyer"));
        SignaturePad pad = signature.findViewById(R.id.signature_pad);
        draw(pad);
        assertFalse(pad.isEmpty());
        click(signature, R.id.tv_clear);
        assertTrue(pad.isEmpty());

        // A file where the album folder belongs: the picture cannot be written, so nothing is stored.
        File blocked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.delivery_app));
        blocked.getParentFile().mkdirs();
        // createNewFile must succeed, proving the album folder's name is now taken by a plain
        // file.
        assertTrue(blocked.createNewFile());
        draw(pad);
        click(signature, R.id.btn_complete_delivery);
        assertEquals(app.getString(R.string.unable_store_sign), ShadowToast.getTextOfLatestToast());
        // The order's status stays empty when the signature cannot be saved.
        assertEquals("", order("SO7003").status);
        assertTrue(blocked.delete());
        sign(signature);

        File album = Utility.getAlbumStorageDir(app.getString(R.string.delivery_app));
        // The picture name starts with Signature_ and the order id 9003 and ends in .jpg. Exactly
        // one must exist, so the failed attempt left no file.
        File[] files = album.listFiles((dir, name) -> name.startsWith("Signature_9003_") && name.endsWith(".jpg"));
        assertEquals(1, files.length);
        Order_info order = order("SO7003");
        byte[] jpeg = Base64.decode(order.signature, Base64.DEFAULT);
        // 0xFF 0xD8 opens every JPEG, so the stored base64 decodes to a JPEG picture.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("delivered", order.status);
        assertEquals("COMPLETED", order.customer_completed);
        assertEquals(19, order.customer_completed_time.length());
        assertEquals(here.getLatitude(), Double.parseDouble(order.delivery_lat), 1e-9);
        assertEquals(here.getLongitude(), Double.parseDouble(order.delivery_lon), 1e-9);
    }

    @Test
    public void routeCompletesAfterPartialAndFullReturnsThroughTheScreens() throws Exception {
        OrderListActivity orders = toOrderList();
        ProductListActivity products = toEditableList(orders, "Meera Iyer");
        // One up and back to none, OK: saved with no reason; the reason given next stands alone
        Dialog dialog = returnDialog(products, PANEER);
        dialog.findViewById(R.id.tv_add_item).performClick();
        dialog.findViewById(R.id.tv_remove_item).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        giveBack(products, PANEER, 1, "Damaged item");
        // Only the reason chosen with the real return is stored, as reason id 1.
        assertEquals("1", product("9003", PANEER).reason_id);
        orders = sign(toSignature(confirmReturns(products)));
        assertEquals("partially_return", order("SO7003").status);

        products = toEditableList(orders, "Vikram Shah");
        giveBack(products, "Aashirvaad Atta 5kg", 1, "Wrong item delivered");
        giveBack(products, "Maggi Noodles 280g", 3, "Wrong item delivered");
        orders = sign(toSignature(confirmReturns(products)));
        assertEquals("fully_return", order("SO7004").status);
        // A full return ends the customer step as CANCELLED rather than COMPLETED.
        assertEquals("CANCELLED", order("SO7004").customer_completed);

        click(orders, R.id.btn_complete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        follow(waitForStarted(orders), RouteActivity.class);
        assertFalse(prefs().isPicked());
        JsonObject sent = server.completedOrders().stream()
                .filter(o -> o.get("sale_order_id").getAsInt() == 7003).findFirst().get();
        // The order sent for sale order 7003 carries its first product's reasons as the list [1],
        // with nothing from the empty first save.
        assertEquals("[1]", sent.getAsJsonArray("product_info").get(0).getAsJsonObject().get("reason_id_list").toString());
    }
}
