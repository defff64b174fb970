/*
 * Base swipe-back activity that, after the superclass setup, applies an immersive bar with light
 * status-bar text and a transparent navigation bar.
 */
package com.app.hero.ui.page.live

import android.os.Bundle
import com.app.hero.ui.context.SwipeBackActivity
import com.gyf.immersionbar.ImmersionBar

abstract class BaseBindingActivity<B : androidx.viewbinding.ViewBinding> : SwipeBackActivity() {

    /**
     * Subclasses must assign this before it is read, or access throws.
     */
    lateinit var binding: B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar
            .with(this)
            .statusBarDarkFont(false)
            .transparentNavigationBar()
            .init()
    }
}
