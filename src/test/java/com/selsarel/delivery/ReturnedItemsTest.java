/*
 * Drives the returned-items review screen. One test gives back a line on the editable product
 * list, checks the review's row count, new amount and item counts, then confirms into payment. The
 * other returns nothing and expects the no-return panel and the full order value.
 */
package com.selsarel.delivery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsarel.delivery.Activities.PaymentActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Activities.ReturnedItemActivity;

import org.junit.Test;

import static com.selsarel.delivery.DeliveryFlowTest.PANEER;
import static org.junit.Assert.assertEquals;

/** Job 13: returned items, new amount against the order value, Confirm to Payment. */
public class ReturnedItemsTest extends DeliveryTest {

    /**
     * Pressing Next on the product list starts the review screen. follow turns the started intent
     * into a running activity so its views can be read.
     */
    private ReturnedItemActivity review(ProductListActivity products) throws Exception {
        click(products, R.id.btn_next);
        return follow(waitForStarted(products), ReturnedItemActivity.class);
    }

    @Test
    public void listsReturnedLinesWithTheNewAmountAndConfirmOpensPayment() throws Exception {
        ProductListActivity products = toEditableList(toOrderList(), "Meera Iyer");
        giveBack(products, PANEER, 1, "Damaged item");
        ReturnedItemActivity returned = review(products);
        RecyclerView list = returned.findViewById(R.id.rv_returned_items);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, PANEER);
        // ice cream 199 + one paneer 85 less the prorated discount 5 = 279, order value 359
        assertEquals("New amount: 279.00/359.0", text(returned, R.id.tv_new_amount));
        assertEquals("Items: 1/3", text(returned, R.id.tv_counts));
        click(returned, R.id.btn_confirm);
        PaymentActivity payment = follow(waitForStarted(returned), PaymentActivity.class);
        // The payment screen shows the new amount, 279.00, as the amount left to collect.
        assertEquals("₹ 279.00", text(payment, R.id.tv_left_amount));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tv_returned_item_count).getVisibility());
    }

    @Test
    public void nothingReturnedShowsTheOrderValue() throws Exception {
        ReturnedItemActivity returned = review(toEditableList(toOrderList(), "Meera Iyer"));
        assertEquals(View.VISIBLE, returned.findViewById(R.id.ll_no_return).getVisibility());
        // With nothing returned, the new amount equals the order value, shown as 359.0 on both
        // sides.
        assertEquals("New amount: 359.0/359.0", text(returned, R.id.tv_new_amount));
    }
}
