package com.fensanix.graphics.awt;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graphics.ImageOperations;
import com.fensanix.graphics.image.Raster;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;

/**
 * Loads images through the AWT toolkit, converts them to Raster and writes JPEG or PNG bytes.
 * ImageIO is reached only through reflection, so this class does not need javax.imageio to
 * compile.
 */
public class AWTImageOperations implements ImageOperations {


	/**
	 * Passed to the MediaTracker that waits for images loaded from a URL.
	 */
	private Component referenceComponent;
	/**
	 * Base for loadAWTImageResource(String). It is dereferenced there, so a register method must
	 * be called first.
	 */
	private Class referenceClass;
  
	/**
   * tells which component should be used as reference 
	 * to do AWT-specific stuff that depends on a 
	 * certain ambience
   */
	public final void registerReferenceComponent(Component referenceComponent) {
		this.referenceComponent = referenceComponent;
	}
  
  /**
	 * registers a reference object that is used to build a resource request
	 * if object is a class-object it is used directly - otherwise its
	 * class is used.
	 */
	public final void registerReferenceObject(Object referenceObject) {
		
		// A Class argument is itself the reference. Calling getClass() on it would give
		// java.lang.Class instead.
		if (referenceObject instanceof Class) {
			registerReferenceClass((Class)referenceObject);
		}
		else {
			// A null referenceObject throws NullPointerException here.
			registerReferenceClass(referenceObject.getClass());
		}
	}
	
	/**
	 * registers a reference class that is used to build a resource request
	 */
	public final void registerReferenceClass(Class referenceClass) {
		this.referenceClass = referenceClass;
	}
	
  /**
	 * returns a hardware-dependent internal representation 
	 * of the image with given imagepath
	 */
	public final Raster loadImage(String imagePath) {

		Image javaImage;
		// Toolkit.getImage returns before the pixels are read. The grabber in convertImageToRaster
		// drives the loading.
		javaImage = loadAWTImage(imagePath);
		return convertImageToRaster(javaImage);
	}
  
	/**
	 * returns a hardware-dependent internal representation 
	 * of a resource image with given name
	 *
	 * this uses the registered reference object to build a resource request
	 * to load the image.
	 */
	public final Raster loadImageResource(String imageName) {
		Image awtImage;

		awtImage = loadAWTImageResource(imageName);
		// Null means that no resource, existing file or URL matched imageName.
		if (awtImage == null) {
			return null;
		}
		return convertImageToRaster(awtImage);
	}

	/**
	 * returns a hardware-dependent internal representation 
	 * of a resource image with given name
	 *
	 * this uses the given class to build a resource request
	 * to load the image.
	 */
	public final Raster loadImageResource(Class refClass, String imageName) {
		Image awtImage = loadAWTImageResource(refClass, imageName);
		if (awtImage == null) {
			return null;
		}
		return convertImageToRaster(awtImage);
	}
  
	/**
	 * returns a hardware-dependent internal representation 
	 * of the image with given url
	 */
	public final Raster loadImage(URL imageURL) {

		Image image = loadAWTImage(imageURL);
		if (image == null) {
		  return null;
		}
		return convertImageToRaster(image);
	}  
	
  /**
	 * returns an AWT-dependent internal representation 
	 * of the image with given imagepath
	 */
	public final Image loadAWTImage(String imagePath) {

		return Toolkit.getDefaultToolkit().getImage(imagePath);
	}

	/**
	 * returns image from class resource with given name
	 */
	public final Image loadAWTImageResource(String imageName) {
		return loadAWTImageResource(referenceClass, imageName);
	}
	
