package app.result2;

import ab.b_2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import java.util.Map;

/**
 * @类描述：数据结构工厂类
 */
public class ResultFactory {
	public static b_2.a_2 createResult(Map<String, Object> tertiary,
			Map<String, Object> extras, Map<String, Object> secondary,
			Rect bounds, String text, PointF point,
			Map<String, Object> xmpMeta, Object xmpBinary, Uri resUrl) {
		b_2.a_2 builder = new b_2.a_2();
		// A null bounds or point leaves the matching fields at their defaults. A 10x20 rect gives
		// g 10 and h 20.
		if (bounds != null) {
			builder.g = bounds.width();
			builder.h = bounds.height();
		}
		builder.i = text;
		if (point != null) {
			builder.j = point.x;
			builder.k = point.y;
		}
		builder.e = xmpBinary;
		builder.f = resUrl;
		// The maps are stored by reference, not copied.
		builder.c = secondary;
		builder.d = xmpMeta;
		builder.b = extras;
		builder.a = tertiary;
		return builder;
	}
}
