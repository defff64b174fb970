package com.app.hero.ui.page.live.utils

import android.content.res.Resources

/** Formats the room's texts from the app's resources. */
class LiveTextFormatter(private val resources: Resources)
