/*
 * Validates a semicolon-separated pattern string by parsing it with StrokeFormat.stringToPattern
 * and requiring at least one segment, no negative segment and a positive total length, so an empty
 * string fails as having no elements. On failure, validate keeps the reason followed by the
 * rejected value in a message that trace later appends. Each call overwrites the message, so trace
 * reports only the latest validation.
 */
package com.fensanix.graphics;

import com.fensanix.generic.constraint.Constraint;

/** Constraint fuer ein Strichmuster.
 */
public class StrokePatternConstraint implements Constraint {

  private String message;


  public boolean validate(Object value) {
    message = "";
    boolean valid = false;
    try {
      if (value instanceof String) {
	String pattern = (String) value;
	double[] patternParsed = StrokeFormat.stringToPattern(pattern);
	if (patternParsed.length > 0) {
	  double sum = 0.0d;
	  for (int i = 0; i < patternParsed.length; i++) {
	    if (patternParsed[i] < 0) {
	      message = "Segment lengths must not be negative.";
	      // Setting sum to -1 makes both later checks fail, so the negative-segment message is
	      // kept.
	      sum = -1.0d;
	      break;
	    }
	    sum += patternParsed[i];
	  }
	  if (sum > 0.0d) {
	    valid = true;
	  } else if (sum == 0.0d) {
	    message = "The length of the segments must be greater than 0.";
	  }
	} else {
	  message = "The pattern must at least contain one element.";
	}
      } else {
	message = "Value must be of type string.";
      }
    } catch (java.lang.NumberFormatException exc) {
      message = "The value is not parseable into decimals. Please "+
	"use the format: \"##.####;##.####;...\"!";
    } catch (java.lang.Exception exc) {
      message = "Unknown error during value validation!";
    }
    if (!valid) 
      message += "\n(value: '"+value+"')";
    return valid;
  }


  public void trace(StringBuffer sb) {
    sb.append(message);
  }

  public Constraint intern() {
    return this;
  }

  public String toString() {
    return "Stroke pattern constraint";
  }

}
