/*
 * Lets note item views forward touches to the drawer and read its drag flag.
 */
package app.ktv

import android.view.MotionEvent

interface KtvNoteTouchCallback {
    fun handleTouchEvent(motionEvent: MotionEvent)
    fun wasDragged(): Boolean
}
