/*
 * Plain record of one bag by type, name, state, id and deliveryboy_code.
 */
package com.selsarel.delivery.Models;

public class Bag_info {
    public String bag_type;
    public String bag;
    public String state;
    public Integer bag_id;
    public String deliveryboy_code;
}
