/*
 * Applies the level config to the live manager, then stores its version number in preferences.
 */
package com.app.hero.ui.page.live

import app.binding.PreferenceStore

internal suspend fun LevelVersionSaver(model: LiveViewModel, version: Int, config: LevelConfig) {
    LiveViewModel.getLiveManager(model).configure(config)
    PreferenceStore.setValue("key_int_level_json_version", version)
}
