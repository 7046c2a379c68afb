package com.selsarel.delivery;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.WarehouseActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the order list, adhoc and service tests. */
public abstract class DeliveryTest extends AppTest {

    /** Configure, log in as this boy, warehouse SQ01, online, Next -> Main. */
    protected MainActivity toMain(String user, String password) throws Exception {
        final WarehouseActivity warehouse = follow(login(configureServer(), user, password), WarehouseActivity.class);
        type(warehouse, R.id.et_code, "SQ01");
        waitFor(() -> warehouse.findViewById(R.id.layout_next).getVisibility() == android.view.View.VISIBLE);
        CheckBox online = warehouse.findViewById(R.id.cb_online);
        if (!online.isChecked()) {
            online.performClick();
            waitFor(() -> "online".equals(prefs().getDBStatus()));
        }
        click(warehouse, R.id.btn_next);
        return follow(waitForStarted(warehouse), MainActivity.class);
    }

    /** Forgets the activities started so far (the scanner's among them), so the next one waited for is new. */
    protected void forgetStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }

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
