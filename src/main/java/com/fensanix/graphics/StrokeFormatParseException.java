/*
 * Signals a stroke format parsing problem, passing only its message on to the StaticException
 * base.
 */
package com.fensanix.graphics;

import com.fensanix.generic.util.StaticException;

/** Exception fuer Parsing-Probleme in Strokeformate.
 */
public class StrokeFormatParseException extends StaticException { 
  public StrokeFormatParseException(String msg) {
    super(msg);
  }
}
