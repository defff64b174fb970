/*
 * Holds a time, five counters, a score and an optional TaskMetrics and GuideInfo, and answers
 * Scored, Measured and SongInfoProvider through aliases: rank is singTime, level hasEar, count2
 * erBack, count vocalCount, backupFlag noVocalCount, payInfo speechRes and room guideInfo.
 */
package com.app.hero.model

import app.lyric.SpeechTaskManager.TaskMetrics

/**
 * The score defaults to 80. The overridden members read the vars directly, so assigning a var
 * changes them.
 */
class LiveLogInfo(
    var inTime: Long = 0,
    var singTime: Int = 0,
    var hasEar: Int = 0,
    var erBack: Int = 0,
    override val score: Float = 80f,
    var vocalCount: Int = 0,
    var noVocalCount: Int = 0,
    var speechRes: TaskMetrics? = null,
    var guideInfo: GuideInfo? = null
) : Scored, Measured, SongInfoProvider {


    override val rank: Int
        get() = singTime

    override val level: Int
        get() = hasEar

    override val count2: Int
        get() = erBack

    override val count: Int
        get() = vocalCount

    override val backupFlag: Int
        get() = noVocalCount

    override val payInfo: TaskMetrics?
        get() = speechRes

    override val room: GuideInfo?
        get() = guideInfo

    /**
     * Compares all nine values, most through their aliases; GuideInfo has no equals of its own, so
     * room matches only the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveLogInfo) return false

        if (inTime != other.inTime) return false
        if (rank != other.rank) return false
        if (level != other.level) return false
        if (count2 != other.count2) return false
        // Float compareTo counts NaN as equal to NaN and 0.0f as different from -0.0f.
        if (score.compareTo(other.score) != 0) return false
        if (count != other.count) return false
        if (backupFlag != other.backupFlag) return false
        if (payInfo != other.payInfo) return false
        if (room != other.room) return false
        return true
    }

    /**
     * Mirrors equals value by value; because these are vars, assigning one changes the hash of an
     * object already stored in a hash set or map.
     */
    override fun hashCode(): Int {
        var result = inTime.hashCode()
        result = 31 * result + rank
        result = 31 * result + level
        result = 31 * result + count2
        // toBits tells 0.0f from -0.0f just as compareTo does, so equal objects still hash alike.
        result = 31 * result + score.toBits()
        result = 31 * result + count
        result = 31 * result + backupFlag
        result = 31 * result + (payInfo?.hashCode() ?: 0)
        result = 31 * result + (room?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints constructor names but reads through the aliases, so both show the same value.
     */
    override fun toString(): String {
        return "LiveLogInfo(inTime=$inTime, singTime=$rank, hasEar=$level, erBack=$count2, score=$score, vocalCount=$count, noVocalCount=$backupFlag, speechRes=$payInfo, guideInfo=$room)"
    }
}
