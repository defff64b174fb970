/*
 * Query result joining a user row to the user data with the same id, or null when there is none.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation

data class OkeLiveUserWithData(
    @Embedded val user: OkeLiveUser,

    @Relation(
        parentColumn = "id",
        entityColumn = "id"
    )
    val data: OkeLiveUserData?
)
