package config

import android.content.pm.ApplicationInfo
import com.app.hero.ui.context.HeroApplication

object FeatureFlags {
    /** True in a debuggable build of the app. */
    fun isDebug(): Boolean =
        (HeroApplication.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
