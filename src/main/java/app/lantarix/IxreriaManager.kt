/*
 * Counts ixreria-mode usage per day in preferences. It ends the mode with a dialog once 2400
 * seconds are used, or when the clock enters the 22:00–06:00 window. refresh() decides what runs.
 * With IXRERIA_MODE_STATUS set, it starts the counting thread once. Otherwise it clears that
 * thread and, at a rate limited by a saved timestamp, fetches the server status through IxreriaApi
 * on a throwaway thread. Every dialog is posted to the main thread and shown on the top activity
 * from ActivityStackManager.
 */
package app.lantarix

import android.app.Activity
import app.ixreria.IxreriaModeDialog
import app.ui.dialog.IosAlertDialog
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.PrefsHelper
import app.util2.TimeUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Drives the daily usage limit and the night curfew for ixreria mode on one background thread.
 * It also runs a rate-limited server status check when the mode is off.
 */
class IxreriaManager {

    /**
     * Set only by refresh, and cleared by refresh, reset, stopTimer or by the counter thread
     * itself after it trips.
     */
    private var timerThread: Thread? = null

    /**
     * Daily allowance in seconds, which is 40 minutes.
     */
    private val maxDailySeconds = 2400

    /**
     * Curfew bounds in hours of the day, passed to isInTimeRange with zero minutes.
     */
    private val startHour = 22

    private val endHour = 6

