/*
 * Static text helpers built on a fresh Paint set to the given text size. Wrapping and ellipsizing
 * sum rounded-up per-character widths, vertical positions come from font metrics, and the rest are
 * null-tolerant string checks and joining.
 */
package app.util2;

import android.graphics.Paint;

import java.util.Vector;

public class TextUtil {
	/**
	 * Breaks on '\n' and wherever the running width would pass width, and returns null if one
	 * character alone is wider than width. E.g. with width 10 and 4 px characters, "abcd" reaches
	 * 12 > 10 at c, so "ab" is emitted and c starts the next line: ["ab", "cd"]. Empty input gives
	 * an empty array, and a trailing '\n' adds no empty final line.
	 */
	public static final String[] wrapText(String str, float textSize, int width) {
		if (str == null) {
			return null;
		}
		Vector<String> vector = new Vector<String>();

		Paint paint = new Paint();
		paint.setTextSize(textSize);

		int currentWidth = 0;
		int currentStart = 0;

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			float[] widths = new float[1];
			// 根据字符串和每个字符获取字符的长度
			paint.getTextWidths(String.valueOf(ch), widths);
			if (ch == '\n') {
				vector.addElement(str.substring(currentStart, i));
				currentStart = i + 1;
				currentWidth = 0;
			} else {
				// measure forward
				currentWidth += (int) Math.ceil(widths[0]);
				if (currentWidth > width) {
					//当一行的第一个字符就不能装入时，
					//必需指出不能换行，或者说不能为字符计算分行
					if (i == currentStart) {
						return null;
					} else {
						vector.addElement(str.substring(currentStart, i));
						currentStart = i;
						i--;//必需回朔，因为这个字符在下一行
					}
					currentWidth = 0;
				} else {
					if (i == str.length() - 1) {
						vector.addElement(str.substring(currentStart,
								str.length()));
					}
				}
			}
		}
		String[] lines = new String[vector.size()];
		vector.copyInto(lines);

		return lines;
	}

	/**
	 * 根据所开启应用分配的允许分配的区域以及字体大小得到字体的位置
	 */
	public static int getTextBaselineY(int layoutHeight, float textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = p.getFontMetrics();

		float fontHeight = fm.bottom - fm.top;
		// Centers the font box in layoutHeight: with height 100, top -30 and bottom 10 the box is
		// 40 tall and y = 100 - 30 - 10 = 60, placing top at 30 and bottom at 70.
		float y = layoutHeight - (layoutHeight - fontHeight) / 2 - fm.bottom;

		return (int) y;
	}

	/**
	 * 获得字体的高度
	 */
	public static int getTextHeight(float textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) - 2;
	}

	public static int getTextBoundsHeight(float textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) (fm.bottom - fm.top);
	}

	/**
	 * 将字符串进行截取，如果超出了最大宽度，则在后面加上suffix
	 * 
	 * @return 返回截取过的字符串
	 */
	public static final String ellipsize(String str, float textSize, int maxWidth, String suffix) {
		if (str == null) {
			return null;
		}

		Paint p = new Paint();
		p.setTextSize(textSize);
		// Counts how many leading characters fit in maxWidth; the suffix's own width is not part
		// of that sum. E.g. maxWidth 10 with 4 px characters turns "abcd" into "ab" plus suffix.
		int currentWidth = 0;
		int currentSize = 0;

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			float[] widths = new float[1];
			p.getTextWidths(String.valueOf(ch), widths);

			currentWidth += (int) Math.ceil(widths[0]);
			if (currentWidth > maxWidth) {
				currentSize = i;
				break;
			}
			currentSize = i + 1;
		}
		if (currentSize == str.length()) {
			return str;
		}
		String tempString = str.substring(0, currentSize) + suffix;
		return tempString;
	}

	/**
	 * 根据字体大小计算字符串的长度
	 */
	public static int measureTextWidth(String text, float fontSize) {
		if (text != null && text.length() > 0) {
			// Leading and trailing spaces are trimmed before measuring, and the width is truncated
			// to int.
			text = text.trim();
			Paint p = new Paint();
			p.setTextSize(fontSize);
			return (int) p.measureText(text);
		}
		return 0;
	}

	/**
	 * 判断字符串是否非空
	 */
	public static final boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}
	
	/**
	 * 合并字符串
	 */
	public static final String concat(Object... arg) {
		// Null arguments are skipped, e.g. concat("a", null, 3) gives "a3"; no arguments give "".
		StringBuilder builder = new StringBuilder();
		if (arg == null || arg.length == 0) {
			builder.append("");
		} else {
			int length = arg.length;
			for (int i = 0; i < length; i++) {
				if (arg[i] != null) {
					builder.append(arg[i]);
				}
			}
		}
		return builder.toString();
	}
}
