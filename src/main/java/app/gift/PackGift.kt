package app.gift

import com.google.gson.annotations.SerializedName

data class PackGift(
  @SerializedName("g_types")
  val types: String = "",
  @SerializedName("gdetailUrl")
  val detailUrl: String = "",
  @SerializedName("gcount")
  val count: Int = 0,
  @SerializedName("gid")
  val id: Int = 0,
  @SerializedName("revGInfo")
  val revGInfo: List<RevGInfo> = emptyList(),
) {
  /**
   * Uptime at construction, carried over to pruned copies, not serialized; remaining seconds are counted from it.
   */
  @Transient
  private var timestamp = android.os.SystemClock.uptimeMillis()

  /**
   * Remaining seconds of the last entry, or 0 when the list is empty.
   */
  val lastExpire: Long
    get() = revGInfo.lastOrNull()?.getRemainingSeconds(timestamp) ?: 0

  // Null when every entry has expired, this when none has, else a copy holding only the live entries.
  fun removeExpired(): PackGift? {
    val target = revGInfo.filter { !it.isExpired(timestamp) }
    return when {
      target.isEmpty() -> null
      // Returning this keeps the original timestamp.
      target == revGInfo -> this
      else -> copy(count = target.sumOf(RevGInfo::count), revGInfo = target).also { it.timestamp = timestamp }
    }
  }
}
