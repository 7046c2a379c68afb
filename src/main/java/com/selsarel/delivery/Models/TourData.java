/*
 * Tour summary; locus_tour_id is an Integer here but a Long in Maindatum.
 */
package com.selsarel.delivery.Models;

public class TourData {

    public String tour_name;
    public Integer locus_tour_id;
    public Float tour_cut_off_time;
    public Integer route_count;
}
