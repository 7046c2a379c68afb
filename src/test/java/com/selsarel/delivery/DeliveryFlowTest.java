/*
 * Drives one order from the order list to the product list by two paths. Opened from its card,
 * ProductListActivity shows the paneer line read-only, and Next starts the delivery option.
 * Reached through the delivery option's partial return, the same screen shows the line as
 * editable, and Next starts the returned-items screen. Both tests start from the order list and
 * use the DeliveryTest helpers openOrder and toEditableList.
 */
package com.selsarel.delivery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsarel.delivery.Activities.DeliveryOptionActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Activities.ReturnedItemActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 11: the product list, read-only from the order card, editable for a partial return. */
public class DeliveryFlowTest extends DeliveryTest {

    /**
     * Rows are found by their visible text. DeliveryOptionTest, PartialReturnTest and PaymentTest
     * import this constant, so a change to the fixture's product name must also be made here.
     */
    static final String PANEER = "Mother Dairy Paneer 200g";

    @Test
    public void productListIsReadOnlyAndNextOpensDeliveryOption() throws Exception {
        ProductListActivity products = openOrder(toOrderList(), "Meera Iyer");
        assertEquals("SO7003", text(products, R.id.tv_order_no));
        // In read-only mode tv_counts shows only the quantity, 2, with no removed part.
        assertEquals("2", text(row(products.findViewById(R.id.rv_products), PANEER), R.id.tv_counts));
        assertEquals(View.GONE, row(products.findViewById(R.id.rv_products), PANEER).findViewById(R.id.iv_edit).getVisibility());
        click(products, R.id.btn_next);
        follow(waitForStarted(products), DeliveryOptionActivity.class);
    }

    @Test
    public void partialReturnOpensTheEditableListWhoseNextGoesToReturnedItems() throws Exception {
        ProductListActivity products = toEditableList(toOrderList(), "Meera Iyer");
        RecyclerView list = products.findViewById(R.id.rv_products);
        // This order has two product lines, so the adapter holds exactly two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        // In the editable list tv_counts reads removed/quantity, and nothing has been returned
        // yet, so it shows 0/2.
        assertEquals("0/2", text(row(list, PANEER), R.id.tv_counts));
        assertEquals(View.VISIBLE, row(list, PANEER).findViewById(R.id.iv_edit).getVisibility());
        // In editable mode Next carries the review_order label and starts ReturnedItemActivity
        // instead of the delivery option.
        assertEquals(products.getString(R.string.review_order), text(products, R.id.btn_next));
        click(products, R.id.btn_next);
        follow(waitForStarted(products), ReturnedItemActivity.class);
    }
}
