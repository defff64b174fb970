/*
 * Shared helpers for lenient JSON reading, number parsing from text, emptiness checks and small
 * Android UI tasks. The JSON getters do not throw for missing or null keys. The numeric getters
 * run the raw value through extractNumber, and the object getters fall back to parseJsonObject's
 * empty object. runOnUiThread decides where UI work runs by checking the main looper and the
 * activity stack.
 */
@file:JvmName("AppUtilsKt")

package app.util2

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.download2.AccountDbManager
import app.share.CharsetConstants
import app.ui.dialog.IosAlertDialog
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.webview.WebViewController
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject
import util.argbColor

private val NULL_VALUE: Nothing? = null

private val TRANSPARENT_COLOR: Int = argbColor(0, 0, 0, 0f)

fun nullValue(): Nothing? = NULL_VALUE

/**
 * Joins each argument's string form in order; a null argument adds the text null.
 */
fun joinValues(vararg params: Any?): String {
    var str = ""
    params.forEach { str += it }
    return str
}

fun String.extractNumber(): String {
    // Takes the leading decimal or exponent number after optional whitespace, so " 12.5kg" gives
    // 12.5. Text with no leading number, such as "kg12", gives 0.
    val m = Regex("^\\s*([-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?)").find(this)
    return m?.groupValues?.get(1) ?: "0"
}

fun JSONObject.optInt(key: String): Int {
    if (this.isNull(key)) {
        return 0
    } else {
        val value = this.optStringValue(key)
        // Going through Double drops the fraction, so "3.9" yields 3.
        return value.extractNumber().toDouble().toInt()
    }
}

fun JSONObject.optLong(key: String): Long {
    if (this.isNull(key)) {
        return 0L
    } else {
        // toLongOrNull keeps large integers exact. Forms such as "1e3" fail it and fall back
        // through Double to 1000.
        return this.optStringValue(key).extractNumber().let { it.toLongOrNull() ?: it.toDouble().toLong() }
    }
}

fun JSONObject.optStringValue(key: String): String {
    return if (!this.isNull(key)) {
        // Non-string values become their toString form, so the number 5 yields "5".
        this.get(key).toString()
    } else {
        ""
    }
}

fun JSONObject.optBoolean(key: String): Boolean {
    if (this.isNull(key)) {
        return false
    } else if (this.get(key) is String) {
        val value = this.getString(key)
        if (value == "true" || value == "1") {
            return true
        }
    } else if (this.get(key) is Int) {
        if (this.getInt(key) == 1) {
            return true
        }
    } else if (this.get(key) is Boolean) {
        return this.getBoolean(key)
    }
    return false
}

fun JSONObject.optJsonArray(key: String): JSONArray? {
    return if (!this.isNull(key) && this.get(key) is JSONArray) {
        this.getJSONArray(key)
    } else {
        null
    }
}

fun JSONArray.optJsonObjectAt(index: Int): JSONObject {
    // An index out of range or an entry that is not an object yields a fresh empty object instead
    // of null.
    return if (index >= 0 && index < this.length() && this.get(index) is JSONObject) {
        this.getJSONObject(index)
    } else {
        parseJsonObject()
    }
}

fun JSONArray.concatArrays(other: JSONArray): JSONArray {
    // Builds a new array, so neither input array is changed.
    val result = JSONArray()

    for (i in 0 until this.length()) {
        result.put(this.get(i))
    }

    for (i in 0 until other.length()) {
        result.put(other.get(i))
    }

    return result
}

fun JSONObject.optJsonObject(key: String?): JSONObject {
    return if (this.has(key) && key != null && this.get(key) is JSONObject) {
        this.getJSONObject(key)
    } else {
        parseJsonObject()
    }
}

fun ByteArray?.bytesToString(): String {
    return this?.let { String(it, CharsetConstants.UTF_8) } ?: ""
}

fun Any?.parseIntValue(): Int {
    var result = 0
    // Null gives 0; otherwise the string form is parsed through extractNumber, so 7.8 becomes 7.
    this?.let {
        result = it.toString().extractNumber().toDouble().toInt()
    }

    return result
}

