package com.fensanix.graphics;

import java.awt.Insets;
import java.awt.Point;

/**
 * The Insets fields are read as edges, not margins: left and right are x coordinates, top and
 * bottom are y coordinates. Width and height are right - left and bottom - top and can be
 * negative. Only getNormalizedValues, normalize and the contains methods reorder edges.
 */
public class Boundary extends Insets {

	/**
	 * Inverted on purpose: union with any boundary yields that boundary, so this works as a start
	 * value when accumulating a union. isEmpty is true for it.
	 */
	public static final Boundary DEFAULT_MAX_MIN_BOUNDARY = new Boundary(
			Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
			Integer.MIN_VALUE);

	/**
	 * Widest possible boundary: intersection with any boundary yields that boundary.
	 */
	public static final Boundary DEFAULT_MIN_MAX_BOUNDARY = new Boundary(
			Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
			Integer.MAX_VALUE);

	/**
	 * This order matches getNormalizedValues and the array BBoxOperations passes to
	 * Transform2D.apply.
	 */
	public static final int INDEX_LEFT = 0;

	public static final int INDEX_TOP = 1;

	public static final int INDEX_RIGHT = 2;

	public static final int INDEX_BOTTOM = 3;

	public Boundary() {
		super(0, 0, 0, 0);
	}

	/**
	 * 
	 * @param left
	 *            links
	 * @param top
	 *            oben
	 * @param right
	 *            rechts
	 * @param bottom
	 *            unten
	 */
	public Boundary(int left, int top, int right, int bottom) {
		super(top, left, // Insets expects (top, left, bottom, right)
				bottom, right);
	}

	public Boundary(Insets i) {
		super(i.top, i.left, i.bottom, i.right);
	}

	/**
	 * liefert die breite der boundary
	 */
	public int getWidth() {
		return right - left;
	}

	/**
	 * setzt die breite der boundary
	 * 
	 * @param pWidth
	 *            neue breite
	 */
	public void setWidth(int pWidth) {
		right = left + pWidth;
	}

	/**
	 * liefert die hoehe der boundary
	 */
	public int getHeight() {
		return bottom - top;
	}

	/**
	 * setzt die hoehe der boundary
	 * 
	 * @param pHeight
	 *            neue hoehe
	 */
	public void setHeight(int pHeight) {
		bottom = top + pHeight;
	}

	/**
	 * liefert die x-koordinate des mittelpunktes
	 */
	public int getCenterX() {
		// Integer division truncates toward zero. Left 3, right 4 gives 3; left -4, right -3 gives
		// -3. getCenterDX keeps the .5.
		return (left + right) / 2;
	}

	/**
	 * liefert die y-koordinate des mittelpunktes
	 */
	public int getCenterY() {
		return (top + bottom) / 2;
	}

	/**
	 * liefert die exakte x-koordinate des mittelpunktes
	 */
	public double getCenterDX() {
		return (left + right) / 2.0;
	}

	/**
	 * liefert die exakte y-koordinate des mittelpunktes
	 */
	public double getCenterDY() {
		return (top + bottom) / 2.0;
	}

	/**
	 * liefert den MITTELPUNKT der boundary als <tt>Coordinate</tt>
	 */
	public Coordinate getCenter() {
		return new Coordinate((left + right) / 2, (top + bottom) / 2);
	}

	/**
	 * setzt die koordinaten der rechtecksseiten.
	 * 
	 * @param x1
	 *            links
	 * @param y1
	 *            oben
	 * @param x2
	 *            rechts
	 * @param y2
	 *            unten
	 */
	public void set(int x1, int y1, int x2, int y2) {
		// Unlike the constructor's call to super, these arguments come in left, top, right, bottom
		// order and are assigned directly.
		top = y1;
		left = x1;
		bottom = y2;
		right = x2;
	}

	/**
	 * setzt die koordinaten der rechtecksseiten.
	 * 
	 * @param i
	 *            die zu uebernehmenden seiten
	 */
	public void set(Insets i) {
		set(i.left, i.top, i.right, i.bottom);
	}

	/**
	 * vereinigt das zu vereinigende rechteck mit dem aufgerufenen
	 * 
	 * @param i
	 *            zu vereinigendes rechteck
	 */
	public void union(Insets i) {
		// union and intersection work edge by edge without normalizing, so both rectangles are
		// taken to have left <= right and top <= bottom.
		top = Math.min(top, i.top);
		left = Math.min(left, i.left);
		bottom = Math.max(bottom, i.bottom);
		right = Math.max(right, i.right);
	}

