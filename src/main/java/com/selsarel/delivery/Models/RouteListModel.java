/*
 * Status, version strings and Maindatum routes; unlike the other lists, sales_return_reason starts
 * null and holds untyped Objects.
 */
package com.selsarel.delivery.Models;

import java.util.ArrayList;
import java.util.List;

public class RouteListModel {

    public List<String> version = new ArrayList<>();
    public Integer status;
    public List<Object> sales_return_reason = null;
    public List<Maindatum> maindata = new ArrayList<>();

}
