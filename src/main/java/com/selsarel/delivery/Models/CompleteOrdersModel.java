/*
 * Groups a route's two ids and a warehouse id with its Order_info entries, whose list starts empty
 * rather than null.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class CompleteOrdersModel {

    public Integer order_route_id;
    public Integer delivery_route_ref_id;
    public Integer warehouse_id;
    public List<Order_info> order_info = new ArrayList<>();

}
