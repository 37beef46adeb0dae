package com.fensanix.graphics;

/**
 * a basic interface for modeling a state of an implementing
 * object.
 *
 * @see Primitive
 */

public interface PrimitiveState {
}
