/*
 * Shows the activity's loading dialog before the background rank request starts.
 */
package com.app.hero.ui.me

import app.async.function.Consumer

class RefreshCallback : Consumer<MyKtvLevelStatisticsActivity> {
    override fun accept(target: MyKtvLevelStatisticsActivity) {
        target.showLoadingDialog(null)
    }
}
