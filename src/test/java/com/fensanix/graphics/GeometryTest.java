/*
 * Checks the 2D geometry code against hand-computed numbers: coordinates and Boundary or
 * BoundingBox values pushed through Transform2D, box union, intersection and containment, and View
 * and Viewport transforms. It also covers Catmull-Rom to Bezier conversion and curve subdivision,
 * line directions, distances and intersections, anchors, and label placement. The map helper
 * transforms flat x,y arrays in place so several points can be compared at once. hitsPolyline
 * walks the points that createCubicSegments appends to the integer lists.
 */
package com.fensanix.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensanix.generic.math.MathDynamicException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;

import org.junit.jupiter.api.Test;

/**
 * Coordinates, boxes, views and viewports, and the geometry algorithms of the math and
 * primitive2D utilities.
 */
class GeometryTest {

  /**
   * Transforms the packed x,y pairs in place and returns the same array, so expected points can be
   * written inline.
   */
  private static double[] map(Transform2D transform, double... points) {
    transform.apply(points);
    return points;
  }

  // Coordinates and boxes through transforms and the box helpers.
  @Test
  void coordinatesAndBoxesFollowTransforms() {
    // The six values are applied as x' = 2x + 0y + 5 and y' = 0x + 3y − 1, so (4, 2) becomes (13,
    // 5).
    Transform2D scaleAndShift = new Transform2D(2, 0, 5, 0, 3, -1);
    Coordinate coordinate = new Coordinate(4, 2);
    CoordinateOperations.transform(scaleAndShift, coordinate);
    assertEquals(new Coordinate(13, 5), coordinate);
    // The difference is the first minus the second: (5−2, 7−3).
    assertEquals(new Coordinate(3, 4),
        CoordinateOperations.difference(new Coordinate(5, 7), new Coordinate(2, 3)));

    // The box is built from the minimum and maximum of each axis over all points, so (1,5) and
    // (3,2) give x 1..3 and y 2..5.
    Boundary box = CoordinateOperations.computeBoundingBox2D(
        new Coordinate[] {new Coordinate(1, 5), new Coordinate(3, 2)});
    assertEquals(new Boundary(1, 2, 3, 5), box);
    Boundary moved = BBoxOperations.transform_createnew(scaleAndShift, box);
    // Both corners map through the transform: (1,2) becomes (7,5) and (3,5) becomes (11,14).
    assertEquals(new Boundary(7, 5, 11, 14), moved);
    BoundingBox movedBox = BBoxOperations.transform_createnew(scaleAndShift, new BoundingBox(box));
    assertEquals(4, movedBox.getWidth());
    assertEquals(9, movedBox.getHeight());
    // The maximum corner (11, 14) counts as inside, so containment includes the edges.
    assertTrue(movedBox.contains(11, 14));
    assertTrue(BBoxOperations.contains(BBoxOperations.CHECK_AGAINST_BBOX, box,
        new BoundingBox(0, 0, 10, 10)));
    // With the centre check, only the centre (11, 11) must lie in 0..12, although the box itself
    // reaches 14.
    assertTrue(BBoxOperations.contains(BBoxOperations.CHECK_AGAINST_CENTER,
        new Boundary(8, 8, 14, 14), new Boundary(0, 0, 12, 12)));
    assertFalse(BBoxOperations.contains(BBoxOperations.CHECK_AGAINST_BBOX,
        new Boundary(8, 8, 14, 14), new Boundary(0, 0, 12, 12)));

    Boundary grow = new Boundary(10, 0, 20, 10);
    BBoxOperations.resizeBoundingBox(grow, 0, 4, 30, 16);
    // The result spans 30 by 16 from x 0 and keeps the original bottom edge at 10.
    assertEquals(new Boundary(0, -6, 30, 10), grow);

    // Boxes and coordinates are equal only when every value matches.
    assertNotEquals(new BoundingBox(0, 0, 10, 10), new BoundingBox(10, 0, 0, 10));
    Coordinate four = new Coordinate(new int[] {1, 2, 3, 4});
    Coordinate otherFour = new Coordinate(new int[] {1, 2, 3, 5});
    // Equality is checked through equals(Object) and through the overload that a Coordinate
    // argument selects, so both paths must compare the fourth value.
    assertFalse(four.equals((Object) otherFour));
    assertFalse(four.equals(otherFour));
    // The widest box is not empty, its inverted counterpart is.
    assertFalse(BoundingBox.createMinMaxBBox().isEmpty());
    assertTrue(BoundingBox.createMaxMinBBox().isEmpty());
  }

