package com.fensanix.graphics;

import java.awt.Insets;
import java.awt.Point;
import java.util.Arrays;

/**
 * 
 * This class represents a bounding-box, or outer-bound-definition. The outer
 * bounds are represented as a set of two points. The first point represents the
 * <em>left-top</em> point and the second point the <em>right-bottom</em> one.
 * The MIN values are used for the <em>LEFT-TOP</em> point and the MAX values
 * for the <em>RIGHT-BOTTOM</em> point.<br>
 * In addition the bounding-box can be returned as a <tt>Boundary</tt>-object.
 * 
 * 
 */
public class BoundingBox {

	/**
	 * The x-coordinate of the first point
	 */
	public final static int X1 = 0;

	/**
	 * The y-coordinate of the first point
	 */
	public final static int Y1 = 0;

	/**
	 * The x-coordinate of the second point
	 */
	public final static int X2 = 1;

	/**
	 * The y-coordinate of the second point
	 */
	public final static int Y2 = 1;

	/**
	 * The index for the left-top coordinate of the shape
	 */
	public final static int LEFT_TOP = 0;

	/**
	 * The index for the right-bottom coordinate of the shape
	 */
	public final static int RIGHT_BOTTOM = 1;

	/**
	 * The x-coordinates of the bounding-box
	 */
	public int[] coordsX = new int[2];

	/**
	 * The y-coordinates of the bounding-box
	 */
	public int[] coordsY = new int[2];

	/**
	 * Creates a new <tt>BoundingBox</tt>-object where the coordinates (bounds)
	 * are initialized with 0.
	 */
	public BoundingBox() {
	}

	/**
	 * Only the first two components of each Coordinate are read, as x then y.
	 */
	public BoundingBox(Coordinate lt, Coordinate rb) {
		this();
		int[] _lt = lt.components;
		int[] _rb = rb.components;
		coordsX[X1] = _lt[0];
		coordsX[X2] = _rb[0];

		coordsY[Y1] = _lt[1];
		coordsY[Y2] = _rb[1];
	}

	public BoundingBox(int x1, int y1, int x2, int y2) {
		this();
		coordsX[X1] = x1;
		coordsX[X2] = x2;

		coordsY[Y1] = y1;
		coordsY[Y2] = y2;
	}

	/**
	 * Field initializers allocate coordsX and coordsY before this body runs, so set can write into
	 * them without calling this().
	 */
	public BoundingBox(BoundingBox rfc) {
		this.set(rfc);
	}

    /**
     * Copies the edges as they are, without normalizing.
     */
    public BoundingBox(Boundary boundary) {
        this.set(boundary);
    }

    /**
     * Moves the box horizontally and keeps its width: left 10, right 30 with setLeft(50) gives
     * 50..70. The width must be read before X1 is overwritten.
     */
    public void setLeft(int x) {
		int oldWidth = coordsX[X2] - coordsX[X1];
		coordsX[X1] = x;
		coordsX[X2] = x + oldWidth;
	}

	/**
	 * Same as setLeft for the y axis: the height is read before Y1 changes.
	 */
	public void setTop(int y) {
		int oldHeight = coordsY[Y2] - coordsY[Y1];
		coordsY[Y1] = y;
		coordsY[Y2] = y + oldHeight;
	}

	public void setPosition(int x, int y) {
		int oldWidth = coordsX[X2] - coordsX[X1];
		int oldHeight = coordsY[Y2] - coordsY[Y1];
		coordsX[X1] = x;
		coordsY[Y1] = y;
		coordsX[X2] = x + oldWidth;
		coordsY[Y2] = y + oldHeight;
	}

	public void movePosition(int dx, int dy) {
		coordsX[X1] += dx;
		coordsY[Y1] += dy;
		coordsX[X2] += dx;
		coordsY[Y2] += dy;
	}

	/**
	 * Returns the upper left point of this bounding box.
	 * 
	 * @return the location of the upper left point of this bounding box.
	 */
	public Coordinate getLocation() {
		return new Coordinate(coordsX[X1], coordsY[Y1]);
	}

