/*
 * Caches loaded rasters under string keys, either in one shared map or, after useThreadLocal, in a
 * separate map per thread. Every accessor checks threadLocalMode on each call and works on
 * whichever map it selects, so in thread-local mode a thread sees only its own entries. The
 * loadAndPool methods look a key up first and, only on a miss, fetch the image through the
 * registered ImageOperations, pool it and return it. The mode must be chosen before the first pool
 * call, because that call sets poolUsed and later switches are refused.
 */
package com.fensanix.graphics;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.InvalidKeyException;
import com.fensanix.graphics.image.Raster;

import java.io.PrintStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ImagePool {
	public static final String PATH_FILETIME_SEPARATOR = "*";

	private static final HashMap images = new HashMap();
	
	/**
	 * initialValue gives each thread its own empty HashMap the first time that thread calls get.
	 */
	private static final ThreadLocal threadLocalImages =
              new ThreadLocal() {
					protected synchronized Object initialValue() {
						return new HashMap();
					}
              };

              private static boolean threadLocalMode = false;
            	
	/**
	 * Set by the first pool call that passes its null checks and never reset, not even by clear.
	 */
	private static boolean poolUsed = false;
	
	private ImagePool() {
		super();
	}
	
	/**
	 * Once any image has been pooled, this only prints to standard error and leaves the mode
	 * unchanged.
	 */
	public static final void useThreadLocal() {
		if ( ! poolUsed ) {
			if ( ! threadLocalMode ) {
				threadLocalMode = true;
			}
		} else {
			System.err.println("can't make image pool thread safe. reason: image pool is already in use");
		}
	}
	
	/**
	 * Both null checks throw before poolUsed is set. A key already present throws
	 * InvalidKeyException and keeps the earlier raster. Since null rasters are refused, a non-null
	 * get is the same as the key being present.
	 */
	public static final void pool(String key, Raster raster) throws InvalidKeyException{
		if(key == null) throw new InvalidArgumentException("Can't pool image. reason: the given key must not be null");
		if(raster == null) throw new InvalidArgumentException("Can't pool raster. reason: the given raster must not be null");
		poolUsed = true;

		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			
			if(hm.get(key) != null) throw new InvalidKeyException("Can't pool image. reason: the given key is already in use");
			
			hm.put(key,raster);
		} else {
			if(images.get(key) != null) throw new InvalidKeyException("Can't pool image. reason: the given key is already in use");
			images.put(key,raster);
		}
	}
	public static final Raster get(String key) {
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			return (Raster)hm.get(key);
		} else {
			return (Raster)images.get(key);
		}
	}
	
	public static final Raster loadAndPool(String path) throws ImagePoolingException {
		return ImagePool.loadAndPool(path,path);
	}
	public static final Raster loadAndPool(String path, String key) throws ImagePoolingException {
		return ImagePool.loadAndPool(null,key,path);
	}
	/**
	 * A null clazz selects the single-argument resource load. The key is not null-checked here:
	 * get(null) misses, the image loads, and pool then throws InvalidArgumentException.
	 */
	public static final Raster loadAndPool(Class clazz,String key, String path) throws ImagePoolingException {
		if(path == null) throw new InvalidArgumentException("Can't load image. reason: the given image path must not be null");
		Raster raster = get(key);
		if(raster == null){
			ImageOperations imOps = GraphicConfiguration.getImageOperationsInstance();
			if(clazz != null){
				raster = imOps.loadImageResource(clazz,path);
			}else{
				raster = imOps.loadImageResource(path);
			}
			if(raster == null){
				throw new ImagePoolingException("can't pool image ["+path+"]. reason:" +
						" image can't be loaded");
			}
					
			// If the key became taken, the exception is dropped and the freshly loaded raster is
			// returned without replacing the pooled one.
			try{
				pool(key,raster);
			}catch(InvalidKeyException e){ }
		}
		return raster;
	}

	/**
	 * Uses the URL's string form as the key; a null URL throws NullPointerException here, before
	 * the two-argument null checks run.
	 */
	public static final Raster loadAndPool(URL imageURL) throws ImagePoolingException {
		return ImagePool.loadAndPool(imageURL.toString(),imageURL);
	}
	public static final Raster loadAndPool(String key, URL imageURL) throws ImagePoolingException {
		if(key == null) throw new InvalidArgumentException("Can't pool image. reason: the given key must not be null");
		if(imageURL == null) throw new InvalidArgumentException("Can't load image. reason: the given image path must not be null");
		Raster raster = get(key);
		if(raster == null){
			ImageOperations imOps = GraphicConfiguration.getImageOperationsInstance();
			raster = imOps.loadImage(imageURL);
			if(raster == null){
				throw new ImagePoolingException("can't pool image ["+imageURL+"]. reason:" +
						" image can't be loaded");
			}
			try{
				pool(key,raster);
			}catch(InvalidKeyException e){ }
		}
		return raster;
	}

	/**
	 * Scans all entries comparing by reference, not equals, and returns null if none match. If one
	 * raster sits under several keys, which key comes back depends on HashMap iteration order.
	 */
	public static final Object getKeyOf(Raster raster) {
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			Iterator keys = hm.keySet().iterator();
			while(keys.hasNext()){
				Object key = keys.next();
				Object r = hm.get(key);
				if(r == raster){
					return key;
				}
			}
		} else {
			Iterator keys = images.keySet().iterator();
			while(keys.hasNext()){
				Object key = keys.next();
				Object r = images.get(key);
				if(r == raster){
					return key;
				}
			}
		}
		return null;
	}
	public static final int size() {
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			return hm.size();
		} else {
			return images.size();
		}
	}
	public static final void clear(){
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			hm.clear();
		} else {
			images.clear();
		}
	}

	/**
	 * The iterator is a read-only view of the live map: remove throws
	 * UnsupportedOperationException.
	 */
	public static Iterator iterator(){
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			return Collections.unmodifiableCollection(hm.values()).iterator();
		} else {
			return Collections.unmodifiableCollection(images.values()).iterator();
		}
	}
	public static Iterator keysIterator(){
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			return Collections.unmodifiableCollection(hm.keySet()).iterator();
		} else {
			return Collections.unmodifiableCollection(images.keySet()).iterator();
		}
	}
	/**
	 * Unlike getKeyOf, this compares with equals.
	 */
	public static boolean contains(Raster raster){

		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			return hm.values().contains(raster);
		} else {
			return images.values().contains(raster);
		}
	}
	
	public static final void dump(PrintStream out) {
		if(out == null) throw new InvalidArgumentException("Can't dump ImagePool. reason:" +
				"given PrintStream must not be null");
		if ( threadLocalMode ) {
			HashMap hm = (HashMap) threadLocalImages.get();
			out.println("images ===================================================");
			out.println("count ==> " + hm.size());
			Iterator keys = hm.keySet().iterator();
			while(keys.hasNext()){
				Object key = keys.next();
				Object value = hm.get(key);
				out.println(key.toString() + " ==> " + value.toString());
			}
		} else {
			out.println("images ===================================================");
			out.println("count ==> " + images.size());
			Iterator keys = images.keySet().iterator();
			while(keys.hasNext()){
				Object key = keys.next();
				Object value = images.get(key);
				out.println(key.toString() + " ==> " + value.toString());
			}
		}
	}
}