	/**
	 * vereinigt zwei rechtecke
	 * 
	 * @param i
	 *            zu vereinigendes rechteck
	 */
	public void union(Boundary i) {
		top = Math.min(top, i.top);
		left = Math.min(left, i.left);
		bottom = Math.max(bottom, i.bottom);
		right = Math.max(right, i.right);
	}

	/**
	 * schneidet die boundary mit dem angegebenen rechteck
	 * 
	 * @param i
	 *            rechteck mit welchem geschnitten werden soll
	 */
	public void intersection(Insets i) {
		// If the rectangles don't overlap, the result has left > right or top > bottom, and
		// isEmpty reports it as empty.
		top = Math.max(top, i.top);
		left = Math.max(left, i.left);
		bottom = Math.min(bottom, i.bottom);
		right = Math.min(right, i.right);
	}

	/**
	 * prueft ob die aufgerufene boundary keine positive hoehe oder breite hat
	 */
	public boolean isEmpty() {
		boolean result = true;
		// Zero width or height counts as empty: left 5, right 5 is empty.
		if ((left < right) && (top < bottom))
			result = false;
		return result;
	}

	/**
	 * untersucht ob sich das angegebene rechteck mit der aufgerufenen
	 * boundary schneidet
	 * 
	 * @param i
	 *            rechteck, fuer das die ueberschneidung geprueft werden soll
	 */
	public boolean intersect(Insets i) {
		boolean result = false;
		// Edges compare with <=, so rectangles that only touch count as intersecting, e.g. right
		// 10 and left 10. Edges are used as stored, not normalized.
		if (Math.max(left, i.left) <= Math.min(right, i.right)
				&& Math.max(top, i.top) <= Math.min(bottom, i.bottom))
			result = true;
		return result;
	}

	/**
	 * vergroessert die boundary
	 * 
	 * @param i
	 *            in Pixel
	 */
	public void inflate(int i) {
		inflate(i, i);
	}

	/**
	 * vergroessert die boundary
	 * 
	 * @param l
	 *            links und rechts
	 * @param t
	 *            oben und unten
	 */
	public void inflate(int l, int t) {
		inflate(l, t, l, t);
	}

	/**
	 * vergroessert die boundary
	 * 
	 * @param left
	 *            links
	 * @param top
	 *            oben
	 * @param right
	 *            rechts
	 * @param bottom
	 *            unten
	 */
	public void inflate(int left, int top, int right, int bottom) {
		// Negative values shrink the boundary. deflate is the same with the signs swapped.
		this.left -= left;
		this.top -= top;
		this.right += right;
		this.bottom += bottom;
	}

	/**
	 * verringert die boundary
	 * 
	 * @param i
	 *            in Pixel
	 */
	public void deflate(int i) {
		deflate(i, i);
	}

	/**
	 * verringert die boundary
	 * 
	 * @param l
	 *            links und rechts
	 * @param t
	 *            oben und unten
	 */
	public void deflate(int l, int t) {
		deflate(l, t, l, t);
	}

	/**
	 * verringert die boundary
	 * 
	 * @param left
	 *            links
	 * @param top
	 *            oben
	 * @param right
	 *            rechts
	 * @param bottom
	 *            unten
	 */
	public void deflate(int left, int top, int right, int bottom) {
		this.left += left;
		this.top += top;
		this.right -= right;
		this.bottom -= bottom;
	}

	/**
	 * verschiebt die boundary
	 * 
	 * @param dx
	 * @param dy
	 */
	public void offset(int dx, int dy) {
		this.left += dx;
		this.top += dy;
		this.right += dx;
		this.bottom += dy;
	}

	/**
	 * liefert einen array der normalisierten oberen linken und unteren rechten
	 * koordinaten
	 */
	public int[] getNormalizedValues() {
		// Returns a new array in INDEX_ order and leaves this boundary unchanged.
		int[] normalizedlrtb = new int[4];
		normalizedlrtb[INDEX_LEFT] = Math.min(left, right);
		normalizedlrtb[INDEX_TOP] = Math.min(top, bottom);
		normalizedlrtb[INDEX_RIGHT] = Math.max(left, right);
		normalizedlrtb[INDEX_BOTTOM] = Math.max(top, bottom);
		return normalizedlrtb;
	}

