package com.fensanix.generic.attribute.event;

import java.util.EventListener;

/**
 * Receives the changes of an AttributableOnSet.
 */
public interface AttributableOnSetListener extends EventListener {

    /**
     * Called synchronously after attributes of the source changed.
     */
    public void attributesChanged(AttributableOnSetEvent event);
}
