/*
 * Shows how many points remain until the next room level in a dialog, by splitting the gap between
 * the shared room detail's maxValue and minValue into hundred-millions, ten-thousands and units
 * and drawing each group as four digit views. bindDialog stores the dialog view. With autoLevelUp
 * on, it also resolves the current level's bounds from a level list read from an asset file and
 * hooks up a level picker. It then calls refreshView. The picker's RoomLevelSelectListener writes
 * the chosen level into LiveRoomManager's room detail and calls refreshView again. refreshView
 * queues changed digits in animatingNumbers, and a 50 ms Timer steps them on the main thread until
 * all of them finish; stopAnimation cancels that timer.
 */
package app.gift3

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.customview.KLiveIntegralNumberView
import app.ui.dialog.WheelPickerDialog
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask
import java.util.Vector
import kotlin.math.roundToLong
import org.json.JSONArray
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.JsonUtil
import app.util2.SongFileUtils
import app.live2.LevelManager
import app.live2.LiveRoomManager
import app.image.ImageLoader

/**
 * Holds no view until bindDialog is called; activity is used only as the context for the level
 * picker dialog.
 */
class LevelUpPanel(private val activity: Activity) {

    /**
     * Set by every bindDialog call, including to null; refreshView skips all view work while it is
     * null.
     */
    private var dialogView: View? = null
    /**
     * Filled lazily from the asset on first use and then reused; levelNames[i] is the "t" text of
     * levelConfig entry i, so the two stay index-aligned for the picker and its listener.
     */
    private var levelNames: Array<String?>? = null
    private var levelConfig: JSONArray? = null

    /**
     * When true, bindDialog loads the level bounds itself, and refreshView moves to the next
     * position once the remaining gap is zero or less.
     */
    private var autoLevelUp = false

    // Splits the number into units of 100000000, 10000 and the rest
    private fun splitIntegral(number: Double, tmpNumbers: LongArray): Double {
        // With fewer than three slots there is nowhere to write, so the number comes back
        // untouched.
        if (tmpNumbers.size < 3) {
            return number
        } else if (number >= 100000000) {
            // Floor division gives the whole hundred-million count: 250030007 gives 2, and
            // recursion continues with 50030007. intValueExact throws ArithmeticException if the
            // count does not fit in an Int.
            val count = BigDecimal(number).divide(BigDecimal(100000000), 0, RoundingMode.FLOOR).intValueExact()
            tmpNumbers[0] = count.toLong()
            return splitIntegral(number - count * 1.0E8, tmpNumbers)
        } else if (number >= 10000) {
            // Same step for ten-thousands: 50030007 gives 5003 and leaves 7 for the units slot.
            val count = BigDecimal(number).divide(BigDecimal(10000), 0, RoundingMode.FLOOR).intValueExact()
            tmpNumbers[1] = count.toLong()
            return splitIntegral(number - count * 10000, tmpNumbers)
        } else {
            // Rounding absorbs any fractional part left in the double. Slots the recursion never
            // reaches keep whatever the caller put there; for 5000, slots 0 and 1 are untouched.
            tmpNumbers[2] = number.roundToLong()
            return number
        }
    }

