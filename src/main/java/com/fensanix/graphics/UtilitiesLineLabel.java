package com.fensanix.graphics;

import com.fensanix.generic.util.DynamicException;

/**
 * This class computes the locations of labels on line segments.<br>
 */
public class UtilitiesLineLabel
{
  /** type of the line the label is placed on */
  public static final int TYPE_DYNAMIC = 0;
  public static final int TYPE_STRAIGHT = 1;
  public static final int TYPE_ORTHOGONAL = 2;
  public static final int TYPE_CURVED = 3;
  /** one of possible label placement of label */
  public static final int PLACEMENT_FREE  = 0;
  public static final int PLACEMENT_HEAD   = 1;
  public static final int PLACEMENT_CENTER = 2;
  public static final int PLACEMENT_TAIL   = 3;
  /** one of possible label alignment */
  public static final int ANCHOR_FREE    = 0;
  public static final int ANCHOR_BEGIN  = 1;
  public static final int ANCHOR_CENTER = 2;
  public static final int ANCHOR_END    = 3;

  /**
   * Gets the default location at visual projection for a given label.
   * @param coords        coordinates of the point
   * @param delta         reference coordinates of curved segments
   * @param segmentTypes  types of the line segments
   * @param beginMarker   from marker format
   * @param endMarker     to marker format
   * @param style         line type
   * @param ext           size of the label
   * @param loc           placement of label
   * @param align         anchor of label
   * @param distance      distance between the label and the line segment
   * @param curved        curved label
   * @return result coordinates of label.
   */
  public static final Coordinate getDefaultLocation(Coordinate[] coords, Coordinate[] delta,
                                    int[] segmentTypes, MarkerFormat beginMarker, MarkerFormat endMarker,
                                    int style, Size ext,
                                    int loc, int align, int distance, boolean curved) {
    // A hidden marker counts as size 0, so only visible markers push the label away from the line
    // ends.
    return getDefaultLocation(coords, delta, segmentTypes,
                              beginMarker.isVisible() ? beginMarker.getSize() : 0,
                              endMarker.isVisible() ? endMarker.getSize() : 0,
                              style,  ext, loc, align, distance, curved);
  }

  /**
   * Gets the default location at visual projection for a given label.
   * @param coords      coordinates of the point
   * @param delta       reference coordinates of curved segments
   * @param segmentTypes types of the line segments
   * @param fromNodeSiz size of the from marker
   * @param toNodeSiz   size of the to marker
   * @param style       line type
   * @param ext         size of the label
   * @param loc         placement of label
   * @param align       anchor of label
   * @param distance    distance between the label and the line segment
   * @param curved      curved label
   * @return result coordinates of label.
   */
  public static final Coordinate getDefaultLocation(Coordinate[] coords, Coordinate[] delta,
                                    int[] segmentTypes, int fromNodeSiz, int toNodeSiz,
                                    int style,
                                    Size ext, int loc, int align,
                                    int distance, boolean curved) {
    // An unknown placement or anchor makes this method return null without computing anything. An
    // unknown line type throws instead, so callers must handle both outcomes.
    switch (loc) {
    case PLACEMENT_FREE : {
      break;
    }
    case PLACEMENT_HEAD : {
      break;
    }
    case PLACEMENT_CENTER : {
      break;
    }
    case  PLACEMENT_TAIL : {
      break;
    }
    default: {
      return null;
    }
    }
    switch (align) {
    case ANCHOR_FREE : {
      break;
    }
    case ANCHOR_BEGIN : {
      break;
    }
    case ANCHOR_CENTER : {
      break;
    }
    case ANCHOR_END : {
      break;
    }
    default: {
      return null;
    }
    }
    switch (style) {
    case TYPE_DYNAMIC: {
      break;
    }
    case TYPE_STRAIGHT: {
      break;
    }
    case TYPE_ORTHOGONAL: {
      break;
    }
    case TYPE_CURVED: {
      break;
    }
    default: {
      throw new DynamicException("unknown line type");
    }
    }
    // The argument order differs from this method's own: style comes before ext, and the marker
    // sizes come after align.
    return locateLabel(coords, delta, segmentTypes, style,
                       ext, loc, align, fromNodeSiz, toNodeSiz, distance);
  }

  // ------------------------  LABEL COORDS ----------------------------

