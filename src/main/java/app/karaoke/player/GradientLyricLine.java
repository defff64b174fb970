/*
 * Draws one lyric line in two passes: an optional outline, then a fill whose gradient switches
 * colour at the progress fraction. The line may shift left when it is wider than
 * LyricsView.WIDE_TEXT_WIDTH. setup() must run before setText(), because setText() measures with
 * the ratio that setup() stores, and before draw(), which needs the fill paint.
 */
package app.karaoke.player;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.app.hero.ui.player.LyricsView;

import app.util2.TextUtil;

public class GradientLyricLine {
	private String text;
	private float textSize = 0;
	private Paint fillPaint = null;
	private Paint strokePaint = null;
	private int lineWidth = 0;
	private float progressX = 0;
	private float progressRatio = 0;
	private int startColor = 0;
	private int endColor = 0;
	private int textWidth = 0;
	private int offsetX=0;

	public void draw(Canvas canvas, int x, int y) {
		if (text == null) {
			return;
		}
		int wideWidth = LyricsView.WIDE_TEXT_WIDTH;
		if (lineWidth > wideWidth) {
			// This keeps the progress point plus one glyph width inside the wide area, and offsetX
			// only moves further left until setText() resets it.
			if (progressX + offsetX + textWidth > wideWidth) {
				offsetX = (int) (wideWidth - progressX - textWidth);
			}
		}else{
			offsetX=0;
		}
		if (strokePaint != null) {
			canvas.drawText(text, x+offsetX, y, strokePaint);
		}
		// Both stops sit at the same fraction, so the colour changes sharply: with lineWidth 200
		// and progress 50, the left quarter is startColor and the rest endColor.
		Shader mGradient = new LinearGradient(x + offsetX, y, (x + offsetX + lineWidth), y,
				new int[]{startColor, endColor}, new float[]{textSize, textSize}, Shader.TileMode.CLAMP);
		fillPaint.setShader(mGradient);
		canvas.drawText(text, x+offsetX, y, fillPaint);
	}

	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public void setup(float ratio, int startColor, int endColor, Paint fill, Paint stroke) {
		progressRatio = ratio;
		this.startColor = startColor;
		this.endColor = endColor;
		fillPaint = fill;
		strokePaint = stroke;
		textWidth = TextUtil.measureTextWidth("国", ratio);
	}

	public void setText(String text) {
		offsetX=0;
		this.text = text;
		lineWidth = TextUtil.measureTextWidth(text, progressRatio);
	}

	public void setProgress(float remain) {
		textSize = remain * (1f) / lineWidth;
		progressX = remain;
	}

	public int getWidth() {
		return lineWidth;
	}
}
