/*
 * Contract exposing room guide info, a count, optional task metrics and a backup flag.
 */
package com.app.hero.model

import app.lyric.SpeechTaskManager

interface SongInfoProvider {

    val room: GuideInfo?

    val count: Int

    val payInfo: SpeechTaskManager.TaskMetrics?

    val backupFlag: Int
}
