/*
 * One X/Y point of a route's shape line, read from "La" or "Lb".
 */
package unnamed;

public final class ShapePoint {

	public ShapePoint() {
	    pointX = 0.0;
	    pointY = 0.0;
	}
	
	public double pointX;
	public double pointY;
}
