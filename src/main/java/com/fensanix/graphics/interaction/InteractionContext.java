package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

import java.util.List;

/**
 * Holds selection state and dispatches interaction across the InteractionProvider instances it
 * contains. Its InteractionInfo-based methods take an extra list of aggregates. Otherwise they
 * share their names with InteractionProvider's ...At methods: hitsAt, selectAt, mouseDownAt, actAt
 * and stopActionAt. The select overload with a Boundary has the same extra parameter as
 * selectContaining.
 */
public interface InteractionContext {

	/**
	 * Indication used to know whether any interactable is selected.
	 *
	 * @return <code>true</code> whether selection is available;
	 *         <code>false</code> otherwise.
	 */
	public boolean hasSelection();

	/**
	 * Indication used to know whether any multiple interactables is selected.
	 *
	 * @return <code>true</code> whether multi-selection is available;
	 *         <code>false</code> otherwise.
	 */
	public boolean hasMultiSelection();

	/**
	 * Number of currently selected primary nodes.
	 *
	 * @return number of currently selected elements or 0 if no selection is
	 *         available.
	 */
	public int getSelectionCount();

	/**
	 * Returns list of currently selected <code>BaseInteractable</code>.
	 *
	 * @return a list of nodes.
	 */
	public List getSelection();

	/**
	 * Indication used to know whether any interactable in the selection has
	 * sub-selection.
	 *
	 * @return <code>true</code> whether sub-selection is available;
	 *         <code>false</code> otherwise.
	 */
	public boolean hasSubSelection();

	/**
	 * Indication to know whether an interaction action has started.
	 *
	 * @return <code>true</code> if the interaction has started;
	 *         <code>false</code> otherwise.
	 */
	public boolean isInteractionStarted();

	/**
	 * Indication to know whether an interaction cycle is complete.
	 *
	 * @return <code>true</code> if the interaction cycle is complete;
	 *         <code>false</code> otherwise.
	 */
	public boolean isInteractionCycleComplete();

	/**
	 * Returns number of contained <code>InteractionProvider</code>.
	 *
	 */
	public int getInteractionProviderCount();

	/**
	 * Returns a list of <code>InteractionProvider</code> contained in this
	 * context.
	 *
	 * @return list of available <code>InteractionProvider</code> in this
	 *         context.
	 */
	public List getInteractionProviders();

	public int getCursorID(InteractionInfo info, List aggregates);

	public int hits(InteractionInfo info, List aggregates);

	public int select(InteractionInfo info, List aggregates);

	public int select(InteractionInfo info, List aggregates,
			Boundary trafoBBox);

	/**
	 * Same signature as InteractionProvider.select, including the clear flag.
	 */
	public void select(BaseInteractable obj, boolean clear);

	public void select(BaseInteractable obj, InteractionItem item);

	public void select(List objs);

	public void unselect();

	public void unselect(BaseInteractable obj, boolean clear);

	public void unselect(List items);

	public void selectSubsequent(InteractionProvider provider);

	public void unselectSubsequent(InteractionProvider provider);

	public Boundary getSelectionBoundingBox();

	public int mouseDown(InteractionInfo info, List aggregates);

	public int mouseUp(InteractionInfo info, List aggregates);

	public int mouseClick(InteractionInfo info, List aggregates);

	public int mouseMove(InteractionInfo info, List aggregates);

	/**
	 * The action methods are named for the steps preAction, startAction, act, stopAction and
	 * postAction, and InteractionProvider declares the same set. Only act has a form without the
	 * aggregates list.
	 */
	public void preAction(InteractionInfo info, List aggregates);

	public void startAction(InteractionInfo info);

	public int act(InteractionInfo info);

	public int act(InteractionInfo info, List aggregates);

	public int stopAction(InteractionInfo info);

	public int postAction(InteractionInfo info, List aggregates);

	public void paint(Renderer painter, Device dev, Transform2D trafo);

	/**
	 * internalGetCurrentInteractionItemFor and internalChangeDescriptor have InteractionProvider
	 * counterparts, getCurrentInteractionItemFor and descriptorChanged. Those take the same
	 * interactable, descriptor and move item.
	 */
	public void internalRemoveInteractionProvider(InteractionProvider provider);

	public void internalAddInteractionProvider(InteractionProvider provider);

	public InteractionItem internalGetCurrentInteractionItemFor(
			BaseInteractable obj);

	public void internalChangeDescriptor(BaseInteractable obj,
			List subselected_items, InteractionDescriptor descriptor,
			InteractionItem move_item);

}
