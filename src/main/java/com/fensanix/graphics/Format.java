package com.fensanix.graphics;

/**
 * basic <i>style description</i> interface;
 * a format provides a canonical string description of itself.
 *
 */
public interface Format{
  
	//---------------------------------------------
	//->> methods section begin 
	//---------------------------------------------
  /** 
   * returns a string representation of the format
   * 
   * @see java.lang.Object#toString()
   */
  public String toString();

  /**
   * returns the canonic string which is absolutely identical when 
   * calling with equivalent objects of class <b>java.lang.String</b> 
   * as arguments; ideal to use as a key for maps.
   * 
   * @return the canonic description
   * @see java.lang.Object#toString()
   */
  public String getCanonicalDescription();

	//---------------------------------------------
	//<<- methods section end 
	//---------------------------------------------
  
}
