package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Boundary;

/**
 * Contract for objects that take part in interaction. It covers selectable, selected and movable
 * flags, a bounding box, and hit testing that answers with the InteractionItem hit. The action
 * calls startAction, preActing, postActing and stopAction each receive an actionid naming the
 * action. startAction and preActing return whether the action is accepted. The methods prefixed
 * internal are documented for the toolkit's own use and are kept apart from the public setters of
 * the same state, such as setSelected versus internalSetSelected. getMoveItem and
 * getInteractionDescriptor expose the items that hits, select and the move calls work on.
 */
public interface BaseInteractable {

    // ---------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ---------------------------------------------------------------------
    /**
     * Returns whether the object is selectable.
     * @return  boolean  Whether the object is selectable.
     */
    public boolean isSelectable();

    /**
     * Set's the object selectable.
     * @param selectable  boolean  Whether the object should be selectable.
     */
    public void setSelectable(boolean selectable);
    
    /**
     * Sets the selection ability of the object.
     * 
     * @param selection Whether the selection is possible
     */
    public void internalEnableSelection(boolean selection);

    /**
     * Returns whether the object is selected.
     * @return  boolean  Whether the object is selected.
     */
    public boolean isSelected();

    /**
     * Set's the object selected.
     * @param selected  boolean  Whether the object should be selected.
     */
    public void setSelected(boolean selected);

    /**
     * Set's the object selected.
     * This method should only be called by DAP-TK internally.    
     * @param selected  boolean  Whether the object should be selected.
     */
    public void internalSetSelected(boolean selected);
	
    /**
     * Returns whether the object can be moved.
     * @return  boolean  Whether the object can be moved.
     */
    public boolean isMovable();

    /**
     * Set's the object movable.
     * @param movable  boolean  Whether the object should be movable.
     */
    public void setMovable(boolean movable);

    
    /**
     * Returns the boundingbox of the object.
     * @return Boundary  The boundingbox of the object.
     */
    public Boundary getBoundingBox();

    /**
     * Returns the interactionitem the move action represents.
     * @return  InteractionItem  The interactionitem to move.
     */
    public InteractionItem getMoveItem();

    /**
     * Returns the interactiondescriptor from the occupant.
     * @return InteractionDescriptor  The interactiondescriptor of the object.
     */
    public InteractionDescriptor getInteractionDescriptor();

    // ---------------------------------------------------------------------
    // ROUTINES USED IN INTERACTION
    // ---------------------------------------------------------------------

	/**
	 * Called when the mouse enters the object
	 *
	 * @param  ie  InteractionInfo
	 */
	public void mouseEnter(InteractionInfo ie);

	/**
	 * Called when the mouse exits the object
	 *
	 * @param  ie  InteractionInfo
	 */
	public void mouseExit(InteractionInfo ie);

	/**
	 * Called when the mouse presses down on the object
	 *
	 * @param  ie  InteractionInfo
	 */
	public void mouseDown(InteractionInfo ie);
	
	/**
	 * Called when the mouse button is released over the object
	 *
	 * @param  ie  InteractionInfo
	 */
	public void mouseUp(InteractionInfo ie);

	/**
	 * Called when the mouse is clicked (press and release) on the object
	 *
	 * @param  ie  InteractionInfo
	 */
	public void mouseClick(InteractionInfo ie);
	
	/**
	 * Requests whether the point passed hits the object.
	 *
	 * @return  InteractionItem
	 * @param   ie     InteractionInfo          
	 */
	public InteractionItem hits(InteractionInfo ie);	
	
    /**
     * Request the method to change the value
     *
     * @param  info  InteractionInfo
     */
    public InteractionItem select(InteractionInfo info);

    /**
     * Set's the value.
     * This method called is for internal use only
     * @param  ie  InteractionInfo
     */
    public InteractionItem internalSelect(InteractionInfo ie);  
    
    /**
     * Method called to initialize a start of an interaction action, like moving an object,
     * change values of evaluation etc.
     *
     * @return  boolean  Whether accepted
     * @param   ie   InteractionInfo  Info about the action happening
	 * @param   actionid  int  The action that the owner wants to execute
     */
    public boolean startAction(InteractionInfo ie,int actionid);
	
    /**
     * Method called at the start of an interaction action, in advance of being supposed to do something.
     *
     * @return  boolean  Whether accepted
     * @param   ie   InteractionInfo  Info about the action happening
     * @param   actionid  int  The action that the owner wants to execute
     */
    public boolean preActing(InteractionInfo ie,int actionid);	

	/**
	 * Method to initiate actual change in an interactionitem of the occupant
	 * @param  ie  InteractionInfo
	 * @param  actionid  int  The action innitiated
	 */
	public void postActing(InteractionInfo ie,int actionid);
	
	/**
	 * Method to stop the action the interactionmethod represents
	 * @param  ie  InteractionInfo  Contains data used to calculate interaction with the box
	 * @param  actionid  int  The action stopped
	 */	
	public void stopAction(InteractionInfo ie,int actionid);

}
