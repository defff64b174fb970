/*
 * Asks the server whether the current account is on a given user's blacklist, records the answer
 * through ChatBan, and reports problems by throwing. checkBlacklist reuses one NetworkClient made
 * on first use and decrypts the reply when KCryptor marks it encrypted. It then reads the JSON
 * fields o, blackUser, msg and m. reset closes and clears that client so the next check makes a
 * new one.
 */
package app.gift3

import android.os.CountDownTimer
import app.download2.AccountDbManager
import app.error.NetworkException
import app.model2.ChatBan
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.TextUtil
import com.app.hero.ui.page.live.utils.ChatChannel
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class BlacklistManager {
    companion object {
        val instance = BlacklistManager()
    }

    private var timer: CountDownTimer? = null
    private val timeoutMillis = 50 * 60 * 1000L
    private var message = ""
    private var client: NetworkClient? = null

    /**
     * Throws NetworkException before any request when offline. After that, any non-blank msg is
     * thrown as a plain Exception, including a msg sent with o == 0. For example, o=0,
     * blackUser=1, msg="x" calls ChatBan.update(1, "x") and then throws "x". o=2 with no m calls
     * ChatBan.update(-1, "") and throws the fallback text. A reply without o leaves ChatBan alone
     * and returns normally.
     */
    @Throws(Exception::class)
    fun checkBlacklist(userId: String) {
        var msg = ""
        if (!NetworkClient.isNetworkAvailable()) {
            throw NetworkException()
        }
        if (client == null) {
            client = NetworkClient()
        }
        val url = UrlConfig.resolveUrl(ApiEndpoint.CHECK_CURRENT_USER_IN_BLACKLIST) +
                "?userId=" + userId + "&blackUserId=" +
                AccountDbManager.getInstance().getCurrentUserId()
        try {
            var ret: ByteArray? = client!!.sendGetForBytes(url)
            if (ret != null && KCryptor.isEncrypted(ret)) {
                ret = KCryptor.decrypt(ret)
            }
            // A null reply fails here, and the catch below then resets ChatBan and throws the
            // fallback text.
            val retStr = String(ret!!)
            val json = JSONObject(retStr)
            if (!json.isNull("o")) {
                if (json.getInt("o") == 0) {
                    if (!json.isNull("blackUser")) {
                        val blackUser = json.getInt("blackUser")
                        msg = if (!json.isNull("msg")) json.getString("msg") else ""
                        ChatBan.update(blackUser, msg)
                    }
                } else {
                    if (!json.isNull("m")) {
                        msg = json.getString("m")
                    } else {
                        msg = "网络异常"
                    }
                    ChatBan.update(-1, "")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ChatBan.update(-1, "")
            if (msg.isBlank()) {
                msg = "网络异常"
            }
        }
        if (TextUtil.isNotBlank(msg)) {
            throw Exception(msg)
        }
    }

    fun release() {
        if (client != null) {
            client!!.close()
        }
    }

    fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Unlike release, this also clears the client, so a later checkBlacklist builds a new one.
     */
    fun reset() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (client != null) {
            client!!.close()
        }
        client = null
    }

    fun addToBlacklist(userId: String) {
        ChatChannel.setUserFlag(userId, true)
    }

    fun isBlacklisted(userId: String): Boolean {
        return ChatChannel.isUserBlocked(userId)
    }
}
