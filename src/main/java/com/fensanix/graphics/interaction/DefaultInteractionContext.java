package com.fensanix.graphics.interaction;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of an InteractionContext, representing an interaction state.
 * It receives selection, action, mouse and hit-testing events and keeps track of the
 * selected {@link BaseInteractable}s, the {@link InteractionItem}s used for them and the
 * selected {@link InteractionProvider}s.
 * <br><br>
 * An interaction cycle starts with {@link #preAction(InteractionInfo, List)} and is complete
 * after {@link #postAction(InteractionInfo, List)}. Providers that are removed from the selection
 * while a cycle is in progress are buffered and still receive the stop and post notifications
 * of that cycle. Any provider externally removing or adding itself must follow this with the
 * corresponding notification
 * ({@link #internalAddInteractionProvider(InteractionProvider)}/{@link #internalRemoveInteractionProvider(InteractionProvider)}).
 */
public class DefaultInteractionContext implements InteractionContext {

	/** true between preAction and postAction
	 */
	private boolean inAction;


	/** true between startAction and stopAction
	 */
	private boolean interactionStarted;
	
	/**
	 * indicates whether a cycle is complete or not
	 */
	private boolean cycleComplete;

	/** currently selected interactables, containing BaseInteractable objects.
	 */
	private List selection;
	
	/** stores the interaction item used for each entry of the selection, containing InteractionItem objects.
	 */
	private List selectionItems;
	
	/** all interaction providers selected
	 */
	private List selectedProviders;
	
	/**
	 * providers removed from the selection while a cycle or action is in progress;
	 * they still receive the stop and post notifications of that cycle.
	 */
	private List pendingProviders;
	
	/**
	 * markers used for starting actions (see {@link #startAction(InteractionInfo)}),
	 * corresponds to the selection.
	 */
	private boolean[] startedActions = new boolean[0];
	
	/** start location of the current action. Only set when in action */
	private Coordinate startLocation;
	
	/** current mouse location, needed to synch items changed during an active action
	 * with the current mouse location 
	 */
	private Coordinate currentLocation;
	
	/**
	 * markers for mouse interaction status
	 */
	private InteractionProvider downProvider, hoverProvider, clickProvider;
	private BaseInteractable pressedInteractable, hoveredInteractable, clickedInteractable;
	
	static final boolean DISPLAY_DESCRIPTORCHANGE_WARNINGS = false;

	/** sets up a new context object
	 */
	public DefaultInteractionContext() {
		selection = new ArrayList();
		selectionItems = new ArrayList();
		selectedProviders = new ArrayList();
		inAction = false;
		interactionStarted = false;
		// Starting as complete means removals outside a cycle are not buffered as pending.
		cycleComplete = true;
		// null means no provider is buffered. The list is created lazily.
		pendingProviders = null;
	}
	
	/**
	 * Tells whether any interactable is selected
	 */
	public boolean hasSelection() {
		if (selection.size() > 0) return true;
		return false;
	}
	
	/**
	 * tells whether more than 1 interactable is selected
	 */
	public boolean hasMultiSelection() {
		if (selection.size() > 1) return true;
		return false;
	}

	/**
	 * tells how many selectable objects are currently selected.
	 */
	public int getSelectionCount() {
		return selection.size();
	}


	/**
	 * Returns a copy of the list of interactables that are currently selected.
	 */
	public List getSelection() {
		return new ArrayList(selection);
	}
	
	/** tells whether any interaction provider is selected
	 */
	public boolean hasSubSelection() {
		if (selectedProviders.size() > 0) return true;
		return false;
	}
	
	/**
	 * tells whether an action has been started and not stopped yet
	 */
	public boolean isInteractionStarted() {
		return interactionStarted;
	}
	
	/**
	 * indicates whether an interaction cycle is complete or not
	 * 
	 * @return true if a cycle is currently not in progress, false otherwise
	 */
	public boolean isInteractionCycleComplete() {
		return cycleComplete;
	}
	
	/**
	 * reports the number of InteractionProvider objects currently selected
	 */
	public int getInteractionProviderCount() {
		return selectedProviders.size();
	}
	
	/**
	 * reports a copy of the list of InteractionProvider objects which are currently selected.
	 */
	public List getInteractionProviders() {
		return new ArrayList(selectedProviders);
	}
	
	/**
	 * Returns the cursor ID to be used at the location of the given interaction info,
	 * or -1 if none applies. With a multi-selection, hitting a selected interactable
	 * gives cursor 1; otherwise providers and interactables are asked in turn.
	 */
	public int getCursorID(InteractionInfo info, List itemsUnderInteraction) {
		int ret = -1;
		
		// With a multi-selection, hitting any selected interactable gives cursor 1 before
		// providers are asked.
		if (isMultiSelection()) {
			Iterator it = selection.iterator();
			while (it.hasNext() && ret == -1) {
				BaseInteractable cur = (BaseInteractable) it.next();
				InteractionItem item = cur.hits(info);
				if (item != null) {
					ret = GraphicConstants.CURSOR_CROSSHAIR;
				}
			}
		}	
		
		if (ret == -1) {		
			Iterator it = itemsUnderInteraction.iterator();
			while (it.hasNext() && ret == -1) {
				Object cur = it.next();
				
				// ask the provider first, if available
				if (cur instanceof InteractionProvider) {
					InteractionProvider sub = (InteractionProvider) cur;
					ret = sub.getCursorID(info);		
				}	
				
				// check if we are hitting the interactable
				if (cur instanceof BaseInteractable && ret == -1) {
					BaseInteractable curInter = (BaseInteractable) cur;
					InteractionItem underCursor = curInter.hits(info);
					if (underCursor != null) {
						ret = underCursor.getCursorID();
					} 
				}
			}
		}
		return ret;
	}

	/**
	 * tests if an item has been hit: 0 = nothing (also when the toggle modifier is active),
	 * 1 = a selected selectable, 2 = an unselected selectable, or the result of a provider's hitsAt.
	 * The topmost items are tested first.
	 */
	public int hits (InteractionInfo info, List itemsUnderInteraction) {
		int ret = 0;
		// With the toggle modifier held nothing counts as hit, so the click goes to toggle
		// selection instead of starting an action.
		if (ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, info.getKeymask())) {
			return ret;
		}
		Object[] items = itemsUnderInteraction.toArray();
		boolean isMulti = isMultiSelection();
		
		// The list is scanned from its end, the topmost item. The scan ends at the first nonzero
		// result.
		for (int i = items.length - 1; i >= 0 && ret == 0; i--) {
			Object cur = items[i];
			
			if (cur instanceof InteractionProvider) {
				InteractionProvider actualProvider = (InteractionProvider) cur;
				ret = actualProvider.hitsAt(info);
			} 
			
			if (cur instanceof BaseInteractable && ret == 0) {
				BaseInteractable curInter = (BaseInteractable) cur;
				InteractionItem underCursor = curInter.hits(info);
				if (underCursor != null && curInter.isSelectable()) {
					if (curInter.isSelected()) {
						ret = InteractionConstants.HITS_SELECTED;
						
						// update the item used for the selected interactable
						int index = selection.indexOf(curInter);
						if (index >= 0) {
							// In a multi-selection the move item is stored so all selected objects
							// move together. A single selection keeps the exact item hit, such as
							// a handle.
							if (isMulti) {
								selectionItems.set(index, curInter.getMoveItem());
							} else {
								selectionItems.set(index, underCursor);
							}
						}
					} else {
						ret = InteractionConstants.HITS_UNSELECTED;					 
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Selects the topmost object hit by the interaction info, or toggles the selection
	 * of the hit object if the toggle modifier is active. Does nothing unless the select
	 * mode bit is set.
	 */
	public int select(InteractionInfo info, List itemsUnderInteraction) {
		int status = 0;
				
		// Selection only happens when the InteractionInfo.SELECTION_ALLOWED mode bit is set;
		// otherwise 0 is returned.
		if ((info.getMode() & InteractionInfo.SELECTION_ALLOWED) == 0) return status;
		// topmost
		if (!ModifierConfig.matches(ModifierConfig.TOGGLE_SELECTION, info.getKeymask())) {
			// Status 2 reports that a previous selection was discarded, even when nothing new is
			// hit.
			if (selection.size() > 0) status = InteractionConstants.SELECT_UNSELECTED;
			List previous = new ArrayList(selection);
			clearSelection();
			int ret = selectTopmost(info, itemsUnderInteraction);
			for (Iterator pit = previous.iterator(); pit.hasNext();) {
				BaseInteractable old = (BaseInteractable) pit.next();
				if (!selection.contains(old)) old.internalSetSelected(false);
			}
			switch(ret) {
				case 1:
				case 2:
				case 3:
					status = ret; break;
				default: break;
			}
		// toggle
		} else {

			Object[] items = itemsUnderInteraction.toArray();
			int providerStatus = 0;
			
			for (int i = items.length - 1; i >= 0 && status == 0; i--) {
				Object cur = items[i];
				
				// After a provider reported 1 or 2, no further provider is asked.
				if (providerStatus != 1 && providerStatus != 2) {
					if (cur instanceof InteractionProvider) {
						InteractionProvider actualProvider = (InteractionProvider) cur;					
						providerStatus = actualProvider.selectAt(info);
						status = providerStatus;
						switch (providerStatus) {
							case 1:
								if (!selectedProviders.contains(actualProvider)) {
									selectedProviders.add(actualProvider);
								}
								break;
							case 2:
								if (!actualProvider.hasSelection() && !actualProvider.hasSubSelection()) {
									selectedProviders.remove(actualProvider);
								}
								break;
							default: break;
						}
					} 
				}

				// When a provider set the status, the interactable branch for the same object is
				// skipped and the loop ends.
				if (status == 1 || status == 2 || status == 3) continue;
				
				if (cur instanceof BaseInteractable) {
					BaseInteractable curInter = (BaseInteractable) cur;
					
					if (curInter.isSelected()) {
						InteractionItem item = curInter.internalSelect(info);
						
						if (item != null) {
							int ind = selection.indexOf(curInter);
							// selection and selectionItems are parallel lists, so an index must be
							// removed from both.
							selection.remove(ind);
							selectionItems.remove(ind);
							curInter.internalSetSelected(false);
							status = InteractionConstants.SELECT_UNSELECTED;
						} 
					} else {
						InteractionItem item = curInter.internalSelect(info);
						if (item != null && curInter.isSelectable()) {
							if (!selection.contains(curInter)) {
								selection.add(curInter);
								selectionItems.add(item);
								curInter.internalSetSelected(true);
							}
							status = InteractionConstants.SELECT_SELECTED;
						} 
					}
				}				
			}
		}
		return status;
	}
	
	/**
	 * extended version of the select() call that accepts a boundary and selects the
	 * selectable objects completely contained by it (rubberband selection). The previous
	 * selection is discarded. Does nothing unless the select mode bit is set.
	 */
	public int select(InteractionInfo info, List itemsUnderInteraction, Boundary boundsToTest) {
		int status = 0;
		
		if ((info.getMode() & InteractionInfo.SELECTION_ALLOWED) == 0) return status;
		// unselect all
		if (selection.size() > 0) status = InteractionConstants.SELECT_UNSELECTED;		
		for (Iterator sit = selection.iterator(); sit.hasNext();) {
			BaseInteractable cur = (BaseInteractable) sit.next();
			cur.internalSetSelected(false);
		}
		selection.clear(); selectionItems.clear();
		
		/* keep the current providers as pending while an action is running, so that
		 * they still receive the stop and post notifications
		 */
		boolean retainForAction = inAction || interactionStarted;
		
		if (retainForAction) {
			// Created lazily. Providers collected here get stop and post notifications in
			// stopAction and postAction.
			if (pendingProviders == null) {
				pendingProviders = new ArrayList(selectedProviders.size());
			}
			pendingProviders.addAll(selectedProviders);
		} 
		selectedProviders.clear();
		
		Iterator it = itemsUnderInteraction.iterator();
		while (it.hasNext()) {
			Object cur = it.next();
			
			if (cur instanceof InteractionProvider) {
				InteractionProvider curProvider = (InteractionProvider) cur;
				
				int providerStatus = curProvider.selectContaining(info, boundsToTest);
				switch (providerStatus) {
					case 1:
					case 3: {
						if (!selectedProviders.contains(curProvider)) {selectedProviders.add(curProvider);}
						status = providerStatus;
						break;
					}
					default: break;
				}
			} 
			
			if (cur instanceof BaseInteractable) {
				BaseInteractable curInter = (BaseInteractable) cur;
				if (curInter.isSelectable()) {
					Boundary boundary = curInter.getBoundingBox();
					
					// With a null boundary no interactable is selected, though providers are still
					// asked.
					if (boundsToTest != null) {
						if ((boundsToTest.contains(boundary))) {
							curInter.internalSetSelected(true);
							selection.add(curInter);						
							// A rubberband selection always uses the descriptor's move item, so
							// the whole object is moved.
							selectionItems.add(curInter.getInteractionDescriptor().getMoveItem());
							status = InteractionConstants.SELECT_SELECTED;
						} 
					}
				}
			} 
		}
		return status;
	}
	
	/**
	 * Programmatically make an object selected. Request leads to a no-op if the obj is not currently selectable. 
	 */
	public void select(BaseInteractable sel, boolean notifyInteractable) {
		if (!sel.isSelectable()) return;
		// The flag is set before the containment check, so an already selected object is still
		// notified.
		if (notifyInteractable) sel.internalSetSelected(true);
		if (selection.contains(sel)) {return;}
		
		selection.add(sel);
		selectionItems.add(sel.getMoveItem());
	}
	
	/**
	 * Adds an object to the selection using the given item instead of the 
	 * interactable's getMoveItem() result. If the object is already selected,
	 * only its item is replaced.
	 * @param sel
	 * @param item
	 */
	public void select(BaseInteractable sel, InteractionItem item) {
		int ind = selection.indexOf(sel);
		// Selection and selectionItems keep equal length, so an index found in one is valid in the
		// other.
		if (ind >= 0 && ind < selection.size()) {
			// reset item
			selectionItems.set(ind, item);
			return;
		}
		selection.add(sel);
		selectionItems.add(item);
	}
	
	/**
	   * replaces the selection by the selectable ones of the passed 
	   * BaseInteractables, marking them selected.
	   */
	  public void select(List migrateSelection) {		   
		  for (Iterator sit = selection.iterator(); sit.hasNext();) {
				((BaseInteractable) sit.next()).internalSetSelected(false);
		  }
		  selection.clear();
		  selectionItems.clear();
		  Iterator it = migrateSelection.iterator();
		  while (it.hasNext()) {
				BaseInteractable cur = (BaseInteractable) it.next();
				if (cur.isSelectable()) {
					cur.setSelected(true);
					if (!selection.contains(cur)) {
						selection.add(cur);						
						selectionItems.add(cur.getMoveItem());
					}
				}
			}
		  	  
	  }

	/**
	 * unselects all selected interactables and lets all selected providers
	 * unselect their contents.
	 */
	public void unselect() {
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			BaseInteractable cur = (BaseInteractable) it.next();
			cur.internalSetSelected(false);
		}
		
		// Providers stay in selectedProviders; only their contents are unselected.
		it = selectedProviders.iterator();
		while (it.hasNext()) {
			InteractionProvider curProvider = (InteractionProvider) it.next();
			curProvider.unselectAll();
		}

		selection.clear();
		selectionItems.clear();
	}
	
	/**
	 * removes the given interactable from the selection list, if it is selected,
	 * and deselects it if notifyInteractable is set. No-op otherwise.
     */
	public void unselect(BaseInteractable elem, boolean notifyInteractable) {
		int ind = selection.indexOf(elem);
		if (ind < 0) return;
		
		BaseInteractable cur = (BaseInteractable) selection.get(ind);
		if (notifyInteractable) cur.internalSetSelected(false);
		
		selection.remove(ind);
		selectionItems.remove(ind);
	}
	
	
	  /**
	   * deselects the passed objects and removes them from the selection,
	   * skipping those that are not selected.
	   */
	  public void unselect(List unSelNodes) {
		   Iterator it = unSelNodes.iterator();
		   while (it.hasNext()) {
				Object cur = it.next();
				int index = selection.indexOf(cur);
				// Objects not in the selection are skipped, matched by equals().
				if (index < 0) continue;
				
				BaseInteractable selected = (BaseInteractable) selection.get(index);
				selected.internalSetSelected(false);
				selection.remove(index);
				selectionItems.remove(index);
		   }
	  }
	
	/**
	 * Adds an interaction provider to the selected providers.
	 * Has no effect if the provider is already selected.
	 */
	public void selectSubsequent(InteractionProvider provider) {
		if (selectedProviders.contains(provider)) return;
		addActiveProvider(provider);
	}
	
	/**
	 * removes the provider from the selected providers, unless it still has
	 * a selection or sub-selection.
	 */
	public void unselectSubsequent(InteractionProvider provider) {
		if (provider.hasSelection() || provider.hasSubSelection()) return;
		removeActiveProvider(provider);
	}
	
	/**
	 * returns the bounding-box of the current selection.
	 */
	public Boundary getSelectionBoundingBox() {
		Boundary box = new Boundary(Boundary.DEFAULT_MAX_MIN_BOUNDARY);
		Iterator it = selection.iterator();
		while (it.hasNext()) {
			BaseInteractable cur = (BaseInteractable) it.next();
			box.union(cur.getBoundingBox());
		}
		return box;
	}
	
	/**
	 * Registers a start of a mouse interaction.
	 */
	public int mouseDown(InteractionInfo info, List itemsUnderInteraction) {
		int status = 0;
		// Click markers are reset on every press, so a click only reaches what the preceding
		// mouseUp recorded.
		clickProvider = null;
		clickedInteractable = null;
		
        for (Iterator iter = itemsUnderInteraction.iterator(); iter.hasNext();) {
          // Every element must be a BaseInteractable, providers included, or the cast fails.
          BaseInteractable cur = (BaseInteractable) iter.next();
          if ((cur instanceof InteractionProvider)) {
            InteractionProvider curProvider = (InteractionProvider) cur;            
            int actStatus = curProvider.mouseDownAt(info);
            if (actStatus != 0) {
              status = actStatus;
              downProvider = curProvider;
            }
          }          
          
          // Once a provider reported a nonzero status, no further interactable is hit-tested, but
          // later providers are still asked.
          if (status == 0) {
        	  InteractionItem item = cur.hits(info);
        	  
        	  if (item != null) {
        		  pressedInteractable = cur;
        		  pressedInteractable.mouseDown(info);
        		  if (cur.isSelectable()) {
        			// stop at the first selectable item hit
            		status = InteractionConstants.MOUSE_DOWN;
            		break;
            	  }               	  
        	  } 
        	}
		}
		
		return status;
	}
	
	/**
	 * Registers a stop of a mouse interaction.
	 */
	public int mouseUp(InteractionInfo info, List itemsUnderInteraction) {
		int upStatus = 0;
		if (downProvider != null) {
			upStatus = downProvider.mouseUpAt(info);
			clickProvider = downProvider;
		}
		if (pressedInteractable != null) {	
			pressedInteractable.mouseUp(info);
			clickedInteractable = pressedInteractable;
			// An interactable that was pressed overrides the provider status with 2.
			upStatus = InteractionConstants.MOUSE_UP;
		}
		// Both press markers are cleared, so a mouseUp without a preceding mouseDown does nothing.
		downProvider = null;
		pressedInteractable = null;	
		return upStatus;
	}
	
	/**
	 * Registers a click interaction, forwarded to the provider and interactable
	 * that received the preceding mouse-up.
	 */
	public int mouseClick(InteractionInfo info, List itemsUnderInteraction) {		
		int retStatus = 0;
		if (clickProvider != null) {
			retStatus = clickProvider.mouseClickAt(info);
		}    
		if (clickedInteractable != null) {	
			// the interactable must still be hit to receive the click
			if (clickedInteractable.hits(info) != null) {
				clickedInteractable.mouseClick(info);
				retStatus = InteractionConstants.MOUSE_CLICKED;
			}
		}
		return retStatus;
	}
	
	/**
	 * Updates the hover status: the last hit interactable receives mouseEnter,
	 * the previously hovered one mouseExit.
	 */
	public int mouseMove(InteractionInfo info, List itemsUnderInteraction) {		
		int retStatus = 0;
		// exit the hovered item if it is no longer hit
		if (hoveredInteractable != null && hoveredInteractable.hits(info) == null) {
			hoveredInteractable.mouseExit(info);
			hoveredInteractable = null; hoverProvider = null;
			retStatus = InteractionConstants.MOUSE_EXITED;
		}
		
		BaseInteractable curInter = null;
		Object[] tempItems = itemsUnderInteraction.toArray();
		// Scanned in list order, so the last hit element becomes the hovered one.
		for (int i = 0; i < tempItems.length; i++) {
			BaseInteractable cur = (BaseInteractable) tempItems[i];
			// determine hovered interactable
			if (cur.hits(info) != null) { 
				curInter = cur;
			}
		}	
		
        if (hoveredInteractable != curInter) {
        	if (hoveredInteractable != null) {
        		hoveredInteractable.mouseExit(info);
        		hoveredInteractable = null; hoverProvider = null;
        		retStatus = InteractionConstants.MOUSE_EXITED;
        	}
        	hoveredInteractable = curInter;
        	if (hoveredInteractable != null) {
        		hoveredInteractable.mouseEnter(info);
        		// An enter (3) overrides an exit (4) reported in the same move.
        		retStatus = InteractionConstants.MOUSE_ENTERED;
        		if (hoveredInteractable instanceof InteractionProvider) {
        			hoverProvider = (InteractionProvider) hoveredInteractable;
        		}
        	}
    	}	
		return retStatus;		
	}
	
    /**
     * Marks the start of an interaction cycle and lets all selected providers
     * set themselves up for an action.
     */
	public void preAction(InteractionInfo info, List itemsUnderInteraction) {
		inAction = true;		
		// Clearing cycleComplete makes removeActiveProvider buffer removed providers as pending
		// until postAction.
		cycleComplete = false;
		Iterator it = selectedProviders.iterator();
		while (it.hasNext()) {
			InteractionProvider cur = (InteractionProvider) it.next();
			cur.preAction(info);
		}
	}    
	
    /**
     * Starts an action on the selected interactables and providers. For each selected
     * interactable it is recorded whether the action could be started.
     */
	public void startAction(InteractionInfo info) {
		interactionStarted = true;
		// The marker array only grows and is never shrunk. Entries beyond the selection size are
		// ignored, and stopAction resets all of them.
		if (startedActions.length < selection.size()) {
			startedActions = new boolean[selection.size()];
		}

		Iterator it = null;
		Iterator itemsIt = null;
		
		InteractionItem item = null;
		
		boolean hasSelection = selection.size() > 0;
		boolean isMult = isMultiSelection();
		int index = 0;
		
		// inform currently selected items of the starting operation
		BaseInteractable propObj = null; InteractionItem moveItem = null;
		Transform2D contextTransform = info.getContextTransform();
		
		// cache data
		Coordinate location = info.getLocation();
		int[] mouseLoc = location.components;
		
		if (hasSelection) {
			if (isMult) {
				it = selection.iterator();	
				itemsIt = this.selectionItems.iterator();
				
				index = 0;
				while (it.hasNext() && itemsIt.hasNext()) {
					propObj = (BaseInteractable) it.next();
					item = (InteractionItem) itemsIt.next();
					moveItem = propObj.getMoveItem();
					
					if (propObj != null && moveItem != null) {
						// no action unless moving is allowed by the mode
						if ((info.getMode() & InteractionInfo.MOVEMENT_ALLOWED) == 0) {
							startedActions[index] = false;
						} else {
							startedActions[index] = propObj.startAction(info, moveItem.getSpecifier());
							// moveStart receives the first two location components as x and y.
							moveItem.moveStart(contextTransform, mouseLoc[0], mouseLoc[1]);
						}
					} else {
						startedActions[index] = false;
					}
					index++;
				}
			} else {
				BaseInteractable obj = (BaseInteractable) selection.get(0);
				item = (InteractionItem) selectionItems.get(0);              
				// A single selection using its move item needs mode bit InteractionInfo.MOVEMENT_ALLOWED,
				// and every other start needs bit InteractionInfo.MANIPULATION_ALLOWED. Otherwise the
				// action is marked as not started.
				boolean usesMoveItem = (item == obj.getMoveItem());
				if (obj != null && item != null) {
					if (usesMoveItem && (info.getMode() & InteractionInfo.MOVEMENT_ALLOWED) == 0) {
						startedActions[0] = false;
						} else if (!usesMoveItem && (info.getMode() & InteractionInfo.MANIPULATION_ALLOWED) == 0) {
							startedActions[0] = false;
						} else {							
							startedActions[0] = obj.startAction(info, item.getSpecifier());
							item.moveStart(contextTransform, mouseLoc[0], mouseLoc[1]);
						}						
				} else {
					startedActions[0] = false;
				}
			}
		}
		
		// forward to the selected providers
		it = selectedProviders.iterator();
		while (it.hasNext()) {
			InteractionProvider provider = (InteractionProvider) it.next();
			provider.startActionAt(info);
		}
		
	}
	
	/**
	 * Performs an action step. See {@link #act(InteractionInfo, List)}
	 */
	public int act(InteractionInfo info) {
		return act(info, null);
	}

	/**
	 * Performs an action step on the selected interactables whose action was started,
	 * and forwards it to the selected providers. Interactables contained in the passed
	 * list are not moved; only the resulting status is determined for them.
	 */
	public int act(InteractionInfo info, List itemsUnderInteraction) {		
		// the inverted context transform maps the locations into scene coordinates
		Transform2D contextTransform = info.getContextTransform();
		try {
			if (contextTransform != null) {
				contextTransform.invert();
			}			
		} catch (MathException me) {
			// If the context transform cannot be inverted, locations are kept untransformed
			// instead of aborting the step.
			contextTransform = null;
		}
		
		
		// the start location is only taken the first time of an action
		if (startLocation == null) {
			// The start location is taken once per action. stopAction resets it to null.
			startLocation = info.getLocationStart();
			if (contextTransform != null) {
				CoordinateOperations.transform(contextTransform, startLocation);
			}
		}
		currentLocation = info.getLocation();
		if (contextTransform != null) {
			CoordinateOperations.transform(contextTransform, currentLocation);
		}
		 
		try {
		Iterator it = null;
		
		BaseInteractable propObj = null;
		InteractionItem item = null;
		InteractionProvider prop = null;
		 
		boolean hasSelection = selection.size() > 0;
		boolean hasProviderSelection = selectedProviders.size() > 0;
		boolean mult = isMultiSelection();
		
		int ret = 0;

		Transform2D transform = info.getContextTransform();
		
		// cache data
		Coordinate location = info.getLocation();
		int[] mouseLoc = location.components;
		
		if (hasSelection) {
			int count =  selection.size();
			BaseInteractable[] propObject = new BaseInteractable[count];
			InteractionItem[] propItem = new InteractionItem[selectionItems.size()];
			
			// marks the interactables moved in a multi-selection
			boolean[] act = null;
			
			if (mult) {
				act = new boolean[propObject.length];
			} 
			
			selection.toArray(propObject);
			selectionItems.toArray(propItem);
			
			if (act != null) {
				for (int i = 0; i < act.length; i++) {
				act[i] = false;
			}
			}
			
			for (int i = 0; i < propObject.length; i++) {
				// startedActions is indexed in step with selection, so only entries whose
				// startAction succeeded take part.
				if (!startedActions[i]) continue;
				propObj = propObject[i];
				if (propObj == null) continue;
				InteractionItem propObjItem = propObj.getMoveItem();
				item = propItem[i];
				// Interactables in the passed list are not moved here; only a status is computed
				// for them. 2 or 3 means a move, 4 a resize, 5 and 6 the line modes 0 and 1.
				if (itemsUnderInteraction != null && itemsUnderInteraction.contains(propObject[i])) {
					if (item == propObjItem) {
						if ((info.getMode() & InteractionInfo.MOVEMENT_ALLOWED) != 0) {
							ret = mult ? InteractionConstants.ACT_MOVED_MULTI : InteractionConstants.ACT_MOVED_SINGLE;
						} 
					} else {
						// give a hint on how the line was resized
						if (propObject[i] instanceof InteractableLine) {
							InteractableLine line = (InteractableLine) propObject[i];
							int mode = line.getActionMode(item);
							switch (mode) {
							  case InteractionConstants.LINE_ACTIONMODE_UNKNOWN: ret = InteractionConstants.ACT_MANIPULATED; break;
							  case InteractionConstants.LINE_ACTIONMODE_BEGIN: ret = InteractionConstants.ACT_MANIPULATED_LINEBEGIN; break;
							  case InteractionConstants.LINE_ACTIONMODE_END: ret = InteractionConstants.ACT_MANIPULATED_LINEEND; break;
							  default: break;
							}
						} else {
							ret = InteractionConstants.ACT_MANIPULATED;
						}
					} 
				} else {
					if (mult) {
						InteractionItem moveItem = propObj.getMoveItem();
						if (moveItem != null && 
								propObj.preActing(info, 
										moveItem.getSpecifier())) {
							ret = InteractionConstants.ACT_MOVED_MULTI;
							moveItem.move(transform, mouseLoc[0], mouseLoc[1]);
							
							// Without a restriction grid each interactable is released right after
							// its move. With a grid, postActing is deferred until all moved items
							// were validated together below.
							if(info.getRestrictionGrid() == null) {
								propObj.postActing(info, moveItem.getSpecifier());
							}
							
							act[i] = true;
						}
					} else { 
						// for single-selection, use item precisely
						if (propItem[0] != null && propObj.preActing(info, propItem[0].getSpecifier())) {                			
							if (item == propObj.getMoveItem()) {
								ret = InteractionConstants.ACT_MOVED_SINGLE;							
							} else {
								// give a hint on how the line was resized
								if (propObj instanceof InteractableLine) {
									InteractableLine line = (InteractableLine) propObj;
									int mode = line.getActionMode(item);
									switch (mode) {
									  case InteractionConstants.LINE_ACTIONMODE_UNKNOWN: ret = InteractionConstants.ACT_MANIPULATED; break;
									  case InteractionConstants.LINE_ACTIONMODE_BEGIN: ret = InteractionConstants.ACT_MANIPULATED_LINEBEGIN; break;
									  case InteractionConstants.LINE_ACTIONMODE_END: ret = InteractionConstants.ACT_MANIPULATED_LINEEND; break;
									  default: break;
									}
								} else {
									ret = InteractionConstants.ACT_MANIPULATED;
								}
							}
							item.move(transform, mouseLoc[0], mouseLoc[1]);
							
							
							// The grid validates the single item after it moved but before
							// postActing releases the interactable.
							if(info.getRestrictionGrid() != null) {
								InteractionRestrictionInfo ri = new InteractionRestrictionInfo(
									propObject[0],
									item,
									info.getLocation() ,
									transform,
									ret);
								(info.getRestrictionGrid()).validate(ri);
							}
							
							propObj.postActing(info, item.getSpecifier());
						} 
					}
				}
			}
			
			// validate the moved items of a multi-selection together
			if (act != null && info.getRestrictionGrid() != null) {
				// Only interactables actually moved in this step (act[i]) are passed to the grid.
				Map map = new HashMap(act.length);
				for (int i = 0; i < act.length; i++) {
					if (act[i] ) {
						map.put(propObject[i], propItem[i]);
					}
				}
				
				InteractionRestriction r = info.getRestrictionGrid();
				
				InteractionRestrictionInfo ri = new InteractionRestrictionInfo(
						map,
						info.getLocation() ,						
						transform,
						ret);
				
				r.validate(ri);
				
				// now after validation, release interactables
				for (int i = 0; i < act.length; i++) {
					if (act[i] ) {
						propObject[i].postActing(info, propItem[i].getSpecifier());
					}
				}
			}	
		}
		
		if (hasProviderSelection) {
			
			// copy, as providers may change the selection while acting
			List lockedProviders = new ArrayList(selectedProviders);
			it = lockedProviders.iterator();
			while (it.hasNext()) {
				prop = (InteractionProvider) it.next();
				int loopAct = prop.actAt(info);
				// Provider results override the interactable status. A multi-selection always
				// reports 3, and a single one takes the last provider's code.
				if (mult) {
					ret = 3;
				} else {
					ret = loopAct;
				}
		    }  
		  }
		 return ret;
		} catch (Throwable e) {
			throw e;
		}
	}
	
    /**
     * Stops the current action on the selected interactables and providers
     * and returns the type of the selection modification finally made.
     */
	public int stopAction(InteractionInfo info) {
		// Clearing the locations makes the next act() take a fresh start location from its info.
		startLocation = null;
		currentLocation = null;
		
		try {
		Iterator it = selection.iterator();
		Iterator itemsIt = this.selectionItems.iterator();
		
		BaseInteractable propObj = null;
		InteractionItem item = null;
		
		boolean hasSelection = selection.size() > 0;
		boolean mult = isMultiSelection();
		
		int index = 0;
		int ret = 0; 
		
		Transform2D contextTransform = info.getContextTransform();
		// cache data
		Coordinate location = info.getLocation();
		int[] mouseLoc = location.components;
		
		if (hasSelection) {                
			if (mult) {
				
				int length = Math.min(selection.size(), this.selectionItems.size());
				Map changedItems = new HashMap(length);
				
				while (it.hasNext() && itemsIt.hasNext()) {
					// only stop actions that were started
					propObj = (BaseInteractable) it.next();
					item = (InteractionItem) itemsIt.next();
					if (startedActions[index]) {
						InteractionItem moveItem = propObj.getMoveItem();
						// In a multi-selection the interactable's own move item is stopped, not
						// the stored selection item, matching startAction.
						moveItem.moveStop(contextTransform, mouseLoc[0], mouseLoc[1]);	
						
						if(info.getRestrictionGrid()== null) {
							propObj.stopAction(info, moveItem.getSpecifier());
						} else {
							// With a restriction grid, stopAction on the interactables is deferred
							// until the grid validated all changed items together.
							changedItems.put(propObj, item);
						}
						ret = InteractionConstants.ACT_MOVED_MULTI;
					} 
					index++;
				}
			
			if(info.getRestrictionGrid() != null) {
										
					InteractionRestriction r = info.getRestrictionGrid();					
					InteractionRestrictionInfo ri = new InteractionRestrictionInfo(
							changedItems,
							info.getLocation() ,						
							contextTransform,
							ret);
					
					r.validate(ri);
					
					// now after validation, release interactables
					Iterator keysIt = changedItems.keySet().iterator();
					while(keysIt.hasNext()) {
						BaseInteractable curObj = (BaseInteractable)
							keysIt.next();
						curObj.stopAction(info, (
							(InteractionItem)changedItems.get(curObj)).getSpecifier());
					}
				}	
			} else if (selection.size() >= 1) {
				// only stop the action if it was started
				propObj = (BaseInteractable) it.next();
				item = (InteractionItem) itemsIt.next();
				if (item != null && propObj != null && startedActions[index]) {
					item.moveStop(contextTransform, mouseLoc[0], mouseLoc[1]);	
					
					if (item == propObj.getMoveItem()) {
						ret = InteractionConstants.ACT_MOVED_SINGLE;							
					} else {
					  // give a hint on how the line was resized
					  if (propObj instanceof InteractableLine) {
						InteractableLine line = (InteractableLine) propObj;
						int mode = line.getActionMode(item);
						switch (mode) {
						  case InteractionConstants.LINE_ACTIONMODE_UNKNOWN: ret = InteractionConstants.ACT_MANIPULATED; break;
						  case InteractionConstants.LINE_ACTIONMODE_BEGIN: ret = InteractionConstants.ACT_MANIPULATED_LINEBEGIN; break;
						  case InteractionConstants.LINE_ACTIONMODE_END: ret = InteractionConstants.ACT_MANIPULATED_LINEEND; break;
						  default: break;
						}
					  } else {
						ret = InteractionConstants.ACT_MANIPULATED;
					  }
					}
					
					if(info.getRestrictionGrid() != null) {
						InteractionRestrictionInfo ri = new InteractionRestrictionInfo(
							propObj,
							item,
							info.getLocation() ,						
							contextTransform,
							ret);
						
						InteractionRestriction r = info.getRestrictionGrid();
						r.validate(ri);
					}
					
					propObj.stopAction(info, item.getSpecifier());
				}
			}
		}
		
		{
			// copy, as providers may change the selection while stopping
			List lockedProviders = new ArrayList(selectedProviders);
			int[] codes = new int[lockedProviders.size()];
			for (int i = 0; i < lockedProviders.size(); i++) {
				InteractionProvider obj = (InteractionProvider) (lockedProviders.get(i));
				codes[i] = obj.stopActionAt(info);
			}         
			// providers removed during the cycle are stopped too
			if (pendingProviders != null) {
				Iterator itPending = pendingProviders.iterator();
				while (itPending.hasNext()) {
					InteractionProvider provider = (InteractionProvider) itPending.next();
					provider.stopActionAt(info);
				}
			}
			
			// clear start markers
			for (int i = 0; i < startedActions.length; i++) {
				startedActions[i] = false;
			}
			
			// without a result from the interactables, combine the provider results
			if (ret == 0) {
				boolean add = false;
				boolean modify = false;
				boolean reallocate = false;
				boolean cancel = false;
				boolean remove = false;
				boolean move = false;
				for (int i = 0; i < codes.length; i++) {
					if (codes[i] == 0) {continue;} 
					if (codes[i] == 1) {
						add = true;
					} else if (codes[i] == 2) {
						// Two providers reporting 2 count as a reallocation, so codes {2, 2} give
						// 3, while a single 2 gives 2.
						if (modify) {reallocate = true;} 
						modify = true;
					} else if (codes[i] == 3) {
						reallocate = true;
					} else if (codes[i] == 4) {
						cancel = true;
					} else if (codes[i] == 5) {
						remove = true;
					} else if (codes[i] == 6) {
						move = true;
					}
				}
			
				// Priority of the combined provider result is 3, 2, 4, 5, 6, then 1. For example,
				// codes {1, 4, 6} give 4, and all zero codes leave 0.
				if (reallocate) {ret = 3;}
				else if (modify) {ret = 2;}
				else if (cancel) {ret = 4;}
				else if (remove) {ret = 5;}
				else if (move) {ret = 6;}
				else if (add) {ret = 1;}
				
			}
		}
		// Reached only on normal completion. If a notification throws, interactionStarted stays
		// true.
		interactionStarted = false;
		return ret;
		} catch (Throwable e) {
			throw e;
		}
	}
    /**
     * Completes the interaction cycle: lets the selected and pending providers
     * finish the action and returns the status of the last selected provider.
     */
	public int postAction(InteractionInfo info, List itemsUnderInteraction) {
		try {
		inAction = false;
		cycleComplete = true;
		
		int parentStatus = 0;
		
		{
			Iterator it = selectedProviders.iterator();
			while (it.hasNext()) {
				InteractionProvider provider = (InteractionProvider) it.next();
				// parentStatus is overwritten on each pass, so the last selected provider's result
				// is returned. Pending providers' results are ignored.
				parentStatus = provider.postAction(info); 
			}
			// providers removed during the cycle
			if (pendingProviders != null) {
				Iterator itPending = pendingProviders.iterator();
				while (itPending.hasNext()) {
					InteractionProvider provider = (InteractionProvider) itPending.next();
					provider.postAction(info);
				}
				// Pending providers are dropped only after they received postAction. They never
				// carry over into the next cycle.
				pendingProviders = null;
			}
		}
		
		return parentStatus;
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * paints the interaction items of the selected interactables, unless the renderer
	 * configuration suppresses selection markers.
	 */
	public void paint(Renderer renderer, Device device, Transform2D transform) {	      
		  if (this.selection != null) {
		      
		    device.setStrokeFormat(StrokeFormat.DEFAULT_STROKE_FORMAT);
		    device.setPaintFormat(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
		    
			Iterator it = selection.iterator();
			
			BaseInteractable curInter = null;
			Iterator iteratedProperties = null;
			InteractionItem curMarker = null;
			// The attribute value must be a Boolean. Without the attribute, markers are drawn.
			Attribute a = renderer.getConfiguration().getAttribute("suppress_selection_marker");
			if (a == null || !((Boolean)a.getValue()).booleanValue()){
				//draw
				while (it.hasNext()) {
					curInter = (BaseInteractable) it.next();
					// All items of the descriptor are drawn, not only the item stored for the
					// selection.
					if (curInter.isSelected()) {
						InteractionDescriptor thisDescr = curInter.getInteractionDescriptor();
						iteratedProperties = thisDescr.iteratorItems();
						while (iteratedProperties.hasNext()) {
							curMarker = (InteractionItem) iteratedProperties.next();
							curMarker.draw(device, transform);
						}
					}
				}
			}
		  }
	}
	
	// ========================= internal methods =======================

	public void internalRemoveInteractionProvider(InteractionProvider provider) {
		removeActiveProvider(provider);
	}
	
	/**
	 * removes the given provider from the selected providers. While a cycle is
	 * in progress, a selected provider is kept as pending.
	 */
	private final void removeActiveProvider(InteractionProvider activeProvider) {
		try {
		// Only providers that are actually selected are buffered, and only while a cycle is open.
		// Outside a cycle the provider is simply dropped.
		if (!cycleComplete) {
			if (selectedProviders.contains(activeProvider)) {
				if (pendingProviders == null) {
					pendingProviders = new ArrayList();
				}
				pendingProviders.add(activeProvider);
			}
		}
		selectedProviders.remove(activeProvider);
		} catch (Throwable e) {
			throw e;
		}
	}
	
	/**
	 * adds the provider to the selected providers if it has a selection or sub-selection.
	 */
	public void internalAddInteractionProvider(InteractionProvider provider) {
		if (provider.hasSelection() || provider.hasSubSelection()) {
			addActiveProvider(provider);
		}
	}
	
	private final void addActiveProvider(InteractionProvider activeProvider) {
		try {
		// A re-added provider leaves the pending list, so it does not get the stop and post
		// notifications twice in one cycle.
		if (!cycleComplete && pendingProviders != null) {
			// no longer pending, as it is re-added
			pendingProviders.remove(activeProvider);
		} 
		// There is no containment check here. selectSubsequent checks beforehand, while
		// internalAddInteractionProvider only checks the provider's own selection state.
		selectedProviders.add(activeProvider);
		} catch (Throwable e) {
			throw e;
		}
	}
	
	public InteractionItem internalGetCurrentInteractionItemFor(BaseInteractable sel) {
		// Returns null for objects that are not selected.
		int ind = selection.indexOf(sel);
		if (ind >= 0 && ind < selectionItems.size()) {
			return (InteractionItem) selectionItems.get(ind);
		}
		return null;
	}
	
	public void internalChangeDescriptor(BaseInteractable sel, List itemsUnderInteraction, InteractionDescriptor descriptor, InteractionItem item) {
		int ind = selection.indexOf(sel);
		if (ind >= 0 && ind < selectionItems.size()) {
		  // The new item is synced to the start location if the interactable is under interaction,
		  // otherwise to the current location. This keeps later move steps consistent with the
		  // position reached so far.
		  if (itemsUnderInteraction != null && itemsUnderInteraction.contains(sel)) {
			if (startLocation != null) {
				int[] transf = startLocation.components;
				item.moveStart(transf[0], transf[1]);
			}
		  } else {
		  if (currentLocation != null) {
			int[] transf = currentLocation.components;
			item.moveStart(transf[0], transf[1]);
		  }
		  }
		  // The new item replaces the old one at the same index, keeping selection and
		  // selectionItems aligned.
		  selectionItems.set(ind, item);
		}
	}
	

	// ===================  private ==================

	private final boolean isMultiSelection() {
		// Providers count towards a multi-selection. One interactable plus one provider, or two
		// providers alone, is multi. One provider alone is not.
		if (selection.size() > 1 || 
				(selection.size() == 1 && selectedProviders.size() >= 1) ||
					(selectedProviders.size() > 1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * tries all hit providers and interactables, topmost first, until one is selected.
	 * Once an interactable has been selected, the providers and interactables below
	 * are unselected. The selected interactable is added to the selection.
	*/
	private int selectTopmost(InteractionInfo info, List itemsUnderInteraction) {
		BaseInteractable bestCandidate = null;
		InteractionItem candidateMarker = null;
		Object[] items = itemsUnderInteraction.toArray();
		int providerStatus  = 0;
		
		// The last element of the list is treated as topmost, so iteration runs from the end.
		for (int i = items.length - 1; i >= 0; i--) {
			Object cur = items[i];
			if (cur instanceof InteractionProvider) {
				InteractionProvider actualProvider = (InteractionProvider) cur;
				// Once an interactable was selected (status 1), every lower provider is told to
				// unselect all and every lower interactable is deselected.
				switch (providerStatus) {
					case 0:
					case 2:
					case 3: {
						int selectStatus = actualProvider.selectAt(info);
						switch (selectStatus) {
							case 1:
							case 3: {
								providerStatus = selectStatus;
								if (!selectedProviders.contains(actualProvider)) {
									selectedProviders.add(actualProvider);
								}
								break;
							}
							// Status 2 from a provider records the result but keeps searching
							// lower items.
							case 2: {
								providerStatus = selectStatus;
								break;
							}
							default: break;
						} 
						break;
					}
					case 1: {
						actualProvider.unselectAll();
						break;
					}
					default: break;
				}
			} 
			
			if (cur instanceof BaseInteractable) {
				BaseInteractable curInter = (BaseInteractable) cur;
				
				switch (providerStatus) {
					case 0:
					case 2:
					case 3: {
						InteractionItem item = curInter.isSelectable() ? curInter.select(info) : null;
						if (item != null) {
							bestCandidate = curInter;
							candidateMarker = item;
							// Setting status 1 ensures at most one interactable becomes the
							// candidate, the topmost one hit.
							providerStatus = 1;
						}
						break;
					}
					case 1: {
						curInter.setSelected(false);
						break;
					}
					default: break;
				}
			} 
		}
		
		if (bestCandidate != null && candidateMarker != null) {
			if (selection.contains(bestCandidate)) {
				int index = selection.indexOf(bestCandidate);
				if (index >= 0 && index <= selectionItems.size()) {
					selectionItems.set(index, candidateMarker);
				}
			} else {
				selection.add(bestCandidate);
				selectionItems.add(candidateMarker);
			}
			providerStatus = 1;
		}
		
		return providerStatus;
	}
	
	private void clearSelection() {
		selection.clear();
		selectionItems.clear();
		selectedProviders.clear();
	}
  
}
