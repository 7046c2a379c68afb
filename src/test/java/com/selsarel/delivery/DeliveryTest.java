package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.selsarel.delivery.Activities.DeliveryOptionActivity;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.PaymentActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Activities.ReturnedItemActivity;
import com.selsarel.delivery.Activities.SignatureActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests from the order list on: order list, delivery screens, adhoc and services. */
public abstract class DeliveryTest extends AppTest {

    /** The order rows as the app stored them. */
    protected ArrayList<Order_info> orders() {
        return new DbHandler(app).getAllOrders();
    }

    /** The card of the order list at the position. */
    protected View card(OrderListActivity list, int position) {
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

    /** The order card of this customer on the order list. */
    protected View card(OrderListActivity orders, String customer) {
        return row(orders.findViewById(R.id.rv_orders), customer);
    }

    /** The row of the list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        settle();
        layOut(list);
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

    /** Lets the main looper run the next frames, so lists filled meanwhile lay out their rows. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected DeliveryOptionActivity toDeliveryOption(OrderListActivity orders, String customer) throws Exception {
        ProductListActivity products = openOrder(orders, customer);
        click(products, R.id.btn_next);
        return follow(waitForStarted(products), DeliveryOptionActivity.class);
    }

    /** Delivery option's full delivery: the payment screen. */
    protected PaymentActivity toPayment(OrderListActivity orders, String customer) throws Exception {
        DeliveryOptionActivity option = toDeliveryOption(orders, customer);
        click(option, R.id.layout_complete);
        return follow(waitForStarted(option), PaymentActivity.class);
    }

    /** Delivery option's partial return: the editable product list. */
    protected ProductListActivity toEditableList(OrderListActivity orders, String customer) throws Exception {
        DeliveryOptionActivity option = toDeliveryOption(orders, customer);
        click(option, R.id.layout_partial_return);
        return follow(waitForStarted(option), ProductListActivity.class);
    }

    /** The edit icon of the product's row: the partial return dialog. */
    protected Dialog returnDialog(ProductListActivity products, String product) {
        row(products.findViewById(R.id.rv_products), product).findViewById(R.id.iv_edit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Removes this many of the product with a reason, and OK. */
    protected void giveBack(ProductListActivity products, String product, int count, String reason) {
        Dialog dialog = returnDialog(products, product);
        for (int i = 0; i < count; i++) dialog.findViewById(R.id.tv_add_item).performClick();
        findByText(dialog.getWindow().getDecorView(), reason).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Proceed on the payment screen: the signature screen. */
    /** Product list, Next, the returned items confirmed: the payment screen. */
    protected PaymentActivity confirmReturns(ProductListActivity products) throws Exception {
        click(products, R.id.btn_next);
        ReturnedItemActivity returned = follow(waitForStarted(products), ReturnedItemActivity.class);
        click(returned, R.id.btn_confirm);
        return follow(waitForStarted(returned), PaymentActivity.class);
    }

    protected SignatureActivity toSignature(PaymentActivity payment) throws Exception {
        click(payment, R.id.btn_proceed);
        return follow(waitForStarted(payment), SignatureActivity.class);
    }

    /** A stroke of the finger across the pad. */
    protected static void draw(SignaturePad pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 10 + 30 * i, 10 + 15 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 160, 85, 0));
    }

    protected Product_info product(String orderId, String name) {
        for (Product_info p : new DbHandler(app).getProductsByOrderId(orderId)) {
            if (p.product_name.equals(name)) return p;
        }
        return null;
    }

    /** The order row as the app stored it. */
    protected Order_info order(String orderNo) {
        for (Order_info o : new DbHandler(app).getAllOrders()) {
            if (o.order_no.equals(orderNo)) return o;
        }
        return null;
    }
}