	/**
	 * normalisiert die Boundary
	 * 
	 */
	public void normalize() {
		int[] normalizedVals = getNormalizedValues();
		left = normalizedVals[INDEX_LEFT];
		top = normalizedVals[INDEX_TOP];
		right = normalizedVals[INDEX_RIGHT];
		bottom = normalizedVals[INDEX_BOTTOM];
	}

	/**
	 * prueft ob ein punkt (x,y) in der boundary enthalten ist
	 * 
	 * @param pX
	 *            x-koordinate des punktes
	 * @param pY
	 *            y-koordinate des punktes
	 */
	public boolean contains(int pX, int pY) {
		boolean result = false;
		int[] normalizedVals = getNormalizedValues();
		// Edges are inclusive and inverted boundaries work: left 10, right 0 contains x 5.
		if ((normalizedVals[INDEX_LEFT] <= pX)
				&& (normalizedVals[INDEX_RIGHT] >= pX)
				&& (normalizedVals[INDEX_TOP] <= pY)
				&& (normalizedVals[INDEX_BOTTOM] >= pY))
			result = true;
		return result;
	}

	/**
	 * prueft ob ein punkt (x,y) in der boundary enthalten ist
	 * 
	 * @param pPoint
	 *            koordinaten des punktes als <tt>Point</tt>-objekt.
	 */
	public boolean contains(Point pPoint) {
		return contains(pPoint.x, pPoint.y);
	}

	/**
	 * prueft ob eine boundary komplett in der aufgerufenen enthalten ist
	 * 
	 * @param pBoundary -
	 *            die boundary die vollstaendig in der aufgerufenen enthalten
	 *            sein soll
	 */
	public boolean contains(Boundary pBoundary) {
		boolean result = false;
		int[] normalizedVals = getNormalizedValues();
		int[] bndNormalizedVals = pBoundary.getNormalizedValues();
		// Both boundaries are normalized before comparing. Equal boundaries contain each other.
		if ((normalizedVals[INDEX_LEFT] <= bndNormalizedVals[INDEX_LEFT])
				&& (normalizedVals[INDEX_RIGHT] >= bndNormalizedVals[INDEX_RIGHT])
				&& (normalizedVals[INDEX_TOP] <= bndNormalizedVals[INDEX_TOP])
				&& (normalizedVals[INDEX_BOTTOM] >= bndNormalizedVals[INDEX_BOTTOM]))
			result = true;
		return result;
	}

	/**
	 * @param bnd
	 * @return <tt>true</tt> falls die Breite des Bereiches gleich gross ist -
	 *         <tt>false</tt> wenn nicht.
	 */
	public boolean equalWidth(Boundary bnd) {
		// Compares signed widths, so an inverted boundary differs from its normalized form.
		boolean result = false;
		if (getWidth() == bnd.getWidth())
			result = true;
		return result;
	}

	/**
	 * @param bnd
	 * @return <tt>true</tt> falls die Hoehe des Bereiches gleich gross ist -
	 *         <tt>false</tt> wenn nicht.
	 */
	public boolean equalHeight(Boundary bnd) {
		boolean result = false;
		if (getHeight() == bnd.getHeight())
			result = true;
		return result;
	}

	/**
	 * @param bnd
	 * @return <tt>true</tt> falls die Groesse des Bereiches gleich gross ist -
	 *         <tt>false</tt> wenn nicht.
	 */
	public boolean equalSize(Boundary bnd) {
		boolean result = false;
		if (getWidth() == bnd.getWidth() && getHeight() == bnd.getHeight())
			result = true;
		return result;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Boundary [left=");
		buffer.append(left);
		buffer.append(", top=");
		buffer.append(top);
		buffer.append(", right=");
		buffer.append(right);
		buffer.append(", bottom=");
		buffer.append(bottom);
		buffer.append(" (");
		buffer.append("w=");
		buffer.append(getWidth());
		buffer.append(", h=");
		buffer.append(getHeight());
		buffer.append(")");
		buffer.append(" (");
		buffer.append("cX=");
		buffer.append(getCenterX());
		buffer.append(", cY=");
		buffer.append(getCenterY());
		buffer.append(")");
		buffer.append("]");
		return buffer.toString();
	}

}
