/*
 * Checks the three choices of DeliveryOptionActivity for order SO7003. Full delivery opens
 * payment, but it is refused once a partial return is stored for one of the lines. Full return
 * asks for a reason and then cancels the whole order. State is read back from the app's database
 * through DbHandler, either via order() or directly. So each assertion checks what was saved, not
 * only what the screen shows.
 */
package com.selsarel.delivery;

import android.app.Dialog;

import com.selsarel.delivery.Activities.DeliveryOptionActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.PaymentActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Models.Product_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.selsarel.delivery.DeliveryFlowTest.PANEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: delivery option (the partial return case is in DeliveryFlowTest). */
public class DeliveryOptionTest extends DeliveryTest {

    @Test
    public void fullDeliveryOpensPayment() throws Exception {
        DeliveryOptionActivity option = toDeliveryOption(toOrderList(), "Meera Iyer");
        // The amount is the order total before any return; PaymentTest sees the same 359 on the
        // payment screen.
        assertEquals("Rs. 359.0", text(option, R.id.tv_amount));
        click(option, R.id.layout_complete);
        follow(waitForStarted(option), PaymentActivity.class);
    }

    @Test
    public void fullDeliveryIsRefusedWhilePartialReturnsExist() throws Exception {
        OrderListActivity orders = toOrderList();
        ProductListActivity products = toEditableList(orders, "Meera Iyer");
        // One paneer is given back with a reason and saved to the database, and that saved return
        // is what later blocks full delivery.
        giveBack(products, PANEER, 1, "Damaged item");
        comeBack(orders); // back on the order list, the driver opens the order again
        // The card body is tapped directly, without openOrder's Pick step. This opens the
        // read-only list, whose Next leads to the delivery option again.
        card(orders, "Meera Iyer").findViewById(R.id.layout_order_item).performClick();
        products = follow(waitForStarted(orders), ProductListActivity.class);
        click(products, R.id.btn_next);
        DeliveryOptionActivity option = follow(waitForStarted(products), DeliveryOptionActivity.class);
        click(option, R.id.layout_complete);
        assertEquals("Remove Partial Return Item(s).", ShadowToast.getTextOfLatestToast());
        // Refusal is only the toast; no activity is started.
        assertNull(shadowOf(option).getNextStartedActivity());
    }

    @Test
    public void fullReturnAsksAReasonAndMarksTheOrderFullyReturned() throws Exception {
        DeliveryOptionActivity option = toDeliveryOption(toOrderList(), "Meera Iyer");
        click(option, R.id.layout_full_return);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // OK with no reason picked only toasts: the dialog stays open and the order's status stays
        // empty.
        reasons.findViewById(R.id.btn_ok).performClick();
        assertEquals(option.getString(R.string.select_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        assertEquals("", order("SO7003").status);

        // The reason is picked by its label. OrderListTest reaches the same choice by index 1 and
        // expects the same reason_id, 2.
        findByText(reasons.getWindow().getDecorView(), "Customer not available").performClick();
        reasons.findViewById(R.id.btn_ok).performClick();
        follow(waitForStarted(option), OrderListActivity.class);
        // After the cancel, the order is fully_return with customer_completed CANCELLED. Every
        // product of order id 9003 has its whole quantity as removed_item and reason_id 2.
        // OrderListTest expects the same state after Cancel on the card.
        assertEquals("fully_return", order("SO7003").status);
        assertEquals("CANCELLED", order("SO7003").customer_completed);
        for (Product_info p : new com.selsarel.delivery.Handlers.DbHandler(app).getProductsByOrderId("9003")) {
            assertEquals(p.quantity, p.removed_item, 0f);
            assertEquals("2", p.reason_id);
        }
    }
}
