package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.audience.AudienceFragment2

internal object AudienceFactory : () -> AudienceFragment2 {
    /**
     * Every call builds a new fragment; nothing is cached or shared.
     */
    override fun invoke(): AudienceFragment2 {
        return AudienceFragment2()
    }
}