	/**
	 * Sets the location of the upper left point of this bounding box. The width
	 * and height of this bounding box remains unchanged.
	 * 
	 * @param location
	 *            the new location
	 */
	public void setLocation(Coordinate location) {
		// Width and height are taken before the first corner is overwritten, or the new corner
		// would mix with the old one.
		int[] ca = location.components;
		int wd = coordsX[X2] - coordsX[X1];
		int ht = coordsY[Y2] - coordsY[Y1];
		coordsX[X1] = ca[0];
		coordsY[Y1] = ca[1];
		coordsX[X2] = ca[0] + wd;
		coordsY[Y2] = ca[1] + ht;
	}

	/**
	 * Sets the bounds of this bounding box from the given left-top and
	 * right-bottom coordinates.
	 * 
	 * @param leftTop -
	 *            The left-top coordinate
	 * @param rightBottom -
	 *            The right-bottom coordinate
	 */
	public void set(Coordinate leftTop, Coordinate rightBottom) {
		int[] _lt = leftTop.components;
		int[] _rb = rightBottom.components;
		coordsX[X1] = _lt[0];
		coordsY[Y1] = _lt[1];
		coordsX[X2] = _rb[0];
		coordsY[Y2] = _rb[1];
	}

	/**
	 * Sets the coordinates/ bounds of this bounding-box to those of the given
	 * bounding-box.
	 * 
	 * @param bndBox
	 *            The bounding-box whose coordinates are copied.
	 */
	public void set(BoundingBox bndBox) {
		coordsX[X1] = bndBox.coordsX[X1];
		coordsY[Y1] = bndBox.coordsY[Y1];
		coordsX[X2] = bndBox.coordsX[X2];
		coordsY[Y2] = bndBox.coordsY[Y2];
	}

    public void set(Boundary boundary) {
        this.coordsX[X1] = boundary.left;
        this.coordsY[Y1] = boundary.top;
        this.coordsX[X2] = boundary.right;
        this.coordsY[Y2] = boundary.bottom;
    }

	/**
	 * Returns the width of this bounding box.
	 * 
	 * @return the width of this bounding box.
	 */
	public int getWidth() {
		return (coordsX[X2] - coordsX[X1]);
	}

	/**
	 * Moves only the right edge. A negative width puts it left of the left edge, and isEmpty then
	 * reports true.
	 */
	public void setWidth(int width) {
		coordsX[X2] = coordsX[X1] + width;
	}

	/**
	 * Returns the height of this bounding box.
	 * 
	 * @return the height of this bounding box.
	 */
	public int getHeight() {
		return (coordsY[Y2] - coordsY[Y1]);
	}

	public void setHeight(int height) {
		coordsY[Y2] = coordsY[Y1] + height;
	}

	/**
	 * Returns the size of this bounding box.
	 * 
	 * @return the size of this bounding box
	 */
	public Size getSize() {
		return new Size(coordsX[X2] - coordsX[X1], coordsY[Y2] - coordsY[Y1]);
	}

	public void setSize(Size size) {
		int[] a = size.extensions;
		coordsX[X2] = coordsX[X1] + a[0];
		coordsY[Y2] = coordsY[Y1] + a[1];
	}

	/**
	 * Tests if the position represented by the specified <em>x,y</em> values
	 * is inside this bounding box <tt>BoundingBox</tt>.
	 * 
	 * @param x
	 *            the specified x coordinate
	 * @param y
	 *            the specified y coordinate
	 * @return <tt>true</tt> if the specified coordinates are inside this
	 *         bounding box; <tt>false</tt> otherwise.
	 */
	public boolean contains(int x, int y) {
		boolean result = false;
		// Normalizes first, so a box with X1 > X2 still contains the points between its edges.
		// Edges count as inside.
		int x1 = Math.min(coordsX[X1], coordsX[X2]);
		int y1 = Math.min(coordsY[Y1], coordsY[Y2]);
		int x2 = Math.max(coordsX[X1], coordsX[X2]);
		int y2 = Math.max(coordsY[Y1], coordsY[Y2]);
		if ((x1 <= x) && (x2 >= x) && (y1 <= y) && (y2 >= y))
			result = true;
		return result;
	}

