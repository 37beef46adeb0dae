package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.PrimitiveState;

/**
 * Holds a snapshot of all ellipse specific data.
 * 
 * @see com.fensanix.graphics.PrimitiveState
 * 
 */
public class Ellipse2DState implements PrimitiveState {

  /**
   * Corners are captured when the snapshot is made. Later edits to the ellipse do not change them.
   */
  private final BoundingBox boundingBox;

  /**
   * Create a new snapshot of the given ellipse instance.
   * 
   * @param ellipse the primitive whose data are snapshotted into this snapshot instance.
   */
  public Ellipse2DState(Ellipse2D ellipse) {
    boundingBox = new BoundingBox(ellipse.getLeft(), ellipse.getTop(), ellipse
        .getRight(), ellipse.getBottom());
  }

  /**
   * {@inheritDoc}
   */
  public final BoundingBox getBoundingBox() {
    // A new BoundingBox is built on every call instead of handing out the stored field.
    return new BoundingBox(boundingBox);
  }

}
