/*
 * Provides a draggable square marker tied to one point, or to the middle of an edge between two
 * points, inside integer coordinate arrays supplied by the caller. draw and hits compute the same
 * anchor position, map it to the device through the object and draw-area transforms, and place a
 * square of 2*size pixels around it according to the handle type. A drag calls moveStart first to
 * record the offset between the anchor and the pointer. move, moveStop or calculateMove then map
 * the pointer back into object space, add that offset, pass the point through an optional
 * restriction and store it in the arrays. Marker size and colors come from
 * InteractionConfiguration.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.device.Device;

public class HandleInteractionItem extends AbstractInteractionItem {

	/**
	 * Handle types decide where the marker square lies relative to the anchor, in both draw and
	 * hits; any other value is treated as CENTERED_HANDLE.
	 */
	public static final int LEFT_TOP_HANDLE=0;
	public static final int RIGHT_TOP_HANDLE=1;
	public static final int LEFT_BOTTOM_HANDLE=2;
	public static final int RIGHT_BOTTOM_HANDLE=3;
	public static final int CENTERED_HANDLE=4;
	public static final int LEFT_CENTER_HANDLE=5;
	public static final int RIGHT_CENTER_HANDLE=6;
	public static final int CENTER_TOP_HANDLE=7;
	public static final int CENTER_BOTTOM_HANDLE=8;
	
	/**
	 * Bits of the mode mask. Every move method tests ADJUST_NONE first and, when it is set, leaves
	 * the handle where it is whatever the other bits say.
	 */
	public final static int ADJUST_NONE=1;
	public final static int ADJUST_HORIZONTAL=2;
	public final static int ADJUST_VERTICAL=4;

	
	public final static int DIRECTION_NONE=1;
	public final static int DIRECTION_HORIZONTAL=2;
	public final static int DIRECTION_VERTICAL=3;
	
	public final static int RESTICTIONTYPE_GE=1;
	public final static int RESTICTIONTYPE_LE=2;

	
	
	/**
	 * Indices into coordsX and coordsY of the point this handle moves.
	 */
	private int xIndex;
	private int yIndex;
	/**
	 * When both are non-negative, the handle controls an edge between two points; -1 marks a
	 * single-point handle.
	 */
	private int secondXIndex;
	private int secondYIndex;
	private int handleType;
	private int modeMask;
	private InteractionItemRestriction restriction;
	
	public HandleInteractionItem(
			int[] coordsX,
			int[] coordsY,
			int xIndex,
			int yIndex,
			int cursorId,
			Transform2D xform_object)
	{
		this(coordsX, coordsY, xIndex, yIndex, cursorId, xform_object, null);	
	}

	public HandleInteractionItem(
			int[] coordsX,
			int[] coordsY,
			int xIndex,
			int yIndex,
			int handleType,
			int cursorId,
			Transform2D xform_object)
	{
		this(coordsX, coordsY, xIndex, yIndex, handleType, cursorId, xform_object, null);	
	}

	public HandleInteractionItem(
			int[] coordsX,
			int[] coordsY,
			int xIndex,
			int yIndex,
			int cursorId,
			Transform2D xform_object,
			InteractionItemRestriction restriction)
	{
		super(coordsX, coordsY, cursorId, true, xform_object);
		this.xIndex=xIndex;
		this.yIndex=yIndex;
		// With -1 in both, draw, hits and the move methods use only xIndex and yIndex.
		this.secondXIndex=-1;
		this.secondYIndex=-1;
		// The sum is 6, so the pointer drives both axes.
		this.modeMask=+ADJUST_HORIZONTAL+ADJUST_VERTICAL;
		
		this.handleType=HandleInteractionItem.CENTERED_HANDLE;
		this.restriction=restriction;
		// One offset slot per axis is enough because a handle tracks a single position; each slot
		// stays 0 until moveStart fills it.
		offsetsX = new double[1];
		offsetsY = new double[1];
	}
	
	public HandleInteractionItem(
			int[] coordsX,
			int[] coordsY,
			int xIndex,
			int yIndex,
			int handleType,
			int cursorId,
			Transform2D xform_object,
			InteractionItemRestriction restriction)
	{
		super(coordsX, coordsY, cursorId, true, xform_object);
		this.xIndex=xIndex;
		this.yIndex=yIndex;
		this.secondXIndex=-1;
		this.secondYIndex=-1;
		this.modeMask=+ADJUST_HORIZONTAL+ADJUST_VERTICAL;
		
		this.handleType=handleType;
		this.restriction=restriction;
		offsetsX = new double[1];
		offsetsY = new double[1];
	}
	
	/**
	 * The mode mask is a bit-wise combination of the ADJUST_* constants and
	 * decides which coordinates follow the pointing device. If both second
	 * indices are non-negative, the handle sits in the middle between the
	 * two coordinates and both are moved together.
	 * @param coordsX
	 * @param coordsY
	 * @param xIndex
	 * @param yIndex
	 * @param secondXIndex
	 * @param secondYIndex
	 * @param modeMask
	 * @param handleType
	 * @param cursorId
	 * @param xform_object
	 * @param restriction
	 */
	public HandleInteractionItem(
			int[] coordsX,
			int[] coordsY,
			int xIndex,
			int yIndex,
			int secondXIndex,
			int secondYIndex,
			int modeMask,
			int handleType,
			int cursorId,
			Transform2D xform_object,
			InteractionItemRestriction restriction)
	{
		super(coordsX, coordsY, cursorId, true, xform_object);
		this.xIndex=xIndex;
		this.yIndex=yIndex;
		this.secondXIndex=secondXIndex;
		this.secondYIndex=secondYIndex;
		this.modeMask=modeMask;
		this.handleType=handleType;
		this.restriction=restriction;
		offsetsX = new double[1];
		offsetsY = new double[1];
	}

	public final int getModemask() {
		return this.modeMask;
	}
	
	public final void setModemask(int currentModemask)
	{
		this.modeMask = currentModemask;
	}
	
	public final InteractionItemRestriction getRestriction()
	{
		return this.restriction;
	}

	public int getSpecifier() {
		return HANDLE;
	}


	/**
	 * Update is used to set state
	 */
	public void update(Object[] args) {
		// Expects at least five entries in a fixed order: x array, y array, Integer x index,
		// Integer y index and object transform. Entry 5 (Integer mode mask) and entry 6
		// (restriction) are optional. Fewer than five entries throws
		// ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException. The second
		// indices and the handle type keep their values.
		coordsX=(int[])args[0];
		coordsY=(int[])args[1];
		xIndex=((Integer)args[2]).intValue();
		yIndex=((Integer)args[3]).intValue();
		xform_object = (Transform2D)args[4];
		if(args.length>=6)
			modeMask = ((Integer)args[5]).intValue();
		if(args.length>=7)
			restriction = (InteractionItemRestriction)args[6];
	}
	
	public void draw(Device dev, Transform2D xform_drawarea) {
		if(draw){
			Transform2D xform_total=
				Transform2D.combine(xform_object, xform_drawarea);
			Object[] strokeFormatData=
				InteractionConfiguration.getSelectionMarkerStrokeFormatData();
			Object[] paintFormatData=
				InteractionConfiguration.getSelectionMarkerPaintFormatData();
			double[] pos=new double[2];
			int size=InteractionConfiguration.getSelectionMarkerSize();
			// True when the border color (stroke entry 3) differs from the fill color (paint entry
			// 2); every case below passes it on to internalDrawMarker.
			boolean drawbox_differs=
				((Integer)strokeFormatData[3]).intValue()!=
				((Integer)paintFormatData[2]).intValue();
			
			// For an edge handle in horizontal mode, the marker sits at the first point's x and
			// halfway between the two y values; vertical mode mirrors this. The sum is halved with
			// integer division, so y values 3 and 6 give 4.
			if(secondXIndex>=0 && secondYIndex>=0)
			{
				if((modeMask & ADJUST_HORIZONTAL)>0)
				{
					pos[0]=coordsX[xIndex];
					pos[1]=(coordsY[yIndex]+coordsY[secondYIndex])/2;
				}else if((modeMask & ADJUST_VERTICAL)>0)
				{
					pos[0]=(coordsX[xIndex] + coordsX[secondXIndex])/2;
					pos[1]=coordsY[yIndex];						
				}
			}else
			{
				pos[0]=coordsX[xIndex];
				pos[1]=coordsY[yIndex];
			}

			// A null combined transform leaves object coordinates unchanged as device coordinates.
			if(xform_total!=null)
				xform_total.apply(pos);
			// Each case shifts the 2*size square so the anchor lands on one corner or edge middle
			// of it. With size 3, -2*size+1 is -5, so a right-side marker spans pos-5 to pos and
			// its last column is the anchor itself; -size puts the anchor at the middle.
			switch(this.handleType)
			{
				case LEFT_TOP_HANDLE:
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0]),
						(int)Math.round(pos[1]),
						2*size,
						2*size,
						drawbox_differs);
					break;
				case RIGHT_TOP_HANDLE:
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0])-2*size+1,
						(int)Math.round(pos[1]),
						2*size,
						2*size,
						drawbox_differs);
					break;
				case RIGHT_BOTTOM_HANDLE:
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0])-2*size+1,
						(int)Math.round(pos[1])-2*size+1,
						2*size,
						2*size,
						drawbox_differs);
					break;
				case LEFT_BOTTOM_HANDLE:
					internalDrawMarker(
							dev,
							strokeFormatData,
							paintFormatData,
							(int)Math.round(pos[0]),
							(int)Math.round(pos[1])-2*size+1,
							2*size,
							2*size,
							drawbox_differs);
					break;
				case LEFT_CENTER_HANDLE:			
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0]),
						(int)Math.round(pos[1])-size,
						2*size,
						2*size,
						drawbox_differs);
					break;
				case RIGHT_CENTER_HANDLE:
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0])-2*size+1,
						(int)Math.round(pos[1])-size,
						2*size,
						2*size,
						drawbox_differs);
					break;
				case CENTER_TOP_HANDLE:
					internalDrawMarker(
							dev,
							strokeFormatData,
							paintFormatData,
							(int)Math.round(pos[0])-size,
							(int)Math.round(pos[1]),
							2*size,
							2*size,
							drawbox_differs);
					break;
				case CENTER_BOTTOM_HANDLE:
					internalDrawMarker(
						dev,
						strokeFormatData,
						paintFormatData,
						(int)Math.round(pos[0])-size,
						(int)Math.round(pos[1])-2*size+1,
						2*size,
						2*size,
						drawbox_differs);
					break;
				case CENTERED_HANDLE:
				default:
					internalDrawMarker(
							dev,
							strokeFormatData,
							paintFormatData,
							(int)Math.round(pos[0])-size,
							(int)Math.round(pos[1])-size,
							2*size,
							2*size,
							drawbox_differs);					
					break;				
			}

				
		}
	}

	public boolean hits(Transform2D xform_drawarea, int x, int y) {
		Transform2D xform_total=
			Transform2D.combine(xform_object, xform_drawarea);
		double[] pos=new double[2];
		int size=InteractionConfiguration.getSelectionMarkerSize();		
		
		// The anchor is computed exactly as in draw, so the hit area follows the drawn marker.
		if(secondXIndex>=0 && secondYIndex>=0)
		{
			if((modeMask & ADJUST_HORIZONTAL)>0)
			{
				pos[0]=coordsX[xIndex];
				pos[1]=(coordsY[yIndex]+coordsY[secondYIndex])/2;
			}else if((modeMask & ADJUST_VERTICAL)>0)
			{
				pos[0]=(coordsX[xIndex] + coordsX[secondXIndex])/2;
				pos[1]=coordsY[yIndex];						
			}
		}else
		{
			pos[0]=coordsX[xIndex];
			pos[1]=coordsY[yIndex];
		}

		if(xform_total!=null)
			xform_total.apply(pos);
		
		// Differences are anchor minus pointer, so a positive xDiff means the pointer is left of
		// the anchor. With size 3, RIGHT_TOP_HANDLE accepts a pointer 1 to 5 pixels left of the
		// anchor and 1 to 5 pixels greater in y. The bounds are strict, so the anchor pixel itself
		// misses for corner handles.
		int xDiff = (int)Math.round(pos[0]-x);
		int yDiff = (int)Math.round(pos[1]-y);
		switch(handleType)
		{
			case RIGHT_TOP_HANDLE:
				if(xDiff>0 && xDiff<size*2 && yDiff>-(size*2) && yDiff<0)
					return true;
				else
					return false;
			case LEFT_TOP_HANDLE:
				if(xDiff>-(size*2) && xDiff<0 && yDiff>-(size*2) && yDiff<0)
					return true;
				else
					return false;
			case LEFT_BOTTOM_HANDLE:
				if(xDiff>-(size*2) && xDiff<0 && yDiff>0 && yDiff<size*2)
					return true;
				else
					return false;
			case RIGHT_BOTTOM_HANDLE:
				if(xDiff<size*2 && xDiff>0 && yDiff<size*2 && yDiff>0)
					return true;
				else
					return false;
			case LEFT_CENTER_HANDLE:
				if(xDiff>-(size*2) && xDiff<0 &&
					Math.abs((int)Math.round(pos[1])-y)<size)
					return true;
				else
					return false;
			case RIGHT_CENTER_HANDLE:
				if(xDiff>0 && xDiff<size*2 &&
						Math.abs((int)Math.round(pos[1])-y)<size)
						return true;
					else
						return false;
			case CENTER_TOP_HANDLE:
				if(Math.abs((int)Math.round(pos[0])-x)<size && yDiff>-(size*2) && yDiff<0)
					return true;
				else
					return false;
			case CENTER_BOTTOM_HANDLE:
				if(Math.abs((int)Math.round(pos[0])-x)<size && yDiff>0 && yDiff<size*2)
					return true;
				else
					return false;
			case CENTERED_HANDLE:
			default:
				if(Math.abs((int)Math.round(pos[0])-x)<size && Math.abs((int)Math.round(pos[1])-y)<size)
					return true;
				else
					return false;
		}
	}

	/**
	 * Stores the offset between the handle position and the given pointer position.
	 * @param x pointer x-coordinate
	 * @param y pointer y-coordinate
	 */
	public void moveStart(int x, int y) {
			// The pointer is used as given, without any transform, unlike the overload below.
			if((modeMask & ADJUST_NONE)>0)
				return;
		double[] pos=new double[2];
		if((modeMask & ADJUST_HORIZONTAL)>0)
			pos[0]=x;
		if((modeMask & ADJUST_VERTICAL)>0)
			pos[1]=y;

		// The offset comes from the same anchor draw uses, so the handle does not jump when the
		// drag starts: an anchor x of 100 and a pointer at 97 store 3, and a later pointer at 110
		// puts the handle at 113.
		if(secondXIndex>=0 && secondYIndex>=0)
		{
			if((modeMask & ADJUST_HORIZONTAL)>0)
			{
				offsetsX[0]=coordsX[xIndex]-pos[0];
				offsetsY[0]=(coordsY[yIndex]+coordsY[secondYIndex])/2-pos[1];
			}else if((modeMask & ADJUST_VERTICAL)>0)
			{
				offsetsX[0]=(coordsX[xIndex]+coordsX[secondXIndex])/2-pos[0];
				offsetsY[0]=coordsY[yIndex]-pos[1];
			}
		}else
		{
			offsetsX[0]=coordsX[xIndex]-pos[0];
			offsetsY[0]=coordsY[yIndex]-pos[1];
		}
	}

	
	/**
	 * Stores the offset between the handle position and the given pointer position,
	 * after mapping the pointer position back into object coordinates.
	 * @param xform_drawarea Transform that has to be applied inverse
	 * @param x mouse-coordinate x (on device)
	 * @param y mouse-coordinate y (on device)
	 */
	public void moveStart(Transform2D xform_drawarea, int x, int y) {
		if((modeMask & ADJUST_NONE)>0)
			return;
		// The inverse maps the device pointer back into object space; if combineInverse throws
		// MathException, a newly constructed Transform2D is used instead.
		Transform2D inverse=null;
		try{
			inverse=
				Transform2D.combineInverse(xform_drawarea, xform_object);
		}catch(MathException e){			
			inverse=new Transform2D();
		}
		
		double[] pos=new double[2];
		
		if((modeMask & ADJUST_HORIZONTAL)>0)
			pos[0]=x;
		if((modeMask & ADJUST_VERTICAL)>0)
			pos[1]=y;
		if(inverse!=null)
			inverse.apply(pos);

		if(secondXIndex>=0 && secondYIndex>=0)
		{
			if((modeMask & ADJUST_HORIZONTAL)>0)
			{
				offsetsX[0]=coordsX[xIndex]-pos[0];
				offsetsY[0]=(coordsY[yIndex]+coordsY[secondYIndex])/2-pos[1];
			}else if((modeMask & ADJUST_VERTICAL)>0)
			{
				offsetsX[0]=(coordsX[xIndex]+coordsX[secondXIndex])/2-pos[0];
				offsetsY[0]=coordsY[yIndex]-pos[1];
			}
		}else
		{
			offsetsX[0]=coordsX[xIndex]-pos[0];
			offsetsY[0]=coordsY[yIndex]-pos[1];
		}
	}

	/**
	 * Writes into the arrays this item holds; moveStart must run first, or the offsets are 0 or
	 * left over from an earlier drag.
	 */
	public void moveStop(Transform2D xform_total, int x, int y) {
		moveCoordinates(xform_total, coordsX, coordsY, x, y);	
	}

	public void move(Transform2D xform_total, int x, int y) {
		moveCoordinates(xform_total, coordsX, coordsY, x, y);			
	}

	/**
	 * Moves copies of both arrays, so the item's own arrays stay unchanged and the caller gets an
	 * Object[] holding the new x and y arrays.
	 */
	public Object calculateMove(
		Transform2D xform_total,
		int x,
		int y) {
			int[] newCoordsX=new int[coordsX.length];
			int[] newCoordsY=new int[coordsY.length];
			System.arraycopy(
				coordsX,
				0,
				newCoordsX,
				0,
				coordsX.length);
			System.arraycopy(
				coordsY,
				0,
				newCoordsY,
				0,
				coordsY.length);
				moveCoordinates(xform_total, newCoordsX, newCoordsY, x, y);
				return new Object[]{newCoordsX, newCoordsY};
	}
	
	/**
	 * The array parameters hide the fields, so the same logic serves both the live arrays and the
	 * copies from calculateMove.
	 */
	private final void moveCoordinates(Transform2D xform_total, int[] coordsX, int[] coordsY, int x, int y)
	{
		if((modeMask & ADJUST_NONE)>0)
			return;
		Transform2D inverse=null;
		try{
			inverse=
				Transform2D.combineInverse(xform_total, xform_object);
		}catch(MathException e){			
			inverse=new Transform2D();
		}
		
		double[] pos=new double[2];
		
		if((modeMask & ADJUST_HORIZONTAL)>0)
			pos[0]=x;
		if((modeMask & ADJUST_VERTICAL)>0)
			pos[1]=y;
		
		if(inverse!=null)
			inverse.apply(pos);

		// The candidate point goes to validate and its components are read back from c afterwards,
		// so any change validate makes to c is what gets stored.
		if(restriction!=null){
			Coordinate c=new Coordinate((int)Math.round(pos[0]+offsetsX[0]), (int)Math.round(pos[1]+offsetsY[0]));
			restriction.validate(c);
			int[] co=c.components;
			// An edge handle in horizontal mode gets the same x in both entries, so the whole edge
			// moves sideways as one; vertical mode does the same with both y entries. Horizontal
			// wins when both bits are set.
			if(secondXIndex>=0 && secondYIndex>=0)
			{
				if((modeMask & ADJUST_HORIZONTAL)>0)
				{
					coordsX[xIndex]=co[0];
					coordsX[secondXIndex]=co[0];
				}else if((modeMask & ADJUST_VERTICAL)>0)
				{
					coordsY[yIndex]=co[1];
					coordsY[secondYIndex]=co[1];
				}
			}else
			{
				coordsX[xIndex]=co[0];
				coordsY[yIndex]=co[1];
			}
		}else{
			// Same write as above without a restriction: the rounded pointer plus offset goes
			// straight into the arrays.
			if(secondXIndex>=0 && secondYIndex>=0)
			{
				if((modeMask & ADJUST_HORIZONTAL)>0)
				{
					coordsX[xIndex]=(int)Math.round(pos[0]+offsetsX[0]);
					coordsX[secondXIndex]=(int)Math.round(pos[0]+offsetsX[0]);
				}else if((modeMask & ADJUST_VERTICAL)>0)
				{
					coordsY[yIndex]=(int)Math.round(pos[1]+offsetsY[0]);
					coordsY[secondYIndex]=(int)Math.round(pos[1]+offsetsY[0]);
				}
			}else
			{
				coordsX[xIndex]=(int)Math.round(pos[0]+offsetsX[0]);
				coordsY[yIndex]=(int)Math.round(pos[1]+offsetsY[0]);
			}
		}	
	}
	

	// returns the untransformed coordinate of the handle
	Coordinate internalGetCoordinate()
	{
		// Reads xIndex and yIndex directly and ignores any second index, so for an edge handle
		// this is the first point, not the midpoint where the marker is drawn.
		return new Coordinate(coordsX[xIndex], coordsY[yIndex]);
	}	
}