    /**
     * Builds today's begin and end times from the current clock and tests whether now lies between
     * them. With begin 22:00 and end 06:00, begin is not before end, so the wrapped test applies:
     * 23:30 is after begin and 05:00 is before end, so both return true, while 12:00 meets neither
     * condition and returns false.
     */
    private fun isInTimeRange(beginHour: Int, beginMin: Int, endHour: Int, endMin: Int): Boolean {
        val nowTime = System.currentTimeMillis()
        val now = Calendar.getInstance().apply {
            timeInMillis = nowTime
        }
        val begin = Calendar.getInstance().apply {
            timeInMillis = nowTime
            set(Calendar.HOUR_OF_DAY, beginHour)
            set(Calendar.MINUTE, beginMin)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val end = Calendar.getInstance().apply {
            timeInMillis = nowTime
            set(Calendar.HOUR_OF_DAY, endHour)
            set(Calendar.MINUTE, endMin)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // A same-day range includes both of its ends.
        if (begin.before(end)) {
            return !now.before(begin) && !now.after(end)
        } else {
            // The range wraps past midnight
            return begin.before(now) || now.before(end)
        }
    }

    private fun runUsageTimer(isShowTrip: Ref.BooleanRef) {
        // The thread is never interrupted. It stops once timerThread no longer refers to it,
        // checked before and after each sleep.
        while (timerThread === Thread.currentThread()) {
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (timerThread !== Thread.currentThread()) break

            val currDateStr = TimeUtils.today()

            // The stored value has the form date_seconds, and the default of today's date with 0
            // starts a fresh count when nothing is saved.
            val useTimeStr = PrefsHelper.getStringPref("IXRERIA_MODE_USE_TIME", "${currDateStr}_0")
            val times = useTimeStr.split("_")

            var dateStr = times[0]
            var useSeconds = times[1].toLong()

            // A stored date other than today discards the old count, so usage starts over when the
            // day changes.
            if (dateStr != currDateStr) {
                dateStr = currDateStr
                useSeconds = 0
            }

            useSeconds += 1

            // The check runs before saving, so the stored count never reaches the limit. With 2399
            // stored, the next tick computes 2400 and trips without writing.
            if (useSeconds >= maxDailySeconds) {
                // The trip flag stops the dialog from being posted twice. Nulling timerThread then
                // makes the loop condition fail after continue.
                if (!isShowTrip.element) {
                    isShowTrip.element = true
                    timerThread = null
                    HeroApplication.postToMainThread { showUsageLimitDialog() }
                }
                continue
            }

            // Curfew is tested only after the limit, and seconds spent inside the curfew window
            // are never saved.
            if (isInTimeRange(startHour, 0, endHour, 0)) {
                if (!isShowTrip.element) {
                    isShowTrip.element = true
                    timerThread = null
                    HeroApplication.postToMainThread { showCurfewDialog() }
                }
                continue
            }

            PrefsHelper.putStringPref("IXRERIA_MODE_USE_TIME", "${dateStr}_${useSeconds}")
        }
    }

    /**
     * Can be called repeatedly: while the mode is on and a thread is already running, it returns
     * without starting another.
     */
    fun refresh(){
        if(PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS",false)) {
            if (timerThread != null) {
                return
            }
            // Each new thread gets its own trip flag, so a restarted timer can show a dialog
            // again.
            val isShowTrip = Ref.BooleanRef()
            timerThread = Thread{runUsageTimer(isShowTrip)}
            timerThread?.start()
        } else {
            timerThread = null
            if(PrefsHelper.getBooleanPref("SUPPERT_IXRERIA_SET",false)) {
                val intervalSeconds = PrefsHelper.getIntPref("IXRERIA_TRIP_SET_SPTIME",86400)
                val tripStatus = PrefsHelper.getStringPref("IXRERIA_TRIP_STAUS",null)
                AppLog.getInstance().logDebug("tripStatus:$tripStatus")
                // The check time is saved before the request is sent, so even a failed request
                // waits a full interval before the next try. The interval defaults to 86400
                // seconds.
                if(tripStatus==null || TimeUtils.secondsBetween(tripStatus, TimeUtils.now())>=intervalSeconds) {
                    PrefsHelper.putStringPref("IXRERIA_TRIP_STAUS",TimeUtils.now())
                    Thread {checkStatusAsync()}.start()
                }
            }
        }
    }

    /**
     * Stops the counter and deletes the saved usage, so the next thread started counts from zero.
     */
    fun reset(){
        if(timerThread!=null)
            timerThread = null
        PrefsHelper.removePref("IXRERIA_MODE_USE_TIME")
    }

    fun stopTimer(){
        timerThread = null
    }

    companion object{
        /**
         * Created on first use and kept for the life of the process.
         */
        private var instance: IxreriaManager? = null

        fun getInstance(): IxreriaManager {
            if (instance == null) {
                instance = IxreriaManager()
            }
            return instance!!
        }

        private fun showUsageLimitDialog() {
            val activity: Activity? = ActivityStackManager.getInstance().getTopActivity()
            val ixreriaModeDialog = IxreriaModeDialog(activity!!)
            ixreriaModeDialog.showAntiAddictionDialog()
        }

        private fun showCurfewDialog() {
            val activity: Activity? = ActivityStackManager.getInstance().getTopActivity()
            val ixreriaModeDialog = IxreriaModeDialog(activity!!)
            ixreriaModeDialog.showIxreriaModeDialog()
        }

        private fun checkStatusAsync() {
            val statusResult = IxreriaApi().fetchStatus()
            HeroApplication.postToMainThread {
                showStatusResult(statusResult)
            }
        }

        /**
         * "0" opens the start dialog and "1" shows nothing. Any other string, such as a server
         * message or the error text, is shown word for word in a non-cancelable alert with one
         * button.
         */
        private fun showStatusResult(rStr: String) {
            if (rStr == "0") {
                val activity: Activity? = ActivityStackManager.getInstance().getTopActivity()
                val ixreriaModeDialog = IxreriaModeDialog(activity!!)
                ixreriaModeDialog.showStartDialog()
            } else if (rStr != "1") {
                val activity: Activity? = ActivityStackManager.getInstance().getTopActivity()
                val iosNoTitleDialog = IosAlertDialog(activity, null)
                iosNoTitleDialog.setCancelable(false)
                iosNoTitleDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str))
                iosNoTitleDialog.setButtons("确定", null)
                iosNoTitleDialog.setMessage(rStr)
                iosNoTitleDialog.show()
            }
        }
    }
}
