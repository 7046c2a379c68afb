/*
 * Name and state pair for one thermocol item, both kept as strings.
 */
package com.selsarel.delivery.Models;

public class Thermocol_info{
    public String name;
    public String state;
}
