package com.fensanix.graphics;

/**
 * The class <CODE>Size</CODE> holds the information about a shapes extensions along 
 * all dimensions.
 */
public class Size {

  /** index used to access the extension of the x dimension */
  public static final int X_EXTENSION         = 0;
  
  /** index used to access the extension of the y dimension */
  public static final int Y_EXTENSION         = 1;
  
  /** index used to access the extension of the z dimension */
  public static final int Z_EXTENSION         = 2;
  
  /**
   * array containing the extension for all dimensions
   */	
  public int[] extensions;

  /**
   * Default constructor setting the extensions of all dimensions to zero
   */	
  public Size() {	
    extensions = new int[2];
    extensions[X_EXTENSION] = 0;
    extensions[Y_EXTENSION] = 0;
  }

  /**
   * create a two-dimensional size object with the given
   * extension for x and y dimension
   * 
   * @param xExt the extension along the x dimension
   * @param yExt the extension along the y dimension
   */
  public Size(int xExt, int yExt) {
    extensions = new int[2];
    extensions[X_EXTENSION] = xExt;
    extensions[Y_EXTENSION] = yExt;
  }

  /**
   * create a three-dimensional size object with the given
   * extension for x, y and z dimension
   * 
   * @param xExt the extension along the x dimension
   * @param yExt the extension along the y dimension
   * @param zExt the extension along the z dimension
   */
  public Size(int xExt, int yExt, int zExt) {
    // Only this form, or an array of length three or more, makes Z_EXTENSION a valid index.
    extensions = new int[3];
    extensions[X_EXTENSION] = xExt;
    extensions[Y_EXTENSION] = yExt;
    extensions[Z_EXTENSION] = zExt;
  }

  /**
   * create a size object with the given
   * extensions
   * 
   * @param exts the extensions for all dimensions
   */
  public Size(int[] exts) {
    // Keeps the given array itself, unlike Size(Size), so later changes to exts show through here;
    // the dimension count is exts.length.
    this.extensions = exts;
  }

  /**
   * create a copy of the given size object
   * 
   * @param s the size object to be copied
   */
  public Size(Size s) {
    extensions = new int[s.extensions.length];
    System.arraycopy(s.extensions, 0, extensions, 0, extensions.length);
  }

  /**
   * returns the number of dimensions this size object contains
   * 
   * @return the number of dimensions this size object contains
   */
  public int getDimensions() {
    return extensions.length;
  }

  /**
   * Prints at most the first three extensions; for example Size(3, 4) gives "Size: x: 3, y: 4".
   */
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("Size: ");
    String[] prefixes = { "x: ", "y: ", "z: " };
    for (int i = 0; i < extensions.length && i < prefixes.length; i++) {
      buff.append(prefixes[i]);
      buff.append(Integer.toString(extensions[i]));
      if (i < extensions.length - 1) buff.append(", ");
    }
    return buff.toString();
  }
}
