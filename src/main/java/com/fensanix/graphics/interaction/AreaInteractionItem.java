package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.device.Device;

import java.awt.Polygon;

/**
 * Polyline area whose vertices are taken from coordsX and coordsY, either by position or through
 * xIndices and yIndices. The index arrays are used only when both are non-null. The vertex count
 * is the shorter of the two arrays in use.
 */
public class AreaInteractionItem extends AbstractInteractionItem {

    //=================================================================================================================
    // PRIVATE MEMBERS AND METHODS
    //=================================================================================================================

    private int[] xIndices;
    private int[] yIndices;

    //=================================================================================================================
    // PUBLIC MEMBERS AND METHODS
    //=================================================================================================================

    public AreaInteractionItem(int[] coordsX,
                               int[] coordsY,            
                               Transform2D transform) {

        this(coordsX,coordsY,transform,false);
    }

    public AreaInteractionItem(int[] coordsX,
                                 int[] coordsY,
                                 Transform2D transform,
                               boolean draw) {

        this(coordsX,coordsY,null,null,transform,draw);
    }

    public AreaInteractionItem(int[] coordsX,
                                 int[] coordsY,
                                 int[] xIndices,
                                 int[] yIndices,
                               Transform2D transform) {

        this(coordsX,coordsY,xIndices,yIndices,transform,false);
    }

    public AreaInteractionItem(int[] coordsX,
                                 int[] coordsY,
                                 int[] xIndices,
                                 int[] yIndices,
                                 Transform2D transform,
                               boolean draw) {

        super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,draw,transform);

        // Position i in xIndices and in yIndices together form one vertex. An index may repeat;
        // applyMove then writes that coordinate more than once, and the last write wins.
        this.xIndices=xIndices;
        this.yIndices=yIndices;
        