	/**
	 * Tests if a specified point is inside this bounding box <tt>BoundingBox</tt>.
	 * 
	 * @param ptn
	 *            the specified point (Point-object)
	 * @return <tt>true</tt> if the point <em>(x,y)</em> lies inside this
	 *         bounding box; <tt>false</tt> otherwise.
	 */
	public boolean contains(Point ptn) {
		return contains(ptn.x, ptn.y);
	}

	/**
	 * Tests if a specified bounding box <tt>BoundingBox</tt> is inside the
	 * bounds of this bounding box <tt>BoundingBox</tt>.
	 * 
	 * @param boundingBox
	 *            the specified bounding-box
	 * @return <tt>true</tt> if this bounding-box totally encloses the
	 *         specified bounding-box; <tt>false</tt> otherwise.
	 */
	public boolean contains(BoundingBox boundingBox) {
		// The given box's corners are normalized inside the four-int contains, so its corner order
		// doesn't matter.
		return contains(boundingBox.coordsX[X1], boundingBox.coordsY[Y1],
				boundingBox.coordsX[X2], boundingBox.coordsY[Y2]);
	}

	/**
	 * Tests if a specified area of coordinates is inside the bounds of this
	 * bounding box <tt>BoundingBox</tt>.
	 * 
	 * @param x1
	 *            The x-coordinate of the first point.
	 * @param y1
	 *            The y-coordinate of the first point.
	 * @param x2
	 *            The x-coordinate of the second point.
	 * @param y2
	 *            The y-coordinate of the second point.
	 * @return <tt>true</tt> if the specified coordinates are inside this
	 *         bounding box; <tt>false</tt> otherwise.
	 */
	public boolean contains(int x1, int y1, int x2, int y2) {
		boolean result = false;
		int _x1 = Math.min(coordsX[X1], coordsX[X2]);
		int _y1 = Math.min(coordsY[Y1], coordsY[Y2]);
		int _x2 = Math.max(coordsX[X1], coordsX[X2]);
		int _y2 = Math.max(coordsY[Y1], coordsY[Y2]);
		// Both rectangles are normalized. A rectangle touching this box's edges from inside counts
		// as contained.
		int _x1a = Math.min(x1, x2);
		int _y1a = Math.min(y1, y2);
		int _x2a = Math.max(x1, x2);
		int _y2a = Math.max(y1, y2);
		if ((_x1 <= _x1a) && (_x2 >= _x2a) && (_y1 <= _y1a) && (_y2 >= _y2a))
			result = true;
		return result;
	}

		/**
     * @param bnd
     * @return
     *         <tt>true</tt> falls die Breite des Bereiches gleich gross ist - <tt>false</tt> wenn nicht.
     */
    public boolean equalWidth(BoundingBox bnd){
		boolean result = false;
		if( getWidth() == bnd.getWidth() )
			result = true;
        return result;
    }

    /**
     * @param bnd
     * @return
     *         <tt>true</tt> falls die Hoehe des Bereiches gleich gross ist - <tt>false</tt> wenn nicht.
     */
    public boolean equalHeight(BoundingBox bnd){
        boolean result = false;
        if( getHeight() == bnd.getHeight() )
        	result = true;
        return result;
    }

    /**
     * @param bnd
     * @return
     *         <tt>true</tt> falls die Groesse des Bereiches gleich gross ist - <tt>false</tt> wenn nicht.
     */	
	public boolean equalSize(BoundingBox bnd){
	    boolean result = false;
	    if( ( getWidth() == bnd.getWidth())
	    		&& (getHeight() == bnd.getHeight()) )
	    	result = true;
	    return result;
	}	

	/**
	 * Returns the x-coordinate of the center of the bounding-box.
	 */
	public int getCenterX() {
		// Integer division truncates toward zero; getCenterDX gives the exact value.
		return (coordsX[X1] + coordsX[X2]) / 2;
	}

	/**
	 * Returns the y-coordinate of the center of the bounding-box.
	 */
	public int getCenterY() {
		return (coordsY[Y1] + coordsY[Y2]) / 2;
	}

	/**
	 * Liefert die <em>exakte</em> X-Koordinate des Mittelpunktes.
	 */
	public double getCenterDX() {
		return (coordsX[X1] + coordsX[X2]) / 2.0;
	}

