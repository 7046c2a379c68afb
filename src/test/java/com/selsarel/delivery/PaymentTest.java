/*
 * Checks PaymentActivity for order SO7003 in three cases. First, the amount due is split between
 * cash and two voucher fields, within a voucher limit. Second, a prepaid order leaves nothing due.
 * Third, after a partial return, the calculator intent is checked and a Razorpay checkout is
 * started for the reduced amount. In the first case, Proceed to the signature screen stores the
 * split on the order, and the test reads it back through order().
 */
package com.selsarel.delivery;

import android.content.Intent;

import com.selsarel.delivery.Activities.PaymentActivity;
import com.selsarel.delivery.Activities.ProductListActivity;
import com.selsarel.delivery.Models.Order_info;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.selsarel.delivery.DeliveryFlowTest.PANEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: payment. An unknown sale order ("Sale order does not exist") is not tested: the app
 * sends the sale_order_id the back end itself stored with the route, so only a test shortcut
 * could send an unknown one.
 */
public class PaymentTest extends DeliveryTest {

    @Test
    public void vouchersWithinTheLimitComeOffCashAndProceedStoresTheSplit() throws Exception {
        PaymentActivity payment = toPayment(toOrderList(), "Meera Iyer");
        // 359 is due, with a voucher limit of 170. Whatever the voucher fields take comes off the
        // cash part.
        assertEquals("₹ 359.00", text(payment, R.id.tv_left_amount));
        assertEquals("Voucher amount: ₹ 170.00", text(payment, R.id.tv_voucher_amount));
        type(payment, R.id.et_sodexo, "100");
        // 100 typed into the sodexo field leaves cash at 359 - 100 = 259.
        assertEquals("259.00", text(payment, R.id.tv_cash_amount_));
        assertEquals("100.00", text(payment, R.id.tv_sodexo_amount_));
        type(payment, R.id.et_ticket, "71"); // 70 of the voucher limit is left
        // 71 is more than the 70 of the limit still free (170 - 100). The amount_exceeded toast
        // shows, the ticket field is cleared, and cash stays 259.
        assertEquals(payment.getString(R.string.amount_exceeded), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(payment, R.id.et_ticket));
        assertEquals("259.00", text(payment, R.id.tv_cash_amount_));
        toSignature(payment);
        Order_info order = order("SO7003");
        // Proceed stores cod 259, sodexo 100 and ticket 0 on the order row.
        assertEquals(259f, order.cod, 0f);
        assertEquals(100f, order.sodexo, 0f);
        assertEquals(0f, order.ticket, 0f);
    }

    @Test
    public void prepaidOrderLeavesNothingDue() throws Exception {
        PaymentActivity payment = toPayment(toOrderList(), "Vikram Shah");
        assertEquals("₹ 0.00", text(payment, R.id.tv_left_amount));
    }

    @Test
    public void calculatorAndRazorpayCheckoutForTheAmountDue() throws Exception {
        ProductListActivity products = toEditableList(toOrderList(), "Meera Iyer");
        giveBack(products, PANEER, 1, "Damaged item");
        PaymentActivity payment = confirmReturns(products);
        // The amount due is turned into paise as a float string; for example, 300.0 gives
        // "30000.0". One paneer was returned, so it must be below 35900, the full 359 in paise.
        String due = String.valueOf(Float.parseFloat(text(payment, R.id.tv_left_amount_)) * 100);
        assertTrue(due, Float.parseFloat(due) < 35900);
        click(payment, R.id.iv_calculator);
        Intent calculator = org.robolectric.Shadows.shadowOf(payment).getNextStartedActivity();
        // The calculator button starts an intent naming the stock Android calculator class.
        assertEquals("com.android.calculator2.Calculator", calculator.getComponent().getClassName());

        click(payment, R.id.btn_razorpay);
        // The checkout result arrives later, so the test waits for a log under the RazorPay: tag.
        // It then checks that the Checkout log carries the receipt id and the quoted amount
        // string.
        waitFor(() -> !ShadowLog.getLogsForTag("RazorPay:").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Checkout").toString().contains("inv_7003_1"));
        assertTrue(ShadowLog.getLogsForTag("Checkout").toString().contains("\"" + due + "\""));
        // Under test the checkout ends unpaid. The first RazorPay: log is the
        // payment-not-completed error, no app_not_available toast is shown, and the payment screen
        // stays open.
        assertTrue(ShadowLog.getLogsForTag("RazorPay:").get(0).msg.startsWith("Error- Payment not completed"));
        // the unpaid checkout is only logged
        assertFalse(ShadowToast.showedToast(payment.getString(R.string.app_not_available)));
        assertTrue(!payment.isFinishing());
    }
}
