/*
 * Callback contract with two onResultShow overloads, one for a list of key-value rows with
 * request, selection and pay-mode values and one for a single order's response text, plus
 * onResultError keyed by order id, status and base type.
 */
package com.selsarel.delivery.Interface;

import java.util.ArrayList;
import java.util.HashMap;

public interface LogResponse{

    void onResultShow(ArrayList<HashMap<Object, Object>> jsonResultList, String requestId, String isSelected, String payModeIdVal);
    void onResultError(String orderId, String status, String baseType);
    void onResultShow(String orderId, String response, String status, String baseType);
}