  private static final Coordinate locateLabel(Coordinate[] coords, Coordinate[] delta,
                                        int[] segmentTypes,
                                        int style,
                                        Size ext, int loc, int align,
                                        int fromNodeSiz, int toNodeSiz,
                                        int distance) {
    // A two-point line always takes the straight path, whatever the style. With three or more
    // points, TYPE_CURVED goes to the curved path and every other type goes to the orthogonal one.
    // coords must hold at least two points.
    if (coords.length == 2) {
      return locateStraightLabel(coords, ext, loc, align,
                                 fromNodeSiz, toNodeSiz, distance);
    }
    if (style == TYPE_CURVED) {
      return locateCurvedLabel(coords, delta, segmentTypes, ext, loc, align,
                               fromNodeSiz, toNodeSiz, distance);
    }
    return locateOrthogonalLabel(coords, style, ext, loc, align,
                                 fromNodeSiz, toNodeSiz, distance);
  }

  private static final Coordinate locateStraightLabel(Coordinate[] coords,
                                      Size ext, int loc, int align,
                                      int fromNodeSiz, int toNodeSiz, int distance) {
    int fx = coords[0].components[0];
    int fy = coords[0].components[1];
    int tx = coords[1].components[0];
    int ty = coords[1].components[1];
    Coordinate c = new Coordinate(0, 0);
    final int[] coord = c.components;
    // atan2 returns a value in (-PI, PI]. Adding 2*PI for values <= 0 moves the angle into (0,
    // 2*PI], so a segment pointing along +x gets 2*PI instead of 0. For example, (0,0) to (0,-10)
    // gives -PI/2, which becomes 3*PI/2 with sin -1.
    double angle = Math.atan2(ty - fy, tx - fx);
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    final double sin = Math.sin(angle);
    final double cos = Math.cos(angle);
    // FREE pulls the end back by the to-marker size, the distance and a sixth of the segment
    // length. For a length of 60 that sixth is 10. The start is then placed one label extent
    // before that end.
    switch (loc) {
    case PLACEMENT_FREE : {
      double len = Math.sqrt((tx - fx) * (tx - fx) + (ty - fy) * (ty - fy));
      double dist = len / 6;
      tx = (int)(tx - (toNodeSiz + distance + dist) * cos);
      ty = (int)(ty - (toNodeSiz + distance + dist) * sin);
      fx = tx - (int)(ext.extensions[0] * cos);
      fy = ty - (int)(ext.extensions[1] * sin);
      break;
    }
    case PLACEMENT_HEAD : {
      // HEAD moves the start forward past the from-marker plus distance, and the end lies one
      // label extent further along the segment.
      fx = (int)(fx + (fromNodeSiz + distance) * cos);
      fy = (int)(fy + (fromNodeSiz + distance) * sin);
      tx = fx + (int)(ext.extensions[0] * cos);
      ty = fy + (int)(ext.extensions[1] * sin);
      break;
    }
    case PLACEMENT_CENTER : {
      // CENTER trims both ends by their marker size plus distance, so later midpoint placement
      // uses only the visible span.
      fx = (int)(fx + (fromNodeSiz + distance) * cos);
      fy = (int)(fy + (fromNodeSiz + distance) * sin);
      tx = (int)(tx - (toNodeSiz + distance) * cos);
      ty = (int)(ty - (toNodeSiz + distance) * sin);
      break;
    }
    case PLACEMENT_TAIL : {
      // TAIL mirrors HEAD from the far end: the end is trimmed first, and the start lies one label
      // extent back from it.
      tx = (int)(tx - (toNodeSiz + distance) * cos);
      ty = (int)(ty - (toNodeSiz + distance) * sin);
      fx = tx - (int)(ext.extensions[0] * cos);
      fy = ty - (int)(ext.extensions[1] * sin);
      break;
    }
    default: {
      break;
    }
    }
    // Every anchor works on the span adjusted above, not on the raw segment endpoints.
    switch (align) {
    case ANCHOR_FREE : {
      // place label at a distance from line on one side
      offsetLabelToSide(ext, coord, fx, fy, tx, ty, sin, cos, distance);
      break;
    }
    case ANCHOR_BEGIN : {
      // place label at a distance from line on top side
      offsetLabelAboveSegment(ext, coord, fx, fy, tx, ty, sin, cos, distance);
      break;
    }
    case ANCHOR_CENTER : {
      // place label in center of segment it is valid for ANCHOR_CENTER align
      centerLabel(ext, coord, (fx + tx) / 2, (fy + ty) / 2);
      break;
    }
    case ANCHOR_END : {
      // place label at a distance from line on bottom side
      offsetLabelBelowSegment(ext, coord, fx, fy, tx, ty, sin, cos, distance);
      break;
    }
    default: {
      break;
    }
    }
    return c;
  }