fun <T> Comparable<T>?.isEqualValue(other: Comparable<T>?): Boolean {
    return this == other
}

fun <T> T.isNotEmptyValue(): Boolean {
    return !this.isEmptyValue()
}

fun <T> T.isEmptyValue(): Boolean {
    if (this == null) {
        return true
    } else {
        // Reflection picks the first member whose name contains isEmpty; failing that, the first
        // member naming count, size or length.
        val isEmptyMember by lazy {
            this!!::class.members.firstOrNull { it.name.contains("isEmpty") }
        }

        val sizeMember by lazy {
            this!!::class.members.firstOrNull {
                it.name.contains("count") || it.name.contains("size") || it.name.contains("length")
            }
        }

        if (isEmptyMember != null) {
            // A null or non-Boolean result counts as empty, and a value with neither member also
            // ends as empty.
            return (isEmptyMember!!.call(this) as? Boolean) != false
        } else if (sizeMember != null) {
            val size = sizeMember!!.call(this) as? Int
            // A null or non-Int size is treated as empty.
            return size == null || size == 0
        }
    }
    return true
}

fun parseJsonObject(res: String? = null): JSONObject {
    // Null text and unparsable text both end in an empty object; parse failures are logged first.
    if (res != null) {
        try {
            return JSONObject(res)
        } catch (exception: Exception) {
            AppLog.logChunked("Exception  happen   ".plus("${exception.stackTraceToString()}"), exception.message)
        }
    }

    return JSONObject("{}")
}

fun String?.parseJson(): JSONObject {
    return parseJsonObject(this)
}

fun getCurrentSessionId(): String? {
    return AccountDbManager.getInstance()?.getCurrentUserId()
}

fun BaseFragmentActivity?.showErrorIfNeeded(error: Any?): Boolean {
    // 如果Activity已销毁或正在销毁，直接返回true，不显示对话框
    if (this == null || this.isFinishing || this.destroyed) {
        // Returns true without a dialog when the activity is missing or going away.
        return true
    }

    this.dismissLoadingDialog()

    // A null error shows a generic alert and returns true. A non-null error shows nothing and
    // returns false once the loading dialog is dismissed.
    if (error == null) {
        val errorDialog = IosAlertDialog(this, null, true).apply {
            setTitle("温馨提示")
            setMessage("发生错误，请稍候重试")
            setButtonsEnabled(true, true)
            setButtons("确认", null)
        }
        errorDialog.show()
        return true
    }

    return false
}

fun openWebPage(url: String?, title: String? = null) {
    WebViewController.callStatic(url, title)
}

fun Activity.createBottomSheet(): BottomSheetDialog {
    return BottomSheetDialog(this, R.style.TransparentBottomSheetDialogTheme)
}

fun TextView.measureTextWidth(context: Activity?): Int {
    var result = 0
    // A null context yields 0. Otherwise a fresh Paint carrying only the view's text size measures
    // the current text.
    context?.let {
        val textPaint = Paint()
        textPaint.textSize = this.textSize
        result = textPaint.measureText(this.text?.toString() ?: "").toInt()
    }

    return result
}

fun String.findRange(str: String?): TextRange {
    if (str != null) {

        // A null or empty search string, or one that is not found, returns a zero range.
        if (str.isEmpty()) {
            return TextRange()
        }

        val range = TextRange()

        val index = indexOf(str)
        if (index != -1) {
            // Start is set before end because setStart does not clamp while end is still 0, so
            // "abcd".findRange("cd") gives 2 to 4.
            range.setStart(index)
            range.setEnd(index + str.length)
        } else {
            return TextRange()
        }

        return range
    }

    return TextRange()
}

fun runOnUiThread(action: () -> Unit) {
    // On the main thread the action runs at once. Elsewhere it is posted to the top activity, and
    // it does not run if there is none.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        ActivityStackManager.getInstance()?.topActivity?.let {
            it.runOnUiThread(action)
        }
    }
}
