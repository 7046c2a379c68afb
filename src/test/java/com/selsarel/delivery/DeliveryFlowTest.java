package com.selsarel.delivery;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsarel.delivery.Activities.DeliveryOptionActivity;
import com.selsarel.delivery.Activities.ProductListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 11: the product list. */
public class DeliveryFlowTest extends DeliveryTestBase {

    @Test
    public void productListIsReadOnlyAndNextOpensDeliveryOption() throws Exception {
        ProductListActivity products = openOrder(toOrderList(), "Meera Iyer");
        assertEquals("SO7003", text(products, R.id.tv_order_no));
        settle();
        RecyclerView list = products.findViewById(R.id.rv_products);
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(row(list, "Mother Dairy Paneer 200g"), R.id.tv_counts));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_edit).getVisibility());
        click(products, R.id.btn_next);
        follow(waitForStarted(products), DeliveryOptionActivity.class);
    }
}
