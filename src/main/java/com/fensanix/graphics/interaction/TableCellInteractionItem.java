/*
 * Outlines a rectangular table cell whose two opposite corners come from shared coordinate arrays
 * through separate X and Y indices, and tests whether a screen pixel falls inside it. Both draw
 * and hits map the corners through the object transform combined with the caller's screen
 * transform before using them.
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.device.Device;

import java.awt.Polygon;

/**
 * Interaction item that outlines a rectangular table cell.
 */
public class TableCellInteractionItem
  extends AbstractInteractionItem
{
  /**
   * Indices into coordsX and coordsY for the two opposite corners; the other two corners are
   * formed by pairing these x and y values crosswise.
   */
  private int indexX1;
  private int indexY1;
  private int indexX2;
  private int indexY2;
  
  public TableCellInteractionItem(int[] coordsX,int[] coordsY,
      int index1,int index2,Transform2D transform)
  {
    this(coordsX,coordsY,index1,index1,index2,index2,transform);
    
  }
  
  public TableCellInteractionItem(int[] coordsX,int[] coordsY,
      int indexX1,int indexY1,int indexX2,int indexY2,
      Transform2D transform)
  {
    super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,false,transform);
    this.indexX1=indexX1;
    this.indexY1=indexY1;
    this.indexX2=indexX2;
    this.indexY2=indexY2;
    offsetsX=new double[coordsX.length];
    offsetsY=new double[coordsY.length];
  }
  
  public TableCellInteractionItem(int[] coordsX,int[] coordsY,
      int index1,int index2,Transform2D transform,int mode)
  {
    super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,true,transform);
    indexY1=indexX1=index1;
    indexY2=indexX2=index2;
    offsetsX=new double[coordsX.length];
    offsetsY=new double[coordsY.length];
  }
 
  public int getSpecifier()
  {
    return RECT;
  }
  
  /**
   * Uses the same data layout as the rectangle item: X array, Y array, boxed indices X1, Y1, X2,
   * Y2, then the object transform; any other type in a slot raises ClassCastException.
   */
  public void update(Object[] data)
  {
    coordsX=(int[])data[0];
    coordsY=(int[])data[1];
    indexX1=((Integer)data[2]).intValue();
    indexY1=((Integer)data[3]).intValue();
    indexX2=((Integer)data[4]).intValue();
    indexY2=((Integer)data[5]).intValue();
    xform_object=(Transform2D)data[6];
  }
  
  public void draw(Device device,Transform2D xform)
  {
    if(draw)
    {
      final Transform2D mergedXformScreen=Transform2D.combine(xform_object,xform);
      
      // Holds the two corners as x,y pairs, mapped to screen space before the lines are drawn.
      final int[] params=new int[4];
      
     
      params[0]=coordsX[indexX1];
      params[1]=coordsY[indexY1];
      params[2]=coordsX[indexX2];
      params[3]=coordsY[indexY2];
      if(mergedXformScreen!=null)
      { mergedXformScreen.apply(params); }
      
      // Sets a fixed stroke parsed from a canonical description; if parsing fails, the exception
      // is swallowed and the lines use the device's current stroke.
      try
      {
        device.setStrokeFormat
        ( FormatPool.parseStrokeFormat
            (StrokeFormat.getCanonicalDescription(0,3,0xff666666))
         );
      }catch(StrokeFormatParseException e)
      {}
      // The four edges run (x1,y1) to (x2,y1) to (x2,y2) to (x1,y2) and back, so only the two
      // stored corners are needed to close the outline.
      device.drawLine(params[0],params[1],params[2],params[1]);
      device.drawLine(params[2],params[1],params[2],params[3]);      
      device.drawLine(params[2],params[3],params[0],params[3]);
      device.drawLine(params[0],params[3],params[0],params[1]);
     
    }
  }
  
  /**
   * Builds the four corners in outline order and maps them to screen space. It then rounds them to
   * pixels and tests with Polygon.contains, so points on the boundary follow AWT insideness rules.
   */
  public boolean hits(Transform2D xform,int x,int y)
  {
    final Transform2D mergedXformScreen=Transform2D.combine(xform_object,xform);
    final double[] corners=new double[8];
    final int[] cornerXs=new int[4];
    final int[] cornerYs=new int[4];
    corners[0]=coordsX[indexX1];
    corners[1]=coordsY[indexY1];
    corners[2]=coordsX[indexX2];
    corners[3]=coordsY[indexY1];
    corners[4]=coordsX[indexX2];
    corners[5]=coordsY[indexY2];
    corners[6]=coordsX[indexX1];
    corners[7]=coordsY[indexY2];
    if(mergedXformScreen!=null)
    { mergedXformScreen.apply(corners); }
    cornerXs[0]=(int)Math.round(corners[0]);
    cornerXs[1]=(int)Math.round(corners[2]);
    cornerXs[2]=(int)Math.round(corners[4]);
    cornerXs[3]=(int)Math.round(corners[6]);
    cornerYs[0]=(int)Math.round(corners[1]);
    cornerYs[1]=(int)Math.round(corners[3]);
    cornerYs[2]=(int)Math.round(corners[5]);
    cornerYs[3]=(int)Math.round(corners[7]);
    final Polygon poly=new Polygon(cornerXs,cornerYs,Math.min(cornerXs.length,cornerYs.length));
    return poly.contains(x,y);
  }

  public void moveStart(int x,int y)
  {}
  
  public void moveStart(Transform2D xform,int x,int y)
  {}
  
  public void moveStop(Transform2D xform,int x,int y)
  {}
  
  public void move(Transform2D xform,int x,int y)
  {}
  
  public Object calculateMove(Transform2D xform,int x,int y)
  {
    throw new DynamicException("not yet implemented");
  }
  
}