	/**
	 * Liefert die <em>exakte</em> Y-Koordinate des Mittelpunktes.
	 */
	public double getCenterDY() {
		return (coordsY[Y1] + coordsY[Y2]) / 2.0;
	}

	/**
	 * Returns the center of the bounding-box.
	 */
	public Point getCenter() {
		return new Point((coordsX[X1] + coordsX[X2]) / 2,
				(coordsY[Y1] + coordsY[Y2]) / 2);
	}

	/**
	 * vereinigt das zu vereinigende rechteck mit dem aufgerufenen. Das
	 * aufgerufene rechteck ist danach veraendert
	 * 
	 * @param x1 -
	 *            left top x-coordinate
	 * @param y1 -
	 *            left top y-coordinate
	 * @param x2 -
	 *            right bottom x-coordinate
	 * @param y2 -
	 *            right bottom y-coordinate
	 */
	public void union(int x1, int y1, int x2, int y2) {
		// Not normalized: both rectangles are taken to have X1 <= X2 and Y1 <= Y2. Starting from
		// createMaxMinBBox, the first union yields exactly the argument.
		coordsY[Y1] = Math.min(coordsY[Y1], y1);
		coordsX[X1] = Math.min(coordsX[X1], x1);
		coordsY[Y2] = Math.max(coordsY[Y2], y2);
		coordsX[X2] = Math.max(coordsX[X2], x2);
	}

	/**
	 * vereinigt das zu vereinigende rechteck mit dem aufgerufenen. Das
	 * aufgerufene rechteck bleibt dabei unveraendert
	 * 
	 * @param x1 -
	 *            left top x-coordinate
	 * @param y1 -
	 *            left top y-coordinate
	 * @param x2 -
	 *            right bottom x-coordinate
	 * @param y2 -
	 *            right bottom y-coordinate
	 */
	public BoundingBox union_createnew(int x1, int y1, int x2, int y2) {
		// Builds a new box; this one stays unchanged.
		return new BoundingBox(Math.min(coordsX[X1], x1), Math.min(coordsY[Y1],
				y1), Math.max(coordsX[X2], x2), Math.max(coordsY[Y2], y2));
	}

	/**
	 * vereinigt das zu vereinigende rechteck mit dem aufgerufenen. Das
	 * aufgerufene rechteck ist danach veraendert.
	 * 
	 * @param insets -
	 *            rechteck in dem die neuen koordinaten liegen
	 */
	public void union(Insets insets) {
		coordsY[Y1] = Math.min(coordsY[Y1], insets.top);
		coordsX[X1] = Math.min(coordsX[X1], insets.left);
		coordsY[Y2] = Math.max(coordsY[Y2], insets.bottom);
		coordsX[X2] = Math.max(coordsX[X2], insets.right);
	}

	/**
	 * schneidet die bounding-box mit dem angegebenen rechteck
	 * 
	 * @param x1 -
	 *            left top x-coordinate
	 * @param y1 -
	 *            left top y-coordinate
	 * @param x2 -
	 *            right bottom x-coordinate
	 * @param y2 -
	 *            right bottom y-coordinate
	 */
	public void intersection(int x1, int y1, int x2, int y2) {
		// Disjoint rectangles leave a box with non-positive width or height, and isEmpty reports
		// it as empty.
		coordsY[Y1] = Math.max(coordsY[Y1], y1);
		coordsX[X1] = Math.max(coordsX[X1], x1);
		coordsY[Y2] = Math.min(coordsY[Y2], y2);
		coordsX[X2] = Math.min(coordsX[X2], x2);
	}

	/**
	 * erzeugt eine neue bounding-box als schnitt mit dem angegebenen rechteck
	 * 
	 * @param x1 -
	 *            left top x-coordinate
	 * @param y1 -
	 *            left top y-coordinate
	 * @param x2 -
	 *            right bottom x-coordinate
	 * @param y2 -
	 *            right bottom y-coordinate
	 */
	public BoundingBox intersection_createnew(int x1, int y1, int x2, int y2) {
		return new BoundingBox(Math.max(coordsX[X1], x1), Math.max(coordsY[Y1],
				y1), Math.min(coordsX[X2], x2), Math.min(coordsY[Y2], y2));
	}

