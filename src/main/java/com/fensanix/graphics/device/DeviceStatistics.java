/*
 * Tallies how often each drawing primitive is called, with separate draw and fill counters for
 * rectangles, round rectangles, ovals, arcs and polygons rather than a mode argument. Every
 * counting method ignores its arguments and adds one to its own int. A caller mirrors its drawing
 * calls here, then calls dump to print all fourteen counts to standard error, and calls clear to
 * start again.
 */
package com.fensanix.graphics.device;

public final class DeviceStatistics {
	private int
		drawLineCount,
		drawRectCount,
		fillRectCount,
		clearRectCount,
		drawRoundRectCount,
		fillRoundRectCount,
		drawOvalCount,
		fillOvalCount,
		drawArcCount,
		fillArcCount,
		drawPolylineCount,
		drawPolygonCount,
		fillPolygonCount,
		drawStringCount;

	public DeviceStatistics() {
		// Java already zeroes new int fields; calling clear here gives construction and reset the
		// same state.
		clear();
	}
		
	public void clear() {
		drawStringCount = 0;
		fillPolygonCount = 0;
		drawPolygonCount = 0;
		drawPolylineCount = 0;
		fillArcCount = 0;
		drawArcCount = 0;
		fillOvalCount = 0;
		drawOvalCount = 0;
		fillRoundRectCount = 0;
		drawRoundRectCount = 0;
		clearRectCount = 0;
		fillRectCount = 0;
		drawRectCount = 0;
		drawLineCount = 0;
	}
	/**
	 * Writes a header line, then one n_ label per counter in a fixed order, to System.err rather
	 * than standard output.
	 */
	public void dump() {
		System.err.println("DeviceStatistics.dump");
		System.err.println("  n_drawline = "+drawLineCount);
		System.err.println("  n_drawrect = "+drawRectCount);
		System.err.println("  n_fillrect = "+fillRectCount);
		System.err.println("  n_clearrect = "+clearRectCount);
		System.err.println("  n_drawroundrect = "+drawRoundRectCount);
		System.err.println("  n_fillroundrect = "+fillRoundRectCount);
		System.err.println("  n_drawoval = "+drawOvalCount);
		System.err.println("  n_filloval = "+fillOvalCount);
		System.err.println("  n_drawarc = "+drawArcCount);
		System.err.println("  n_fillarc = "+fillArcCount);
		System.err.println("  n_drawpolyline = "+drawPolylineCount);
		System.err.println("  n_drawpolygon = "+drawPolygonCount);
		System.err.println("  n_fillpolygon = "+fillPolygonCount);
		System.err.println("  n_drawstring = "+drawStringCount);
	}

	/**
	 * Only the call is counted; the coordinates are never checked or stored, so degenerate lines
	 * count too.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLineCount++;
	}

	public void drawRect(int x, int y, int width, int height) {
		drawRectCount++;
	}
	public void fillRect(int x, int y, int width, int height) {
		fillRectCount++;
	}
	/**
	 * clearRect has a counter of its own, apart from drawRect and fillRect.
	 */
	public void clearRect(int x, int y, int width, int height) {
		clearRectCount++;
	}
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		drawRoundRectCount++;		
	}
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fillRoundRectCount++;
	}
	public void drawOval(int x, int y, int width, int height) {
		drawOvalCount++;
	}
	public void fillOval(int x, int y, int width, int height) {
		fillOvalCount++;
	}
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		drawArcCount++;
	}
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fillArcCount++;
	}
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		drawPolylineCount++;
	}
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		drawPolygonCount++;
	}
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fillPolygonCount++;
	}
	public void drawString(String data, int x, int y) {
		drawStringCount++;
	}
}
