package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.GraphicConstants;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;

/**
 * Cubic curve defined by four points. Drawing and hit testing flatten it with
 * UtilitiesLine.createCubicSegments and read entries 0 to 3 of coordsX and coordsY, so both arrays
 * need at least four values. Moves go through the four point indices instead.
 */
public class CubicLineInteractionItem extends AbstractInteractionItem {

    //=================================================================================================================
    // PRIVATE MEMBERS AND METHODS
    //=================================================================================================================

    private int point0XIndex;
    private int point0YIndex;
    private int point1XIndex;
    private int point1YIndex;
    private int point2XIndex;
    private int point2YIndex;
    private int point3XIndex;
    private int point3YIndex;

    //=================================================================================================================
    // PUBLIC MEMBERS AND METHODS
    //=================================================================================================================

    public CubicLineInteractionItem(int[] coordsX,
                               int[] coordsY,
                               int point0XIndex,
                               int point1XIndex,
                               int point2XIndex,
                               int point3XIndex,
                                    Transform2D transform) {

        // Unlike the shorter AreaInteractionItem constructors, this one draws by default.
        this(coordsX,coordsY,point0XIndex,point1XIndex,point2XIndex,point3XIndex,transform,true);
    }

    public CubicLineInteractionItem(int[] coordsX,
                               int[] coordsY,
                               int point0XIndex,
                               int point1XIndex,
                               int point2XIndex,
                               int point3XIndex,
                               Transform2D transform,boolean draw) {

        super(coordsX,coordsY,GraphicConstants.CURSOR_CROSSHAIR,draw,transform);

        this.point0XIndex=point0XIndex;
        // Each Y index takes the value of the matching X index, so one index selects both the x
        // and the y of a point. There are no separate Y index parameters.
        this.point0YIndex=point0XIndex;
        this.point1XIndex=point1XIndex;
        this.point1YIndex=point1XIndex;
        this.point2XIndex=point2XIndex;
        this.point2YIndex=point2XIndex;
        this.point3XIndex=point3XIndex;
        this.point3YIndex=point3XIndex;

        // One offset slot per control point, in the order 0 to 3.
        offsetsX=new double[4];
        offsetsY=new double[4];
    }

/* (non-Javadoc)
	 * @see com.fensanix.graphics.interaction.InteractionItem#getSpecifier()
	 */
	public int getSpecifier() {

		return LINE;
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
            ArrayListInt xp=new ArrayListInt();
            ArrayListInt yp=new ArrayListInt();
            double[] x=new double[4];
            double[] y=new double[4];

            // for use of the transform the coordinates must be put into a temporary array
            x[0]=coordsX[0];
            x[1]=coordsX[1];
            x[2]=coordsX[2];
            x[3]=coordsX[3];
            y[0]=coordsY[0];
            y[1]=coordsY[1];
            y[2]=coordsY[2];
            y[3]=coordsY[3];

            Transform2D transform;
            
            // combine both the global transformation and the object internal transformation
            if((transform=Transform2D.combine(xform_object,xform))!=null) {
                transform.apply2(x,y);
            }

            // create the segments using utility-method
            int l=UtilitiesLine.createCubicSegments(x,y,xp,yp,0,0.33);

            d.drawPolyline(xp.toArray(),yp.toArray(),l);
        }
    }

    // ---------------------------------------------------------------------
    // ROUTINES USED IN INTERACTION
    // ---------------------------------------------------------------------

    /**
     * Check whether the (mouse) coordinates are within range's # of pixels horizontal and vertical of the line.
     * Use the utility method hits(x1,y1,x2,y2,find_x,find_y,range)
     * @param  transform  Transform2D
     * @param  x          int
     * @param  y          int
     */
    public boolean hits(Transform2D transform,int x,int y) {
        ArrayListInt xp=new ArrayListInt();
        ArrayListInt yp=new ArrayListInt();
        double[] xd=new double[4];
        double[] yd=new double[4];

        // for use of the transform the coordinates must be put into a temporary array
        xd[0]=coordsX[0];
        xd[1]=coordsX[1];
        xd[2]=coordsX[2];
        xd[3]=coordsX[3];
        yd[0]=coordsY[0];
        yd[1]=coordsY[1];
        yd[2]=coordsY[2];
        yd[3]=coordsY[3];

        Transform2D t;

        // combine both the global transformation and the object internal transformation
        if((t=Transform2D.combine(xform_object,transform))!=null) {
            t.apply2(xd,yd);
        }

        // create the segments using utility-method
        int l=UtilitiesLine.createCubicSegments(xd,yd,xp,yp,0,0.33);

        // then create an array containing these coordinates
        int[] xi=xp.toArray();
        int[] yi=yp.toArray();
        
        // and now for the hit-test
        for(int i=0;i<l-1;i++) {
            // A point counts as a hit when it lies within 2 pixels of any flattened segment. With
            // fewer than two segment points nothing can be hit.
            if(UtilitiesLine.hits(xi[i],yi[i],xi[i+1],yi[i+1],x,y,2)) return true;
        }

        return false;
    }

    /**
     * Execute the routine that start the action to move the interactionitem.
     * @param  x          int
     * @param  y          int
     */
    public void moveStart(int x,int y) {
        offsetsX[0]=coordsX[point0XIndex]-x;
        offsetsY[0]=coordsY[point0YIndex]-y;
        offsetsX[1]=coordsX[point1XIndex]-x;
        offsetsY[1]=coordsY[point1YIndex]-y;
        offsetsX[2]=coordsX[point2XIndex]-x;
        offsetsY[2]=coordsY[point2YIndex]-y;
        offsetsX[3]=coordsX[point3XIndex]-x;
        offsetsY[3]=coordsY[point3YIndex]-y;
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
            t=Transform2D.combineInverse(xform,this.xform_object);
        }
        catch(MathException e) {
            // A MathException from combineInverse falls back to a newly constructed Transform2D,
            // so the drag still starts.
            t=new Transform2D();
        }
        double[] ddata=new double[4];

        ddata[0]=x;
        ddata[1]=y;
        if (t!=null) t.apply(ddata);

        offsetsX[0]=coordsX[point0XIndex]-ddata[0];
        offsetsY[0]=coordsY[point0YIndex]-ddata[1];
        offsetsX[1]=coordsX[point1XIndex]-ddata[0];
        offsetsY[1]=coordsY[point1YIndex]-ddata[1];
        offsetsX[2]=coordsX[point2XIndex]-ddata[0];
        offsetsY[2]=coordsY[point2YIndex]-ddata[1];
        offsetsX[3]=coordsX[point3XIndex]-ddata[0];
        offsetsY[3]=coordsY[point3YIndex]-ddata[1];
    }

    /**
     * Execute the routine that stops the action to move the interactionitem.
     * @param  xform              Transform2D
     * @param  x          int
     * @param  y          int
     */
    public void moveStop(Transform2D xform,int x,int y) {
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
     * All four points are written as the pointer position plus their recorded offsets, which keeps
     * their relative positions. Example: with offsets 0 and 20 and the pointer at 50, the points
     * land at 50 and 70. If two point indices are equal, the later write wins.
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

        ddata[0]=x;
        ddata[1]=y;
        if(t!=null) t.apply(ddata);

        coordsX[point0XIndex]=(int)Math.round(ddata[0]+offsetsX[0]);
        coordsY[point0YIndex]=(int)Math.round(ddata[1]+offsetsY[0]);
        coordsX[point1XIndex]=(int)Math.round(ddata[0]+offsetsX[1]);
        coordsY[point1YIndex]=(int)Math.round(ddata[1]+offsetsY[1]);
        coordsX[point2XIndex]=(int)Math.round(ddata[0]+offsetsX[2]);
        coordsY[point2YIndex]=(int)Math.round(ddata[1]+offsetsY[2]);
        coordsX[point3XIndex]=(int)Math.round(ddata[0]+offsetsX[3]);
        coordsY[point3YIndex]=(int)Math.round(ddata[1]+offsetsY[3]);
    }

}