  @Test
  void boundaryUnionIntersectionAndContains() {
    // Starting from the inverted max-min boundary, the first union yields exactly the added box.
    Boundary union = new Boundary(Boundary.DEFAULT_MAX_MIN_BOUNDARY);
    union.union(new Boundary(0, 0, 10, 10));
    union.union(new Boundary(5, -5, 20, 8));
    assertEquals(new Boundary(0, -5, 20, 10), union);

    Boundary cut = new Boundary(0, 0, 10, 10);
    cut.intersection(new Boundary(5, 5, 20, 20));
    assertEquals(new Boundary(5, 5, 10, 10), cut);
    Boundary apart = new Boundary(0, 0, 10, 10);
    apart.intersection(new Boundary(20, 20, 30, 30));
    assertTrue(apart.isEmpty());
    // Boxes that share only the corner (10, 10) still count as intersecting.
    assertTrue(new Boundary(0, 0, 10, 10).intersect(new Boundary(10, 10, 20, 20)));

    // Corners given in reverse order still contain the points between them; (11, 5) lies outside
    // on x.
    Boundary inverted = new Boundary(10, 10, 0, 0);
    assertTrue(inverted.contains(5, 5));
    assertTrue(inverted.contains(new Boundary(2, 2, 8, 8)));
    assertFalse(inverted.contains(11, 5));
    inverted.normalize();
    inverted.inflate(1, 2);
    // inflate widens x by 1 and y by 2 on each side of the normalised 0..10 box.
    assertEquals(new Boundary(-1, -2, 11, 12), inverted);
  }

  // View turns about its rotation centre, then scales and translates.
  @Test
  void viewTransformTurnsAboutItsRotationCentre() {
    View view = new View();
    view.setRotation(90, 10, 20);
    Transform2D transform = new Transform2D();
    view.getTransform(transform);
    // A 90° turn about (10, 20) leaves that point fixed and moves (11, 20) to (10, 21).
    assertArrayEquals(new double[] {10, 20, 10, 21}, map(transform, 10, 20, 11, 20), 1e-9);

    view.setScaleX(2);
    view.setScaleY(2);
    view.setTranslateX(5);
    view.getTransform(transform);
    // Scaling follows the rotation: (10, 20) becomes 2·10+5 = 25 and 2·20 = 40, and (10, 21)
    // becomes (25, 42).
    assertArrayEquals(new double[] {25, 40, 25, 42}, map(transform, 10, 20, 11, 20), 1e-9);
  }

  // Centre alignment maps -1..1, left-top alignment maps 0..1 onto the rectangle.
  @Test
  void viewportMapsItsRectangle() {
    Viewport centred = new Viewport();
    // The arguments are x, y, width and height, so -1..1 maps to 10..210 and 0..100, and 0 maps to
    // the centre (110, 50).
    centred.setRectangle(10, 0, 200, 100);
    Transform2D transform = new Transform2D();
    centred.getTransform(transform);
    assertArrayEquals(new double[] {10, 0, 210, 100, 110, 50},
        map(transform, -1, -1, 1, 1, 0, 0), 1e-9);

    Viewport leftTop = new Viewport(Viewport.ALIGN_LEFTTOP);
    leftTop.setRectangle(10, 0, 200, 100);
    leftTop.getTransform(transform);
    assertArrayEquals(new double[] {10, 0, 210, 100}, map(transform, 0, 0, 1, 1), 1e-9);
  }

  // A Catmull-Rom segment becomes a Bezier segment from its second to its
  // third control point.
  @Test
  void catmullRomSegmentBecomesBezierBetweenInnerControlPoints() {
    double[] bezierX = new double[4];
    double[] bezierY = new double[4];
    UtilitiesLine.transformGeometryVector(bezierX, bezierY, new int[] {0, 10, 20, 40},
        new int[] {0, 0, 6, 0}, UtilitiesLine.CUBIC_CATMULL_ROM, UtilitiesLine.CUBIC_BEZIER);
    // With control points P0..P3 the Bezier is P1, P1+(P2−P0)/6, P2−(P3−P1)/6, P2; in y that is 0,
    // 0+6/6 = 1, 6−0/6 = 6, 6.
    assertArrayEquals(new double[] {10, 10 + 20 / 6.0, 20 - 30 / 6.0, 20}, bezierX, 1e-9);
    assertArrayEquals(new double[] {0, 1, 6, 6}, bezierY, 1e-9);

    ArrayListInt xs = new ArrayListInt();
    ArrayListInt ys = new ArrayListInt();
    // The returned count equals the number of points appended, and the polyline runs from P1 (10,
    // 0) to P2 (20, 6).
    int count = UtilitiesLine.createCubicSegments(new double[] {0, 10, 20, 40},
        new double[] {0, 0, 6, 0}, xs, ys, UtilitiesLine.CUBIC_CATMULL_ROM, 0.33);
    assertEquals(count, xs.size());
    assertTrue(count > 3);
    assertEquals(10, xs.get(0));
    assertEquals(0, ys.get(0));
    assertEquals(20, xs.get(count - 1));
    assertEquals(6, ys.get(count - 1));
  }

