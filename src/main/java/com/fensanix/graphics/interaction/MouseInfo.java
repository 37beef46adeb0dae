/*
 * Holds one mouse event as a timestamp, a button type (NO_BUTTON through MIDDLE_BUTTON, -1 to 2)
 * and a click count, with no setters, so values are fixed once built.
 */
package com.fensanix.graphics.interaction;

public class MouseInfo
{
    public static final int NO_BUTTON                       = -1;
    public static final int LEFT_BUTTON                     = 0;
    public static final int RIGHT_BUTTON                    = 1;
    public static final int MIDDLE_BUTTON                   = 2;

    private long timestamp;
    private int buttonType;
    private int clicks;

    /**
     * Click count starts at 0 in this form.
     */
    public MouseInfo(long timestamp, int buttonType)
    {
	this.timestamp = timestamp;
        this.buttonType = buttonType;
        clicks = 0;
    }
    
    public MouseInfo(long timestamp, int buttonType, int clicks)
    {
        this.timestamp = timestamp;
        this.buttonType = buttonType;
        this.clicks = clicks;
    }

    /**
     * Copies all three fields; info must be non-null.
     */
    public MouseInfo(MouseInfo info)
    {
	timestamp = info.timestamp;
        buttonType = info.buttonType;
        clicks = info.clicks;
    }
    
    public long getTimestamp()
    {
	return timestamp;
    }

    public int getButtonType()
    {
	return buttonType;
    }
    
    public int getClicks()
    {
        return clicks;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("MouseInfo { ")
          .append("timestamp=").append(timestamp).append(",")
	  .append(" button=").append(buttonType).append(",")
	  .append(" clicks=").append(clicks).append(",")
	  .append(" }");
	return sb.toString();
    }
}
