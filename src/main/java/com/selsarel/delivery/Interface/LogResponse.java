package com.selsarel.delivery.Interface;

import java.util.ArrayList;
import java.util.HashMap;

public interface LogResponse{

    /**
     * There are two onResultShow overloads: this one takes a result list, and the one below takes
     * four plain strings.
     */
    void onResultShow(ArrayList<HashMap<Object, Object>> jsonResultList, String requestId, String isSelected, String payModeIdVal);
    void onResultError( String error_code, String message ,  String requestID);
    void onResultShow( String warehouseId, String fromNumber, String tillNumber ,  String authCode );
}
