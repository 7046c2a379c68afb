/*
 * Plain data holder for a route's cut-off time, text coordinates, code, status, name and biker
 * phone, plus a bag list that starts empty rather than null.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;

public class AdhocRouteDetails {

    public Float delivery_cut_off_time;
    public String latitude;
    public String longitude;
    public String code;
    public Integer status;
    public String route_name;
    public String primary_biker_phone;
    public ArrayList<Bag_info> bag_info = new ArrayList<>();


}
