/*
 * One route entry for a sectioned list: getType marks it as content, and it carries route, tour,
 * slot and count fields along with bag, order-number and Order_info lists that all start empty.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class Maindatum  extends RouteBaseItem{

    /**
     * These shadow RouteBaseItem's constants: TYPE_HEADER keeps 0, and TYPE_CONTENT reuses 1, the
     * value of TYPE_EVENT.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_HEADER = 0;

    /**
     * Always returns 1, so a list keyed on RouteBaseItem types tells these apart from header items
     * of type 0.
     */
    @Override
    public int getType() {
        return TYPE_CONTENT;
    }

    public String route_name;
    public Integer order_route_id;
    public Float delivery_cut_off_time;
    public Integer order_count;
    public Integer route_header;
    public String vehicle_skill;
    public Long locus_tour_id;
    public Integer bag_count;
    public String tour_name;
    public String delivery_slot_name;
    public List<Bag_info> bag_info = new ArrayList<>();
    public List<String> order_list = new ArrayList<>();
    public List<Order_info> order_info = new ArrayList<>();

}
