/*
 * Song data contract; a backupFlag of 1 marks a backup song through isBackupsSong.
 */
package com.app.hero.model

interface SongInfo {

    val score: Float

    val title: String

    val backupFlag: Int
}
