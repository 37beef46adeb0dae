package com.fensanix.graphics.interaction;

import com.fensanix.generic.util.InvalidArgumentException;

/**
 * Constants for interaction state plus conversions between some of them and their names.
 */
public class InteractionConstants {

    public static final int ITEM_MOVE_RESTRICTION_NON = 0;

    /**
     * Should be used if Items may only move vertically.
     */
    public static final int ITEM_MOVE_RESTRICTION_VERTICAL = 1;

    /**
     * Should be used if Items may only move horizontally.
     */
    public static final int ITEM_MOVE_RESTRICTION_HORIZONTAL = 2;

    /**
     * No new mousestate has been set.
     */
    public static final int MOUSE_NOTHING = 0;

    /**
     * The mousebutton has been pressed.
     */
    public static final int MOUSE_DOWN = 1;

    /**
     * The mousebutton has been released.
     */
    public static final int MOUSE_UP = 2;

    /**
     * The pointing device has been moved into a new area.
     */
    public static final int MOUSE_ENTERED = 3;

    /**
     * The pointing device has left an area.
     */
    public static final int MOUSE_EXITED = 4;

    /**
     * The pointing device has been clicked.
     */
    public static final int MOUSE_CLICKED = 4;

    /**
     * Interaction can be determined for the ground-object by its coordinates or
     * by computing it's boundingbox.
     */
    public static final int CURSOR_HOTSPOT = 1;

    /**
     * Value 2, a separate bit from CURSOR_HOTSPOT.
     */
    public static final int BOUNDINGBOX_HOTSPOT = CURSOR_HOTSPOT << 1;

    /**
     * no action is needed
     */
    public static final int ACT_NOTHING = 0;

    /**
     * Item should be selected
     */
    public static final int ACT_SELECTED = 1;

    /**
     * A single item should be moved
     */
    public static final int ACT_MOVED_SINGLE = 2;

    /**
     * Several items should be moved
     */
    public static final int ACT_MOVED_MULTI = 3;

    /**
     * Items should be rotated, resized or anything else.
     */
    public static final int ACT_MANIPULATED = 4;

    /**
     * The begin of a line is manipulated.
     */
    public static final int ACT_MANIPULATED_LINEBEGIN = 5;

    /**
     * The end of a line is manipulated; the counterpart of ACT_MANIPULATED_LINEBEGIN.
     */
    public static final int ACT_MANIPULATED_LINEEND = 6;

    /**
     * The only post-action value; postaction2String recognises nothing else.
     */
    public static final int POST_ACT_NOTHING = 0;

    /**
     * Some actions change the selection.
     */
    public static final int SELECT_NOTHING = 0;

    /**
     * The action makes the object selected.
     */
    public static final int SELECT_SELECTED = 1;

    /**
     * The action removes the object from the selection.
     */
    public static final int SELECT_UNSELECTED = 2;

    /**
     * The action leaves the current selection as it is.
     */
    public static final int SELECT_KEEPS_SELECTION = 3;

    /**
     * Object is not hit.
     */
    public static final int HITS_NOTHING = 0;

    /**
     * Object is hit and has already been selected.
     */
    public static final int HITS_SELECTED = 1;

    /**
     * Object is hit and has not been selected.
     */
    public static final int HITS_UNSELECTED = 2;

    /**
     * the markeralignment says how far the marker is painted inside the figure
     * or line.
     */
    public static final int MARKERALIGNMENT_CENTERED = 0;

    /**
     * Values 0..2 are the only ones markeralignment2String names.
     */
    public static final int MARKERALIGNMENT_INNER = 1;

    public static final int MARKERALIGNMENT_OUTER = 2;

    /**
     * Negative so it cannot collide with the begin (0) and end (1) modes.
     */
    public static final int LINE_ACTIONMODE_UNKNOWN = -1;

    public static final int LINE_ACTIONMODE_BEGIN = 0;

