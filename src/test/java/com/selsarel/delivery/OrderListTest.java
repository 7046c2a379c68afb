/*
 * Exercises the order list of a car route with two orders. It covers the map intent through both
 * drops, the Pick chain of confirmations that locks the list to one order, and the unlock prompt.
 * It also covers cancelling each order with a reason, and the Complete button, which has no click
 * listener until both orders are cancelled. orders() reads rows by position, so positions 0 and 1
 * must match the list's order. The picked flag is checked through prefs().
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Product_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the order list of the car route R-ANDHERI-02 (orders 9003 and 9004). */
public class OrderListTest extends DeliveryTest {

    @Test
    public void mapPickConfirmationsLockAndUnlock() throws Exception {
        OrderListActivity list = toOrderList();
        click(list, R.id.iv_map);
        // The map URI puts each order's coordinates after daddr, joined by +to:, and ends with a
        // trailing +to:.
        assertEquals("http://maps.google.com/maps?daddr=19.119, 72.882+to:19.136, 72.849+to:",
                shadowOf(list).getNextStartedActivity().getData().toString());

        // The second order has no customer status yet, so Pick walks the five confirmations.
        Button pick = card(list, 1).findViewById(R.id.btn_pick_navigate);
        // One confirmation is expected for each entry of the dialog_message array. Each one
        // appears after the previous one's OK and is checked against its message in order.
        pick.performClick();
        String[] steps = app.getResources().getStringArray(R.array.dialog_message);
        for (String step : steps) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(step, ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
            dialog.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last OK the button reads Navigate and the order is stored as picked. The
        // unlock icon is selected, which the next steps treat as the list being locked to this
        // order.
        assertEquals(app.getString(R.string.navigate), pick.getText().toString());
        assertEquals("YES", orders().get(1).picked.toUpperCase());
        assertTrue(list.findViewById(R.id.iv_unlock).isSelected());

        // Locked: the other order cannot be opened.
        card(list, 0).findViewById(R.id.btn_pick_navigate).performClick();
        assertEquals(app.getString(R.string.please_unlock), ShadowToast.getTextOfLatestToast());

        // Unlock asks first; No keeps the lock, Yes lifts it.
        click(list, R.id.iv_unlock);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the lock, so the icon stays selected.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewById(R.id.iv_unlock).isSelected());
        click(list, R.id.iv_unlock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.findViewById(R.id.iv_unlock).isSelected());
        // With the lock lifted, Pick on the other card shows its first confirmation instead of the
        // please_unlock toast.
        card(list, 0).findViewById(R.id.btn_pick_navigate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelWithReasonIsFullReturnAndCompleteReturnsToRoutes() throws Exception {
        OrderListActivity list = toOrderList();
        Button complete = list.findViewById(R.id.btn_complete);
        // While any order is still open, Complete has no listener at all, so a click would do
        // nothing.
        assertFalse(complete.hasOnClickListeners());

        // No reason chosen: the dialog asks for one and stays.
        Dialog dialog = cancel(list, 0, -1);
        assertEquals(app.getString(R.string.select_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Reason 2 (Customer not available): full return of every line.
        cancel(list, 0, 1);
        // Cancel with a reason writes the same full-return state as the delivery option's full
        // return. The status becomes fully_return, the order is CANCELLED, and each line has its
        // whole quantity removed with reason_id 2.
        assertEquals("fully_return", orders().get(0).status);
        assertEquals("CANCELLED", orders().get(0).customer_completed);
        for (Product_info product : new DbHandler(app).getProductsByOrderId("9003")) {
            assertEquals("2", product.reason_id);
            assertEquals(product.quantity, product.removed_item, 0.001);
        }
        // One order is still open, so Complete is still without a listener.
        assertFalse(complete.hasOnClickListeners());

        // Cancelling the second order with reason index 2 leaves no open order, and Complete gets
        // its listener.
        cancel(list, 1, 2);
        assertTrue(complete.hasOnClickListeners());
        click(list, R.id.btn_complete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming Complete returns to the route list and clears the picked flag kept in
        // preferences.
        Intent next = waitForStarted(list);
        assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().isPicked());
    }
}
