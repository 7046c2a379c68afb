package com.selsarel.delivery;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioGroup;

import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the order list, adhoc and service tests. */
public abstract class DeliveryTest extends AppTest {

    /** The order rows as the app stored them. */
    protected ArrayList<Order_info> orders() {
        return new DbHandler(app).getAllOrders();
    }

    /** The card of the order list at the position. */
    protected android.view.View card(OrderListActivity list, int position) {
        return row(list, R.id.rv_orders, position);
    }

    /** Cancel on the card, then the reason at the index (or none, when -1) and OK; returns the reason dialog. */
    protected Dialog cancel(OrderListActivity list, int position, int reason) {
        card(list, position).findViewById(R.id.btn_cancel_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup reasons = dialog.findViewById(R.id.radio_group);
        if (reason >= 0) reasons.check(reasons.getChildAt(reason).getId());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
