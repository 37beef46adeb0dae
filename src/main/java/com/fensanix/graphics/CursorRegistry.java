package com.fensanix.graphics;

import com.fensanix.generic.util.DynamicException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements a key-cursor registry;
 * most methods are copies of the corresponding map methods.
 */

public final class CursorRegistry {
 	 
 	// -------------------------------------------------- 
 	//->> instance section begin 
 	//-------------------------------------------------- 
 	/** internal map */
  private final HashMap cursorMap;

 	//-------------------------------------------------- 
 	//<<- instance section end 
 	//-------------------------------------------------- 
 	 
 	//-------------------------------------------------- 
 	//->> methods section begin 
 	//-------------------------------------------------- 
  
  /**
   * Initializes a new instance of CursorRegistry.
   */
  public CursorRegistry() {
    // Raw HashMap with initial capacity 20. Null keys and null cursors are accepted.
    cursorMap = new HashMap(20);
  }
  
  /**
   * copy constructor; the internal map is copied, 
   * keys and cursors are shared
   *
   * @param copy the reference registry
   */
  public CursorRegistry(final CursorRegistry copy){
    // HashMap.clone is shallow: the entries are copied, but key and cursor objects are shared with
    // the source registry.
    cursorMap = (HashMap)copy.cursorMap.clone();
  }
  
  /**
	 * Tests whether the registry is empty
	 *
	 * @return <code>true</code>, if the registry is empty;
   *         <code>false</code> otherwise
   * @see java.util.Map#isEmpty
	 */
  public boolean isEmpty(){
    return cursorMap.isEmpty();
  }
  
  /**
	 * Tests whether the key is a member
	 *
	 * @return <code>true</code>, if the key is a member;
   *         <code>false</code> otherwise
   * @see java.util.Map#containsKey
	 */
  public boolean containsKey(final Object key){
    return cursorMap.containsKey(key);
  }
  
  /**
	 * Tests whether the cursor is a member
	 *
	 * @return <code>true</code>, if the cursor is a member;
   *         <code>false</code> otherwise
   * @see java.util.Map#containsValue
	 */
  public boolean containsCursor(final Object cursor){
    // Scans all values, so the cost grows with the number of entries.
    return cursorMap.containsValue(cursor);
  }

  /**
	 * Returns the number of registered key-cursor elements.
	 *
	 * @return size
   * @see java.util.Map#size
	 */
  public int size(){
    return cursorMap.size();
  }
  
  /**
	 * Registers the cursor object for the key
	 *
	 * @param key
	 * @param cursor
   * @see java.util.Map#put
	 */
  public void register(final Object key, final Object cursor){
    // A key already present has its cursor replaced.
    cursorMap.put(key, cursor);
  }
  
  /**
	 * Unregisters the key
	 *
	 * @param key
   * @see java.util.Map#remove
	 */
  public void unregister(final Object key){
    cursorMap.remove(key);
  }
  
  /**
	 * Returns the cursor associated with the key, if any.
	 *
	 * @param key
	 * @return the cursor
   * @see java.util.Map#get
	 */
  public Object get(final Object key){
    // Returns null both for an unregistered key and for a key registered with null. Use
    // containsKey to tell them apart.
    return cursorMap.get(key);
  }

  /**
	 * Removes all mappings from the registry.
   * 
   * @see java.util.Map#clear
	 */
  public void clear(){
    cursorMap.clear();
  }
  
  /**
   * Returns an iterator over the keys. 
	 *
	 * @return the iterator
   */
  public Iterator keyIterator(){
    // the iterators of the key and value set are wrapped in Iterator instances 
    // whose remove method throws, so the internal HashMap can not be modified
    return new InternalIterator(cursorMap.keySet().iterator());
  }

  /**
   * Returns an iterator over the cursors. 
	 *
	 * @return the iterator
   */
  public Iterator cursorIterator(){
    // A cursor registered under several keys is returned once per key. Registering or
    // unregistering while iterating makes the underlying HashMap iterator throw
    // ConcurrentModificationException.
    return new InternalIterator(cursorMap.values().iterator());
  }

  /**
   * Simple internal class which delegates to the iterators returned 
   * by the map's keySet and values methods but does not allow the 
   * iterator method remove() to be called.
   *
   */
  private final class InternalIterator implements Iterator{
    //----------------------------- delegate ------------
    private final Iterator delegate;

    //----------------------------- <init> --------------
    /**
     * Initializes a new instance of InternalIterator.
	   *
     * @param delegate
     */
    InternalIterator(final Iterator delegate){
      this.delegate = delegate;
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
      return delegate.hasNext();
    }

    /**
     * @see java.util.Iterator#next()
     */
    public Object next() {
      return delegate.next();
    }

    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {
      // Throws DynamicException rather than UnsupportedOperationException, so code catching the
      // standard exception will not catch this.
      throw new DynamicException("operation not supported");
    }
    
  }
  
  /**
   * Creates and returns a copy of this registry, i.e. the 
   * registered mappings are copied.
   * 
   * @return copy
   */
  public CursorRegistry deepCopy(){
    // Same as the copy constructor: the map is new, but its keys and cursors are shared.
    return new CursorRegistry(this);
  }

  // -------------------------------------------------- 
 	//<<- methods section end 
 	//-------------------------------------------------- 

}
