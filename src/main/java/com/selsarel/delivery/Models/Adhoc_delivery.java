/*
 * Pairs a delivery code with a bag id; neither has a default value.
 */
package com.selsarel.delivery.Models;

public class Adhoc_delivery {

    public String code;
    public Integer bag_id;

}
