package common

/**
 * Keys under which downloaded resources are recorded, one per resource id.
 */
object AppConfig {

    /** One key per stage background id, such as "Key_Room_Stage_BG#7". */
    fun keyFor(id: Int): String = "Key_Room_Stage_BG#$id"
}
