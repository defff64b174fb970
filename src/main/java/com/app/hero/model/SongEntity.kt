/*
 * Song entity contract; the default isAvailable is true only when kind equals 5, as checked by
 * SongEntityHelper.
 */
package com.app.hero.model

interface SongEntity {

    val kind: Int

    val name: String

    val avatar: String

    val level: Int

    val title2: String

    val isOnline: Boolean

    val isAvailable: Boolean get() = SongEntityHelper.isSpecialKind(this)

    object SongEntityHelper {

        fun isSpecialKind(entity: SongEntity): Boolean {
            return 5 == entity.kind
        }
    }
}
