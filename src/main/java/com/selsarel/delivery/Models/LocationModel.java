/*
 * Location fix with an integer timestamp, double coordinates and integer accuracy.
 */
package com.selsarel.delivery.Models;

public class LocationModel {

    public Integer timestamp;
    public double lng;
    public double lat;
    public Integer accuracy;


}
