/*
 * One batch of pack gifts with a count and an expiry in seconds, measured from an uptime
 * timestamp.
 */
package app.gift

import android.os.SystemClock
import java.util.concurrent.TimeUnit

class RevGInfo {
  private var expire: Long = 0L
  var count: Int = 0
    private set

  /**
   * With expire 60 and 15 s of uptime elapsed since timestamp, this returns 45. The result turns
   * negative once the expiry has passed.
   */
  fun getRemainingSeconds(timestamp: Long): Long {
    return expire - TimeUnit.MILLISECONDS.toSeconds(SystemClock.uptimeMillis() - timestamp)
  }

  fun isExpired(timestamp: Long) = getRemainingSeconds(timestamp) <= 0L

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is RevGInfo) {
      return false
    }
    if (count != other.count) {
      return false
    }
    return expire == other.expire
  }

  override fun hashCode(): Int {
    return count * 31 + expire.hashCode()
  }

  override fun toString(): String {
    return "RevGInfo(count=$count, expire=$expire)"
  }
}
