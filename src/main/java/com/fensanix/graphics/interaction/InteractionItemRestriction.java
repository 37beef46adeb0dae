/*
 * Checks one Coordinate through validate, which returns no value.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Coordinate;

public interface InteractionItemRestriction
{
    public void validate(Coordinate location);
}
