/*
 * Contract for one source of interactive selection and editing. It answers selection queries,
 * changes the selection for a single object, a list or everything, and hands out the current
 * InteractionItem per interactable. Each InteractionInfo-driven method covers hit testing, point
 * or box selection, mouse down, up, move and click, or one step of the action sequence preAction,
 * startActionAt, actAt, stopActionAt and postAction.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.graphics.Boundary;

import java.util.List;

public interface InteractionProvider 
{
    public int getCursorID(InteractionInfo info);

    public Boundary getSelectionBoundingBox();

    public boolean hasSelection();

    public boolean hasMultiSelection();

    public List getSelection();

    public void setSelection(List items);

    public boolean hasSubSelection();

    public List getInteractionProviders();

    public void dismissFromInteractionCycle(BaseInteractable obj);

    public InteractionItem getCurrentInteractionItemFor(BaseInteractable obj);

    public void descriptorChanged(BaseInteractable obj, InteractionDescriptor id, InteractionItem move_item);

    public void select(BaseInteractable obj, boolean clear);

    public void selectAll();

    public void unselect(BaseInteractable obj, boolean clear);

    public void unselect(List items);

    public void selectSubsequent(InteractionProvider provider);

    public void unselectSubsequent(InteractionProvider provider);

    public void unselectAll();

    public int hitsAt(InteractionInfo info);

    public int selectAt(InteractionInfo info);

    public int selectContaining(InteractionInfo info, Boundary trafoBBox);
    
    public int mouseDownAt(InteractionInfo info);

    public int mouseUpAt(InteractionInfo info);
    
    public int mouseMoveAt(InteractionInfo info);
    
    public int mouseClickAt(InteractionInfo info);
    
    public void preAction(InteractionInfo info);
    
    public void startActionAt(InteractionInfo info);
    
    public int actAt(InteractionInfo info);
    
    public int stopActionAt(InteractionInfo info);
    
    public int postAction(InteractionInfo info);
    
}
