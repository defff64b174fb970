/*
 * Mutable set of integer layout and drawing values (scale, translation, rotation, skew, red,
 * alpha, size, depth and flags), each with a getter and setter. An instance starts either from the
 * field defaults or from the full constructor. copy gives an independent duplicate that a caller
 * can change without touching the original.
 */
package app.emoji.entity;

public class LayoutParams {

	/**
	 * The defaults give scale 1 on both axes, width and height 1, and every other value 0, so a
	 * fresh instance is unscaled and one unit in size.
	 */
	private int scaleX = 1;
	private int scaleY = 1;
	private int translateX = 0;
	private int translateY = 0;
	private int rotation = 0;
	private int skewX = 0;
	private int skewY = 0;
	private int red = 0;
	private int alpha = 0;
	private int width = 1;
	private int height = 1;
	private int depth = 0;
	private int flags = 0;

	public LayoutParams() {
		super();
	}

	/**
	 * Every field is a primitive int, so the new instance shares no state with this one. The
	 * argument order here must match the full constructor's order, and any new field has to be
	 * added in both places.
	 */
	public LayoutParams copy() {
		LayoutParams layoutParams = new LayoutParams(scaleX, scaleY, translateX, translateY, rotation, skewX, skewY, red, alpha, width, height, depth, flags);
		return layoutParams;
	}
	
	public LayoutParams(int scaleX, int scaleY, int translateX, int translateY, int rotation, int skewX, int skewY, int red, int alpha, int width, int height, int depth, int flags) {
		super();
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.translateX = translateX;
		this.translateY = translateY;
		this.rotation = rotation;
		this.skewX = skewX;
		this.skewY = skewY;
		this.red = red;
		this.alpha = alpha;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.flags = flags;
	}

	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public int getScaleY() {
		return scaleY;
	}
	public int getDepth() {
		return depth;
	}
	public int getTranslateX() {
		return translateX;
	}
	public int getTranslateY() {
		return translateY;
	}
	public int getRotation() {
		return rotation;
	}
	public int getScaleX() {
		return scaleX;
	}
	public int getFlags() {
		return flags;
	}
	public int getSkewX() {
		return skewX;
	}
	public int getSkewY() {
		return skewY;
	}
	public int getAlpha() {
		return alpha;
	}

	public int getRed() {
		return red;
	}

	public void setScaleX(int scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(int scaleY) {
		this.scaleY = scaleY;
	}
	
	public void setTranslateX(int translateX) {
		this.translateX = translateX;
	}
	
	public void setTranslateY(int translateY) {
		this.translateY = translateY;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setSkewX(int skewX) {
		this.skewX = skewX;
	}

	public void setSkewY(int skewY) {
		this.skewY = skewY;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}

	// Sets width and height to the same value
	public void setSquareSize(int side) {
		this.width = side;
		this.height = side;
	}
	
}
