/*
 * Wraps the Android clipboard and a code-check request. All clipboard calls go through
 * withClipboardManager, which runs on the UI thread and hands the callback the ClipboardManager or
 * null, so results come back through callbacks. Clips copied here carry the checkCodeKey label,
 * which readClipboard checks when skipSelf is set.
 */
package app.clipboard

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.bytesToString
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.parseJsonObject
import app.util2.runOnUiThread
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.webview.WebViewController
import com.welrafen.kcrypt.KCryptor

object ClipboardHelper {
    // Clip label marking text copied by this app
    private val checkCodeKey: String = "KURO_CHECK_CODE"

    /**
     * Runs processCode on a new thread so the network call blocks neither the caller nor the UI
     * thread. block is only called with true, after a successful reply with data, and is not
     * called on failure.
     */
    @JvmStatic
    fun checkCode(codeText: String, block: (Boolean) -> Unit) {
        Thread {
            processCode(codeText, block)
        }.start()
    }

    private fun processCode(codeText: String, block: (Boolean) -> Unit) {
        AppLog.logKlog("解析口令:" + codeText)
        val client = NetworkClient()
        try {
            // The text is sent as a one-element list, packed and encrypted. The reply is decrypted
            // only when KCryptor reports it as encrypted.
            val url = UrlConfig.resolveUrl(ApiEndpoint.POST_K_CODE)
            val sendParams = ArrayList<Any>()
            sendParams.add(codeText)
            val result = client.sendPostForBytes(
                url,
                KCryptor.encrypt(AppUtils.packMessageBytes(sendParams))
            )
            val response = (
                if (result != null) {
                    if (KCryptor.isEncrypted(result))
                        KCryptor.decrypt(result) else result
                } else null
            ).bytesToString()
            if (response.isNotEmpty()) {
                val objectJson = parseJsonObject(response)
                AppLog.logKlog("JSONObject  json  $objectJson")
                // An empty response or a missing o ends the call silently. Success needs o to be
                // exactly "1" and a to be a String, so o = "1" with a = 5 goes to the error
                // branch.
                if (!objectJson.isNull("o")) {
                    val result = "1" == objectJson.getString("o")
                    val hasIntentData =
                        result && !objectJson.isNull("a") && objectJson["a"] is String
                    if (hasIntentData) {
                        val intentData = objectJson.getString("a")
                        if (intentData.isNotEmpty()) {
                            block(true)
                            WebViewController.callStatic(intentData, null)
                        }
                    } else {
                        // Falls back to a fixed message when m is absent, not a String, or empty.
                        // The exception is caught below and only logged.
                        val errorMsg =
                            if (objectJson.isNull("m") || objectJson["m"] !is String) "数据加载失败" else {
                                val msg = objectJson.getString("m")
                                if (msg.isEmpty()) "数据加载失败" else msg
                            }
                        throw Exception(errorMsg)
                    }

                }
            }
        } catch (e: Exception) {
            AppLog.logKlog("K口令上传异常   $e")
        }
    }


    /**
     * Reports whether the primary clip's label equals checkCodeKey. If the clipboard exists but
     * holds no clip, callback is never called.
     */
    @JvmStatic
    private fun observeClipboardLabel(callback: (Boolean) -> Unit) {
        withClipboardManager { clipboard ->
            if (clipboard != null) {
                val clipData = clipboard.primaryClip

                if (clipData != null) {
                    val label = clipData.description?.label
                    callback(label == checkCodeKey)
                }
            } else callback(false)
        }
    }


    @JvmStatic
    fun clearClipboard() {
        withClipboardManager { clipboard ->
            if (clipboard != null) {
                // clearPrimaryClip exists only from API 28. Older versions overwrite the clip with
                // an empty plain-text entry instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AppLog.logKlog("清理剪贴板")
                    clipboard.clearPrimaryClip()
                } else clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "",
                        ""
                    )
                )
            }
        }
    }


    @JvmStatic
    fun copyToClipboard(text: String?) {
        // A null text or a missing clipboard leaves the clipboard unchanged. The label set here is
        // what observeClipboardLabel matches.
        withClipboardManager { clipboard ->
            if (clipboard != null && text != null) {
                val clipItem = ClipTagItem(text, checkCodeKey)
                clipboard.setPrimaryClip(
                    ClipData(
                        checkCodeKey,
                        arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN),
                        clipItem
                    )
                )
                AppLog.logKlog("clipboard   ${clipboard.primaryClip?.itemCount}")
            }
        }
    }

    /**
     * Any exception while getting the service ends in action(null), so callers treat errors like a
     * missing clipboard.
     */
    @JvmStatic
    private fun withClipboardManager(action: (ClipboardManager?) -> Unit) {
        runOnUiThread {
            try {
                val app = HeroApplication.getInstance()
                val clipboard =
                    app.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

                if (clipboard != null) action(clipboard) else action(null)
            } catch (e: Exception) {
                e.printStackTrace()
                action(null)
            }
        }
    }


    /**
     * Passes the first item's text, or null when there is no clipboard, no clip or no items. With
     * skipSelf, a clip labelled checkCodeKey yields a fixed message instead of the text.
     */
    @JvmStatic
    fun readClipboard(skipSelf: Boolean, action: (String?) -> Unit) {
        withClipboardManager { clipboard ->
            if (clipboard != null) {
                val clipData = clipboard.primaryClip
                if (clipData == null || clipData.itemCount == 0) action(null) else {
                    observeClipboardLabel { isSelf ->
                        if (skipSelf && isSelf) action("自身APP复制,不做处理") else {
                            val text = clipboard.primaryClip?.getItemAt(0)?.text
                            // as? String gives null for a CharSequence that is not a String, such
                            // as styled text.
                            action(text as? String)
                        }
                    }
                }
            } else action(null)
        }
    }

}
