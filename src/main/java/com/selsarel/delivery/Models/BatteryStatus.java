/*
 * Snapshot of battery charge, charging status and expected life at an integer timestamp.
 */
package com.selsarel.delivery.Models;

public class BatteryStatus {

    public Integer timestamp;
    public double charge;
    public String chargingStatus;
    public double expectedLife;

}
