package com.fensanix.graphics;

/**
 * implements a coordinate in 2 or 3d. 
 * the components array is public;
 * getters and setters for the single components are provided as well.
 */
public final class Coordinate {

  // -------------------------------------------------- 
	//->> constants section begin 
	//-------------------------------------------------- 
  /** array index of the x component */
	public static final int X_COMPONENT = 0;
  /** array index of the y component */
	public static final int Y_COMPONENT = 1;
  /** array index of the z component */
	public static final int Z_COMPONENT = 2;
  
 	//-------------------------------------------------- 
	//<<- constants section end 
	//-------------------------------------------------- 
	
  // -------------------------------------------------- 
	//->> instance section begin 
	//-------------------------------------------------- 
  /** 
   * the components of this coordinate
   */
  public int[] components;

  //-------------------------------------------------- 
	//<<- instance section end 
	//-------------------------------------------------- 
	 
 	//-------------------------------------------------- 
	//->> methods section begin 
	//-------------------------------------------------- 
	/**
	 * creates a new coordinate in 2d;
   * the components represent a position in 2d space;
	 *
	 */
  public Coordinate() {
    // Two components, both 0. getZ and setZ on such a coordinate throw
    // ArrayIndexOutOfBoundsException.
    components = new int[2];
  }
  
	/**
	 * creates a new coordinate;
   * the components represent a position in 2/3d space;
	 *
	 * @param dimensions number of dimensions
	 */
  public Coordinate(int dimensions) {
    // All components start at 0, and a negative count throws NegativeArraySizeException. Most
    // methods read indices 0 and 1, so at least two components are needed.
    components = new int[dimensions];
  }
  
  /**
	 * creates a new coordinate in 2d
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 */
  public Coordinate(int x, int y) {
    components = new int[2];
    components[X_COMPONENT] = x;
    components[Y_COMPONENT] = y;
  }
  
  /**
	 * creates a new coordinate in 3d
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param z z coordinate
	 */
  public Coordinate(int x, int y, int z) {
    components = new int[3];
    components[X_COMPONENT] = x;
    components[Y_COMPONENT] = y;
    components[Z_COMPONENT] = z;
  }
	
	/** 
   * creates a new coordinate with the given components
	 *
	 * @param components the components
	 */
	public Coordinate(final int[] components) {
		// The array is shared, not copied. Later changes through either reference show up in this
		// coordinate.
		this.components = components;
	}
  
  /**
   * creates a new coordinate with a copy of the components 
   * of the given coordinate
   *
   * @param coordinate the coordinate to copy
   */
  public Coordinate(final Coordinate coordinate) {
    // The values are copied, so the new coordinate does not depend on the source array.
    this.components = new int[coordinate.components.length];
    System.arraycopy(coordinate.components, 0, 
                     this.components, 0, 
                     this.components.length);
  }
  
	/**
	 * returns the number of dimensions in this coordinate
	 *
	 * @return number of components
	 */
	public int getDimensions() {
		return this.components.length;
	}
  
  /**
	 * Returns the x component 
   * 
	 * @return the x component
	 */
	public int getX() {
		return components[X_COMPONENT];
	}
  
  /**
	 * Sets the x component 
   * 
	 * @param x the new x component
	 */
  public void setX(int x){
    this.components[X_COMPONENT] = x;
  }
	
  /**
	 * Returns the y component 
   * 
	 * @return the y component
	 */
	public int getY() {
		return components[Y_COMPONENT];
	}
  
  /**
	 * Sets the y component 
   * 
	 * @param y the new y component
	 */
  public void setY(int y){
    this.components[Y_COMPONENT] = y;
  }
	
  /**
	 * Returns the z component 
   * 
	 * @return the z component
	 */
	public int getZ() {
		return components[Z_COMPONENT];
	}

  /**
	 * Sets the z component 
   * 
	 * @param z the new z component
	 */
  public void setZ(int z){
    this.components[Z_COMPONENT] = z;
  }
  
  /**
   * two coordinates are equal if they have the same number of 
   * dimensions and equal components
   */
  public boolean equals(Object obj){
    // The instanceof test alone already rejects null.
    if (obj == null || !(obj instanceof Coordinate)){
      return false;
    }
    Coordinate other = (Coordinate) obj;
    if (other.components.length != components.length){
      return false;
    }
    // Any length other than 2 compares every component.
    int dims = components.length;
    if (dims == 2){
      return (other.components[X_COMPONENT] == components[X_COMPONENT]
              && other.components[Y_COMPONENT] == components[Y_COMPONENT]);
    }
    for (int i = 0; i < dims; i++){
      if (other.components[i] != components[i]){
        return false;
      }
    }
    return true;
  } 
  
  /**
   * compares this coordinate with another coordinate;
   * the argument must not be <code>null</code>.
   * 
   * @param other the coordinate to compare with
   * @return <code>true</code>, if both coordinates have the same 
   *         dimensions and equal components
   */
  public boolean equals(Coordinate other){
    // This overload is chosen over equals(Object) whenever the argument's static type is
    // Coordinate. A null argument throws NullPointerException.
    if (other.components.length != components.length){
      return false;
    }
    int dims = components.length;
    if (dims == 2){
      return (other.components[X_COMPONENT] == components[X_COMPONENT]
              && other.components[Y_COMPONENT] == components[Y_COMPONENT]);
    }
    for (int i = 0; i < dims; i++){
      if (other.components[i] != components[i]){
        return false;
      }
    }
    return true;
  }
  
  public int hashCode() {
    // Example: (1, 2) gives 47*31+1 = 1458, then 1458*31+2 = 45200. Overflow wraps silently.
    int result = 47;
    // A null components array yields 47 instead of failing.
    for (int i = 0; components != null && i < components.length; i++) {
      result = 31 * result + components[i];
    }
    return result;
  }
  
  public String toString(){
    // Every length other than 3 prints only x and y, e.g. "(3, 4)".
    if (components.length == 3){
      StringBuffer buffer = new StringBuffer();
      buffer.append("(").append(components[X_COMPONENT]);
      buffer.append(", ").append(components[Y_COMPONENT]);
      buffer.append(", ").append(components[Z_COMPONENT]);
      buffer.append(")");
      return buffer.toString();
    }
    StringBuffer buffer = new StringBuffer();
    buffer.append("(").append(components[X_COMPONENT]);
    buffer.append(", ").append(components[Y_COMPONENT]);
    buffer.append(")");
    return buffer.toString(); 
  }
	//-------------------------------------------------- 
	//<<- methods section end 
	//-------------------------------------------------- 
	 
}
