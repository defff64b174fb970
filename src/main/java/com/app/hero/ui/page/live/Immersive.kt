package com.app.hero.ui.page.live

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Lays the page out under the system bars; the given views keep their content below the status
 * bar by taking its height as top padding.
 */
fun setupImmersive(activity: Activity, vararg views: View) {
    WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    views.forEach { view ->
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
    }
}
