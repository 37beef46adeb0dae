/*
 * Lets the user see, hit-test and drag an axis-aligned rectangle whose two opposite corners live
 * in shared coordinate arrays, addressed by separate X and Y indices. Drawing and hit testing map
 * the corner values through the object transform combined with the caller's screen transform.
 * Dragging goes the other way, through the combined inverse. A drag needs moveStart first, which
 * records each corner's offset from the pointer; move, moveStop and calculateMove then place the
 * corners at pointer plus offset, writing either into the shared arrays or into copies.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.device.Device;

import java.awt.Polygon;

public class RectInteractionItem
extends AbstractInteractionItem
{	
	/**
	 * Indices into coordsX and coordsY for the two opposite corners; the X and Y index of one
	 * corner may differ, and the two-index constructors set both to the same value.
	 */
	private int indexX1;
	private int indexY1;
	private int indexX2;
	private int indexY2;
	private int mode=0;
	
	/**
	 * Shorthand where corner 1 uses entry index1 in both arrays and corner 2 uses entry index2.
	 */
	public RectInteractionItem(int[] coordsX,int[] coordsY,
	                           int index1,int index2,Transform2D transform) {
		this(coordsX,coordsY,index1,index1,index2,index2,transform);		
	}
	
	public RectInteractionItem(int[] coordsX,int[] coordsY,
	                           int indexX1,int indexY1,int indexX2,int indexY2,
	                           Transform2D transform) {
		super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,false,transform);
		this.indexX1=indexX1;
		this.indexY1=indexY1;
		this.indexX2=indexX2;
		this.indexY2=indexY2;
		// Only the first two slots of each offset array are used, one per corner, so sizing them
		// by the array length needs at least two entries per array.
		offsetsX=new double[coordsX.length];
		offsetsY=new double[coordsY.length];
	}
	
	public RectInteractionItem(int[] coordsX,int[] coordsY,
            int index1,int index2,Transform2D transform,
            int mode) {
		super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,false,transform);
		this.mode=mode;
		indexX1=indexY1=index1;
		indexX2=indexY2=index2;
		offsetsX=new double[coordsX.length];
		offsetsY=new double[coordsY.length];
	}
	
	public int getSpecifier(){
		return RECT;
	}
	
	/**
	 * Expects exactly this layout: X array, Y array, boxed indices X1, Y1, X2, Y2, then the object
	 * transform; another type in any slot raises ClassCastException.
	 */
	public void update(Object[] data){
		coordsX=(int[])data[0];
		coordsY=(int[])data[1];
		indexX1=((Integer)data[2]).intValue();
		indexY1=((Integer)data[3]).intValue();
		indexX2=((Integer)data[4]).intValue();
		indexY2=((Integer)data[5]).intValue();
		xform_object=(Transform2D)data[6];
	}
	
	public void draw(Device device,Transform2D xform){
		if(draw){
			// Combined once per draw; a null result leaves the raw coordinates unchanged.
			Transform2D mergedXformScreen=Transform2D.combine(xform_object,xform);
			Object[] sformat=InteractionConfiguration.getSelectionMarkerStrokeFormatData();
			Object[] fformat=InteractionConfiguration.getSelectionMarkerPaintFormatData();
			// Only the first four of the eight slots are filled, with the two opposite corners as
			// x,y pairs; the other two corners reuse these x and y values.
			double[] params=new double[8];
			int s=InteractionConfiguration.getSelectionMarkerSize();
			// Compares one entry of the stroke format data with one entry of the paint format data
			// and passes the result to every marker call.
			boolean borderColorDiffers=((Integer)sformat[3]).intValue()!=((Integer)fformat[2]).intValue();
			params[0]=coordsX[indexX1];
			params[1]=coordsY[indexY1];
			params[2]=coordsX[indexX2];
			params[3]=coordsY[indexY2];
			if(mergedXformScreen!=null){
				mergedXformScreen.apply(params);
			}			
			// Each marker is a 2s by 2s box. With s=3 and a corner at x=100, CENTERED starts the
			// box at 97 so the corner is in its middle. INNER starts a right-hand marker at
			// 100-6+1=95, so its last column is 100. OUTER starts a left-hand marker at 95, so it
			// ends on the corner from outside. Any other alignment value draws no markers.
			switch(InteractionConfiguration.getSelectionMarkerAlignment()){
			// markers centered on the corners
			case InteractionConstants.MARKERALIGNMENT_CENTERED:{
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0])-s,(int)Math.round(params[1])-s,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2])-s,(int)Math.round(params[1])-s,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0])-s,(int)Math.round(params[3])-s,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2])-s,(int)Math.round(params[3])-s,2*s,2*s,borderColorDiffers);
				break;
			}
			// markers placed inside the corners
			case InteractionConstants.MARKERALIGNMENT_INNER:{
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0]),(int)Math.round(params[1]),2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2])-2*s+1,(int)Math.round(params[1]),2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0]),(int)Math.round(params[3])-2*s+1,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2])-2*s+1,(int)Math.round(params[3])-2*s+1,2*s,2*s,borderColorDiffers);
				break;
			}
			// markers placed outside the corners
			case InteractionConstants.MARKERALIGNMENT_OUTER:{
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0])-2*s+1,(int)Math.round(params[1])-2*s+1,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2]),(int)Math.round(params[1])-2*s+1,2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[0])-2*s+1,(int)Math.round(params[3]),2*s,2*s,borderColorDiffers);
				internalDrawMarker(device,sformat,fformat,(int)Math.round(params[2]),(int)Math.round(params[3]),2*s,2*s,borderColorDiffers);
				break;
			}
			}
		}
	}
  
	/**
	 * Builds all four corners in the order (x1,y1), (x2,y1), (x2,y2), (x1,y2) so they outline the
	 * rectangle. Transforming all four, not just two, keeps the test right when the transform
	 * rotates or shears the shape. The points are rounded to pixels and tested with
	 * Polygon.contains, which follows AWT insideness rules on the boundary.
	 */
	public boolean hits(Transform2D xform,int x,int y){
		Transform2D mergedXformScreen=Transform2D.combine(xform_object,xform);
		double[] corners=new double[8];
		int[] cornerXs=new int[4];
		int[] cornerYs=new int[4];
		corners[0]=coordsX[indexX1];
		corners[1]=coordsY[indexY1];
		corners[2]=coordsX[indexX2];
		corners[3]=coordsY[indexY1];
		corners[4]=coordsX[indexX2];
		corners[5]=coordsY[indexY2];
		corners[6]=coordsX[indexX1];
		corners[7]=coordsY[indexY2];
		if(mergedXformScreen!=null){
			mergedXformScreen.apply(corners);
		}
		cornerXs[0]=(int)Math.round(corners[0]);
		cornerXs[1]=(int)Math.round(corners[2]);
		cornerXs[2]=(int)Math.round(corners[4]);
		cornerXs[3]=(int)Math.round(corners[6]);
		cornerYs[0]=(int)Math.round(corners[1]);
		cornerYs[1]=(int)Math.round(corners[3]);
		cornerYs[2]=(int)Math.round(corners[5]);
		cornerYs[3]=(int)Math.round(corners[7]);
		Polygon poly=new Polygon(cornerXs,cornerYs,Math.min(cornerXs.length,cornerYs.length));
	  return poly.contains(x,y);
	}

	/**
	 * Offsets are taken directly in the coordinate space of the arrays, so this form fits only
	 * when the pointer is already in that space.
	 */
	public void moveStart(int x,int y){
  		offsetsX[0]=coordsX[indexX1]-x;
  		offsetsX[1]=coordsX[indexX2]-x;;		
  		offsetsY[0]=coordsY[indexY1]-y;
  		offsetsY[1]=coordsY[indexY2]-y;	
	}
	
	/**
	 * Maps the pointer back into object space through the combined inverse; if inversion fails, a
	 * default-constructed transform is used instead. Example: corner x 50 and pointer mapped to 45
	 * give offset 5.
	 */
	public void moveStart(Transform2D xform,int x,int y){		
	  Transform2D inversion=null;
		try{
			inversion=Transform2D.combineInverse(xform,xform_object);
		}catch(MathException e){
			inversion=new Transform2D();
		}
  	double[] clicked=new double[2];
  	clicked[0]=x;
  	clicked[1]=y;
  	if(inversion!=null){
  		inversion.apply(clicked);
  	}
  	offsetsX[0]=coordsX[indexX1]-clicked[0];
  	offsetsX[1]=coordsX[indexX2]-clicked[0];;		
  	offsetsY[0]=coordsY[indexY1]-clicked[1];
  	offsetsY[1]=coordsY[indexY2]-clicked[1];
	}
	
	public void moveStop(Transform2D xform,int x,int y){
  	applyMove(xform,coordsX,coordsY,x,y);
	}
	
	public void move(Transform2D xform,int x,int y){
  	applyMove(xform,coordsX,coordsY,x,y);
	}
	
	/**
	 * Previews a drag without changing the item: it works on copies of both arrays and returns
	 * them as a two-element array, X first, reading but not changing the offsets from moveStart.
	 */
	public Object calculateMove(Transform2D xform,int x,int y){
    int[] nx=new int[coordsX.length];
    int[] ny=new int[coordsY.length];
    System.arraycopy(coordsX,0,nx,0,coordsX.length);
    System.arraycopy(coordsY,0,ny,0,coordsY.length);
    applyMove(xform,nx,ny,x,y);
    return new Object[]{nx,ny};
	}
	
  /**
   * Each corner becomes the pointer in object space plus its stored offset, rounded to int.
   * Example: offset 5 and pointer mapped to 60 put the corner at 65, so the corner keeps its
   * distance from the pointer. If both corners share an array entry, the write for corner 2 wins.
   */
  private final void applyMove(Transform2D xform,int[] cx,int[] cy,int x,int y){
  	Transform2D inversion=null;
		try{
			inversion=Transform2D.combineInverse(xform,xform_object);
		}catch(MathException e){
			inversion=new Transform2D();
		}
  	double[] clicked=new double[2];
  	clicked[0]=x;
  	clicked[1]=y;
  	if(inversion!=null){
  		inversion.apply(clicked);
  	}
  	
  	cx[indexX1]=(int)Math.round(clicked[0]+offsetsX[0]);
  	cy[indexY1]=(int)Math.round(clicked[1]+offsetsY[0]);
  	cx[indexX2]=(int)Math.round(clicked[0]+offsetsX[1]);
  	cy[indexY2]=(int)Math.round(clicked[1]+offsetsY[1]);
  	
  }
  
}
