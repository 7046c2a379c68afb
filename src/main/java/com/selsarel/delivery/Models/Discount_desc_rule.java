/*
 * Discount amount and maximum applicable quantity for one invoice line of an order.
 */
package com.selsarel.delivery.Models;

public class Discount_desc_rule {

    public Integer order_id;
    public Integer invoice_line_id;
    public Float discountamt;
    public Float max_qty_apply;

}