	/**
	 * schneidet die bounding-box mit dem angegebenen rechteck
	 * 
	 * @param insets -
	 *            rechteck mit welchem geschnitten werden soll
	 */
	public void intersection(Insets insets) {
		coordsY[Y1] = Math.max(coordsY[Y1], insets.top);
		coordsX[X1] = Math.max(coordsX[X1], insets.left);
		coordsY[Y2] = Math.min(coordsY[Y2], insets.bottom);
		coordsX[X2] = Math.min(coordsX[X2], insets.right);
	}

	/**
	 * prueft ob die aufgerufene bounding-box keine positive hoehe oder breite hat
	 */
	public boolean isEmpty() {
		boolean result = true;
		// Zero or negative width or height counts as empty, so an inverted box is empty until
		// normalized.
		if (coordsX[X2] > coordsX[X1] && coordsY[Y2] > coordsY[Y1])
			result = false;
		return result;
	}

	/**
	 * untersucht ob sich das angegebene rechteck mit der aufgerufenen
	 * bounding-box schneidet
	 * 
	 * @param i
	 *            rechteck, fuer das die ueberschneidung geprueft werden soll
	 */
	public boolean intersect(Insets i) {
		boolean result = false;
		// <= means rectangles whose edges only touch count as intersecting. Coordinates are used
		// as stored, not normalized.
		if (Math.max(coordsX[X1], i.left) <= Math.min(coordsX[X2], i.right)
				&& Math.max(coordsY[Y1], i.top) <= Math.min(coordsY[Y2],
						i.bottom))
			result = true;
		return result;
	}

	/**
	 * untersucht ob sich die angegebene bounding-box mit der aufgerufenen
	 * schneidet
	 * 
	 * @param to -
	 *            bounding-box, fuer die die ueberschneidung geprueft werden soll
	 */
	public boolean intersect(BoundingBox to) {
		boolean result = false;
		if (Math.max(coordsX[X1], to.coordsX[X1]) <= Math.min(coordsX[X2],
				to.coordsX[X2])
				&& Math.max(coordsY[Y1], to.coordsY[Y1]) <= Math.min(
						coordsY[Y2], to.coordsY[Y2]))
			result = true;
		return result;
	}

	/**
	 * normalisiert die bounding-box
	 * 
	 */
	public void normalize() {
		// Swaps per axis, so afterwards X1 <= X2 and Y1 <= Y2.
		if (coordsX[X1] > coordsX[X2]) {
			int tmp = coordsX[X1];
			coordsX[X1] = coordsX[X2];
			coordsX[X2] = tmp;
		}
		if (coordsY[Y1] > coordsY[Y2]) {
			int tmp = coordsY[Y1];
			coordsY[Y1] = coordsY[Y2];
			coordsY[Y2] = tmp;
		}
	}

	/**
	 * Returns the <tt>BoundingBox</tt> as a <tt>Boundary</tt>-object.
	 * 
	 * @return the <tt>BoundingBox</tt> as a <tt>Boundary</tt>-object.
	 */
	public Boundary toBoundary() {
		return toBoundary(this);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("BoundingBox [left=");
		buffer.append(coordsX[X1]);
		buffer.append(", top=");
		buffer.append(coordsY[Y1]);
		buffer.append(", right=");
		buffer.append(coordsX[X2]);
		buffer.append(", bottom=");
		buffer.append(coordsY[Y2]);
		buffer.append(" (");
		buffer.append("w=");
		buffer.append(this.getWidth());
		buffer.append(", h=");
		buffer.append(this.getHeight());
		buffer.append(")");
		buffer.append(" (");
		buffer.append("cX=");
		buffer.append(this.getCenterX());
		buffer.append(", cY=");
		buffer.append(this.getCenterY());
		buffer.append(")");
		buffer.append("]");
		return buffer.toString();
	}

