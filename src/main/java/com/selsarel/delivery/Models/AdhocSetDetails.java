/*
 * Holds two route ids and an initially empty list of ad hoc code and bag id pairs.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;

public class AdhocSetDetails {

    public Integer order_route_id;
    public Integer delivery_route_ref_id;
    public ArrayList<Adhoc_delivery> adhoc_delivery = new ArrayList<>();

}
