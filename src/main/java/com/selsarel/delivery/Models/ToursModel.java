/*
 * Tour list response: status, versions, a route name, TourData entries, and two log-activity
 * booleans that default to false.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class ToursModel {

    public List<String> version = new ArrayList<>();
    public Integer status;
    public String route_name;
    public List<TourData> maindata = new ArrayList<>();
    public boolean is_locus_log_active;
    public boolean is_locus_location_log_active;

}