        if(xIndices==null) {
        	this.offsetsX=new double[coordsX.length];
        } else {
        	this.offsetsX=new double[xIndices.length];
        }
        if(yIndices==null) {
        	this.offsetsY=new double[coordsY.length];
        } else {
        	this.offsetsY=new double[yIndices.length];
        }
    }

	/* (non-Javadoc)
	 * @see com.fensanix.graphics.interaction.InteractionItem#getSpecifier()
	 */
	public int getSpecifier() {

		return AREA;
	}
	
    // ---------------------------------------------------------------------
    // UPDATE AND DRAWING ROUTINES
    // ---------------------------------------------------------------------

    /**
     * Update routine; not yet implemented.
     * @param  updatedata  Object[]
     */
    public void update(Object[] updatedata) {
        throw new DynamicException("not yet implemented");
    }

    /**
     * Draw the interactionitem.
     * @param  d          Device
     * @param  xform      Transform2D
     */
    public void draw(Device d,Transform2D xform) {
        if(draw) {
            Transform2D transform=Transform2D.combine(xform_object,xform);
            double[] tmp=new double[4];

            if((xIndices!=null)&&(yIndices!=null)) {
                int l=Math.min(xIndices.length,yIndices.length);

                // This draws l-1 segments between consecutive vertices and does not join the last
                // vertex back to the first. Fewer than two vertices draw nothing.
                for(int i=0;i<l-1;i++) {
                    // for use of the transform the coordinates must be put into a temporary array
                    tmp[0]=coordsX[xIndices[i]];
                    tmp[1]=coordsY[yIndices[i]];
                    tmp[2]=coordsX[xIndices[i+1]];
                    tmp[3]=coordsY[yIndices[i+1]];

                    if(transform!=null) transform.apply(tmp);

                    d.drawLine((int)Math.round(tmp[0]),(int)Math.round(tmp[1]),(int)Math.round(tmp[2]),(int)Math.round(tmp[3]));
                }
            }
            else {
                int l=Math.min(coordsX.length,coordsY.length);

                for(int i=0;i<l-1;i++) {
                    // for use of the transform the coordinates must be put into a temporary array
                    tmp[0]=coordsX[i];
                    tmp[1]=coordsY[i];
                    tmp[2]=coordsX[i+1];
                    tmp[3]=coordsY[i+1];

                    if(transform!=null) transform.apply(tmp);

                    d.drawLine((int)Math.round(tmp[0]),(int)Math.round(tmp[1]),(int)Math.round(tmp[2]),(int)Math.round(tmp[3]));
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // ROUTINES USED IN INTERACTION
    // ---------------------------------------------------------------------

    /**
     * Check whether the (mouse) coordinates lie inside the area.
     * @param  transform  Transform2D
     * @param  x          int
     * @param  y          int
     */
    public boolean hits(Transform2D transform,int x,int y) {
        // combine both the global transformation and the object internal transformation
        Transform2D t=Transform2D.combine(xform_object,transform);
        double[] tmp=new double[2];
        int[] xp=null,yp=null;
        int l;

        // then create an array containing the coordinates
        if((xIndices!=null)&&(yIndices!=null)) {
            xp=new int[l=Math.min(xIndices.length,yIndices.length)];
            yp=new int[l];

            for(int i=0;i<l;i++) {
                // for use of the transform the coordinates must be put into a temporary array
                tmp[0]=coordsX[xIndices[i]];
                tmp[1]=coordsY[yIndices[i]];

                if(t!=null) t.apply(tmp);

                xp[i]=(int)Math.round(tmp[0]);
                yp[i]=(int)Math.round(tmp[1]);
            }
        }
        else {
            xp=new int[(l=Math.min(coordsX.length,coordsY.length))];
            yp=new int[(l)];
            
            for(int i=0;i<l;i++) {
                // for use of the transform the coordinates must be put into a temporary array
                tmp[0]=coordsX[i];
                tmp[1]=coordsY[i];

                if(t!=null) t.apply(tmp);

                xp[i]=(int)Math.round(tmp[0]);
                yp[i]=(int)Math.round(tmp[1]);
            }
        }

        // and now for the hit-test
        Polygon p=new Polygon(xp,yp,Math.min(xp.length,yp.length));

        // java.awt.Polygon closes the outline itself, so the hit area includes the edge from the
        // last vertex to the first, although draw does not paint that edge. Vertices are rounded
        // to int before the test, and an empty polygon never contains a point.
        return p.contains(x,y);
    }

    /**
     * Execute the routine that start the action to move the interactionitem.
     * @param  x          int
     * @param  y          int
     */
    public void moveStart(int x,int y) {
        // Offsets are taken in untransformed coordinate space, so x and y must already be in that
        // space. The overload taking a Transform2D converts the pointer first.
        int i;

        if((xIndices!=null)&&(yIndices!=null)) {
            int l=Math.min(xIndices.length,yIndices.length);

            for(i=0;i<l;i++) {
                offsetsX[i]=coordsX[xIndices[i]]-x;
                offsetsY[i]=coordsY[yIndices[i]]-y;
            }
        }
        else {
            int l=Math.min(coordsX.length,coordsY.length);

            for(i=0;i<l;i++) {
                offsetsX[i]=coordsX[i]-x;
                offsetsY[i]=coordsY[i]-y;
            }
        }
    }

    /**
     * Execute the routine that start the action to move the interactionitem.
     * @param  xform              Transform2D
     * @param  x          int
     * @param  y          int
     */
    public void moveStart(Transform2D xform,int x,int y) {
        Transform2D t=null;

        try {
            // If combineInverse throws MathException, a newly constructed Transform2D is used
            // instead, so the drag still starts rather than failing.
            t=Transform2D.combineInverse(xform,this.xform_object);
        }
        catch(MathException e) {
            t=new Transform2D();
        }

        int i;
        double[] ddata=new double[4];
        ddata[0]=x;
        ddata[1]=y;
        if(t!=null) t.apply(ddata);

        if((xIndices!=null)&&(yIndices!=null)) {
            int l=Math.min(xIndices.length,yIndices.length);

            for(i=0;i<l;i++) {
                // Offsets are kept as doubles, so no rounding happens until applyMove writes the
                // result back.
                offsetsX[i]=coordsX[xIndices[i]]-ddata[0];
                offsetsY[i]=coordsY[yIndices[i]]-ddata[1];
            }
        }
        else {
            int l=Math.min(coordsX.length,coordsY.length);

            for(i=0;i<l;i++) {
                offsetsX[i]=coordsX[i]-ddata[0];
                offsetsY[i]=coordsY[i]-ddata[1];
            }
        }
    }

    /**
     * Execute the routine that stops the action to move the interactionitem.
     * @param  xform              Transform2D
     * @param  x          int
     * @param  y          int
     */
    public void moveStop(Transform2D xform,int x,int y) {
        // Stopping applies the final position exactly as move does. Nothing else is finalized
        // here.
        applyMove(xform,x,y);
    }

    /**
     * Execute the moving of the interactionitem.
     * @param  xform              Transform2D
     * @param  x          int
     * @param  y          int
     */
    public void move(Transform2D xform,int x,int y) {
        applyMove(xform,x,y);
    }

    /**
     * Returns the change/difference in presentation the move action means.
     * @param  xform              Transform2D
     * @param  x          int
     * @param  y          int
     */
    public Object calculateMove(Transform2D xform,int x,int y) {
        throw new DynamicException("not yet implemented");
    }

    /**
     * Each vertex becomes the pointer position plus the offset recorded in moveStart, rounded to
     * int. Example: a vertex at x=10 with the press at x=4 gives an offset of 6, and dragging to
     * x=7 writes 13. moveStart must run first; with the zero offsets of a fresh item, every vertex
     * is set to the pointer.
     */
    private final void applyMove(Transform2D xform,int x,int y) {
        Transform2D t=null;

        try {
            t=Transform2D.combineInverse(xform,this.xform_object);
        }
        catch(MathException e) {
            t=new Transform2D();
        }

        double[] ddata=new double[4];
        int i;

        ddata[0]=x;
        ddata[1]=y;
        if(t!=null) t.apply(ddata);

        if((xIndices!=null)&&(yIndices!=null)) {
            int l=Math.min(xIndices.length,yIndices.length);

            for(i=0;i<l;i++) {
                coordsX[xIndices[i]]=(int)Math.round(ddata[0]+offsetsX[i]);
                coordsY[yIndices[i]]=(int)Math.round(ddata[1]+offsetsY[i]);
            }
        }
        else {
            int l=Math.min(coordsX.length,coordsY.length);

            for(i=0;i<l;i++) {
                coordsX[i]=(int)Math.round(ddata[0]+offsetsX[i]);
                coordsY[i]=(int)Math.round(ddata[1]+offsetsY[i]);
            }
        }
    }

}