	/**
	 * returns image from class resource with given name
	 *
	 * the given class is used to build a resource request
	 * to load the image.
	 */
	public final Image loadAWTImageResource(Class refClass, String imageName) {

		URL imageURL;

		// Lookup order is a classpath resource relative to refClass, then an existing file path,
		// then imageName parsed as a URL. The first one found wins.
		imageURL = refClass.getResource(imageName);
		if (imageURL == null) {
			// try to load from an absolute path
			try {
				File file = new File(imageName);
				if (file.exists()) {
					String absolute = file.getAbsolutePath();
					// Backslashes become forward slashes so that a Windows path forms a "file:"
					// URL, e.g. C:\img\a.gif becomes file:C:/img/a.gif.
					absolute = Debug.strReplace(absolute, "\\", "/");
					imageURL = new URL("file:" + absolute);
				}
			} catch (Exception ex) {}
		}
		if (imageURL == null) {
			try {
				// A malformed name leaves imageURL null, so the method returns null instead of
				// throwing.
				imageURL = new URL(imageName);
			} catch (Exception ex) {}
		}

		if (imageURL == null) {
			return null;
		}
		return loadAWTImage(imageURL);
	}
	
	/**
	 * returns an AWT-dependent internal representation 
	 * of the image with given url
	 */
	public final Image loadAWTImage(URL imageURL) {
	
		Image image = null;
		
		if (imageURL == null) {
		  throw new InvalidArgumentException("Can't load image. reason: the "
																				 +"given imagepath must not be null");
		}
		image = Toolkit.getDefaultToolkit().createImage(imageURL);
	  if (image != null) {
	  // wait until the image is fully loaded
	  MediaTracker tracker = new MediaTracker(referenceComponent);
	  // Blocks on ID 0 until loading ends. Interruptions and errors are swallowed and the image is
	  // returned anyway.
	  tracker.addImage(image, 0);
	  try {
			tracker.waitForID(0);
	  }
	  catch (Exception ex) {
	  }
		}
	  return image;
	}
  
	/**
	 * converts an arbitrary image to a raster-object
	 */
	public final Raster convertImageToRaster(Image image) {

		if (image == null) {
		  throw new InvalidArgumentException("can't convert image to raster. "
																				 +"reason: the given image must not be null");
		}
		// Starts empty. The grabber sizes it in setDimensions once the producer reports the image
		// size.
		Raster raster = new Raster(0, 0, 0);
		AWTPixelGrabber pixelGrabber = new AWTPixelGrabber(image.getSource(),
																											 raster);
		// Waits at most 5000 ms. On timeout or error the raster is returned as far as it was
		// filled.
		pixelGrabber.grab(5000);
		return raster;
	}

	public static boolean canWriteFormat(String formatName) {
		// Stays null when no writer lookup runs, which makes the result false.
		Iterator writerIter = null;
		try {
			// java 1.4 and above has image io framework which supports jpeg, png, ...
			if (isImageIoAvailable()) {
				Class imageIOClass = Class.forName("javax.imageio.ImageIO");

				// calls javax.imageio.ImageIO.getImageWritersByFormatName(formatName)
				Method getWritersMethod = imageIOClass.getMethod("getImageWritersByFormatName", new Class[] { stringClass == null ? (stringClass = classLiteral("java.lang.String")) : stringClass });
				// The method is static, so the receiver passed to invoke is ignored.
				writerIter = (Iterator)getWritersMethod.invoke(imageIOClass, new Object[] { formatName });
			} else if (formatName.equalsIgnoreCase("jpg") || formatName.equalsIgnoreCase("jpeg")) {
				// older java versions support jpeg with the com.sun.image package
				Class.forName("com.sun.image.codec.jpeg.JPEGCodec");
				// Only the presence of the codec class is checked. Reaching this line means JPEG
				// can be written.
				return true;
			}
		} catch (ClassNotFoundException cnfex) {
		} catch (NoSuchMethodException nsmex) {
		} catch (IllegalArgumentException iaex) {
		} catch (IllegalAccessException iaex) {
		} catch (InvocationTargetException itex) {}
		// True only if at least one writer is registered for the format. Any reflection failure
		// gives false.
		return writerIter != null ? writerIter.hasNext() : false;
	}