  /**
   * Centers the label on the span's midpoint, then shifts it across the segment by half the label
   * extent plus distance. x scales with the width and sin; y scales with the height and cos.
   */
  private static final void offsetLabelAboveSegment(Size ext, int[] coord,
                                                    int fx, int fy, int tx, int ty,
                                                    double sin, double cos, int distance) {
    int cx = (fx + tx) / 2;
    int cy = (fy + ty) / 2;
    centerLabel(ext, coord, cx, cy);
    final int[] extensions = ext.extensions;
    // place depending on the segment orientation
    if (cos > 0) {
      coord[0] += (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] -= (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
    else {
      coord[0] -= (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] += (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
  }

  /**
   * Mirror of offsetLabelAboveSegment: the same magnitudes with opposite signs in both branches.
   */
  private static final void offsetLabelBelowSegment(Size ext, int[] coord,
                                                    int fx, int fy, int tx, int ty,
                                                    double sin, double cos, int distance) {
    int cx = (fx + tx) / 2;
    int cy = (fy + ty) / 2;
    centerLabel(ext, coord, cx, cy);
    final int[] extensions = ext.extensions;
    // place depending on the segment orientation
    if (cos > 0) {
      coord[0] -= (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] += (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
    else {
      coord[0] += (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] -= (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
  }

  /**
   * The sign of sin picks the side, so the chosen side follows the segment's direction.
   */
  static private void offsetLabelToSide(Size ext, int[] coord,
                                        int fx, int fy, int tx, int ty,
                                        double sin, double cos, int distance) {
    if (sin < 0) {
      offsetLabelAboveSegment(ext, coord, fx, fy, tx, ty, sin, cos, distance);
    }
    else {
      offsetLabelBelowSegment(ext, coord, fx, fy, tx, ty, sin, cos, distance);
    }
  }

  // ------------------------  ORTHOGONAL LABEL ----------------------------

  private static final Coordinate locateOrthogonalLabel(Coordinate[] coords,
                                        int style,
                                        Size ext, int loc, int align,
                                        int fromNodeSiz, int toNodeSiz, int distance) {
    // The returned index must lie in [0, coords.length - 2], because the segment runs from ind to
    // ind + 1.
    int ind = findMiddleSegmentIndex(coords, loc, align);
    int fx = coords[ind].components[0];
    int fy = coords[ind].components[1];
    int tx = coords[ind + 1].components[0];
    int ty = coords[ind + 1].components[1];
    Coordinate c = new Coordinate(0, 0);
    final int[] coord = c.components;
    double angle = Math.atan2(ty - fy, tx - fx);
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    final double sin = Math.sin(angle);
    final double cos = Math.cos(angle);
    // shift the segment start by the marker sizes
    if ((fromNodeSiz != 0 && ind == 0) || (toNodeSiz != 0 && ind == (coords.length - 2))) {
      if (fromNodeSiz != 0 && ind == 0) {
        // A horizontal segment moves fx toward tx. Any other segment is treated as vertical and
        // moves fy toward ty.
        if (fy == ty) {
          fx = fx < tx ? fx + fromNodeSiz : fx - fromNodeSiz;
        }
        else if (fy < ty) {
          fy += fromNodeSiz;
        }
        else {
          fy -= fromNodeSiz;
        }
      }
      if (toNodeSiz != 0 && ind == (coords.length - 2)) {
        if (fy == ty) {
          tx = fx < tx ? tx - toNodeSiz : tx + toNodeSiz;
        }
        else
          if (fy < ty) {
            ty -= toNodeSiz;
          }
          else {
            ty += toNodeSiz;
          }
      }
    }
    // FREE passes the whole line's first and last points, so the side depends on the overall line
    // direction, not on this segment alone.
    switch (align) {
      case ANCHOR_FREE : {
        placeLabelAtBend(ext, coord,
            coords[0].components[0], coords[0].components[1],
            coords[coords.length - 1].components[0], coords[coords.length - 1].components[1],
            fx, fy, tx, ty, distance);
        break;
      }
      case ANCHOR_BEGIN : {
        placeLabelAtStart(ext, coord, fx, fy, tx, ty, distance);
        break;
      }
      case ANCHOR_CENTER : {
        // place label in center of segment
        // it is valid for CENTER align
        centerLabel(ext, coord, (fx + tx) / 2, (fy + ty) / 2);
        break;
      }
      case ANCHOR_END : {
        placeLabelAtEnd(ext, coord, fx, fy, tx, ty, distance);
        break;
      }
      default: {
        break;
      }
    }
    return c;
  }

  /**
   * Places the label above or left of the given segment.
   * @param ext      label size
   * @param coord    label coordinates
   * @param fx1      segment start x
   * @param fy1      segment start y
   * @param tx1      segment end x
   * @param ty1      segment end y
   * @param distance distance between the label and line segments
   */
  private static final void placeLabelAtStart(Size ext, int[] coord,
                                              int fx1, int fy1, int tx1, int ty1,
                                              int distance) {
    // Any segment that is not exactly horizontal is treated as vertical. Example: (0,100) to
    // (80,100) with label 40x20 and distance 5 gives (20,75), so the label bottom sits 5 above the
    // line.
    final int[] extensions = ext.extensions;
    if (fy1 == ty1) {
      // if horizontal - place label at the top of the line
      coord[0] = (tx1 + fx1) / 2 - extensions[0] / 2;
      coord[1] = (ty1 + fy1) / 2 - extensions[1] - distance;
    }
    else {
      // if vertical - place label at the left of line
      coord[0] = (tx1 + fx1) / 2 - extensions[0] - distance;
      coord[1] = (ty1 + fy1) / 2 - extensions[1] / 2;
    }
  }

  /**
   * Places the label below or right of the given segment.
   * @param ext      label size
   * @param coord    label coordinates
   * @param fx1      segment start x
   * @param fy1      segment start y
   * @param tx1      segment end x
   * @param ty1      segment end y
   * @param distance distance between the label and line segments
   */
  private static final void placeLabelAtEnd(Size ext, int[] coord,
                                            int fx1, int fy1, int tx1, int ty1, int distance) {
    // Same example as placeLabelAtStart: (0,100) to (80,100) with label 40x20 and distance 5 gives
    // (20,105). Here the top edge lies distance below the line.
    final int[] extensions = ext.extensions;
    if (fy1 == ty1) {
      // if horizontal - place label at the bottom of the line
      coord[0] = (tx1 + fx1) / 2 - extensions[0] / 2;
      coord[1] = (ty1 + fy1) / 2 + distance;
    }
    else {
      // if vertical - place label at the right of the line
      coord[0] = (tx1 + fx1) / 2 + distance;
      coord[1] = (ty1 + fy1) / 2 - extensions[1] / 2;
    }
  }

  /**
   * Places label for given relationship.
   * @param ext      label size
   * @param coord    label coordinates
   * @param fx       line start x
   * @param fy       line start y
   * @param tx       line end x
   * @param ty       line end y
   * @param fx1      segment start x
   * @param fy1      segment start y
   * @param tx1      segment end x
   * @param ty1      segment end y
   * @param distance distance between the label and line segments
   */
  private static void placeLabelAtBend(Size ext, int[] coord,
                                       int fx, int fy, int tx, int ty,
                                       int fx1, int fy1, int tx1, int ty1, int distance) {
    final int[] extensions = ext.extensions;
    // The label goes above when the whole line runs upward or level (fy >= ty), otherwise below.
    if (fy1 == ty1) {
      // if horizontal - place label above or below depending on the line direction
      coord[0] = (tx1 + fx1) / 2 - extensions[0] / 2;
      if (fy >= ty) {
        coord[1] = (ty1 + fy1) / 2 - extensions[1] - distance;
      }
      else {
        coord[1] = (ty1 + fy1) / 2 + distance;
      }
    }
    else {
      // if vertical - place label left or right depending on the line direction
      if (fx1 == tx1) {
        if (fx >= tx) {
          coord[0] = (tx1 + fx1) / 2 - extensions[0] - distance;
        }
        else {
          coord[0] = (tx1 + fx1) / 2 + distance;
        }
        coord[1] = (ty1 + fy1) / 2 - extensions[1] / 2;
      }
    }
  }

  // ------------------------  CURVED LABELS ----------------------------

  private static final Coordinate locateCurvedLabel(Coordinate[] coords, Coordinate[] delta, int[] segmentTypes,
                                        Size ext, int loc, int align,
                                        int fromNodeSiz, int toNodeSiz, int distance) {
    // The anchor point is the midpoint computed by computeSegmentInfo, while the angle comes from
    // the segment's chord between its endpoints.
    SegmentInfo info = computeSegmentInfo(coords, delta, segmentTypes, loc, align);
    int fx = info.labelcoord[0], fy = info.labelcoord[1];
    int fx1 = info.coords[0], fy1 = info.coords[1];
    int tx1 = info.coords[2], ty1 = info.coords[3];
    Coordinate c = new Coordinate(0, 0);
    final int[] coord = c.components;
    double angle = Math.atan2(ty1 - fy1, tx1 - fx1);
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    if (angle <= 0) {
      angle += 2 * Math.PI;
    }
    final double sin = Math.sin(angle);
    final double cos = Math.cos(angle);
    switch (align) {
    case ANCHOR_FREE : {
      offsetCurvedLabelToSide(ext, coord, fx, fy, sin, cos, distance);
      break;
    }
    case ANCHOR_BEGIN : {
      offsetCurvedLabelAboveSegment(ext, coord, fx, fy, sin, cos, distance);
      break;
    }
    case ANCHOR_CENTER : {
      centerLabel(ext, coord, fx, fy);
      break;
    }
    case ANCHOR_END : {
      offsetCurvedLabelBelowSegment(ext, coord, fx, fy, sin, cos, distance);
      break;
    }
    default: {
      break;
    }
    }
    return c;
  }

  /**
   * Same offsets as offsetLabelAboveSegment, but centered on the given point instead of on a
   * segment midpoint.
   */
  private static final void offsetCurvedLabelAboveSegment(Size ext, int[] coord,
                                                          int fx, int fy,
                                                          double sin, double cos, int distance) {
    centerLabel(ext, coord, fx, fy);
    final int[] extensions = ext.extensions;
    if (cos > 0) {
      coord[0] += (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] -= (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
    else {
      coord[0] -= (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] += (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
  }

  /**
   * Mirror of offsetCurvedLabelAboveSegment with opposite signs.
   */
  private static final void offsetCurvedLabelBelowSegment(Size ext, int[] coord, int fx, int fy,
                                                          double sin, double cos, int distance) {
    centerLabel(ext, coord, fx, fy);
    final int[] extensions = ext.extensions;
    if (cos > 0) {
      coord[0] -= (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] += (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
    else {
      coord[0] += (int)Math.round((extensions[0] / 2 + distance) * sin);
      coord[1] -= (int)Math.round((extensions[1] / 2 + distance) * cos);
    }
  }

  /**
   * As with offsetLabelToSide, the sign of sin chooses above or below.
   */
  static private void offsetCurvedLabelToSide(Size ext, int[] coord,
                                              int fx, int fy,
                                              double sin, double cos, int distance) {
    if (sin < 0) {
      offsetCurvedLabelAboveSegment(ext, coord, fx, fy, sin, cos, distance);
    }
    else {
      offsetCurvedLabelBelowSegment(ext, coord, fx, fy, sin, cos, distance);
    }
  }

  // -------------------------- UTIL --------------------------------

  /**
   * Centers the label at the given point.
   */
  private static final void centerLabel(Size ext, int[] coord, int fx1, int fy1) {
    // Converts a center point into the label's top-left corner. Point (100,50) with size 40x20
    // gives (80,40); an odd width of 41 subtracts 20.
    final int[] extensions = ext.extensions;
    coord[0] = fx1 - extensions[0] / 2;
    coord[1] = fy1 - extensions[1] / 2;
  }

  /**
   * FREE and TAIL pick the last segment, HEAD and unknown placements pick segment 0, and CENTER
   * counts axis-parallel segments.
   */
  private static final int findMiddleSegmentIndex(Coordinate[] coords, int loc, int align) {
    int ind = 0;
    switch (loc) {
    case PLACEMENT_FREE: {
      ind = coords.length - 2;
      break;
    }
    case PLACEMENT_HEAD : {
      ind = 0;
      break;
    }
    case PLACEMENT_CENTER : {
      int dir = 0;
      for (int i = 1; i < coords.length; i++) {
        if (coords[i].components[0] == coords[i - 1].components[0] ||
            coords[i].components[1] == coords[i - 1].components[1]) {
          dir++;
        }
      }
      // With at most two axis-parallel segments, the index is coords.length / 2 - 1. Four points
      // give segment 1.
      if (dir <= 2) {
        return coords.length / 2 - 1;
      }
      ind = coords.length / 2 - 1;
      // IEEEremainder gives 0 for even counts and +1 or -1 for odd ones; IEEEremainder(3, 2) is
      // -1. Only a nonzero result matters here.
      double check = Math.IEEEremainder(dir, 2);
      if (check != 0) { // odd
        int tmp = 0;
        for (int i = 1; i < coords.length; i++) {
          if (coords[i].components[0] == coords[i - 1].components[0] ||
              coords[i].components[1] == coords[i - 1].components[1]) {
            tmp++;
          }
          // The index is the start of the segment where the running count reaches the target. For
          // dir 3 the target is 2, and for dir 4 it is also 2. If the target is never reached, the
          // default middle index stays.
          if (tmp == dir / 2 + 1) {
            ind = i - 1;
            break;
          }
        }
      }
      else {
        int tmp = 0;
        for (int i = 1; i < coords.length; i++) {
          if (coords[i].components[0] == coords[i - 1].components[0] ||
              coords[i].components[1] == coords[i - 1].components[1]) {
            tmp++;
          }
          if (tmp == dir / 2) {
            ind = i - 1;
            break;
          }
        }
      }
      break;
    }
    case PLACEMENT_TAIL : {
      ind = coords.length - 2;
      break;
    }
    default: {
      break;
    }
    }
    return ind;
  }

  /**
   * Result of computeSegmentInfo. refcoords stays null for straight segments and when segmentTypes is
   * null.
   */
  private static class SegmentInfo {
    // index of segment in coords array on which the label should be placed
    int index;
    // coordinates of projection's segment
    int[] coords;
    // reference coordinates of the segment:
    // control points for curved segments,
    // preceding and following points for orthogonal segments
    int[] refcoords;
    // coordinates of projection's label
    int[] labelcoord;
  }

  /**
   * Returns the segment a label is to be placed on, its corresponding coordinates and
   * the coordinates, where the label is to be placed. see PLACEMENT_CENTER, PLACEMENT_TAIL,
   * PLACEMENT_HEAD.
   * @param coords      coordinates of projection's line splitted into segments if any
   * @param delta       reference coordinates of curved segments
   * @param segmentTypes types of the line segments, may be null
   * @param loc         location of the label
   * @param align       alignment of the label
   */
  private static final SegmentInfo computeSegmentInfo(Coordinate[] coords,
                                                Coordinate[] delta,
                                                int[] segmentTypes, int loc, int align) {
    SegmentInfo info = new SegmentInfo();
    info.index = -1;
    info.coords = new int[4]; // x0,y0,x1,y1
    info.labelcoord = new int[2]; // x,y

    // loc has already been validated by getDefaultLocation; any other value would leave index at
    // -1 and fail on array access. For CENTER, (coords.length - 1) / 2 picks segment 1 for four
    // points and segment 2 for five.
    switch (loc) {
    case  PLACEMENT_FREE:
    case  PLACEMENT_TAIL: {
      info.index = coords.length - 2;
      break;
    }
    case  PLACEMENT_HEAD: {
      info.index = 0;
      break;
    }
    case  PLACEMENT_CENTER: {
      info.index = (coords.length - 1) / 2;
      break;
    }
    }

    final int[] components0 = coords[info.index].components;
    final int[] components1 = coords[info.index + 1].components;

    // Without segment types, the segment is handled as straight (type code 0) at parameter 0.5.
    if (segmentTypes == null) {
      info.coords[0] = components0[0];
      info.coords[1] = components0[1];
      info.coords[2] = components1[0];
      info.coords[3] = components1[1];
      UtilitiesLine.computeCoordinateOfSegment(
          new double[] {0, info.coords[0], info.coords[1], info.coords[2], info.coords[3]}, 0.5, info.labelcoord);
      return info;
    }
    // segmentTypes is indexed per segment, so it needs at least index + 1 entries. A value other than
    // 0, 1 or 2 leaves labelcoord at (0,0).
    switch (segmentTypes[info.index]) {
    case 0: {
      // straight line
      info.coords[0] = components0[0];
      info.coords[1] = components0[1];
      info.coords[2] = components1[0];
      info.coords[3] = components1[1];
      UtilitiesLine.computeCoordinateOfSegment(
          new double[] {0, info.coords[0], info.coords[1],
                        info.coords[2], info.coords[3] }, 0.5, info.labelcoord);
      break;
    }
    case 1: {
      // multiline curved
      info.coords[0] = components0[0];
      info.coords[1] = components0[1];
      info.coords[2] = components1[0];
      info.coords[3] = components1[1];
      // delta holds two control points per segment: segment 1 uses delta[2] and delta[3].
      final int[] refcomponents0 = delta[info.index * 2].components;
      final int[] refcomponents1 = delta[info.index * 2 + 1].components;
      info.refcoords = new int[4];
      info.refcoords[0] = refcomponents0[0];
      info.refcoords[1] = refcomponents0[1];
      info.refcoords[2] = refcomponents1[0];
      info.refcoords[3] = refcomponents1[1];
      // The array order is type, start, first control point, second control point, end.
      UtilitiesLine.computeCoordinateOfSegment(
          new double[] {1, info.coords[0], info.coords[1], info.refcoords[0], info.refcoords[1],
                        info.refcoords[2], info.refcoords[3], info.coords[2], info.coords[3] },
                        0.5, info.labelcoord);
      break;
    }
    case 2: {
      // orthogonal relationship
      // from coordinates
      info.coords[0] = components0[0];
      info.coords[1] = components0[1];
      // to coordinates
      info.coords[2] = components1[0];
      info.coords[3] = components1[1];
      info.refcoords = new int[4];
      // staring segment
      if (info.index == 0) {
        // revert the 1-st segment - previous shadow segment
        info.refcoords[0] = components0[0] - (components1[0] - components0[0]);
        info.refcoords[1] = components0[1] - (components1[1] - components0[1]);
        // trailing (next after next) segment coords
        if (info.index < segmentTypes.length - 1) {
          final int[] trailcomponents = coords[info.index + 2].components;
          info.refcoords[2] = trailcomponents[0];
          info.refcoords[3] = trailcomponents[1];
        }
        else {
          // calculate trailing artificially
          info.refcoords[2] = components1[0] + (components1[0] - components0[0]);
          info.refcoords[3] = components1[1] + (components1[1] - components0[1]);
        }
      }
      else
        if (info.index == coords.length - 2) {
          // ending segment
          // leading (one after before ) segment coords
          final int[] leadcomponents = coords[info.index - 1].components;
          info.refcoords[0] = leadcomponents[0];
          info.refcoords[1] = leadcomponents[1];
          // revert the shadow segment
          info.refcoords[2] = components1[0] + (components1[0] - components0[0]);
          info.refcoords[3] = components1[1] + (components1[1] - components0[1]);
        }
        else {
          // leading (one after before ) segment coords
          final int[] leadcomponents = coords[info.index - 1].components;
          // trailing (next after next) segment coords
          final int[] trailcomponents = coords[info.index + 2].components;
          info.refcoords[0] = leadcomponents[0];
          info.refcoords[1] = leadcomponents[1];
          info.refcoords[2] = trailcomponents[0];
          info.refcoords[3] = trailcomponents[1];
        }
      // The array order is type, leading point, segment start, segment end, trailing point, with
      // the labelled segment in the middle.
      UtilitiesLine.computeCoordinateOfSegment(
          new double[] {2, info.refcoords[0], info.refcoords[1], info.coords[0], info.coords[1],
                        info.coords[2], info.coords[3], info.refcoords[2], info.refcoords[3]},
                        0.5, info.labelcoord);
      break;
    }
    }
    return info;
  }
}
