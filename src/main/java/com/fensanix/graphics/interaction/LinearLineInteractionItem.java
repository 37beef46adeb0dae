/*
 * Represents a draggable straight segment whose two endpoints are int entries in coordinate arrays
 * held by the caller, addressed by separate X and Y indices. The second endpoint is read from
 * coordsX2/coordsY2 when both are set, otherwise from the first arrays. draw and hits pass the
 * endpoints through the object transform combined with the given one. moveStart records each
 * endpoint's offset from the grab point, and move or moveStop write grab point plus offset back
 * into the arrays, limited by axisMode.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;

public class LinearLineInteractionItem extends AbstractInteractionItem
{
    /**
     * Endpoint one is (coordsX[indexX1], coordsY[indexY1]); endpoint two uses indexX2 and indexY2
     * on the second arrays when present.
     */
    private int indexX1, indexY1, indexX2, indexY2;
	/**
	 * 0 moves both axes, 2 only X, 1 only Y; any other value makes applyMove change nothing. Only
	 * the constructor taking axisMode sets it.
	 */
	private int axisMode=0;
    
    /**
     * Takes indices in X1, X2, Y1, Y2 order and passes them on in X1, Y1, X2, Y2 order; the line
     * is drawn.
     */
    public LinearLineInteractionItem(int[] coordsX, int[] coordsY, 
    		int indexX1, int indexX2, 
    		int indexY1, int indexY2, 
    		Transform2D trafo)
	{
		this(coordsX, coordsY, indexX1, indexY1, indexX2, indexY2, trafo, true);
	}

    /**
     * Each index serves for both X and Y, so the endpoints are (coordsX[index1], coordsY[index1])
     * and (coordsX[index2], coordsY[index2]).
     */
    public LinearLineInteractionItem(int[] coordsX, int[] coordsY, int index1, int index2, Transform2D trafo)
    {
        this(coordsX, coordsY, index1, index1, index2, index2, trafo, true);
    }
    
    public LinearLineInteractionItem(int[] coordsX, int[] coordsY, 
    								 int indexX1, int indexY1,
									 int indexX2, int indexY2, 
									 Transform2D trafo,
									 boolean draw)
    {
    	super(coordsX, coordsY, GraphicConstants.CURSOR_CROSSHAIR, draw, trafo);
		this.indexX1 = indexX1;
		this.indexY1 = indexY1;
		this.indexX2 = indexX2;
		this.indexY2 = indexY2;
	    // One offset slot per endpoint, filled by moveStart and read by applyMove.
	    offsetsX = new double[2];
	    offsetsY = new double[2];
	}

	/**
	 * Endpoint two comes from coordsX2/coordsY2, so the segment can join points held in two
	 * different array pairs.
	 */
	public LinearLineInteractionItem(int[] coordsX, int[] coordsY, 
		int[] coordsX2, int[] coordsY2,
		int indexX, int indexY, int indexX2, int indexY2, 
		Transform2D trafo,
		boolean draw)
	{
		super(coordsX, coordsY, GraphicConstants.CURSOR_CROSSHAIR, draw, trafo);
        this.coordsX2 = coordsX2;
        this.coordsY2 = coordsY2;
		this.indexX1 = indexX;
		this.indexY1 = indexY;
		this.indexX2 = indexX2;
		this.indexY2 = indexY2;
		offsetsX = new double[2];
		offsetsY = new double[2];
	}
	
    
    public LinearLineInteractionItem(int[] coordsX, int[] coordsY, int index1, int index2, Transform2D trafo, boolean draw)
    {
        this(coordsX, coordsY, index1, index1, index2, index2, trafo, draw);
    }

        public LinearLineInteractionItem(int[] coordsX, int[] coordsY, int index1, int index2, Transform2D trafo, boolean draw, int axisMode)
    {
        super(coordsX, coordsY, GraphicConstants.CURSOR_CROSSHAIR, draw, trafo);
	this.axisMode = axisMode;
        indexX1 = index1;
        indexY1 = index1;
        indexX2 = index2;
        indexY2 = index2;
        offsetsX = new double[2];
        offsetsY = new double[2];
    }

    public int getSpecifier()
    {
        return LINE;
    }

    public void update(Object[] data)
    {
        throw new DynamicException("not yet implemented");
    }

    public void draw(Device device, Transform2D trafo)
    {
        if (draw) {
            Transform2D t = Transform2D.combine(xform_object, trafo);
                // Endpoints are packed as x1, y1, x2, y2 into one buffer, transformed in place
                // when the combined transform is non-null, then rounded to the nearest int for the
                // device.
                double[] trafobuf = new double[4];
                trafobuf[0] = coordsX[indexX1]; trafobuf[1] = coordsY[indexY1];
                if (coordsX2!=null && coordsY2!=null) {
	                trafobuf[2] = coordsX2[indexX2]; trafobuf[3] = coordsY2[indexY2];
                } else {
	                trafobuf[2] = coordsX[indexX2]; trafobuf[3] = coordsY[indexY2];	                
                }
                if (t!=null) t.apply(trafobuf);
                device.drawLine((int)Math.round(trafobuf[0]), (int)Math.round(trafobuf[1]),
                                (int)Math.round(trafobuf[2]), (int)Math.round(trafobuf[3]));
            }
    }

    public boolean hits(Transform2D trafo, int x, int y)
    {
        Transform2D t = Transform2D.combine(xform_object, trafo);
                double[] trafobuf = new double[4];
                trafobuf[0] = coordsX[indexX1]; trafobuf[1] = coordsY[indexY1];
                if (coordsX2!=null && coordsY2!=null) {
	                trafobuf[2] = coordsX2[indexX2]; trafobuf[3] = coordsY2[indexY2];
                } else {
	                trafobuf[2] = coordsX[indexX2]; trafobuf[3] = coordsY[indexY2];	                
                }
        if (t!=null) t.apply(trafobuf);
        // Tests the transformed endpoints against x, y with a tolerance argument of 2, so x and y
        // must be in the space the combined transform maps into.
        return UtilitiesLine.hits(trafobuf[0], trafobuf[1], trafobuf[2], trafobuf[3], x, y,
                                  2);
    }

    public void moveStart(int g_x, int g_y)
    {
        // Offsets are taken in the item's own coordinates with no transform: endpoints (10,20) and
        // (50,60) grabbed at (30,40) give offsets (-20,-20) and (20,20).
        offsetsX[0] = coordsX[indexX1]-g_x;
		offsetsY[0] = coordsY[indexY1]-g_y;
		if (coordsX2!=null && coordsY2!=null) {
	    	offsetsX[1] = coordsX2[indexX2]-g_x;
			offsetsY[1] = coordsY2[indexY2]-g_y;
		} else {
	    	offsetsX[1] = coordsX[indexX2]-g_x;
			offsetsY[1] = coordsY[indexY2]-g_y;
		}
    }

    public void moveStart(Transform2D g_trafoSource, int x, int y)
    {
        Transform2D trafo = null;
        try {
            // Maps the pointer back into the item's coordinate space; if the inverse throws
            // MathException, a default-constructed Transform2D is used instead of failing.
            trafo = Transform2D.combineInverse(g_trafoSource, xform_object);
        } catch(MathException me) {
            trafo = new Transform2D();
        }
        double[] vec = new double[2];
        vec[0] = x; vec[1] = y;
        if (trafo!=null) trafo.apply(vec);
        offsetsX[0] = coordsX[indexX1]-vec[0];
        offsetsY[0] = coordsY[indexY1]-vec[1];
        if (coordsX2!=null && coordsY2!=null) {
	        offsetsX[1] = coordsX2[indexX2]-vec[0];
	        offsetsY[1] = coordsY2[indexY2]-vec[1];
	    } else {
	        offsetsX[1] = coordsX[indexX2]-vec[0];
	        offsetsY[1] = coordsY[indexY2]-vec[1];	        
	    }
    }

    public void moveStop(Transform2D g_trafoSource, int x, int y)
    {
        // Applies the final position the same way move does, committing the last pointer location
        // to the arrays.
        applyMove(g_trafoSource, x, y);
    }

    public void move(Transform2D g_trafoSource, int x, int y)
    {
        applyMove(g_trafoSource, x, y);
    }

    public Object calculateMove(Transform2D g_trafoSource, int deltaX, int deltaY) 
    {
        throw new DynamicException("not yet implemented");
    }

    /**
     * Writes mapped pointer plus stored offset into the shared arrays, truncating with an int cast
     * where draw rounds. Continuing the moveStart example with a pointer at (35,45) that the
     * mapping leaves unchanged: axisMode 0 gives (15,25) and (55,65); axisMode 2 gives (15,20) and
     * (55,60).
     */
    private final void applyMove(Transform2D g_trafoSource, int x, int y)
    {
        Transform2D trafo = null;
        try {
            trafo = Transform2D.combineInverse(g_trafoSource, xform_object);
        } catch(MathException me) {
            trafo = new Transform2D();
        }
        double[] vec = new double[2];
        vec[0] = x; vec[1] = y;
        if (trafo!=null) trafo.apply(vec);
        if (this.axisMode==2 || this.axisMode==0) {
        coordsX[indexX1] = (int)(vec[0]+offsetsX[0]);
	    }

        if (this.axisMode==1 || this.axisMode==0) {
        coordsY[indexY1] = (int)(vec[1]+offsetsY[0]);
	    }
        
        // Same second-endpoint rule as moveStart, so slot 1 offsets are applied to the arrays they
        // were taken from.
        if (coordsX2!=null && coordsY2!=null) {

	        if (this.axisMode==2 || this.axisMode==0 ) {
            coordsX2[indexX2] = (int)(vec[0]+offsetsX[1]);	        
    	    }

	        if (this.axisMode==1 || this.axisMode==0 ) {
            coordsY2[indexY2] = (int)(vec[1]+offsetsY[1]);
	        }
	    } else {
	
        	if (this.axisMode==2 || this.axisMode==0) {
        	coordsX[indexX2] = (int)(vec[0]+offsetsX[1]);
    	    }

        	if (this.axisMode==1 || this.axisMode==0) {
            coordsY[indexY2] = (int)(vec[1]+offsetsY[1]);
            }
	    }
    }
}
