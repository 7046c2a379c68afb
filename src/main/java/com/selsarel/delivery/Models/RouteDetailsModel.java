/*
 * Response holder with a status code, return reasons and Maindatum routes, both lists starting
 * empty.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class RouteDetailsModel {


    public Integer status;
    public List<Sales_return_reason> sales_return_reason = new ArrayList<>();
    public List<Maindatum> maindata = new ArrayList<>();

}
