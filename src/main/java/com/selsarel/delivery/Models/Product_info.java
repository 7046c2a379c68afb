/*
 * Describes one invoice line's product: price, quantities, discounts, totals, codes and return
 * data. Quantities mix Float fields such as quantity and picked_quantity with Integer fields such
 * as delivered_qty, total_qty and return_qty. Both lists start empty rather than null.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class Product_info {
    public Integer invoice_line_id;
    public Float price;
    public Float quantity;
    public Boolean is_loose_item;
    public Float discount_amount;
    public Float new_discount_amt;
    public Float sub_total;
    public Float removed_item;
    public Integer order_id;
    public String product_name;
    public List<Discount_desc_rule> discount_desc_rule = new ArrayList<>();
    public String bizerba_code;
    /**
     * reason_id is a single string kept apart from reason_id_list, and nothing here keeps the two
     * in step.
     */
    public String reason_id;
    public List<Integer> reason_id_list = new ArrayList<>();
    public Float picked_quantity;
    public Integer delivered_qty;
    public Integer total_qty;
    public Integer product_id;
    public Float mrp;
    public Integer return_qty;
    public Boolean is_cratable;
    public Boolean is_voucher_applicable;
    public String gs1_code;
}
