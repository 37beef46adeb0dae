/*
 * Wraps a dash pattern array so two patterns compare equal by content and print in the same
 * semicolon-separated form StrokeFormat uses.
 */
package com.fensanix.graphics;

import java.util.Arrays;

public class StrokePattern {

  private double[] pattern;

  public StrokePattern(double[] pattern) {
    setPattern(pattern);
  }

  public double[] getPattern() {
    return pattern;
  }

  /**
   * Stores the caller's array without copying, so later changes to it show through here.
   */
  public void setPattern(double[] pattern) {
    this.pattern = pattern;
  }

  public boolean equals(Object o) {
    if (o instanceof StrokePattern) {
      if (Arrays.equals(pattern, ((StrokePattern)o).pattern))
	return true;
    }
    return false;
  }
    
  /**
   * Each element is weighted by i%10, so indices 0, 10, 20 add nothing; e.g. {18, 6} gives 1 +
   * 18*0 + 6*1 = 7.
   */
  public int hashCode() {
    int code = 1;
    for (int i = 0; i < pattern.length; i++) {
      code += pattern[i]*(i%10);
    }
    return code;
  }



  public String toString() {
    return StrokeFormat.patternToString(pattern);
  }
}
