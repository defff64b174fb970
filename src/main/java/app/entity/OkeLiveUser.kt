package app.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.app.hero.ui.page.live.utils.getVehicleFlag
import com.welrafen.okelive.QueueUser

@Entity(
    tableName = OkeLiveUser.TABLENAME,
    indices = [Index(name = "user_id_idx", value = ["id"])]
)
data class OkeLiveUser(
    @PrimaryKey(autoGenerate = true)
    val id_: Long = 0,

    val id: Long,
    val ver: Int,
    val veh: Int
) {

    /**
     * Builds a row from a QueueUser; passing 0 as id_ lets Room assign the key on insert.
     */
    constructor(user: QueueUser): this(0, user.userId, user.version, user.getVehicleFlag())

    override fun toString(): String {
        return "OkeLiveUser(id_=$id_, id=$id, ver=$ver, veh=$veh)"
    }

    companion object {
        const val TABLENAME = "live_oke_user"
    }
}