  // The line direction is in degrees.
  @Test
  void lineDirectionIsGivenInDegrees() {
    assertEquals(0, UtilitiesLine.getLineDirection(0, 0, 10, 0), 1e-9);
    assertEquals(45, UtilitiesLine.getLineDirection(0, 0, 10, 10), 1e-9);
    assertEquals(180, UtilitiesLine.getLineDirection(10, 0, 0, 0), 1e-9);
    // Positive y gives 90; this case allows a looser tolerance than the others.
    assertEquals(90, UtilitiesLine.getLineDirection(0, 0, 0, 10), 1e-6);
  }

  // Distances to lines and segments; a zero-length line has no direction.
  @Test
  void distancesToLinesAndSegments() {
    // The point comes first, then the line; (1, 3) lies 3 above the x axis.
    assertEquals(3, DistanceOperations.distancePointToLine(1, 3, 0, 0, 4, 0), 1e-9);
    assertEquals(3, DistanceOperations.distancePointToLineSegment(4, 3, 0, 0, 10, 0), 1e-9);
    // Past the end of the segment the distance is measured to its endpoint (10, 0): √(3²+4²) = 5.
    assertEquals(5, DistanceOperations.distancePointToLineSegment(13, 4, 0, 0, 10, 0), 1e-9);
    // A segment of zero length acts as its single point (0, 0).
    assertEquals(5, DistanceOperations.distancePointToLineSegment(3, 4, 0, 0, 0, 0), 1e-9);
    assertEquals(5, DistanceOperations.distancePointToPoint(new Coordinate(0, 0),
        new Coordinate(3, 4)), 1e-9);
    // An infinite line through two equal points has no direction and throws.
    assertThrows(MathDynamicException.class,
        () -> DistanceOperations.distancePointToLine(1, 1, 5, 5, 5, 5));
  }

  @Test
  void intersectionsOfSegmentsLinesAndBoundaries() {
    double[] rs = new double[2];
    // The diagonals of the 2×2 square cross at the middle of each segment, so both parameters are
    // 0.5.
    assertTrue(Intersection.intersectLineSegments(0, 0, 2, 2, 0, 2, 2, 0, rs));
    assertArrayEquals(new double[] {0.5, 0.5}, rs, 1e-9);
    assertFalse(Intersection.intersectLineSegments(0, 0, 2, 2, 3, 0, 5, 2));
    // The segment (0,0)–(1,1) stops short of the crossing at (2, 2). As infinite lines they meet
    // at parameter 2 along the first segment, as checked next.
    assertFalse(Intersection.intersectLineSegments(0, 0, 1, 1, 0, 4, 4, 0));
    assertTrue(Intersection.intersectLines(0, 0, 1, 1, 0, 4, 4, 0, rs));
    assertEquals(2, rs[0], 1e-9);

    Boundary box = new Boundary(0, 0, 10, 10);
    // The check reports a crossing of the border, so a segment lying fully inside the box gives
    // false; containment is tested separately.
    assertTrue(Intersection.intersectLineBoundary(5, 5, 15, 5, box));
    assertFalse(Intersection.intersectLineBoundary(2, 2, 8, 8, box));
    assertTrue(Intersection.boundaryContainsLineSegment(2, 2, 8, 8, box));
  }

