package com.fensanix.graphics.image;

import com.fensanix.generic.util.Base64;
import com.fensanix.generic.util.DynamicException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class describes a simple raster.
 * It can be initialized in two modes
 * - indexed raster
 * - ARGB raster
 * In indexed mode you can define the following data
 * - width, height
 * - set of colors
 * - set values for raster
 * - colors for raster elements
 * All colors are indexed starting from 0.
 * Accessing the color set of a non indexed raster throws DynamicException.
 *
 * In ARGB mode you can define the following data
 * - width, height
 * - colors for raster elements
 * All colors are described in ARGB way
 *
 * How to create indexes raster with 64 x 64 size and 3 colors
 * <code>
 * Raster raster = new Raster(64, 64, 3);
 * </code>
 * How to define indexed colors set
 * <code>
 * raster.setIndexedColor(0, 0x00); // color with zero index
 * raster.setIndexedColor(1, 0xFF); // color with later index
 * raster.setIndexedColor(2, 0x0F); // color with later index
 * </code>
 * How to set required color to raster values
 * <code>
 * raster.setColorIndex(0, 0, 2); // color 0x0F (2 in colors array) set to raster in elem (0, 0)
 * </code>
 */
public class Raster {
  /**
   * Raster type codes. A usedBitCount below 32 always gives INDEXED; otherwise the raster is ARGB.
   */
  public final static int INDEXED = 0;
  public final static int ARGB = 10;
  /**
   * Operator codes for blt. Any other value makes blt do nothing.
   */
  public final static int A_AND_B = 0;
  public final static int SRC_COPY = 1;

  // description of raster
  protected int width = 0;
  protected int height = 0;
  // type is used in work with raster methods
  protected int type = Raster.ARGB;

  // define number of used bits to store color indexes
  protected int usedBitCount;

  // palette of colors
  protected int[] colors;

  // raster data
  protected int[][] rasterData;

  // transparency level scaled to 0..255
  protected double transparency = 0.0;
  /**
   * Alpha is kept pre-shifted into the top byte, so fill can OR it straight onto a colour.
   * 0xFF000000 is fully opaque and matches transparency 0.
   */
  protected int alpha = 0xFF000000;

  /**
   * Create raster that is indexed if colorCount colors fit into 8 bits
   * @param width int
   * @param height int
   * @param colorCount int
   */
  public Raster(int width, int height, int colorCount) {
    // get necessary bits count to keep colorCount colors
    this.usedBitCount = getUsedBits(colorCount);

    // define raster type
    if (usedBitCount < 32)
      this.type = Raster.INDEXED;
    else
      this.type = Raster.ARGB;

    // create support logical elements
    switch(this.type) {
      case Raster.INDEXED:
        // Counts of 1 to 256 give an indexed raster with a zeroed palette of exactly colorCount
        // entries. Zero, negative or larger counts give ARGB with an empty palette.
        this.colors = new int[colorCount];
      break;

      case Raster.ARGB:
        this.colors = new int[0];
        break;
    }

    // create raster
    create(width, height);
  }

  /**
   * Create indexed raster with predefined set of colors
   * @param width int
   * @param height int
   * @param colors int[]
   */
  public Raster(int width, int height, int[] colors) {
    // get necessary bits count to keep colorCount colors
    this.usedBitCount = getUsedBits(colors.length);

    // define raster type
    if (usedBitCount < 32)
      this.type = Raster.INDEXED;
    else
      this.type = Raster.ARGB;

    // create support logical elements
    switch(this.type) {
      case Raster.INDEXED:
        // init set of colors
        this.colors = new int[colors.length];
        // The palette is copied, so later changes to the caller's array do not reach this raster.
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
      break;

      case Raster.ARGB:
        this.colors = new int[0];
        break;
    }

    // create raster
    create(width, height);
  }