    public static final int LINE_ACTIONMODE_END = 1;

    /**
     * Holds only static members, so no instances are created.
     */
    private InteractionConstants() {

    }

    /**
     * Unknown values return fallback text instead of throwing. markeralignment2Constant throws on
     * that text, so only the three known values round-trip.
     */
    public static final String markeralignment2String(int c) {
        switch (c) {
        case MARKERALIGNMENT_CENTERED:
            return "Centered";
        case MARKERALIGNMENT_INNER:
            return "Inner";
        case MARKERALIGNMENT_OUTER:
            return "Outer";
        default:
            return "unknown marker alignment";
        }
    }

    /**
     * Trims and ignores case, so " inner " parses. A null argument throws NullPointerException
     * from trim.
     */
    public static final int markeralignment2Constant(String s) {
        String s2 = s.trim();
        if (s2.equalsIgnoreCase("Centered")) {
            return MARKERALIGNMENT_CENTERED;
        } else if (s2.equalsIgnoreCase("Inner")) {
            return MARKERALIGNMENT_INNER;
        } else if (s2.equalsIgnoreCase("Outer")) {
            return MARKERALIGNMENT_OUTER;
        } else {
            throw new InvalidArgumentException("unknown marker alignment");
        }
    }

    public static final String action2String(int c) {
        switch (c) {
        case ACT_NOTHING:
            return "ACT_NOTHING";
        case ACT_SELECTED:
            return "ACT_SELECTED";
        case ACT_MOVED_SINGLE:
            return "ACT_MOVED_SINGLE";
        case ACT_MOVED_MULTI:
            return "ACT_MOVED_MULTI";
        case ACT_MANIPULATED:
            return "ACT_MANIPULATED";
        case ACT_MANIPULATED_LINEBEGIN:
            return "ACT_MANIPULATED_LINEBEGIN";
        case ACT_MANIPULATED_LINEEND:
            return "ACT_MANIPULATED_LINEEND";
        default:
            return "unknown action constant";
        }
    }

    public static final String postaction2String(int c) {
        switch (c) {
        case POST_ACT_NOTHING:
            return "POST_ACT_NOTHING";
        default:
            return "unknown postaction constant";
        }
    }

    public static final String selection2String(int c) {
        switch (c) {
        case SELECT_NOTHING:
            return "SELECT_NOTHING";
        case SELECT_SELECTED:
            return "SELECT_SELECTED";
        case SELECT_UNSELECTED:
            return "SELECT_UNSELECTED";
        case SELECT_KEEPS_SELECTION:
            return "SELECT_KEEPS_SELECTION";
        default:
            return "unknown selection constant";
        }
    }

    public static final String hit2String(int c) {
        switch (c) {
        case HITS_NOTHING:
            return "HITS_NOTHING";
        case HITS_SELECTED:
            return "HITS_SELECTED";
        case HITS_UNSELECTED:
            return "HITS_UNSELECTED";
        default:
            return "unknown hit constant";
        }
    }

    /**
     * Unlike the other *2String methods, this throws for unknown values, including a combined
     * value of 3.
     */
    public static final String hotspot2String(int c) {
        switch (c) {
        case CURSOR_HOTSPOT:
            return "CursorHotspot";
        case BOUNDINGBOX_HOTSPOT:
            return "BoundingBoxHotspot";
        default:
            throw new InvalidArgumentException("unknown hotspot type");
        }
    }

    /**
     * Accepts the same spellings hotspot2String produces, trimmed and case-insensitive.
     */
    public static final int hotspot2Constant(String s) {
        String s2 = s.trim();
        if (s2.equalsIgnoreCase("CursorHotspot")) {
            return CURSOR_HOTSPOT;
        } else if (s2.equalsIgnoreCase("BoundingBoxHotspot")) {
            return BOUNDINGBOX_HOTSPOT;
        } else {
            throw new InvalidArgumentException("unknown hotspot type");
        }
    }
}
