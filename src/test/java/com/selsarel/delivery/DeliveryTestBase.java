package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the delivery screens (jobs 11 to 16), from the order list of the car route. */
public abstract class DeliveryTestBase extends AppTest {

    /** The order card of this customer on the order list. */
    protected View card(OrderListActivity orders, String customer) {
        return row(orders.findViewById(R.id.rv_orders), customer);
    }

    /** The row of the list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        settle();
        View view = findByText(list, text);
        assertNotNull(text, view);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** Pick on the card, OK through every confirmation the app shows, then opens the order. */
    protected ProductListActivity openOrder(OrderListActivity orders, String customer) throws Exception {
        card(orders, customer).findViewById(R.id.btn_pick_navigate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        while (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog next = ShadowDialog.getLatestDialog();
            dialog = next == dialog ? null : next;
        }
        card(orders, customer).findViewById(R.id.layout_order_item).performClick();
        Intent next = waitForStarted(orders);
        return follow(next, ProductListActivity.class);
    }

    /** The order row as the app stored it. */
    protected Order_info order(String orderNo) {
        for (Order_info o : new DbHandler(app).getAllOrders()) {
            if (o.order_no.equals(orderNo)) return o;
        }
        return null;
    }
}
