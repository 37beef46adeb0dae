package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.device.Device;

public interface InteractionItem
{
    /**
     * Values returned by getSpecifier; LinearLineInteractionItem returns LINE.
     */
    public static final int HANDLE                 = 0;
    public static final int LINE                   = 1;
    public static final int POLYLINE               = 2;
    public static final int RECT                   = 3;
    public static final int AREA                   = 4;

    public int getSpecifier();

    public int getHandleSize();
    public void setHandleSize(int handleSize);

    /**
     * Invoked to know if this item needs to be drawn.
     *
     * @return <code>true</code> if this item needs to be drawn;
     *         <code>false</code> otherwise.
     */
    public boolean getDraw();

    /**
     * Invoked to set the draw status of this item.
     *
     * @param draw a boolean specifing if the item should be drawn or not.
     */
    public void setDraw(boolean draw);

    public int getCursorID();

    public void setCursorID(int cursorID);

    public void setTransform(Transform2D trafo);

    /**
     * LinearLineInteractionItem throws DynamicException from update and calculateMove, so callers
     * cannot rely on these for every item.
     */
    public void update(Object[] data);

    public void draw(Device device, Transform2D trafo);

    public boolean hits(Transform2D g_trafo, int x, int y);

    /**
     * In LinearLineInteractionItem this form takes coordinates already in item space. The
     * transform-taking form maps them through an inverse transform first.
     */
    public void moveStart(int g_x, int g_y);

    public void moveStart(Transform2D g_trafoSource, int x, int y);

    public void moveStop(Transform2D g_trafoSource, int x, int y);

    public void move(Transform2D g_trafoSource, int x, int y);

    public Object calculateMove(Transform2D g_trafoSource, int x, int y);

}
