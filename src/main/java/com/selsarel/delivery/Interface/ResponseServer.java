package com.selsarel.delivery.Interface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This interface is used to return the values to service class or any activity classes from API fetch and server class.
 */
public interface ResponseServer {

    void onResultShow(ArrayList<HashMap<Object, Object>> jsonResultList, String requestId);

    /**
     * A status-only overload for replies without a list; requestId still tells the requests apart.
     */
    void onResultShow(String resultStatus, String requestId);

    void onResultError( String error);

}
