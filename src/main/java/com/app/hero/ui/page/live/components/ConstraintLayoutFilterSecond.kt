/*
 * Predicate that is true exactly when the object is a ConstraintLayout or subclass; null gives
 * false.
 */
package com.app.hero.ui.page.live.components

import androidx.constraintlayout.widget.ConstraintLayout

// 判断对象是否为 ConstraintLayout
object ConstraintLayoutFilterSecond:(Any?)->Boolean {
    override fun invoke(p1:Any?):Boolean = p1 is ConstraintLayout
}