  /**
   * Create indexed raster with predefined set of colors and raster data values
   * @param width int
   * @param height int
   * @param rasterData  int[][]
   * @param colors int[]
   */
  public Raster(int width, int height, int[][] rasterData, int[] colors) {
    // get necessary bits count to keep colorCount colors
    this.width = width;
    // This constructor skips create() and takes rasterData in its stored form. For an indexed
    // raster each row must already hold packed indexes: width 40 with 2-bit indexes, 16 per int,
    // needs 3 ints. Row count and length come from the array, not from width and height.
    this.height = height;
    this.usedBitCount = getUsedBits(colors.length);

    // define raster type
    if (usedBitCount < 32)
      this.type = Raster.INDEXED;
    else
      this.type = Raster.ARGB;

    // create support logical elements
    switch(this.type) {
      case Raster.INDEXED:
        // init set of colors
        this.colors = new int[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
      break;

      case Raster.ARGB:
        this.colors = new int[0];
        break;
    }

    // create raster data
    this.rasterData = new int[rasterData.length][];
    for (int y = rasterData.length - 1; y >= 0; y--) {
      // Each row is copied, so the caller's array stays independent of this raster.
      this.rasterData[y] = new int[rasterData[y].length];
      System.arraycopy(rasterData[y], 0, this.rasterData[y], 0, this.rasterData[y].length);
    }
  }

  /**
   * Get width of raster
   * @return int
   */
  public int getWidth() {
    return width;
  }

  /**
   * Get height of raster
   * @return int
   */
  public int getHeight() {
    return height;
  }

  /**
   * Get transparency level of the raster in percent
   * @return int
   */
  public int getTransparency() {
    // transparency is kept on a 0..255 scale. Level 50 is stored as 127.5 and read back as 50.
    return (int)Math.round(transparency * 100D / 255D);
  }

  /**
   * Set transparency level of the raster in percent
   * @param level int 0 - non transparent raster, 100 - transparent raster
   */
  public void setTransparency(int level) {
    transparency = level * 255D / 100D;
    // The alpha byte is the inverse of transparency: level 0 gives 0xFF000000, level 50 gives
    // 0x7F000000 and level 100 gives 0. Only the low byte is kept, so levels outside 0..100 wrap
    // instead of clamping.
    alpha = ((int)(255D - transparency) & 0xFF) << 24;
  }

  /**
   * This method returns all raster pixels as a flat array.
   * @return int[]
   */
  private final int[] toFlatArray() {
    // Rows are laid out back to back, width ints each, in the same row-major layout that toRows
    // rebuilds. An indexed row stores fewer ints (packed indexes); the rest of its slot stays 0.
    int height = getHeight();
    int width = getWidth();

    // create flat array
    int data[] = new int[height * width];
    for (int i=0, index=0; i<height; i++) {
      System.arraycopy(this.rasterData[i], 0, data, index, this.rasterData[i].length);
      index += width;
    }

    return data;
  }

  /**
   * This method restores rows from flat int array.
   * @param data int[]
   * @param width int number of columns per row
   * @param height int number of rows
   * @return int[][]
   */
  private final static int[][] toRows(int[] data, int width, int height) {
    // Inverse of toFlatArray: row i starts at data[i * width], so data must hold at least width *
    // height ints.
    int[][] rasterData = new int[height][];
    for (int i=0, index=0; i<height; i++) {
      rasterData[i] = new int[width];
      System.arraycopy(data, index, rasterData[i], 0, width);
      index += width;
    }

    return rasterData;
  }

  /**
   * This method returns base64 representation of this raster as packed GZIP stream.
   *
   * @return String
   */
  public String encode() {
    return encode(true);
  }

  /**
   * This method returns base64 representation of this raster, optionally as GZIP stream.
   *
   * @param compressed boolean
   * @return String
   */
  public String encode(boolean compressed) {
    byte[] pixelBytes = Base64.toByteArray(toFlatArray());

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream os = null;
    try {
      // The GZIP wrapping is not recorded in the stream, so decode must later be given the same
      // compressed flag.
      if (compressed) os = new ObjectOutputStream(new GZIPOutputStream(bos));
      else os = new ObjectOutputStream(bos);
      // Stream layout is width, height, palette, pixel bytes. decode reads them back in exactly
      // this order, so both must change together.
      os.writeInt(getWidth());
      os.writeInt(getHeight());
      os.writeObject(this.colors);
      os.writeObject(pixelBytes);
    } catch (IOException e) {
      // ignored, whatever has been written is encoded
    } finally {
      if (os != null) {
        try {
          // Closing also finishes the GZIP stream and flushes buffered object data. bos must only
          // be read after this, or the output is cut short.
          os.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    byte[] bytes = bos.toByteArray();
    return Base64.encode(bytes);
  }

  /**
   * This method decodes packed base64 and packed GZIP representation as a raster.
   *
   * @param source String
   * @return Raster
   */
  public static Raster decode(String source) {
    return decode(source, true);
  }

  /**
   * This method decodes base64 and, optionally, GZIP representation as a raster.
   *
   * @param source String
   * @param compressed boolean
   * @return Raster
   */
  public static Raster decode(String source, boolean compressed) {
    byte[] bytes = Base64.decode(source);
    ObjectInputStream is = null;
    // Stays null, and is returned as null, if reading fails with an IOException or
    // ClassNotFoundException; the error is only printed.
    Raster raster = null;
    try {
      if (compressed) is = openRasterStream(new GZIPInputStream(new ByteArrayInputStream(bytes)));
      else is = openRasterStream(new ByteArrayInputStream(bytes));
      final int width = is.readInt();
      final int height = is.readInt();
      final int[] colors = (int[]) is.readObject();
      final byte[] data = (byte[]) is.readObject();
      // The palette and packed rows go into the copying constructor, which again chooses the
      // raster type from the palette length.
      raster = new Raster(width, height, toRows(Base64.toIntArray(data), width, height), colors);
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (ClassNotFoundException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (is != null) is.close();
      } catch (IOException ex1) {
        ex1.printStackTrace();
      }
    }

    return raster;
  }

  /**
   * Opens an object stream that only resolves the array types written by encode.
   *
   * @param in InputStream
   * @return ObjectInputStream
   * @throws IOException
   */
  private static ObjectInputStream openRasterStream(InputStream in) throws IOException {
    // Only the int[] and byte[] written by encode ("[I" and "[B") may be resolved. Any other class
    // or proxy fails with InvalidClassException, which decode catches as an IOException and
    // answers with null. Width and height are read with readInt and never reach resolveClass.
    return new ObjectInputStream(in) {
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName();
        if (!"[I".equals(name) && !"[B".equals(name))
          throw new InvalidClassException(name, "unexpected class in raster stream");
        return super.resolveClass(desc);
      }

      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("unexpected proxy class in raster stream");
      }
    };
  }

  /**
   * Get alpha value of the raster
   * @return int
   */
  public int getAlpha() {
    return alpha >>> 24;
  }

  /**
   * Get value of red channel for RGB-raster
   * @param x int
   * @param y int
   * @return int
   */
  public int getR(int x, int y) {
    // Channel accessors act only on ARGB rasters: for an indexed raster getters return 0 and
    // setters do nothing.
    switch(type) {
      case Raster.INDEXED:
        return 0;

      default:
        return (rasterData[y][x] & 0x00FF0000) >> 16;
    }
  }

  /**
   * Set value of red channel for RGB-raster
   * @param x int
   * @param y int
   * @param r int
   */
  public void setR(int x, int y, int r) {
    switch(type) {
      case Raster.INDEXED:
        return;

      case Raster.ARGB:
        // The other channels are kept. r is cut to its low byte, so 0x1FF stores 0xFF.
        rasterData[y][x] = rasterData[y][x] & 0xFF00FFFF | ((r & 0xFF) << 16);
        break;
    }
  }

  /**
   * Get value of green channel for RGB-raster
   * @param x int
   * @param y int
   * @return int
   */
  public int getG(int x, int y) {
    switch(type) {
      case Raster.INDEXED:
        return 0;

      default:
        return (rasterData[y][x] & 0x0000FF00) >> 8;
    }
  }

  /**
   * Set value of green channel for RGB-raster
   * @param x int
   * @param y int
   * @param g int
   */
  public void setG(int x, int y, int g) {
    switch(type) {
      case Raster.INDEXED:
        return;

      case Raster.ARGB:
        rasterData[y][x] = rasterData[y][x] & 0xFFFF00FF | ((g & 0xFF) << 8);
        break;
    }

    return;
  }

  /**
   * Get value of blue channel for RGB-raster
   * @param x int
   * @param y int
   * @return int
   */
  public int getB(int x, int y) {
    switch(type) {
      case Raster.INDEXED:
        return 0;

      default:
        return rasterData[y][x] & 0x000000FF;
    }
  }

  /**
   * Set value of blue channel for RGB-raster
   * @param x int
   * @param y int
   * @param b int
   */
  public void setB(int x, int y, int b) {
    switch(type) {
      case Raster.INDEXED:
        return;

      case Raster.ARGB:
        rasterData[y][x] = rasterData[y][x] & 0xFFFFFF00 | (b & 0xFF);
        break;
    }

    return;
  }

  /**
   * Get color of the raster element; for indexed raster the palette color is returned
   * @param x int
   * @param y int
   * @return int
   */
  public int get(int x, int y) {
    switch(type) {
      case Raster.INDEXED:
        int pixelsPerElement = getDivider();
        int element = x / pixelsPerElement;
        // Example with 2-bit indexes: 16 fit in an int, so x = 21 lives in element 1 at shift 10,
        // under mask 0x3 << 10.
        int shift = (x % pixelsPerElement) * usedBitCount;
        int mask = getMask(shift);

        // The unsigned shift is needed because with 8-bit indexes the top slot has shift 24 and a
        // negative mask. The index must be below colors.length, since the palette may be shorter
        // than the slots allow: 3 colours still use 2 bits.
        return colors[((rasterData[y][element] & mask) >>> shift)];

      default:
        return rasterData[y][x];
    }
  }

  /**
   * Set RGB color to raster or
   * set index of the matching palette color for indexed raster
   * @param x int
   * @param y int
   * @param r int
   * @param g int
   * @param b int
   */
  public void set(int x, int y, int r, int g, int b) {
    set(x, y, r << 16 | g << 8 | b);
  }

  /**
   * Set RGB color to raster or
   * set index of the matching palette color for indexed raster
   * @param x int
   * @param y int
   * @param color int
   */
  public void set(int x, int y, int color) {
    switch(type) {
      case Raster.INDEXED:
        // The lookup compares RGB only and ignores alpha. A colour missing from the palette is
        // stored as index 0.
        int colorIndex = Math.max(0, indexOf(color));
        int pixelsPerElement = getDivider();
        int element = x / pixelsPerElement;
        int shift = (x % pixelsPerElement) * usedBitCount;
        int mask = getMask(shift);

        // clear color index and set color index
        rasterData[y][element] = rasterData[y][element] & (~mask);
        // The slot is cleared first so that bits of the previous index do not survive the OR.
        rasterData[y][element] = rasterData[y][element] | (colorIndex << shift);
        break;

      case Raster.ARGB:
        // The colour is stored as given; unlike fill, the raster's alpha is not applied here.
        rasterData[y][x] = color;
        break;
    }
  }

  /**
   * Get color index by color value for indexed raster
   * @param color int
   * @return int
   */
  public int indexOf(int color) {
    // The search runs from the end, so if several palette entries share an RGB value the highest
    // index wins. Returns -1 if none matches.
    for (int i = colors.length - 1; i >= 0; i--)
      if ((colors[i] & 0x00FFFFFF) == (color & 0x00FFFFFF))
        return i;

    return -1;
  }

  /**
   * Verify whether the current color set contains the given color value
   * @param color int
   * @return boolean
   */
  public boolean hasColor(int color) {
    // Unlike indexOf, the whole 32-bit value including alpha must match.
    for (int i = colors.length - 1; i >= 0; i--)
      if (colors[i] == color)
        return true;

    return false;
  }

  /**
   * Get index of color for x, y for indexed raster
   * @param x int
   * @param y int
   * @return int
   */
  public int getColorIndex(int x, int y) {
    // -1 marks an ARGB raster, which has no indexes.
    if (this.type == Raster.ARGB)
      return -1;

    int pixelsPerElement = getDivider();
    int element = x / pixelsPerElement;
    int shift = (x % pixelsPerElement) * usedBitCount;
    // get value for current element
    int mask = getMask(shift);
    return ((rasterData[y][element] & mask) >>> shift);
  }

  /**
   * Set index of color for x, y
   * @param x int
   * @param y int
   * @param colorIndex int
   */
  public void setColorIndex(int x, int y, int colorIndex) {
    if (this.type != Raster.ARGB) {
      int pixelsPerElement = getDivider();
      int element = x / pixelsPerElement;
      int shift = (x % pixelsPerElement) * usedBitCount;
      // get value for current element
      int mask = getMask(shift);

      // clear color index and set color index
      rasterData[y][element] = rasterData[y][element] & (~mask);
      // colorIndex is not masked. It must fit in usedBitCount bits, or the extra bits land in the
      // neighbouring slots of the same int. ARGB rasters ignore this call.
      rasterData[y][element] = rasterData[y][element] | (colorIndex << shift);
    }
  }

  /**
   * Get indexed color for color index
   * @param colorIndex int
   * @return int
   */
  public int getIndexedColor(int colorIndex) {
    switch(type) {
      case Raster.INDEXED:
        return colors[colorIndex];

      default:
        throw new DynamicException("non index raster model");
    }
  }

  /**
   * Set indexed color for color index
   * @param colorIndex int
   * @param value int
   */
  public void setIndexedColor(int colorIndex, int value) {
    switch(type) {
      case Raster.INDEXED:
        colors[colorIndex] = value;
        break;

      default:
        throw new DynamicException("non index raster model");
    }
  }

  /**
   * Clear raster
   */
  public void clear() {
    // Every stored int becomes 0: palette index 0 for indexed rasters, and transparent black for
    // ARGB.
    for (int i=0; i<rasterData.length; i++) {
      for (int j=0; j<rasterData[i].length; j++) {
        rasterData[i][j] = 0x00;
      }
    }
  }

  /**
   * Fill the raster with the required color
   * @param r int
   * @param g int
   * @param b int
   */
  public void fill(int r, int g, int b) {
    fill(r << 16 | g << 8 | b);
  }

  /**
   * Fill the raster with the required color
   * @param color int
   */
  public void fill(int color) {
    // Alpha in the argument is dropped; an ARGB fill uses the raster's own alpha instead.
    color = color & 0x00FFFFFF;
    int filler = 0x00;

    switch(type) {
      case Raster.INDEXED:
        // repeat the color index over the whole int
        int index = Math.max(0, indexOf(color));
        // Repeats the index into every slot of the int, e.g. index 1 with 2-bit slots gives
        // 0x55555555. The loop ends once the index is shifted out, and index 0 leaves filler at 0.
        while (index != 0) {
          filler = filler | index;
          index = index << usedBitCount;
        }

        break;

      case Raster.ARGB:
        filler = alpha | color;
        break;
    }

    // Every int in the row is set, including the slots past width in the last int of an indexed
    // row.
    for (int i=0; i<rasterData.length; i++)
      for (int j=0; j<rasterData[i].length; j++)
        rasterData[i][j] = filler;
  }

  /**
   * Method is used to merge rasters and colors
   * In this method raster is transferred as destination but it is permissible to transfer other raster
   *
   * @param source Raster
   * @param operator int
   */
  public void blt(Raster source, int operator) {
    // SRC_COPY copies source into this raster. A_AND_B ANDs this raster in place, with source as
    // the mask.
    switch(operator) {
      case Raster.SRC_COPY:
        Raster.blt(this, source, null, operator);
        return;

      case Raster.A_AND_B:
        Raster.blt(this, this, source, operator);
        return;
    }
  }

  /**
   * Build raster with required width and height
   * @param width int
   * @param height int
   */
  public void create(int width, int height) {
    // Reallocates rasterData, so existing pixels are lost; palette, type and transparency are
    // kept.
    this.width = width;
    this.height = height;

    createRaster();
  }

  /**
   * Release colors and raster data
   */
  public void dispose() {
    // Afterwards any palette access, and any pixel access until create is called again, throws
    // NullPointerException.
    this.colors = null;
    this.rasterData = null;
  }

  /**
   * Create string description of the Raster
   * @return String
   */
  public String toString() {
    String typeString = "UNDEFINED";
    switch(type) {
      case Raster.INDEXED:
        typeString = "INDEXED";
        break;
      case Raster.ARGB:
        typeString = "ARGB";
        break;
    }

    return (new StringBuffer())
            .append("Raster, ")
            .append(typeString)
            .append(" [")
            .append("width=").append(width).append(", ")
            .append("height=").append(height).append(", ")
            .append("transparency=").append(getTransparency()).append("%")
            .append("]")
            .toString();
  }

  public int hashCode() {
    // Identity-based, so two rasters with the same size and pixels are not equal. This keeps
    // hashCode and equals consistent.
    return System.identityHashCode(this);
  }

  public boolean equals(Object instance) {
    if (!(instance instanceof Raster))
      return false;

    return this == instance;
  }

  //---------------- SERVICE METHODS

  /**
   * Create table of raster values
   */
  protected void createRaster() {
    // get divider
    int pixelsPerElement = getDivider();

    int realWidth = width / pixelsPerElement;
    // Rounds the ints per row up: width 65 with 2-bit indexes, 16 per int, needs 5 ints, not 4.
    // IEEEremainder is nonzero exactly when width is not a multiple of pixelsPerElement.
    if (Math.IEEEremainder(width, pixelsPerElement) != 0.0)
      realWidth += 1;

    // create raster data
    rasterData = new int[height][];
    // for each line
    for (int i=0; i<height; i++)
      rasterData[i] = new int[realWidth];
  }

  /**
   * Define necessary bits count to keep info about colorCount colors
   * @param colorCount int
   * @return int
   */
  protected int getUsedBits(int colorCount) {
    // Index widths are only 1, 2, 4 or 8, e.g. 3 colours give 2 bits and 17 give 8. 32 marks
    // counts of zero or less, or above 256, which the constructors turn into ARGB.
    int usedBitCount = 32;

    // get info about size of color set that uses at this model
    // and try find more little size that is possible description the full color set
    if ((colorCount > 0) && (colorCount <= 2)) { // possible 2 color
      usedBitCount = 1;
    }
    else if ((colorCount > 0) && (colorCount <= 4)) { // possible 4 color
      usedBitCount = 2;
    }
    else if ((colorCount > 0) && (colorCount <= 16)) { // possible 16 color
      usedBitCount = 4;
    }
    else if ((colorCount > 0) && (colorCount <= 256)) { // possible 256 color
      usedBitCount = 8;
    }

    return usedBitCount;
  }

  /**
   * Get pixel count for one integer value
   * @return int
   */
  protected int getDivider() {
    // For 32 bits pixelsPerElement stays 1, so ARGB rows hold one pixel per int.
    int pixelsPerElement = 1;

    // int range is 32, so it is possible to present
    // 1 bit  -> 32
    // 2 bits -> 16
    // 3 bits -> 8
    // 4 bits -> 8
    // 5 bits -> 4
    // 6 bits -> 4
    // 7 bits -> 4
    // 8 bits -> 4
    if (usedBitCount == 1)
      pixelsPerElement = 32;

    else if (usedBitCount == 2)
      pixelsPerElement = 16;
    else
      // usedBitCount is 3 or 4
      if (usedBitCount <= 4)
        pixelsPerElement = 8;

      else
        if (usedBitCount <= 8)
          pixelsPerElement = 4;

    return pixelsPerElement;
  }

  /**
   * Get mask for valid bits
   * @param shift int
   * @return int
   */
  protected int getMask(int shift) {
    // For 32 bits the mask stays all ones. getDivider() * usedBitCount is always 32, so a shifted mask
    // never runs past the int.
    int mask = 0xFFFFFFFF;

    // mask of the bits used by one color index
    // 1 bit     -> 0x01
    // 2 bits    -> 0x03
    // 3-4 bits  -> 0x0F
    // 5-8 bits  -> 0xFF
    if (usedBitCount == 1)
      mask = 0x00000001;

    else if (usedBitCount == 2)
      mask = 0x00000003;

    else
      // usedBitCount is 3 or 4
      if (usedBitCount <= 4)
        mask = 0x0000000F;

    else if (usedBitCount <= 8)
      mask = 0x000000FF;

    // set shift
    mask = mask << shift;

    return mask;
  }

  /**
   * This static method is used to blt rasters
   * @param destRaster Raster
   * @param sourceRaster Raster
   * @param maskRaster Raster
   * @param operator int
   */
  public static void blt(Raster destRaster, Raster sourceRaster, Raster maskRaster, int operator) {
    switch(operator) {
      case Raster.A_AND_B:
        // Source and mask must be at least as large as destRaster. A_AND_B writes its result into
        // sourceRaster, and destRaster only gives the size. Pixels go through get and set, so
        // indexed rasters are read as palette colours and written back via indexOf.
        int width = destRaster.width;
        int height = destRaster.height;

        // call set method
        for (int i=0; i<width; i++) {
          for (int j=0; j<height; j++) {
            sourceRaster.set(i, j, sourceRaster.get(i, j) & maskRaster.get(i, j));
          }
        }
      break;

      case Raster.SRC_COPY:
        width = destRaster.width;
        height = destRaster.height;

        // call set method
        for (int i=0; i<width; i++) {
          for (int j=0; j<height; j++) {
            destRaster.set(i, j, sourceRaster.get(i, j));
          }
        }
      break;
    }
  }

}
