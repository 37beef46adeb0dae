package com.fensanix.graphics.interaction;

import java.util.Iterator;
import java.util.List;

/**
 * Descriptor backed by the caller's List, which is kept by reference. addItem and removeItem
 * change that list directly, and items are cast to InteractionItem when read back.
 */
public class DefaultInteractionDescriptor implements InteractionDescriptor {

    // ---------------------------------------------------------------------
    // PRIVATE PROPERTIES
    // ---------------------------------------------------------------------

    private List items;
    /**
     * -1 means there is no move item. The value is a list position, and removing items does not
     * adjust it.
     */
    private int moveItemIndex=-1;

    // ---------------------------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------------------------

    public DefaultInteractionDescriptor(List items,int moveItemIndex) {
        this.items=items;
        this.moveItemIndex=moveItemIndex;
    }

    // ---------------------------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------------------------

/* (non-Javadoc)
	 * @see com.fensanix.graphics.interaction.InteractionDescriptor#itemCount()
	 */
	public int itemCount() {

        return items.size();
	}    
	
    /**
     * Return the index the interactionitem is stored.
     * @param   interactionitem  InteractionItem
     * @return  int              Index where the interactionitem resides.
     */
    public int indexOf(InteractionItem interactionitem) {
        // This relies on List.indexOf, so the match is by equals and -1 means the item was not
        // found.
        return items.indexOf(interactionitem);
    }

    /**
     * Return the index the move interactionitem is stored.
     * @return  int              Index where the move interactionitem resides.
     */
    public int indexOfMoveItem() {
        return moveItemIndex;
    }

    /**
     * Add an interactionitem to this InteractionDescriptor.
     * @param  interactionitem  InteractionItem
     */
    public void addItem(InteractionItem interactionitem) {
        items.add(interactionitem);
    }

    /**
     * Remove an interactionitem located at specified index.
     * @param  index  int
     */
    public void removeItem(int index) {
        items.remove(index);
    }

    /**
     * Remove a specified interactionitem.
     * @param  interactionitem  InteractionItem
     */
    public void removeItem(InteractionItem interactionitem) {
        items.remove(interactionitem);
    }

    /**
     * Returns an interactionitem from specified index.
     * @param   index  int
     * @return  InteractionItem  The interactionitem from specified index.
     */
    public InteractionItem getItem(int index) {
        return (InteractionItem)items.get(index);
    }

    /**
     * Return Iterator over this descriptors items-list.
     * @return  Iterator
     */
    public Iterator iteratorItems() {
        return items.iterator();
    }

    /**
     * Returns an interactionitem represents the move action.
     * @return  InteractionItem  The interactionitem for the move action.
     */
    public InteractionItem getMoveItem() {
        // Only -1 is treated as absent. Any other value goes straight to List.get and must be a
        // valid position.
        if(moveItemIndex!=-1) {
            return (InteractionItem)items.get(moveItemIndex);
        }

        return null;
    }

    // ---------------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ---------------------------------------------------------------------

    /**
     * Overridden method to implement inherent toString-method of a class.
     * @return  String  The values stored in this object as strng-value.
     */
    public String toString() {
        return new StringBuffer()
                .append("InteractionItem  indexMoveItem=")
                .append(moveItemIndex)
                .toString();
    }

}