    /**
	 * Returns the normalized coordinates of the bounding-box as a
	 * <tt>Boundary</tt>-object.
	 * 
	 * @return the coordinates of the bounding-box as a
	 *         <tt>Boundary</tt>-object.
	 */
	public static Boundary toBoundary(BoundingBox rfc) {
		// Normalized, unlike BoundingBox(Boundary) and set(Boundary), which copy edges as they
		// are.
		return new Boundary(Math.min(rfc.coordsX[X1], rfc.coordsX[X2]), Math
				.min(rfc.coordsY[Y1], rfc.coordsY[Y2]), Math.max(
				rfc.coordsX[X1], rfc.coordsX[X2]), Math.max(rfc.coordsY[Y1],
				rfc.coordsY[Y2]));
	}

	public int hashCode() {
		// Example: all coordinates 0 gives 32 + 37*32 + 2 = 1218 after coordsX, then 1218 +
		// 37*1218 + 2 = 46286 after coordsY. Values within one array all get weight 37, so their
		// order inside that array doesn't change the result.
		int result = 32;
		if (coordsX != null) {
			result = result + (37 * result) + coordsX.length;
			for (int i = 0; i < coordsX.length; i++)
				result = result + (37 * coordsX[i]);
		}
		if (coordsY != null) {
			result = result + (37 * result) + coordsY.length;
			for (int i = 0; i < coordsY.length; i++)
				result = result + (37 * coordsY[i]);
		}
		return result;
	}

	/**
	 * Two boxes count as equal whenever all their coordinates match.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof BoundingBox) {
			BoundingBox target = (BoundingBox) o;
			if (Arrays.equals(this.coordsX, target.coordsX)
					&& Arrays.equals(this.coordsY, target.coordsY))
				result = true;
		}
		return result;
	}

	/**
	 * Creates a MAX/MIN-bounding box where the initial min.-value of the MAX
	 * values is <tt>Integer.MAX_VALUE</tt> and the initial max.-values of
	 * the MIN values is <tt>Integer.MIN_VALUE</tt>.
	 * 
	 * @return the MAX/MIN-bounding box.
	 */
	public final static BoundingBox createMaxMinBBox() {
		// Inverted seed for accumulating unions: the first union replaces every edge with the
		// argument's. isMaxMinBBox tells whether nothing has been united into it yet.
		return new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	/**
	 * Tests whether the specified <tt>bBox</tt> is a MAX/MIN-bounding box.
	 * 
	 * @param bBox
	 * @return <tt>true</tt> if the specified <tt>bBox</tt> is a MAX/MIN-bounding box - <tt>false</tt> otherwise.
	 */
	public final static boolean isMaxMinBBox(BoundingBox bBox) {
		boolean result = false;
		if (bBox.coordsX[X1] == Integer.MAX_VALUE
				&& bBox.coordsY[Y1] == Integer.MAX_VALUE
				&& bBox.coordsX[X2] == Integer.MIN_VALUE
				&& bBox.coordsY[Y2] == Integer.MIN_VALUE)
			result = true;
		return result;
	}

	/**
	 * Creates a MIN/MAX-bounding box where the initial max.-value of
	 * the MAX values	 is <tt>Integer.MAX_VALUE</tt> and the initial 
	 * min.-values of the MIN values is <tt>Integer.MIN_VALUE</tt>.
	 * 
	 * @return the MIN/MAX-bounding box.
	 */	
	public final static BoundingBox createMinMaxBBox() {
		// Widest box: intersection with any rectangle yields that rectangle.
		return new BoundingBox(Integer.MIN_VALUE, Integer.MIN_VALUE,
				Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Tests whether the specified <tt>bBox</tt> is a MIN/MAX-bounding box.
	 * 
	 * @param bBox
	 * @return <tt>true</tt> if the specified <tt>bBox</tt> is a MIN/MAX-bounding box - <tt>false</tt> otherwise.
	 */
	public final static boolean isMinMaxBBox(BoundingBox bBox) {
		boolean result = false;
		if (bBox.coordsX[X1] == Integer.MIN_VALUE
				&& bBox.coordsY[Y1] == Integer.MIN_VALUE
				&& bBox.coordsX[X2] == Integer.MAX_VALUE
				&& bBox.coordsY[Y2] == Integer.MAX_VALUE)
			result = true;
		return result;
	}

}
