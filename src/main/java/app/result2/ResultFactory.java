/*
 * Fills a Fresco ControllerListener2.Extras from the arguments, whose names differ from the fields
 * they land in: tertiary goes to componentExtras, extras to shortcutExtras, secondary to
 * datasourceExtras, xmpMeta to imageExtras, xmpBinary to callerContext, text to scaleType and
 * resUrl to mainUri.
 */
package app.result2;

import com.facebook.fresco.ui.common.ControllerListener2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import java.util.Map;

/**
 * @类描述：数据结构工厂类
 */
public class ResultFactory {
	public static ControllerListener2.Extras createResult(Map<String, Object> tertiary,
			Map<String, Object> extras, Map<String, Object> secondary,
			Rect bounds, String text, PointF point,
			Map<String, Object> xmpMeta, Object xmpBinary, Uri resUrl) {
		ControllerListener2.Extras builder = new ControllerListener2.Extras();
		// A null bounds or point leaves the matching fields at their defaults. A 10x20 rect gives
		// viewportWidth 10 and viewportHeight 20.
		if (bounds != null) {
			builder.viewportWidth = bounds.width();
			builder.viewportHeight = bounds.height();
		}
		builder.scaleType = text;
		if (point != null) {
			builder.focusX = point.x;
			builder.focusY = point.y;
		}
		builder.callerContext = xmpBinary;
		builder.mainUri = resUrl;
		builder.datasourceExtras = secondary;
		builder.imageExtras = xmpMeta;
		builder.shortcutExtras = extras;
		builder.componentExtras = tertiary;
		return builder;
	}
}
