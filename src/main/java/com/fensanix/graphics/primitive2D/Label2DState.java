package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.PrimitiveState;

/**
 * Holds a snapshot of all label specific data.
 * 
 * @see com.fensanix.graphics.PrimitiveState
 * 
 */
public class Label2DState implements PrimitiveState {

  /**
   * Label corners are captured when the snapshot is made.
   */
  private final BoundingBox boundingBox;

  /**
   * The size adjustment mode is captured together with the corners, so the snapshot holds both.
   */
  private final int sizeAdjustmentMode;

  /**
   * Create a new snapshot of the given label instance.
   * 
   * @param label the primitive whose data are snapshotted into this snapshot instance.
   */
  public Label2DState(Label2D label) {
    this.boundingBox = new BoundingBox(label.getLeft(), label.getTop(), label
        .getRight(), label.getBottom());
    this.sizeAdjustmentMode = label.getSizeAdjustmentMode();
  }

  /**
   * {@inheritDoc}
   */
  public final BoundingBox getBoundingBox() {
    // A new BoundingBox is built on every call instead of handing out the stored field.
    return new BoundingBox(boundingBox);
  }

  public final int getSizeAdjustmentMode() {
    return this.sizeAdjustmentMode;
  }

}
