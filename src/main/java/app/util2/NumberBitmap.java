/*
 * Draws an integer as a strip of digit images; setDigitBitmaps must supply same-sized images
 * indexed 0-9 first, or renderNumber returns null.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 根据分段数字图片按需求生成数字的logo
 */
public class NumberBitmap {
	// 0-9对应的位图数据
	private Bitmap[] bitmaps = null;
	// 分段数字图片的宽度
	private int digitWidth = 0;
	// 分段数字图片的高度
	private int digitHeight = 0;
	// 缓存的数字字符串
	private String cachedText = null;

	public NumberBitmap() {
		super();
	}

	/**
	 * 生成logo图片
	 * @return 生成的图片，未设置数字图片时返回null
	 */
	public Bitmap renderNumber(int number) {
		if (bitmaps == null)
			return null;

		// Each character indexes bitmaps, so number must be non-negative; e.g. 305 with 20 px
		// digits gives a 60 px strip.
		String s="" + number;
		Bitmap bitmap = Bitmap.createBitmap(digitWidth * s.length(),
						digitHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		for (int i = 0; i < s.length(); i++) {
			canvas.drawBitmap(bitmaps[Integer.parseInt("" + s.charAt(i))], digitWidth*i,0,null);
		}
		return bitmap;
	}

	public void setDigitBitmaps(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
		this.digitWidth = bitmaps[0].getWidth();
		this.digitHeight = bitmaps[0].getHeight();
	}

	public void recycle() {
		cachedText = null;
		if (bitmaps != null) {
			AppUtils.recycleBitmaps(bitmaps);
		}
	}
}