	public byte[] jpegEncode(int width, int height, int[] argb, float quality, boolean forceBaseline) {
		Class jpegCodecClass = null;			
		try {
			// If the codec class cannot be loaded, null is returned and the encoder is never
			// touched.
			jpegCodecClass = Class.forName("com.sun.image.codec.jpeg.JPEGCodec");
		} catch (Exception ex) {}
		
		if (jpegCodecClass != null) {
			return encodeRgbToJpeg(width, height, argb, quality, forceBaseline);
		}
		return null;
	}

	private byte[] encodeRgbToJpeg(int width, int height, int[] rgb, float quality, boolean forceBaseline) {
		ColorModel cm = ColorModel.getRGBdefault();
		WritableRaster raster = cm.createCompatibleWritableRaster(width, height);

		// make all pixels opaque
		for (int i = 0; i < rgb.length; i++) {
			// Sets the alpha byte in place, so the caller's array is changed, e.g. 0x00336699
			// becomes 0xFF336699.
			rgb[i] = 0xFF000000 | rgb[i];
		}
		
		// The array must hold at least width*height pixels in row-major order.
		raster.setDataElements(0, 0, width, height, rgb);
		byte[] bytes = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		WritableRaster rgbRaster = raster.createWritableChild(0, 0, width, height, 0, 0, new int[] { 0, 1, 2 });
		JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(rgbRaster, JPEGEncodeParam.COLOR_ID_RGB);
		param.setQuality(quality, forceBaseline);
		
		JPEGImageEncoder en = JPEGCodec.createJPEGEncoder(baos, param);
		try {
			en.encode(rgbRaster);
			baos.flush();
			// Any encoding failure leaves bytes null, and null is returned.
			bytes = baos.toByteArray();
		} catch (Exception ex) {}
		
		return bytes;
	}

	public static boolean saveImageAsPNG(RenderedImage image, OutputStream out) {
		return writeWithImageIO("png", image, out);
	}

	private static boolean writeWithImageIO(String formatName, RenderedImage image, OutputStream out) {
		try {
			if (isImageIoAvailable()) {
				Class imageIOClass = Class.forName("javax.imageio.ImageIO");
			
				Method writeMethod = imageIOClass.getMethod("write", new Class[] { renderedImageClass == null ? (renderedImageClass = classLiteral("java.awt.image.RenderedImage")) : renderedImageClass, stringClass == null ? (stringClass = classLiteral("java.lang.String")) : stringClass, outputStreamClass == null ? (outputStreamClass = classLiteral("java.io.OutputStream")) : outputStreamClass });
				// Returns the result of ImageIO.write, which is false when no writer handles the
				// format.
				return ((Boolean)writeMethod.invoke(imageIOClass, new Object[] { image, formatName, out })).booleanValue();
			} else {
				return false;
			}
		} catch (ClassNotFoundException cnfex) {
		} catch (NoSuchMethodException nsmex) {
		} catch (IllegalArgumentException iaex) {
		} catch (IllegalAccessException iaex) {
		}  catch (InvocationTargetException itex) {}
		// Reached only after a reflection failure.
		return false;
	}

	private static boolean isImageIoAvailable() {
		try {
			String version = System.getProperty("java.version");
			// Matched by substring: "1.2." or "1.3." anywhere means no ImageIO. Every other
			// version string, including unknown formats, counts as available.
			if (version.indexOf("1.2.") != -1 || version.indexOf("1.3.") != -1) {
				return false;
			} else {
				return true;
			}
		} catch (SecurityException secex) {
			// Without permission to read java.version, ImageIO is treated as absent.
			return false;
		}
	}

	/**
	 * Filled lazily by classLiteral on the first reflective call and reused afterwards.
	 */
	static Class stringClass;
	static Class renderedImageClass;
	static Class outputStreamClass;

	static Class classLiteral(String str) {
		try {
			return Class.forName(str);
		} catch (ClassNotFoundException x) {
			// A missing core class becomes an Error, which the checked-exception catches in the
			// callers do not intercept.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
