/*
 * Makes a polyline of integer points in object space selectable and draggable. The main points are
 * in coordsX/coordsY, and bezier control points, two per curved segment, are in coordsX2/coordsY2.
 * When there are no segment types, hit testing checks straight lines; otherwise it flattens
 * straight, bezier and spline segments into one int point list and tests each piece of it.
 * Dragging follows the same offset scheme as the other items: moveStart stores each point's offset
 * from the pointer in object space. moveCoordinates rebuilds every point from the pointer and
 * those offsets, either in place (move, moveStop) or on copies (calculateMove).
 */
package com.fensanix.graphics.interaction;

import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graphics.UtilitiesLine;
import com.fensanix.graphics.device.Device;

public class PolylineInteractionItem 
extends AbstractInteractionItem
{
	/**
	 * Offsets of the control points from the pointer; allocated only when control points exist.
	 */
	protected double[] offsetsX2,offsetsY2;
	/**
	 * Per-segment kind: 0 straight, 1 bezier using two control points, 2 spline through
	 * neighbouring points; null means all straight.
	 */
	private final int[] segmentTypes;
	
	public PolylineInteractionItem(int[] coordsX
				 ,int[] coordsY
				 ,int[] coordsX2
				 ,int[] coordsY2
				 ,int[] segmentTypes
				 ,int id
				 ,boolean enabled
				 ,Transform2D xform_object) {
		super(coordsX
			  ,coordsY
			  ,id
			  ,enabled
			  ,xform_object);
		this.coordsX2 = coordsX2;
		this.coordsY2 = coordsY2;
		this.segmentTypes = segmentTypes;
		this.offsetsX = new double[coordsX.length];
		this.offsetsY = new double[coordsY.length];
		// coordsY2 must be non-null whenever coordsX2 is, since its length is read here.
		if(coordsX2 != null) {
			this.offsetsX2 = new double[coordsX2.length];
			this.offsetsY2 = new double[coordsY2.length];
		}
	}
	
	public int getSpecifier() {
		return POLYLINE;
	}
	
	public void update(Object[] arg0) {
		throw new DynamicException("not yet implemented");
	}
	
	public void draw(Device device, Transform2D xform_scene) {
		if(draw) {
			Transform2D transformTotal = Transform2D.combine(xform_object, xform_scene);
			double[] pointsX = new double[coordsX.length];
			double[] pointsY = new double[coordsY.length];
			for(int i = 0; i < coordsX.length; i++) {
				pointsX[i] = coordsX[i];
				pointsY[i] = coordsY[i];
			}
			if(transformTotal != null)
				transformTotal.apply2(pointsX, pointsY);
			// Draws straight lines between consecutive main points only, whatever the segment
			// types; n points give n-1 lines.
			for(int i = 0; i < coordsX.length - 1; i++) {
				device.drawLine((int)Math.round(pointsX[i])
					, (int)Math.round(pointsY[i])
					, (int)Math.round(pointsX[i + 1])
					, (int)Math.round(pointsY[i + 1]));
			}
		}
	}
	
	public boolean hits(Transform2D xform_scene,int x,int y) {
		Transform2D transformTotal = Transform2D.combine(xform_object, xform_scene);
		double[] pointsX = new double[coordsX.length];
		double[] pointsY = new double[coordsY.length];
		for(int i = 0; i < coordsX.length; i++) {
			pointsX[i] = coordsX[i];
			pointsY[i] = coordsY[i];
		}
		double[] pointsX2 = null;
		double[] pointsY2 = null;
		if(coordsX2 != null) {
			pointsX2 = new double[coordsX2.length];
			pointsY2 = new double[coordsY2.length];
			for(int i = 0; i < coordsX2.length; i++) {
				pointsX2[i] = coordsX2[i];
				pointsY2[i] = coordsY2[i];
			}
		} 
		// Only the main points are transformed here; hitsCurves transforms each curve's control
		// points itself.
		if(transformTotal != null)
			transformTotal.apply2(pointsX, pointsY);
		/* check, if line has segments only
		 * (in that case segmentTypes equals null) 
		 */
		if(segmentTypes == null)
			return hitsSegments(pointsX,pointsY,x,y);
		else
			return hitsCurves(transformTotal,pointsX,pointsY,x,y);
	}
	
	private final boolean hitsSegments(double[] pointsX,double[] pointsY,int x,int y) {
		for(int i = 0; i < coordsX.length - 1; i++) {
			// Same final argument 2 as in hitsCurves, so straight and flattened curves are tested
			// alike.
			if(UtilitiesLine.hits(pointsX[i]
			                      ,pointsY[i]
			                       ,pointsX[i + 1]
			                            ,pointsY[i + 1]
			                                 ,x
			                                 ,y
			                                 ,2))
				return true;
		}
		return false;
	}
	
	/**
	 * pointsX/pointsY are already in screen space and are used for straight segments, while curve
	 * cases read raw coordsX/coordsX2 and transform them through transform2D.
	 */
	private final boolean hitsCurves(Transform2D transform2D,double[] pointsX,double[] pointsY,int x,int y) {
		ArrayListInt ptsX = new ArrayListInt(16);
		ArrayListInt ptsY = new ArrayListInt(16);
		double[] segX = new double[4];
		double[] segY = new double[4];
		int[] numSegments = new int[segmentTypes.length];
		// create segments for each line segment
		for(int i = 0; i < segmentTypes.length; i++) {
			switch(segmentTypes[i]) {
				/* stroke segment */
				case 0:
					ptsX.add((int)Math.round(pointsX[i]));
					ptsY.add((int)Math.round(pointsY[i]));
					// A straight segment contributes only its start point, since the next segment
					// supplies the end; the last segment must add its end point explicitly.
					if(i == (segmentTypes.length - 1)) {
						ptsX.add((int)Math.round(pointsX[i + 1]));
						ptsY.add((int)Math.round(pointsY[i + 1]));
					}
					break;
				/* bezier segment with 1 handle on each end of the curve segment */
				case 1:
					/* get coordinates for segment endings
					 * together with their handles 
					 */
					segX[0] = coordsX[i];
					segY[0] = coordsY[i];
					// Segment i uses control points 2i and 2i+1, so coordsX2 needs at least
					// 2*segmentTypes.length entries.
					segX[1] = coordsX2[i * 2];
					segY[1] = coordsY2[i * 2];
					segX[2] = coordsX2[i * 2 + 1];
					segY[2] = coordsY2[i * 2 + 1];
					// The modulo wraps to the first point when i+1 equals the point count, e.g.
					// with 4 points segment 3 ends at point 0.
					segX[3] = coordsX[(i + 1) % coordsX.length];
					segY[3] = coordsY[(i + 1) % coordsY.length];
					// transform points for correct drawing
					if(transform2D != null)
						transform2D.apply2(segX, segY);
					// create correct path for bezier segment
					numSegments[i] = UtilitiesLine.createCubicSegments(segX
										  ,segY
										  ,ptsX
										  ,ptsY
										  ,0
										  ,0.33);
					break;
				/* spline segment through the neighbouring points */
				case 2:
					// A missing neighbour is extrapolated by mirroring: points 10 and 20 give a
					// phantom previous point 10-(20-10)=0.
					if(i == 0) {
						segX[0] = coordsX[i] - (coordsX[i + 1] - coordsX[i]);
						segY[0] = coordsY[i] - (coordsY[i + 1] - coordsY[i]);
						segX[1] = coordsX[i];
						segY[1] = coordsY[i];
						segX[2] = coordsX[i + 1];
						segY[2] = coordsY[i + 1];
						// With more than one segment the next neighbour i+2 is read, so at least
						// three main points are required.
						if(i < segmentTypes.length - 1) {
							segX[3] = coordsX[i + 2];
							segY[3] = coordsY[i + 2];
						} else {
							segX[3] = coordsX[i + 1] + (coordsX[i + 1] - coordsX[i]);
							segY[3] = coordsY[i + 1] + (coordsY[i + 1] - coordsY[i]);
						}
					} else if (i == segmentTypes.length - 1) {
						segX[0] = coordsX[i - 1];
						segY[0] = coordsY[i - 1];
						segX[1] = coordsX[i];
						segY[1] = coordsY[i];
						segX[2] = coordsX[i + 1];
						segY[2] = coordsY[i + 1];
						// At the end the phantom next point mirrors the last step: points 20 and
						// 30 give 30+(30-20)=40.
						segX[3] = coordsX[i + 1] + (coordsX[i + 1] - coordsX[i]);
						segY[3] = coordsY[i + 1] + (coordsY[i + 1] - coordsY[i]);
					} else {
						segX[0] = coordsX[i - 1];
						segY[0] = coordsY[i - 1];
						segX[1] = coordsX[i];
						segY[1] = coordsY[i];
						segX[2] = coordsX[i + 1];
						segY[2] = coordsY[i + 1];
						segX[3] = coordsX[i + 2];
						segY[3] = coordsY[i + 2];
					}
					if(transform2D != null)
						transform2D.apply2(segX, segY);
					// create path for spline segment
					numSegments[i] = UtilitiesLine.createCubicSegments(segX
										  ,segY
										  ,ptsX
										  ,ptsY
										  ,1
										  ,0.33);
					break;
				default:
					break;
			}
		}
		// The flattened path is tested as consecutive straight pieces; fewer than two points means
		// no hit.
		int[] pointsX1 = new int[ptsX.size()];
		int[] pointsY1 = new int[ptsY.size()];
		ptsX.toArray(pointsX1);
		ptsY.toArray(pointsY1);
		for(int i = 0; i < pointsX1.length - 1; i++) {
			if(UtilitiesLine.hits(pointsX1[i]
			                               ,pointsY1[i]
			                               ,pointsX1[i + 1]
		                                   ,pointsY1[i + 1]
		                                   ,x
		                                   ,y
		                                   ,2))
				return true;
		}
		return false;
	}
	
	/**
	 * Records offsets against the raw pointer position, without any transform.
	 */
	public void moveStart(int x,int y) {
		for(int i = 0; i < coordsX.length; i++) {
			offsetsX[i] = coordsX[i] - x;
			offsetsY[i] = coordsY[i] - y;
		}
		if(coordsX2 != null) {
			for(int i = 0; i < coordsX2.length; i++) {
				offsetsX2[i] = coordsX2[i] - x;
				offsetsY2[i] = coordsY2[i] - y;
			}
		}
	}
	
	public void moveStart(Transform2D xform_scene,int x,int y) {
		Transform2D transformInverse;
		try {
			// If the inverse of the combined transforms cannot be computed, a default-constructed
			// transform is used.
			transformInverse = Transform2D.combineInverse(xform_scene, xform_object);
		} catch (MathException e) {
			transformInverse = new Transform2D();
		}
		double[] mouseLocation = new double[2]; 
		mouseLocation[0] = x;
		mouseLocation[1] = y;
		if(transformInverse!=null)
			transformInverse.apply(mouseLocation);
		for(int i = 0; i < coordsX.length; i++) {
			offsetsX[i] = coordsX[i] - mouseLocation[0];
			offsetsY[i] = coordsY[i] - mouseLocation[1];
		}
		if(coordsX2 != null) {
			for(int i = 0; i < coordsX2.length; i++) {
				offsetsX2[i] = coordsX2[i] - mouseLocation[0];
				offsetsY2[i] = coordsY2[i] - mouseLocation[1];
			}
		}
	}
	
	public void moveStop(Transform2D xform_scene,int x,int y){
		// Writes the final position into the item's own arrays, exactly as move does.
		this.moveCoordinates(this.coordsX
				, this.coordsY
				, this.coordsX2
				, this.coordsY2
				, xform_scene
				, x
				, y);
	}
	
	/**
	 * moves the line
	 * 
	 * @param xform_scene the scene transform to be applied
	 * @param x current location of mouse pointer (x)
	 * @param y current location of mouse pointer (y)
	 */
	public void move(Transform2D xform_scene,int x,int y) {
		this.moveCoordinates(this.coordsX
							, this.coordsY
							, this.coordsX2
							, this.coordsY2
							, xform_scene
							, x
							, y);
	}
	
	public Object calculateMove(Transform2D xform_scene,int x,int y){
		// Computes the would-be position on copies, leaving the item unchanged; returns {x, y, x2,
		// y2}, with the control arrays null when absent. moveStart must have run first.
		int[] lineX = new int[this.coordsX.length];
		int[] lineY = new int[this.coordsY.length];
		int[] lineX2 = null;
		int[] lineY2 = null;
		System.arraycopy(this.coordsX, 0, lineX, 0, this.coordsX.length);
		System.arraycopy(this.coordsY, 0, lineY, 0, this.coordsY.length);
		if(this.coordsX2 != null) {
			lineX2 = new int[this.coordsX2.length];
			System.arraycopy(this.coordsX2, 0, lineX2, 0, this.coordsX2.length);
		}
		if(this.coordsY2 != null) {
			lineY2 = new int[this.coordsY2.length];
			System.arraycopy(this.coordsY2, 0, lineY2, 0, this.coordsY2.length);
		}
		this.moveCoordinates(lineX, lineY, lineX2, lineY2, xform_scene, x, y);
		return new Object[]{lineX,lineY,lineX2,lineY2};
	}
	
	private final void moveCoordinates(int[] lineX
			, int[] lineY
			, int[] lineX2
			, int[] lineY2			        
			, Transform2D xform_scene
			, int x
			, int y) {
		Transform2D transformInverse;
		try {
			// The pointer is mapped into object space so the stored offsets apply directly.
			transformInverse = Transform2D.combineInverse(xform_scene, xform_object);
		} catch (MathException e) {
			transformInverse = new Transform2D();
		}
		double[] mouseLocation = new double[2]; 
		mouseLocation[0] = x;
		mouseLocation[1] = y;
		if(transformInverse!=null)
			transformInverse.apply(mouseLocation);
		// Every point becomes pointer plus its stored offset, e.g. pointer 40 with offset -5 gives
		// 35, so the whole line shifts rigidly.
		for(int i = 0; i < lineX.length; i++) {
			lineX[i] = (int)Math.round(mouseLocation[0] + this.offsetsX[i]);
			lineY[i] = (int)Math.round(mouseLocation[1] + this.offsetsY[i]);
		}
		// Reads offsetsX2/offsetsY2, which exist only when the item was built with control points.
		if(lineX2 != null) {
			for(int i = 0; i < lineX2.length; i++) {
				lineX2[i] = (int)Math.round(mouseLocation[0] + this.offsetsX2[i]);
				lineY2[i] = (int)Math.round(mouseLocation[1] + this.offsetsY2[i]);
			}
		}
	}
	
	public String toString() {
		// Appends the number of main points.
		return super.toString() + " " + coordsX.length;
	}
	
}
