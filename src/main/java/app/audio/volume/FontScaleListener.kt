/*
 * Callback contract for receiving a new font scale Float.
 */
package app.audio.volume

/** 监听字号缩放比例变化。 */
interface FontScaleListener {
    fun setFontScale(beginFigureText: Float)
}
