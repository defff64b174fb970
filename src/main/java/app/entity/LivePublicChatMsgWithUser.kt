/*
 * Query result pairing a public message with the user data row whose id matches its sendUserId, or
 * null if there is none.
 */
package app.entity

import androidx.room.Embedded
import androidx.room.Relation

data class LivePublicChatMsgWithUser(
    @Embedded val msg: LivePublicChatMsg,

    @Relation(
        parentColumn = "sendUserId",
        entityColumn = "id"
    )
    val data: OkeLiveUserData?
)
