/*
 * Query result joining a priority row to the user data that shares its id, or null when there is
 * none.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation

data class OkeLivePriorityWithData(
    @Embedded val priority: OkeLivePriority,

    @Relation(
        parentColumn = "id",
        entityColumn = "id"
    )
    val data: OkeLiveUserData?
)
