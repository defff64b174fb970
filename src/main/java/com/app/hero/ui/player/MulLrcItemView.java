/*
 * Draws one lyric line centred in the view, painting the sung part in focusColor and the rest in
 * textColor with a hard-edged gradient. setLyricLine must come first: it stores and measures the
 * sentence, and until then updateFocus and onDraw return early. setCurrentTime turns a play time
 * into a focus width from the sentence's per-word timestamps. onDraw uses that width both for the
 * colour split and to slide lines wider than LyricsView.WIDE_TEXT_WIDTH to the left.
 */
package com.app.hero.ui.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.karaoke.player.LyricSentence;
import app.util2.TextUtil;

public class MulLrcItemView extends View {
	
	private float mPlayProgress = 0.0f;
    private int scrollOffset = 0;

	private Paint paint = null;
	private int textWidth = 0;
	private float focusWidth = 0;
	private float textSize = 0;
	// 已唱部分的颜色
	private int focusColor = 0;
	// 未唱部分的颜色
	private int textColor = 0;
    private int charWidth = 0;
	private LyricSentence lyricLine = null;
	private String lyricText;
	private int currentTime = 0;
	
	// Y轴偏移量
	private float baselineOffset;
	// 歌词典型行高
	private int lineHeight;

	public MulLrcItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textSize = LyricsView.TEXT_SIZE_LARGE;
		focusColor = 0xFFE62929;
		textColor = 0xFF000000;
		// Width of one full-width character, kept as the margin ahead of the focus edge when a
		// wide line scrolls.
		charWidth = TextUtil.measureTextWidth("国", textSize);

        paint=new Paint();
        
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);			  //设置是否抗锯齿
        paint.setColor(Color.BLACK);		  //设置画笔颜色
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
		// Distance from the text box's vertical centre down to the baseline; for example top -40
		// and bottom 10 give 25 - 10 = 15.
		baselineOffset = (fm.bottom - fm.top) / 2 - fm.bottom;
	}

	public void setLyricLine(LyricSentence lyricSentence) {
		lyricLine = lyricSentence;
		this.lyricText = lyricSentence.text;

		scrollOffset = 0;
		textWidth = TextUtil.measureTextWidth(lyricText, textSize);
		lineHeight = TextUtil.getTextHeight(textSize);
		setMinimumHeight(lineHeight);
	}

	public LyricSentence getCurLyricLine() {
		return lyricLine;
	}


 // 修改当前播放的时间位置
 	public void setCurrentTime(int current) {
 		currentTime = current;
 		updateFocus(currentTime);
 	}

 	private void updateFocus(long time) {
		if (lyricLine == null)
			return;
		long[] wordTimes = lyricLine.wordTimes;
		int charCount = lyricLine.charCount;

		int tempFocusWidth = 0;
		// wordTimes holds charCount + 1 boundaries, and word j is sung from wordTimes[j] until
		// wordTimes[j + 1].
		if (charCount > 0 && wordTimes.length >= 0) {
			// 如果播放超过当前句子的时长
			if (wordTimes[charCount] < time || wordTimes[0] > time) {
				tempFocusWidth = 0;
			} else {
				// A time equal to the last boundary passes the range test but matches no j, so the
				// width stays 0.
				for (int j = 0; j < charCount; j++) {
					if (lyricLine.wordTimes[j] <= time
							&& lyricLine.wordTimes[j + 1] > time) {

						// The focus width is the width of all words before j plus the elapsed
						// share of word j. With two 40px words timed 1000, 1500, 2000 and time
						// 1750, j is 1 and the width is 40 + 250 * 40 / 500 = 60.
						tempFocusWidth = TextUtil.measureTextWidth(
								buildPrefix(lyricLine, j), textSize);
						long wt = (wordTimes[j + 1] - wordTimes[j]);
						// A zero-length word adds nothing, which also avoids a division by zero.
						if (wt > 0) {
							tempFocusWidth = (int) (tempFocusWidth + (time - wordTimes[j])
									* TextUtil.measureTextWidth(lyricLine.words[j],
											textSize) / wt);
						}
						break;
					}
				}
			}
			setLrcTextFocusWidth(tempFocusWidth);
		}
	}
 	
 	private void setLrcTextFocusWidth(float w) {
 		// Progress is the sung fraction of the full text width, for example 60 / 80 = 0.75, and
 		// becomes the gradient stop.
 		mPlayProgress = (1.0f * w)/textWidth;
 		focusWidth = w;
 	}
 	
 	@Override
 	protected void onDraw(Canvas canvas) {
 		super.onDraw(canvas);
 		
 		if (lyricText == null) {
 			return;
 		}
 		
        // Only lines wider than WIDE_TEXT_WIDTH scroll. The offset only moves left, keeping the
        // focus edge plus one character inside the width, until setLyricLine resets it.
        if (textWidth > LyricsView.WIDE_TEXT_WIDTH) {
            if (scrollOffset + focusWidth + charWidth > LyricsView.WIDE_TEXT_WIDTH) {
                scrollOffset = (int) (LyricsView.WIDE_TEXT_WIDTH - focusWidth - charWidth);
            }
        } else {
            scrollOffset = 0;
        }
        
    	// x centres the text in the view width, and the gradient starts at the same x +
    	// scrollOffset, so the colour split moves with the scrolled text.
    	float x=(this.getWidth()-textWidth)/2.0f;
    	float y = (this.getHeight() + lineHeight) / 2.0f - baselineOffset;
         // 创建渐变效果，两种渐变颜色，未渐变颜色，渐变比率
        LinearGradient shader = new LinearGradient(x + scrollOffset, y, x + scrollOffset + textWidth, y, new int[]{focusColor, textColor}, new float[]{mPlayProgress, mPlayProgress}, Shader.TileMode.CLAMP);
        // Both stops sit at mPlayProgress, so the colours switch sharply there instead of
        // blending, and CLAMP carries the end colours past the text span.
        paint.setShader(shader);
        canvas.drawText(lyricText, x + scrollOffset, y, paint);
 	}
	
    private String buildPrefix(LyricSentence sentence, int index) {
        StringBuffer stringBuffer = new StringBuffer();

        // Joins words 0 to index - 1, so index 0 adds no words.
        for (int i = 0; i < index; i++) {
            stringBuffer.append(sentence.words[i]);
        }

        return stringBuffer.toString();
    }
}
