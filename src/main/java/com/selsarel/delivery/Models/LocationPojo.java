/*
 * Location record with text time and state plus double coordinates and accuracy.
 */
package com.selsarel.delivery.Models;

public class LocationPojo {
    public String time;
    public double latitude;
    public double longitude;
    public double accuracy;
    public String state;
}
