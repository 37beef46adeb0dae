package com.fensanix.graphics;

/**
 * Class which represents an angle and in addition to data 
 * some static helper methods;
 * internally, all angles are stored in positive degrees less than 360
 *
 */
public class Direction{

 	// --------------------------------------------- 
	//->> instance section begin 
	//---------------------------------------------
 	/** the angle in degrees, at least 0 and less than 360 */
  private double angle = 0;
   
 	//---------------------------------------------
	//<<- instance section end 
	//---------------------------------------------

 	//---------------------------------------------
	//->> methods section begin 
	//---------------------------------------------
  /**
	 * Initializes a new instance of Direction.
	 *
	 * @param angle
   */
  public Direction(final double angle){
    setAngle(angle);
  }
  
  /**
	 * Initializes a new instance of Direction.
	 *
	 * @param directionString
   * @see #stringToAngle(String)
   */
  public Direction(final String directionString){
    setAngle(Direction.stringToAngle(directionString));
  }

	/**
	 * @param angle The angle to set.
	 */
	public void setAngle(double angle){
		// Adds full turns until the angle is non-negative, then reduces modulo 360. Examples: -30
		// gives 330, 725 gives 5, 360 gives 0.
		while (angle < 0){
			angle += 360;
		}
		this.angle = angle % 360;
	}
	
	/**
	 * @return Returns the angle.
	 */
	public double getAngle(){
		return angle;
	}

  /**
   * returns a descriptive string for some angles, which 
   * is better than writing the numeric angle string.
   *  
   * @param angle angle to correlate
   * @return a directional descriptive string, e.g. "East", 
   *         or the string which is the numerical representation 
   *         of the angle.
   * @see #stringToAngle
   */
  public static String angleToString(final double angle){
    // Exact double comparison, so 45.0000001 falls through to the numeric string. Only the eight
    // multiples of 45 below 360 have names.
    if (angle == 0.0d){
      return "East";
    } else if (angle == 45.0d){
      return "NorthEast";
    } else if (angle == 90.0d){
      return "North";
    } else if (angle == 135.0d){
      return "NorthWest";
    } else if (angle == 180.0d){
      return "West";
    } else if (angle == 225.0d){
      return "SouthWest";
    } else if (angle == 270.0d){
      return "South";
    } else if (angle == 315.0d){
      return "SouthEast";
    } else {
      return "" + angle;
    }
  }

  /**
	 * Returns the angle belonging to the descriptive string, i.e. 
   * returns 0 given the string "East".
   * The angles of the descriptive strings are counterclockwise 
   * from the eastern direction
	 *
	 * @param directionDesc descriptive string or numerical angle
	 * @return the angle in degrees
   */
  public static double stringToAngle(final String directionDesc){
    double result = 0;
    // Names are case-sensitive, and a null argument throws NullPointerException. Other text goes
    // to Double.parseDouble, which throws NumberFormatException if it is not numeric. The result
    // is not normalized here; setAngle does that in the constructor.
    if (directionDesc.equals("East")){
      result = 0.0d;
    } else if (directionDesc.equals("NorthEast")){
      result = 45.0d;
    } else if (directionDesc.equals("North")){
      result = 90.0d;
    } else if (directionDesc.equals("NorthWest")){
      result = 135.0d;
    } else if (directionDesc.equals("West")){
      result = 180.0d;
    } else if (directionDesc.equals("SouthWest")){
      result = 225.0d;
    } else if (directionDesc.equals("South")){
      result = 270.0d;
    } else if (directionDesc.equals("SouthEast")){
      result = 315.0d;
    } else {
      //if it is not a compound direction, 
      //we assume it to be the numerical representation 
      result = Double.parseDouble(directionDesc);
    }
    return result;
  }

	/* (non Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
    // Rounds first, so 44.6 prints as "NorthEast" and 30.4 as "30°".
    int angleI = (int) Math.round(angle) % 360;
    if (angleI % 45 == 0){
      return Direction.angleToString(angleI);
    } 
    return Math.round(angleI) + "\u00b0";
	}
	
	/**
	 * overrides equals in Object
	 */
	public boolean equals(Object obj){
		// Exact double comparison after normalization, so -90 and 270 are equal.
		if (obj instanceof Direction && ((Direction)obj).angle == angle){
			return true;
		}
		return false;
	}
	

	/**
	 * Returns a hashcode for this <code>Direction</code> instance.
	 * <p>
	 * @return a hashcode
	 */
	public int hashCode() {
		// Equal angles give equal hashes, e.g. 30.5 gives 366. Angles less than 1/12 degree apart
		// may collide.
		return (int) (12.0 * this.angle);
	}
	//---------------------------------------------
	//<<- methods section end 
	//---------------------------------------------
}
