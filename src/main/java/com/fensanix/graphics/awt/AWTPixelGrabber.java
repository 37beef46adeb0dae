/*
 * Copies the pixels of an ImageProducer into a Raster by registering itself as that producer's
 * ImageConsumer. grab starts production and then blocks. setDimensions sizes the raster, each
 * setPixels call converts pixels through the given ColorModel to RGB and stores them, and
 * imageComplete clears the GRABBING bit so the loop in grab ends. The bit flags in state are what
 * the waiting caller and the producer callbacks share.
 */
package com.fensanix.graphics.awt;

import com.fensanix.graphics.image.Raster;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * An AWTPixelGrabber grabs the pixels defining an java.awt.Image
 * into a Raster as the ImageConsumer for a given java.awt.Image.
 *
 */

public class AWTPixelGrabber implements ImageConsumer {


  public final int INACTIVE = 1;
  public final int ERROR    = 2;
  public final int ABORT    = 4;
  public final int GRABBING = 16;

  public final int GRAB_CX  = 256;
  public final int GRAB_CY  = 512;

  private ImageProducer producer;
  private Raster raster;
  /**
   * Volatile because imageComplete can change it on the producer's thread while grab is reading it
   * in its loop.
   */
  private volatile int state = INACTIVE;

  public AWTPixelGrabber(ImageProducer producer, Raster raster) {
    this.raster   = raster;
    this.producer = producer;
  }

	public int getState() {
	  return state;
	}

  /**
   * A timed-out grab sets neither ERROR nor ABORT, so it still counts as valid even if the raster
   * was only partly filled.
   */
  public boolean isValid() {
    if((state & ERROR) == 0 &&
       (state & ABORT) == 0) {
			return true;
    }
    return false;
  }

  public void grab() {
    grab(0);
  }

  public synchronized void grab(long timeout) {
    // Assigning rather than OR-ing clears the flags left by an earlier grab, so a grabber can be
    // reused.
    state = GRABBING;
    producer.startProduction(this);
		long startTime = System.currentTimeMillis();
		long deadline   = startTime + timeout;
		// polls the state in short waiting intervals,
		// since the end of grabbing is not notified
		long interval = timeout == 0 ? 5L : Math.min(timeout, 5L);
		try {
			// imageComplete never calls notify, so each wait simply times out after interval ms
			// and the bit is checked again. wait releases this monitor, which lets the
			// synchronized imageComplete run. A timeout of 0 loops until production finishes; 5000
			// polls every 5 ms until the deadline.
			while((state & GRABBING) > 0) {
				long remaining  =0;
				if (timeout != 0) {
					remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
				}
				this.wait(interval);
			}
		} catch(InterruptedException ex) {
		  // On interrupt the grab is marked as an error and the consumer is detached. The
		  // interrupt flag is set again so callers can still see it.
		  state = state & (~GRABBING);
      state = state | ERROR;
      producer.removeConsumer(this);
      Thread.currentThread().interrupt();
			return;
		}
    producer.removeConsumer(this);
    state = state & (~GRABBING);
    state = state | INACTIVE;
  }

  public void setDimensions(int width, int height) {
    state = state | GRAB_CX | GRAB_CY;
    // Passes the reported size on to the raster, which the ImageConsumer protocol delivers before
    // any pixel data.
    raster.create(width, height);
  }

  public void setProperties(Hashtable props) {}

  public void setColorModel(ColorModel model) {}

  public void setHints(int hintflags) {}

  public void setPixels(int x, int y, int w, int h, ColorModel model,
                        byte pixels[], int off, int scansize) {

    // Pixel (cx, cy) is at off + (cx-x) + (cy-y)*scansize. With off 0, x 2, y 3 and scansize 10,
    // pixel (4, 5) reads index 22. The & 0xFF turns a byte of -1 into palette index 255.
    for(int cx = x; cx < x+w; ++cx) {
			for(int cy = y; cy < y+h; ++cy) {
				// java has no unsigned byte, what a pity!
        raster.set(cx, cy, model.getRGB(pixels[off + (cx-x) + (cy-y)*scansize] & 0xFF));
      }
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel model,
                        int pixels[], int off, int scansize) {
    for(int cx = x; cx < x+w; ++cx) {
			for(int cy = y; cy < y+h; ++cy) {
        raster.set(cx, cy, model.getRGB(pixels[off + (cx-x) + (cy-y)*scansize]));
      }
    }
  }

  /**
   * Any status other than the two done codes and IMAGEABORTED is treated as an error.
   */
  public synchronized void imageComplete(int status) {
    switch(status) {
      case ImageConsumer.SINGLEFRAMEDONE:
      case ImageConsumer.STATICIMAGEDONE:
	state = state & (~GRABBING);
        state = state | INACTIVE;
      break;
      case ImageConsumer.IMAGEABORTED:
	state = state & (~GRABBING);
        state = state | ABORT;
      break;
      default:
	state = state & (~GRABBING);
        state = state | ERROR;
      break;
    }
    producer.removeConsumer(this);
  }
}
