package com.selsarel.delivery.Models;

/**
 * getType must return TYPE_HEADER (0) or TYPE_EVENT (1), because subclasses rely on these values.
 */
public abstract class RouteBaseItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;


    /**
     * Returns the view type of this section.
     */
    public abstract int getType();

}
