/*
 * Checks an InteractionRestrictionInfo through validate, which returns no value.
 */
package com.fensanix.graphics.interaction;

public interface InteractionRestriction
{
    public void validate(InteractionRestrictionInfo info);
}
