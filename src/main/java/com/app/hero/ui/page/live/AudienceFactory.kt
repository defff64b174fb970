/*
 * Builds a new LiveDrawerFragment on every call instead of reusing one instance.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.audience.LiveDrawerFragment

internal object AudienceFactory : () -> LiveDrawerFragment {
    override fun invoke(): LiveDrawerFragment {
        return LiveDrawerFragment()
    }
}
