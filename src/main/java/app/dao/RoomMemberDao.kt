/*
 * Upserts and fetches LiveAnimRecord entries keyed by room id, user id and type.
 */
package app.dao

import app.entity.LiveAnimRecord

interface RoomMemberDao {

  suspend fun upsertMember(record: LiveAnimRecord)

  suspend fun getMember(roomId: Int, userId: String, type: Int): LiveAnimRecord?

}
