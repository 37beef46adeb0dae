/*
 * Indexed collection of InteractionItem objects with one designated move item, reachable by index,
 * by lookup of an item's index, or through an Iterator.
 */
package com.fensanix.graphics.interaction;

import java.util.Iterator;

public interface InteractionDescriptor
{
    /**
     * Index value -1, used to mean no item.
     */
    public static final int ITEM_INDEX_NONE = -1;

    public int itemCount();

    public int indexOf(InteractionItem item);

    public int indexOfMoveItem();

    public InteractionItem getItem(int index);

    public void addItem(InteractionItem item);

    public void removeItem(int index);

    public void removeItem(InteractionItem item);

    public Iterator iteratorItems();

    public InteractionItem getMoveItem();


}
