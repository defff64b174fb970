package app.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * id_ is the generated key. id is indexed because OkeLiveUserData is looked up by it.
 */
@Entity(
    tableName = OkeLivePriority.TABLENAME,
    indices = [Index("id")]
)
data class OkeLivePriority(
    @PrimaryKey(autoGenerate = true)
    val id_: Long = 0,

    val iid: Long,

    val id: Long
) {

    companion object {
        const val TABLENAME = "live_oke_priority"
    }
}
