/*
 * Holds a single compile-time int constant named resourceId.
 */
package app.resources;

public final class ResourceIds {
	public final static int resourceId = 2131886272;
}
