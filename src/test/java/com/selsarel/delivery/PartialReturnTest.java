/*
 * Drives the partial return dialog on the paneer line of the editable list. The count stays
 * between zero and the line's quantity, and OK needs both a count and a reason. A saved return
 * prorates the line's discount and shows on the row. Results are read from the database through
 * product(), so each step checks what OK stored rather than what the dialog displays. Setting the
 * count back to zero and pressing OK clears the return and its reason again.
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.widget.TextView;

import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Models.Product_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.selsarel.delivery.DeliveryFlowTest.PANEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: the partial return dialog of the editable product list (SO7003's paneer has the discount rule). */
public class PartialReturnTest extends DeliveryTest {

    @Test
    public void dialogKeepsWithinQuantityNeedsAReasonAndProratesTheDiscount() throws Exception {
        ProductListActivity products = toEditableList(toOrderList(), "Meera Iyer");
        Dialog dialog = returnDialog(products, PANEER);
        TextView count = dialog.findViewById(R.id.tv_remove_counts);
        // Minus at zero has no effect; the count stays 0/2.
        dialog.findViewById(R.id.tv_remove_item).performClick();
        assertEquals("0/2", count.getText().toString());
        // Three plus taps on a quantity of 2 stop at 2/2.
        for (int i = 0; i < 3; i++) dialog.findViewById(R.id.tv_add_item).performClick();
        assertEquals("2/2", count.getText().toString());
        dialog.findViewById(R.id.tv_remove_item).performClick();
        assertEquals("1/2", count.getText().toString());

        // A count with no reason is refused by a toast. The dialog stays open and removed_item in
        // the database stays 0.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(products.getString(R.string.select_quantity_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0f, product("9003", PANEER).removed_item, 0f);

        findByText(dialog.getWindow().getDecorView(), "Damaged item").performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Product_info saved = product("9003", PANEER);
        assertEquals(1f, saved.removed_item, 0f);
        assertEquals("1", saved.reason_id);
        assertEquals(5f, saved.new_discount_amt, 0f); // rule 10 for 2, one kept: 10 * 1 / 2
        assertEquals("1/2", text(row(products.findViewById(R.id.rv_products), PANEER), R.id.tv_counts));

        // Reopening the dialog shows the saved 1/2. Lowering it to 0 and pressing OK needs no
        // reason, and resets removed_item to 0 and reason_id to empty.
        dialog = returnDialog(products, PANEER);
        assertEquals("1/2", ((TextView) dialog.findViewById(R.id.tv_remove_counts)).getText().toString());
        dialog.findViewById(R.id.tv_remove_item).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        saved = product("9003", PANEER);
        assertEquals(0f, saved.removed_item, 0f);
        assertEquals("", saved.reason_id);
        assertEquals("0/2", text(row(products.findViewById(R.id.rv_products), PANEER), R.id.tv_counts));
    }
}
