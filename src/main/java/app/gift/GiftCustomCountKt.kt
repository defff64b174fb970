package app.gift

import app.crypto.boolToInt
import com.app.hero.ui.page.live.gift.GiftCustomCount

// Packs the count into the low 32 bits and the auto-gifts flag into the bits above.
fun createCustomCount(count: Int, autoGifts: Boolean): GiftCustomCount {
  val c = count.toLong()
  val a = boolToInt(autoGifts).toLong()
  // The mask keeps a negative count from spilling into the flag bits; count 5 with autoGifts gives
  // 0x1_0000_0005.
  return GiftCustomCount((c and 0xffffffffL) or (a shl 32))
}
