/*
 * Bundles what a restriction's validate call needs: either one interactable with its interaction
 * item, or a map from interactables to items, plus a coordinate, a context transform and a type
 * int. Getters return the stored references without copying. getBoundingBoxPosition reports which
 * edges of the interactable's bounding box a handle item lies on as BBOX_POSITION bits, and
 * bboxPosition2String turns those bits into text.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.Map;

public final class InteractionRestrictionInfo
{
    /**
     * Bit flags combined by OR; one X bit and one Y bit together name a corner, e.g. X1|Y2 =
     * 0x0009.
     */
    public static final int BBOX_POSITION_UNDEFINED           = 0x0000;
    public static final int BBOX_POSITION_X1                  = 0x0001;
    public static final int BBOX_POSITION_X2                  = 0x0002;
    public static final int BBOX_POSITION_Y1                  = 0x0004;
    public static final int BBOX_POSITION_Y2                  = 0x0008;

    private Map interactable2itemMap;
    private BaseInteractable baseInteractable;
    private InteractionItem item;
    private Coordinate coordinate;
    private Transform2D contextTransform;
    private int type;

    /**
     * Single-item form; the interactable-to-item map stays null.
     */
    public InteractionRestrictionInfo(BaseInteractable baseInteractable,
                                      InteractionItem item,
                                      Coordinate coordinate,
                                      Transform2D contextTransform,
                                      int type) 
    {
        this.baseInteractable = baseInteractable;
        this.item = item;
        this.coordinate = coordinate;
        this.contextTransform = contextTransform;
        this.type = type;
    }

    /**
     * Map form; baseInteractable and item stay null, so getBoundingBoxPosition returns
     * BBOX_POSITION_UNDEFINED for infos built this way.
     */
    public InteractionRestrictionInfo(Map interactable2item_map,
                                      Coordinate coordinate,
                                      Transform2D contextTransform,
                                      int type)
    {
        interactable2itemMap = interactable2item_map;
        this.coordinate = coordinate;
        this.contextTransform = contextTransform;
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public BaseInteractable getBaseInteractable()
    {
        return baseInteractable;
    }

    public InteractionItem getItem()
    {
        return item;
    }

    public Map getInteractable2itemMap()
    {
        return interactable2itemMap;
    }

    public Coordinate getCoordinate()
    {
        return coordinate;
    }

    public Transform2D getContextTransform()
    {
        return contextTransform;
    }

    /**
     * Compares the handle's integer coordinate with the bounding box edges by exact equality. A
     * handle at (rect.left, rect.bottom) yields X1|Y2 = 0x0009, one strictly inside the box yields
     * 0, and items other than HandleInteractionItem also give 0.
     */
    public int getBoundingBoxPosition()
    {
        int ret = BBOX_POSITION_UNDEFINED;

        if (item instanceof HandleInteractionItem) {
            HandleInteractionItem hitem = (HandleInteractionItem)item;
            Coordinate handlePosition = hitem.internalGetCoordinate();
            int x = handlePosition.components[0];
            int y = handlePosition.components[1];
            Boundary rect = baseInteractable.getBoundingBox();
            // When left equals right only X1 is reported because of the else-if; likewise top wins
            // over bottom.
            if (x==rect.left) {
                ret = BBOX_POSITION_X1;
            } else if (x==rect.right) {
                ret |= BBOX_POSITION_X2;
            }
            if (y==rect.top) {
                ret |= BBOX_POSITION_Y1;
            } else if (y==rect.bottom) {
                ret |= BBOX_POSITION_Y2;
            }
        }
        return ret;
    }

    public static final String bboxPosition2String(int pos)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("position ");
        if ((pos&BBOX_POSITION_X1)!=0) sb.append("x1");
        if ((pos&BBOX_POSITION_X2)!=0) sb.append("x2");
        if ((pos&BBOX_POSITION_Y1)!=0) sb.append("y1");
        if ((pos&BBOX_POSITION_Y2)!=0) sb.append("y2");
        // The prefix "position " is nine characters, so a length under ten means no flag matched;
        // flags are joined without separators, so 0x0009 gives "position x1y2".
        if (sb.length()<10) sb.append("undefined");
        return sb.toString();
    }
}
