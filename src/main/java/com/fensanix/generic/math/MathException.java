package com.fensanix.generic.math;

/**
 * <code>MathException</code> is the checked exception of the math package. It is thrown when an
 * operation has no result, for example when a singular transform is inverted.
 */
public class MathException extends Exception {

  /**
   * creates a new exception with the given message.
   *
   * @param message a description of the failure
   */
  public MathException(String message) {
    super(message);
  }
}
