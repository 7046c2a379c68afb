/*
 * Pairs a payment method name with the wallet amount paid through it.
 */
package com.selsarel.delivery.Models;

public class Payment_mode_info {

    public String payment_method;
    public Float paid_wallet_amount;
}