  @Test
  void hitsNearTheSubdividedCubicLine() {
    ArrayListInt xs = new ArrayListInt();
    ArrayListInt ys = new ArrayListInt();
    int count = UtilitiesLine.createCubicSegments(new double[] {0, 0, 100, 100},
        new double[] {0, 100, 100, 0}, xs, ys, UtilitiesLine.CUBIC_BEZIER, 0.33);
    assertEquals(0, xs.get(0));
    assertEquals(100, xs.get(count - 1));

    // the curve peaks at (50, 75); its first and last control points bend it away from the chord
    assertTrue(hitsPolyline(xs, ys, count, 50, 74, 3));
    assertFalse(hitsPolyline(xs, ys, count, 50, 0, 3));
    assertFalse(hitsPolyline(xs, ys, count, 50, 90, 3));
  }

  /**
   * Tests each consecutive pair of the first count points as a segment; with fewer than two points
   * it returns false.
   */
  private static boolean hitsPolyline(ArrayListInt xs, ArrayListInt ys, int count, int x, int y,
      int tolerance) {
    for (int i = 0; i < count - 1; i++)
      if (UtilitiesLine.hits(xs.get(i), ys.get(i), xs.get(i + 1), ys.get(i + 1), x, y, tolerance))
        return true;
    return false;
  }

  @Test
  void anchorLocatesPointsOfAnArea() {
    Coordinate origin = new Coordinate(10, 20);
    // X2 is the right edge 10 + 40 and Y1 the top 20.
    assertEquals(new Coordinate(50, 20), Anchor.computeLocation(
        new Anchor(Anchor.ANCHOR_X2, Anchor.ANCHOR_Y1), origin, new Size(40, 30)));
    // The odd width 41 is halved with the fraction dropped: 10 + 20 = 30, and the y is 20 + 15 =
    // 35.
    assertEquals(new Coordinate(30, 35), Anchor.computeLocation(
        new Anchor(Anchor.ANCHOR_XCENTER, Anchor.ANCHOR_YCENTER), origin, new Size(41, 30)));
    // The second size is taken off the far corner: 10 + 40 − 10 = 40 and 20 + 30 − 5 = 45.
    assertEquals(new Coordinate(40, 45), Anchor.computeLocation(
        new Anchor(Anchor.ANCHOR_X2, Anchor.ANCHOR_Y2), origin, new Size(40, 30),
        new Size(10, 5)));

    // Only anchors from the given array pass; a value that is not an Anchor is refused.
    AnchorConstraint constraint = new AnchorConstraint(
        new Anchor[] {new Anchor(Anchor.ANCHOR_X1, Anchor.ANCHOR_Y2)});
    assertTrue(constraint.validate(new Anchor(Anchor.ANCHOR_X1, Anchor.ANCHOR_Y2)));
    assertFalse(constraint.validate(new Anchor(Anchor.ANCHOR_X2, Anchor.ANCHOR_Y2)));
    assertFalse(constraint.validate("x1"));

    StrokePatternConstraint pattern = new StrokePatternConstraint();
    // Positive numbers separated by ";" pass, while a negative length or text does not.
    assertTrue(pattern.validate("9;3.5"));
    assertFalse(pattern.validate("9;-1"));
    assertFalse(pattern.validate("a;b"));
  }

  @Test
  void straightLineLabelIsCentredOnTheSegment() {
    Coordinate[] line = {new Coordinate(0, 0), new Coordinate(100, 0)};
    Coordinate location = UtilitiesLineLabel.getDefaultLocation(line, null, null,
        MarkerFormat.DEFAULT_INVISIBLE_MARKER, MarkerFormat.DEFAULT_INVISIBLE_MARKER,
        UtilitiesLineLabel.TYPE_STRAIGHT, new Size(20, 10), UtilitiesLineLabel.PLACEMENT_CENTER,
        UtilitiesLineLabel.ANCHOR_CENTER, 0, false);
    // The label's top-left corner is returned: the midpoint (50, 0) less half the label size (10,
    // 5).
    assertEquals(new Coordinate(40, -5), location);

    // On an orthogonal line, an end marker alone shortens the last segment the label is centred on.
    Coordinate[] bent = {new Coordinate(0, 0), new Coordinate(0, 100), new Coordinate(100, 100)};
    // The expected (30, 95) matches the last segment cut to 0..80 by the end size 20: its centre
    // 40 and the line's y of 100, less half the label size (10, 5).
    assertEquals(new Coordinate(30, 95), UtilitiesLineLabel.getDefaultLocation(bent, null, null, 0, 20,
        UtilitiesLineLabel.TYPE_ORTHOGONAL, new Size(20, 10), UtilitiesLineLabel.PLACEMENT_TAIL,
        UtilitiesLineLabel.ANCHOR_CENTER, 0, false));
  }
}
