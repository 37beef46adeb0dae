package com.fensanix.generic.math;

/**
 * <code>MathDynamicException</code> is the unchecked exception of the math package. It reports
 * input that has no meaningful result, for example a line of zero length, where callers do not
 * declare or catch a checked exception.
 */
public class MathDynamicException extends RuntimeException {

  /**
   * creates a new exception with the given message.
   *
   * @param message a description of the failure
   */
  public MathDynamicException(String message) {
    super(message);
  }
}
