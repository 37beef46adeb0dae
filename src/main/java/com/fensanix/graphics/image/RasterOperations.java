package com.fensanix.graphics.image;

public class RasterOperations {
  private RasterOperations() {
  }

  /**
   * Bilinear blend: pixels 0..3 get weights (1-fx)(1-fy), fx(1-fy), (1-fx)fy and fx*fy, with dx
   * and dy taken after the shift as fractions of Value = 4096.
   */
  public static int blend(int[] pixels, int dx, int dy) {
    int a = 0, r = 0, g = 0, b = 0;

    /* Get fractional position of x and y */
    dx = dx >>> 19;
    dy = dy >>> 19;
    final int Precision = 12;
    /* weights are products of two Precision-bit fractions */
    final int Half = 1 << (2 * Precision - 1);
    final int Value = 1 << Precision;

    /* Get pixel weights */
    int weight;
    for (int n = 0; n < 4; n++) {
      dx = Value - dx;
      if ((n & 0x01) == 0) dy = Value - dy;
      if ((weight = dx * dy) == 0) continue;

      // Weights sum to 2^24, so a channel of 255 plus Half reaches 4286578688. This exceeds int
      // range, and the unsigned shifts below read it correctly.
      a += (pixels[n] >>> 24) * weight;
      r += ((pixels[n] >>> 16) & 0xff) * weight;
      g += ((pixels[n] >>> 8) & 0xff) * weight;
      b += (pixels[n] & 0xff) * weight;
    }

    /* Combine the results */
    return (((a + Half) >>> (2 * Precision)) << 24) |
            (((r + Half) >>> (2 * Precision)) << 16) |
            (((g + Half) >>> (2 * Precision)) << 8) |
            ((b + Half) >>> (2 * Precision));
  }

}