    /**
     * Opens the level picker from the title info view; the view argument is not used.
     */
    private fun onLevelInfoClick(view: View) {
        try {
            // Same lazy load as in bindDialog; a read or parse failure is only printed, and the
            // fields keep their previous values.
            if (levelConfig == null) {
                val jsonArray = JSONArray(
                    SongFileUtils.readAssetText("testData/klive_lvs.txt")
                )
                levelConfig = jsonArray
                levelNames = arrayOfNulls(jsonArray.length())
                for (i in 0 until levelConfig!!.length()) {
                    val object1 = levelConfig!!.getJSONObject(i)
                    levelNames!![i] = JsonUtil.getJsonString(object1, "t")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally opens the picker even when loading failed. The wheel index is the room
            // position minus one, floored at 0: position 3 preselects index 2, and position 0
            // preselects index 0.
            var activePos = LiveRoomManager.getInstance().currentRoomDetail.position - 1
            if (activePos < 0) { activePos = 0 }
            // The listener gets the same arrays the wheel shows, so a confirmed name maps back to
            // its JSON entry by index.
            val listener = RoomLevelSelectListener(levelNames, levelConfig, this)
            val dialog =
                WheelPickerDialog(activity, listener, levelNames, activePos)
            // Touches outside the dialog do not cancel it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Holds the digit views queued for animation by the latest refreshView. It is cleared at the
     * start of each refresh that has a bound view and is read by the timer tick on the main
     * thread. Vector's methods are synchronized.
     */
    private val animatingNumbers = Vector<KLiveIntegralNumberView>()
    /**
     * Created up front so refreshView can always cancel and replace it; stopAnimation sets it to
     * null, and so does refreshView when no digit needs to animate.
     */
    private var animTimer: Timer? = Timer()

    /**
     * Works when no timer exists; a later refreshView creates a new timer only if some digit needs
     * to animate.
     */
    fun stopAnimation() {
        animTimer?.cancel()
        animTimer = null
    }

    /**
     * A null view is stored too, which makes later refreshView calls skip the digit layout.
     */
    fun bindDialog(isUp: Boolean, dialogView: View?) {
        this.dialogView = dialogView
        if (dialogView == null) {
            return
        }

        if (autoLevelUp) {
            if (isUp) {
                // init config data
                try {
                    // Loads the level list once; the fields read from each entry are "t", "i", "p"
                    // and "roomLevel".
                    if (levelConfig == null) {
                        val jsonArray = JSONArray(
                            SongFileUtils.readAssetText("testData/klive_lvs.txt")
                        )
                        levelConfig = jsonArray
                        levelNames = arrayOfNulls(jsonArray.length())
                        for (i in 0 until levelConfig!!.length()) {
                            val object1 = levelConfig!!.getJSONObject(i)
                            levelNames!![i] = JsonUtil.getJsonString(object1, "t")
                        }
                    }

                    // Finds the entry whose roomLevel equals the current position and copies it
                    // into the shared room detail. The next entry's "p" becomes maxValue, so the
                    // shown gap is the next p minus this p. The last entry gets maxValue equal to
                    // minValue, a gap of 0. With no match, the room detail is left unchanged.
                    val curLevel = LiveRoomManager.getInstance().currentRoomDetail.position
                    for (i in 0 until levelConfig!!.length()) {
                        val object1 = levelConfig!!.getJSONObject(i)
                        val serverLvl = JsonUtil.getJsonInt(object1, "roomLevel")
                        if (serverLvl == curLevel) {
                            LiveRoomManager.getInstance().currentRoomDetail.position = curLevel
                            LiveRoomManager.getInstance().currentRoomDetail.hint = JsonUtil.getJsonString(object1, "t")
                            LiveRoomManager.getInstance().currentRoomDetail.placeholder = JsonUtil.getJsonString(object1, "i")
                            LiveRoomManager.getInstance().currentRoomDetail.minValue = JsonUtil.getJsonDouble(object1, "p")
                            if (i + 1 < levelConfig!!.length()) {
                                val nextObj = levelConfig!!.getJSONObject(i + 1)
                                LiveRoomManager.getInstance().currentRoomDetail.maxValue = JsonUtil.getJsonDouble(nextObj, "p")
                            } else {
                                LiveRoomManager.getInstance().currentRoomDetail.maxValue = LiveRoomManager.getInstance().currentRoomDetail.minValue
                            }
                            // Stops at the first match, so a duplicated roomLevel resolves to the
                            // earliest entry.
                            break
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The picker click listener is attached only in auto mode and is replaced on each
            // bindDialog call.
            val titleInfo_Right = dialogView.findViewById<View>(R.id.titleInfo_Right)
            titleInfo_Right.setOnClickListener({ view: View -> onLevelInfoClick(view) })
        }

        // Runs in both modes, after any bounds above are written, so the digits use the updated
        // minValue and maxValue.
        refreshView(isUp)
    }

    /**
     * Updates the level icon when isUp, redraws the three digit groups from maxValue minus
     * minValue, then restarts the animation timer.
     */
    fun refreshView(isUp: Boolean) {
        if (dialogView != null) {
            if (isUp) {
                val levelImageView = dialogView!!.findViewById<ImageView>(R.id.userLiveLvImg)
                val currConfig = LiveRoomManager.getInstance().currentRoomDetail
                if (currConfig != null) {
                    // The icon comes from the queue item at the room position: its note is the
                    // image and its total drives the image fit. A missing item or empty note
                    // counts as 0 and hides titleInfo_Right.
                    val currLevel = LiveRoomManager.getInstance().getQueueItem(currConfig.position)
                    val levelIcon = currLevel?.note
                    val levelValue = if (currLevel != null && levelIcon != null && levelIcon.isNotEmpty()) currLevel.total else 0
                    if (levelValue > 0) {
                        LevelManager.fitImageToLevel(levelImageView, levelValue)
                        // Loads from the icon string, with the gift icon cache path as the local
                        // alternative.
                        val localImageUrl = DataCacheUtil.getGiftIconPath(levelIcon)
                        ImageLoader.loadUrlOrPath(levelImageView, levelIcon, localImageUrl)
                        dialogView!!.findViewById<View>(R.id.titleInfo_Right).visibility = View.VISIBLE
                    } else {
                        dialogView!!.findViewById<View>(R.id.titleInfo_Right).visibility = View.INVISIBLE
                    }
                } else {
                    dialogView!!.findViewById<View>(R.id.titleInfo_Right).visibility = View.INVISIBLE
                }

                AppLog.logKlog("😂😂😂😂升级了😂😂😂😂")
            }

            // Emptied before the groups are laid out, so only digits set during this call are
            // animated.
            animatingNumbers.clear()
            val showNum100Layout = dialogView!!.findViewById<View>(R.id.num_millio_100)
            val showNum100Title = dialogView!!.findViewById<TextView>(R.id.num_millio_100_title)
            val showNum10Layout = dialogView!!.findViewById<View>(R.id.num_thousand_10)
            val showNum10Title = dialogView!!.findViewById<TextView>(R.id.num_thousand_10_title)
            val showNum1Layout = dialogView!!.findViewById<View>(R.id.num_thousand)

            // Slots for hundred-millions, ten-thousands and units. They start at zero because
            // splitIntegral writes only the slots it reaches.
            val tmpNumbers = longArrayOf(0, 0, 0)

            // E.g. minValue 1000 and maxValue 250031007 give 250030007, which is split below into
            // 2, 5003 and 7.
            var tmpDist =
                LiveRoomManager.getInstance().currentRoomDetail.maxValue - LiveRoomManager.getInstance().currentRoomDetail.minValue
            // In auto mode a non-positive gap moves to the next position and rebinds, which
            // reloads the bounds and calls refreshView again. The return leaves this pass before
            // any digit or timer work.
            if (tmpDist <= 0 && autoLevelUp) {
                LiveRoomManager.getInstance().currentRoomDetail.position++
                bindDialog(true, dialogView)
                return
            } else if (tmpDist <= 0) {
                AppLog.logKlog("积分出现异常了")
                showNum100Layout.visibility = View.GONE
                showNum100Title.visibility = View.GONE
                showNum10Layout.visibility = View.GONE
                showNum10Title.visibility = View.GONE
                showNum1Layout.visibility = View.VISIBLE
                return
            }

            splitIntegral(tmpDist, tmpNumbers)
            AppLog.logKlog("num距离下一级需要的积分:$tmpDist loginUserIntegral:${LiveRoomManager.getInstance().currentRoomDetail.minValue} loginUserNextIntegral:${LiveRoomManager.getInstance().currentRoomDetail.maxValue}")
            AppLog.logKlog("tmpNumbers[0]:${tmpNumbers[0]} tmpNumbers[1]:${tmpNumbers[1]} tmpNumbers[2]:${tmpNumbers[2]}")

            // Each group is formatted as four zero-padded digits, e.g. 2 becomes "0002", and each
            // character goes to its own KLiveIntegralNumberView.
            if (tmpNumbers[0] > 0) {
                showNum100Title.visibility = View.VISIBLE
                showNum100Layout.visibility = View.VISIBLE

                val value = String.format("%04d", tmpNumbers[0].toInt())

                var layoutView = showNum100Layout.findViewById<View>(R.id.integal_num_layout_1)
                var view = showNum100Layout.findViewById<KLiveIntegralNumberView>(R.id.integal_num_1)
                var n = value.substring(0, 1).toInt()
                val digit1 = n
                // In the top group leading zeros are hidden: a slot shows only if it or an earlier
                // digit is non-zero, so "0002" shows just the last slot.
                if (n > 0) {
                    layoutView.visibility = View.VISIBLE
                    // The first digit is queued only if its shown value differs from the target.
                    if (view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    layoutView.visibility = View.GONE
                }
                layoutView = showNum100Layout.findViewById(R.id.integal_num_layout_2)
                view = showNum100Layout.findViewById(R.id.integal_num_2)
                n = value.substring(1, 2).toInt()
                val digit2 = n
                if (digit1 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    // Once anything is queued, every later, lower digit is queued too, so a change
                    // rolls through all digits below it even if their values stay the same.
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    layoutView.visibility = View.GONE
                }
                layoutView = showNum100Layout.findViewById(R.id.integal_num_layout_3)
                view = showNum100Layout.findViewById(R.id.integal_num_3)
                n = value.substring(2, 3).toInt()
                val digit3 = n
                if (digit1 > 0 || digit2 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    layoutView.visibility = View.GONE
                }
                layoutView = showNum100Layout.findViewById(R.id.integal_num_layout_4)
                view = showNum100Layout.findViewById(R.id.integal_num_4)
                n = value.substring(3, 4).toInt()
                if (digit1 > 0 || digit2 > 0 || digit3 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    layoutView.visibility = View.GONE
                }
            } else {
                showNum100Layout.visibility = View.GONE
                showNum100Title.visibility = View.GONE
            }

            // When the top group is shown, every slot here is shown with zero padding: 5 reads
            // 0005. Otherwise leading zeros are hidden as in the top group.
            if (tmpNumbers[0] > 0 || tmpNumbers[1] > 0) {
                showNum10Layout.visibility = View.VISIBLE
                showNum10Title.visibility = View.VISIBLE
                val value = String.format("%04d", tmpNumbers[1].toInt())

                var layoutView = showNum10Layout.findViewById<View>(R.id.integal_num_layout_1)
                var n = value.substring(0, 1).toInt()
                val digit1 = n
                if (tmpNumbers[0] > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    val view = showNum10Layout.findViewById<KLiveIntegralNumberView>(R.id.integal_num_1)
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    // This branch is reached only when the digit is zero, so the slot hides.
                    if (n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }
                layoutView = showNum10Layout.findViewById(R.id.integal_num_layout_2)
                var view = showNum10Layout.findViewById<KLiveIntegralNumberView>(R.id.integal_num_2)
                n = value.substring(1, 2).toInt()
                val digit2 = n
                if (tmpNumbers[0] > 0 || digit1 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    if (digit1 == 0 && n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }
                layoutView = showNum10Layout.findViewById(R.id.integal_num_layout_3)
                view = showNum10Layout.findViewById(R.id.integal_num_3)
                n = value.substring(2, 3).toInt()
                if (tmpNumbers[0] > 0 || digit1 > 0 || digit2 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    if (digit1 == 0 && digit2 == 0 && n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }
                // The last slot has no layout toggle and is always set, so a shown group always
                // displays at least its final digit.
                view = showNum10Layout.findViewById(R.id.integal_num_4)
                n = value.substring(3, 4).toInt()
                if (animatingNumbers.size > 0 || view.currValue != n) {
                    animatingNumbers.add(view)
                }
                view.setTargetValue(n)
            } else {
                showNum10Layout.visibility = View.GONE
                showNum10Title.visibility = View.GONE
            }

            // Follows the same rules, padded when either higher group is non-zero; when all three
            // groups are zero it is hidden.
            if (tmpNumbers[0] > 0 || tmpNumbers[1] > 0 || tmpNumbers[2] > 0) {
                showNum1Layout.visibility = View.VISIBLE
                val value = String.format("%04d", tmpNumbers[2].toInt())

                var layoutView = showNum1Layout.findViewById<View>(R.id.integal_num_layout_1)
                var n = value.substring(0, 1).toInt()
                val digit1 = n
                if (tmpNumbers[0] > 0 || tmpNumbers[1] > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    val view = showNum1Layout.findViewById<KLiveIntegralNumberView>(R.id.integal_num_1)
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    if (n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }
                layoutView = showNum1Layout.findViewById(R.id.integal_num_layout_2)
                var view = showNum1Layout.findViewById<KLiveIntegralNumberView>(R.id.integal_num_2)
                n = value.substring(1, 2).toInt()
                val digit2 = n
                if (tmpNumbers[0] > 0 || tmpNumbers[1] > 0 || digit1 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    if (digit1 == 0 && n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }
                layoutView = showNum1Layout.findViewById(R.id.integal_num_layout_3)
                view = showNum1Layout.findViewById(R.id.integal_num_3)
                n = value.substring(2, 3).toInt()
                if (tmpNumbers[0] > 0 || tmpNumbers[1] > 0 || digit1 > 0 || digit2 > 0 || n > 0) {
                    layoutView.visibility = View.VISIBLE
                    if (animatingNumbers.size > 0 || view.currValue != n) {
                        animatingNumbers.add(view)
                    }
                    view.setTargetValue(n)
                } else {
                    if (digit1 == 0 && digit2 == 0 && n == 0) {
                        layoutView.visibility = View.GONE
                    }
                }

                view = showNum1Layout.findViewById(R.id.integal_num_4)
                n = value.substring(3, 4).toInt()
                if (animatingNumbers.size > 0 || view.currValue != n) {
                    animatingNumbers.add(view)
                }
                view.setTargetValue(n)
            } else {
                showNum1Layout.visibility = View.GONE
            }
        }

        // This runs even when dialogView is null; animatingNumbers then still holds the previous
        // refresh's views, and they are stepped again.
        if (animTimer != null) {
            animTimer!!.cancel()
        }
        // The old timer is always cancelled, and a new one is created only when some digit is
        // queued; otherwise animTimer ends up null.
        animTimer = if (animatingNumbers.size > 0) Timer() else null

        if (animatingNumbers.size > 0) {
            // The Timer thread only posts; tick runs on the main thread, where the views are
            // changed.
            val task = object: TimerTask() {
                fun tick(panel: LevelUpPanel) {

                    var finishCount = 0
                    for (i in 0..panel.animatingNumbers.size - 1) {
                        val num = panel.animatingNumbers.elementAt(i)

                        // Digits are enlarged while moving and set back to 19 once all of them
                        // have finished.
                        num.setTextSize(22f)

                        // stepAnimation returning true counts as finished; the timer stops only
                        // when every queued digit returns true in the same tick.
                        val return1 = num.stepAnimation()
                        if (return1) {
                            finishCount++
                        }
                    }
                    if (finishCount == panel.animatingNumbers.size) {
                        panel.animTimer?.cancel()
                        panel.animTimer = null

                        AppLog.logKlog("积分变化完成执行完成")
                        for (i in 0..panel.animatingNumbers.size - 1) {
                            panel.animatingNumbers.elementAt(i).setTextSize(19f)
                        }
                    }
                }

                override fun run() {
                    val panel: LevelUpPanel = this@LevelUpPanel
                    HeroApplication.postToMainThread { tick(panel) }
                }
            }
            // The first step runs immediately, then every 50 ms.
            animTimer?.schedule(task, 0L, 50L)
        }
    }

    fun isAutoLevelUp(): Boolean {
        return autoLevelUp
    }

    /**
     * Maps confirmed wheel text back to its level entry; names and levels must stay index-aligned,
     * as onLevelInfoClick builds them.
     */
    class RoomLevelSelectListener(
        private val names: Array<String?>?,
        private val levels: JSONArray?,
        private val panel: LevelUpPanel) : WheelPickerDialog.WheelPickerListener {

        override fun onConfirm(text: String) {
            // The first equal name wins; text that matches no name changes nothing.
            for (i in names!!.indices) {
                if (names[i] == text) {
                    try {
                        val object1 = levels!!.getJSONObject(i)
                        // Writes the same fields as bindDialog's lookup, but takes position from
                        // the entry's roomLevel. The last entry again gets maxValue equal to
                        // minValue, which shows a zero gap.
                        LiveRoomManager.getInstance().currentRoomDetail.position = JsonUtil.getJsonInt(object1, "roomLevel")
                        LiveRoomManager.getInstance().currentRoomDetail.hint = JsonUtil.getJsonString(object1, "t")
                        LiveRoomManager.getInstance().currentRoomDetail.placeholder = JsonUtil.getJsonString(object1, "i")
                        LiveRoomManager.getInstance().currentRoomDetail.minValue = JsonUtil.getJsonDouble(object1, "p")
                        if (i + 1 < levels.length()) {
                            val nextObj = levels.getJSONObject(i + 1)
                            LiveRoomManager.getInstance().currentRoomDetail.maxValue = JsonUtil.getJsonDouble(nextObj, "p")
                        } else {
                            LiveRoomManager.getInstance().currentRoomDetail.maxValue = LiveRoomManager.getInstance().currentRoomDetail.minValue
                        }
                        // Passing true also reloads the level icon for the new position.
                        panel.refreshView(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }
        }

        /**
         * Scrolling the wheel has no effect; only a confirmed choice is applied.
         */
        override fun onChanged(text: String) {

        }
    }
}
