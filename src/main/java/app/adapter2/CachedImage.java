/*
 * Holds an image URL and loads its bitmap lazily through BitmapLoader on the first getBitmap call.
 * After a failed load the stack trace is printed and null is returned, so later calls try again.
 */
package app.adapter2;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;

import app.touch.BitmapLoader;

public class CachedImage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
	private Bitmap bitmap;
	public boolean loaded = false;

	public Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				bitmap = BitmapLoader.loadBitmap(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

}
