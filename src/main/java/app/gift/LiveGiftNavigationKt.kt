/*
 * Opens the gift-type screen for a user in the live room and, if that screen returns a positive
 * price, shows a gift animation. Nothing opens without a user id and a current room. User, room
 * and song or seat data go out as intent extras, and the callback reads the price and animation
 * type back.
 */
package app.gift

import android.content.Intent
import app.crypto.AppConfig
import app.live2.LiveRoomManager
import androidx.activity.result.contract.ActivityResultContracts
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.utils.UniversalResultLauncher

internal fun LiveActivity.openGiftPanel(
  userId: String?,
  userName: String?,
  iid: Long,
  showAnimation: (Int, Boolean) -> Unit,
) {
  if (userId == null) {
    return
  }
  // A positive iid selects a seat lookup, and otherwise the song is found by user id. A null
  // songInfo is still passed as an extra.
  val songInfo = if (iid > 0L) {
    LiveRoomManager.getInstance().findSeatById(iid)
  } else {
    LiveRoomManager.getInstance().findSongById(userId)
  }
  val roomInfo = LiveRoomManager.getInstance().currentRoomDetail
  if (roomInfo == null) {
    return
  }
  val option = ActivityResultContracts.StartActivityForResult()
  val launcher = UniversalResultLauncher(option)
  launcher.launch(
    fragmentManager = supportFragmentManager,
    input = Intent(this, LiveGiftTypeActivity::class.java).apply {
      putExtra("INTENT_USER_ID", userId)
      putExtra("INTENT_USER_NAME", userName)
      putExtra("INTENT_ROOM_INFO", roomInfo)
      putExtra("INTENT_LIVE_SONGINFO", songInfo)
    },
    callback = { result ->
      result.data?.run {
        val price = getIntExtra("GIFT_ANIM_PRICE_DATA", 0)
        if (price > 0) {
          showAnimation(
            price,
            getIntExtra("GIFT_ANIM_TYPE_DATA", 0) == 1,
          )
        }
      }
    },
  )
}

internal fun AppConfig.animDataKey(id: Int): String =
  "Key_Live_Gift_Anim_Data#$id"
