/*
 * Wraps the relationship server calls: accepting or declining invitations, inviting, checking and
 * ending relationships, nickname lists and changes, and the user's relationship cards. Each
 * network method throws NetworkException when offline. Otherwise it builds a form-style parameter
 * string, encrypts it with KCryptor and sends it, decrypts the reply when it is marked as
 * encrypted, and treats an "o" of 0 in the JSON as success and "m" as the server's message text.
 * Most results come back as an Android Message, with what 0 for success, 1 for failure and obj
 * holding the payload or a display text, while two methods return maps. insertRelationMessage
 * makes no request: it stores a conversation and message through ChatManager and then broadcasts
 * the message, and its first three parameters match the keys of the map inviteRelation returns on
 * success.
 */
package app.relation

import android.os.Message
import app.emoji.bean.NickItem
import app.emoji.entity.MessageInfo
import app.emoji.entity.MessageItem
import app.model4.ChannelInfo
import app.model4.Chapter
import model.RelationNicknameListInfo
import org.json.JSONObject
import app.util2.optBoolean as optBooleanValue
import app.util2.optInt as optIntValue
import app.util2.optJsonArray
import app.util2.optJsonObjectAt
import app.util2.optStringValue

class RelationApi {

    /**
     * One client per RelationApi instance, shared by every request method; the class keeps no
     * other state between calls.
     */
    private val httpClient = app.net.NetworkClient()

    /**
     * 处理邀请（同意/拒绝）
     */
    @Throws(app.error.NetworkException::class)
    fun handleInvite(intimacyId: String, type: Int, infoType: Int): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        // what is set to the failure value before any request, so every path that does not reach
        // the success branch reports failure.
        message.what = 1

        val params = "id=$intimacyId&state=$type&type=$infoType"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.HANDLE_INVITE_URL)

        try {
            // Parameters are UTF-8 encoded and encrypted before posting as raw bytes; the reply is
            // decrypted only when isEncrypted recognises it, so an unencrypted reply passes
            // through unchanged.
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            // A missing body gives a null string here; if parsing then throws, the catch logs it
            // and the finally block below supplies the fallback text.
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else null

            val json = JSONObject(jsonStr)
            if (app.util2.JsonUtil.getJsonInt(json, "o") == 0) {
                // Only type 1 picks the accepted text; every other type value is reported with the
                // declined text.
                message.obj = if (type == 1) "已同意邀请" else "已拒绝邀请"
                message.what = 0
            } else {
                message.obj = app.util2.JsonUtil.getJsonString(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs after success, a server refusal or an exception, and fills obj only when
            // nothing set it, for example when "o" is nonzero and getJsonString returned null for
            // "m".
            if (message.obj == null) {
                message.obj = if (type == 1) "同意邀请失败" else "拒绝邀请失败"
            }
        }

        return message
    }

    /**
     * 邀请/申请关系
     */
    @Throws(app.error.NetworkException::class)
    fun inviteRelation(type: Int, userId: String, startType: Int): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        message.what = 1

        // userIdOwn always comes from the logged-in account in AccountDbManager, so callers pass
        // only the other user's id.
        val params = "userIdOwn=${app.download2.AccountDbManager.getInstance().getCurrentUserId()}&userIdOthers=$userId&type=$type&startType=$startType"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.INVITE_RELATION_URL)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else null

            val json = JSONObject(jsonStr)
            if (app.util2.JsonUtil.getJsonInt(json, "o") == 0) {
                val responseMap = HashMap<String, String>()
                val inviteIdStr = app.util2.JsonUtil.getJsonString(json, "inviteId")
                if (inviteIdStr != null) responseMap["inviteId"] = inviteIdStr
                val messageIdStr = app.util2.JsonUtil.getJsonString(json, "messageId")
                if (messageIdStr != null) responseMap["messageId"] = messageIdStr
                val inviteDateStr = app.util2.JsonUtil.getJsonString(json, "inviteDate")
                if (inviteDateStr != null) responseMap["inviteDate"] = inviteDateStr

                // The map can hold at most the three keys read above, so success needs all three,
                // unless type is 6. Example: a reply with inviteId and messageId but no
                // inviteDate, and type 2, gives size 2, leaves obj null and what 1, and the
                // finally block then stores the failure text.
                if (responseMap.size >= 3 || type == 6) {
                    message.obj = responseMap
                    message.what = 0
                }
            } else {
                message.obj = app.util2.JsonUtil.getJsonString(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (message.obj == null) {
                // startType 1 selects the application-failed text; any other value selects the
                // invitation-failed text.
                message.obj = if (startType == 1) "申请失败" else "邀请失败"
            }
        }

        return message
    }

    /**
     * 获取邀请提示
     */
    fun getInvitationNotice(intimacyId: String?, infoType: Int): Map<String, String>? {
        // Being offline is the only case that throws; every other failure returns null.
        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        // Stays null for a nonzero "o", a failed request or a parse error, so callers cannot tell
        // these cases apart.
        var responseMap: HashMap<String, String>? = null
        val params = "userIdOwn=${app.download2.AccountDbManager.getInstance().getCurrentUserId()}&id=$intimacyId&type=$infoType"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.INVITATION_NOTICE_URL)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else null

            val json = JSONObject(jsonStr)
            if (app.util2.JsonUtil.getJsonInt(json, "o") == 0) {
                val noticeMap = HashMap<String, String>()
                // Copies every top-level key of the reply, "o" included, converting each value
                // with getJsonString.
                val keysIterator = json.keys()
                while (keysIterator.hasNext()) {
                    val key = keysIterator.next()
                    val value: String = app.util2.JsonUtil.getJsonString(json, key)
                    noticeMap[key] = value
                }
                responseMap = noticeMap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return responseMap
    }

    /**
     * 解除关系
     */
    @Throws(app.error.NetworkException::class)
    fun relieveRelation(type: Int, userId: String): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        // Same request and reply pattern as handleInvite, but with a fixed success text and a
        // single failure text.
        message.what = 1

        val params = "userIdOwn=${app.download2.AccountDbManager.getInstance().getCurrentUserId()}&userIdOthers=$userId&type=$type"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.RELIEVE_RELATION_URL)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else null

            val json = JSONObject(jsonStr)
            if (app.util2.JsonUtil.getJsonInt(json, "o") == 0) {
                message.obj = "解除成功!"
                message.what = 0
            } else {
                message.obj = app.util2.JsonUtil.getJsonString(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (message.obj == null) {
                message.obj = "解除失败"
            }
        }

        return message
    }

    /**
     * 插入关系消息
     */
    fun insertRelationMessage(inviteId: String, messageId: String, inviteDate: String, inviteUserItem: app.talent.model.ProfileInfo, infoType: Int?) {
        val sessionData = MessageItem()
        // The conversation takes its key from the profile's city and its sender from region; the
        // message below reuses these same values as its sender and summary.
        sessionData.key = inviteUserItem.city
        sessionData.sender = inviteUserItem.region
        sessionData.preview = inviteUserItem.signature
        sessionData.count = 0
        sessionData.title = "[密友]"
        // sortKey is the current local time as formatted text, so the conversation sorts by when
        // this insert ran, not by inviteDate.
        sessionData.sortKey = app.util2.TimeUtils.formatTimestamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
        sessionData.type = 2

        // Runs before saveOutgoingMsg so the message always has a conversation to attach to; an existing
        // conversation is left as is.
        app.chat.ChatManager.getInstance().addChat(
            app.download2.AccountDbManager.getInstance().getCurrentUserId(),
            sessionData.key, sessionData
        )

        val msgDetail = MessageInfo()
        msgDetail.sender = sessionData.key
        msgDetail.summary = sessionData.sender
        msgDetail.count = 2
        // With an infoType the content is both values joined by a bar, for example inviteId "42"
        // and infoType 3 give "42|3"; without one it is just the invite id.
        msgDetail.content = if (infoType != null) "$inviteId|$infoType" else inviteId
        msgDetail.type = 7
        msgDetail.time = inviteDate
        msgDetail.name = app.download2.AccountDbManager.getInstance().getCurrentUserId()
        // status holds whatever saveOutgoingMsg returns for this message.
        msgDetail.status = app.chat.ChatManager.getInstance().saveOutgoingMsg(
            msgDetail.name, msgDetail.sender, msgDetail.summary, msgDetail, sessionData.extras
        )
        // The broadcast comes after the save, so listeners receive msgDetail with status already
        // set.
        api.NotifyManager.getInstance().notifyKey("RelationServiceInsertMsg", msgDetail)
    }

    /**
     * 获取称呼列表
     */
    fun getNicknameList(userId: String, revUserId: String, type: Int): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        message.what = 1

        // The request uses short keys: a is the user, b the other user, c the relation type.
        val params = "a=$userId&b=$revUserId&c=$type"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.GET_NICKNAME_LIST)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            // Here a missing body becomes an empty string, which JSONObject rejects with a
            // JSONException, caught below.
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else ""

            val json = JSONObject(jsonStr)
            // A reply without "o" takes the failure branch, just as a nonzero "o" does.
            if (json.has("o") && json.optIntValue("o") == 0) {
                val liveSdk = RelationNicknameListInfo()
                // Without "a", currentId keeps its default, and the items are matched against
                // that value.
                if (json.has("a")) liveSdk.currentId = json.optIntValue("a")
                liveSdk.needCountdown = json.optBooleanValue("c")
                liveSdk.text = json.optStringValue("d")

                if (json.has("b")) {
                    val items = java.util.ArrayList<NickItem>()
                    val array = json.optJsonArray("b")
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val obj = array.optJsonObjectAt(i)
                            val state = NickItem()
                            state.id = obj.optIntValue("a")
                            state.name = obj.optStringValue("b")
                            // If several entries share currentId, each is marked selected and
                            // defaultNickname keeps the id of the last one.
                            if (state.id == liveSdk.currentId) {
                                state.selected = true
                                liveSdk.defaultNickname = obj.optIntValue("a")
                            }
                            items.add(state)
                        }
                    }
                    // nicknames is assigned only when "b" is present, even if that array turns out
                    // empty.
                    liveSdk.nicknames = items
                }

                message.what = 0
                message.obj = liveSdk
            } else {
                message.obj = json.optStringValue("m")
                // An empty "m" is replaced by the fixed failure text, so the failure branch always
                // leaves a non-empty string in obj.
                if (json.optStringValue("m").length == 0) {
                    message.obj = "获取称呼列表失败"
                }
            }
        } catch (e: Exception) {
            // This method has no finally fallback, so an exception before obj is assigned returns
            // what 1 with obj still null.
            e.printStackTrace()
        }

        return message
    }

    /**
     * 修改关系昵称
     */
    fun changeRelationNickname(userId: String, revUserId: String, type: Int, nickId: Int): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        message.what = 1

        // d carries the chosen nickname id, matching the item ids that getNicknameList reads from
        // "a".
        val params = "a=$userId&b=$revUserId&c=$type&d=$nickId"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.CHANGE_RELATION_STATE)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else ""

            val json = JSONObject(jsonStr)
            if (json.has("o") && json.optIntValue("o") == 0) {
                message.what = 0
                // On success obj is the whole parsed JSONObject, and callers read any fields they
                // need from it themselves.
                message.obj = json
            } else {
                message.obj = json.optStringValue("m")
                if (json.optStringValue("m").length == 0) {
                    message.obj = "设置关系昵称失败"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return message
    }

    /**
     * 判断关系状态
     */
    @Throws(app.error.NetworkException::class)
    fun judgeRelation(userId: String, type: Int, startType: Int): Message {
        val message = Message()

        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        message.what = 1

        val params = "userIdOwn=${app.download2.AccountDbManager.getInstance().getCurrentUserId()}&userIdOthers=$userId&type=$type&startType=$startType"
        val url = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.JUDGE_RELATION_URL)

        try {
            val encrypted = com.welrafen.kcrypt.KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            var result = httpClient.sendPostForBytes(url, encrypted)
            if (result != null && com.welrafen.kcrypt.KCryptor.isEncrypted(result)) {
                result = com.welrafen.kcrypt.KCryptor.decrypt(result)
            }
            val jsonStr = if (result != null) String(result, Charsets.UTF_8) else null

            // Logs the URL together with the decrypted body before parsing, so the raw reply is
            // recorded even when parsing fails.
            app.util2.AppLog.logKlog("url:${url}" + " data:$jsonStr")
            val json = JSONObject(jsonStr)
            // Both 0 and 7 count as success; code 7 differs by setting arg1 to 7, carrying "m" as
            // obj and putting "shopAddress" into the Message's data Bundle, which getData creates
            // when it is absent.
            when (app.util2.JsonUtil.getJsonInt(json, "o")) {
                0 -> {
                    message.obj = app.util2.JsonUtil.getJsonString(json, "a")
                    message.what = 0
                }
                7 -> {
                    message.obj = app.util2.JsonUtil.getJsonString(json, "m")
                    message.arg1 = 7
                    message.data.putString("shopAddress", app.util2.JsonUtil.getJsonString(json, "shopAddress"))
                    message.what = 0
                }
                else -> {
                    message.obj = app.util2.JsonUtil.getJsonString(json, "m")
                    // A -2 reply that has no "m" gets the fixed text about waiting 24 hours; other
                    // codes without "m" fall through to the finally fallback.
                    if (message.obj == null && app.util2.JsonUtil.getJsonInt(json, "o") == -2) {
                        message.obj = "24⼩时之后才能再次发送关系邀请哦~"
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (message.obj == null) {
                message.obj = if (startType == 1) "申请失败" else "邀请失败"
            }
        }

        return message
    }

    /**
     * 获取用户关系信息
     */
    @Throws(app.error.NetworkException::class)
    fun getUserRelationInfo(userId: String?): Map<String, Any> {
        // On success the map holds "list", "cardNum" and, when sent, "ruleUrl"; on failure it holds "error".
        // Being offline is the only case that throws.
        if (!app.net.NetworkClient.isNetworkAvailable()) {
            throw app.error.NetworkException()
        }

        val resultMap = HashMap<String, Any>()
        // Unlike the other calls this one uses GET with the parameters appended as a plain query
        // string; only the reply may be encrypted.
        val baseUrl = app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.GETUSERRELATIONINFOURL)
        val params = "userId=$userId&curUserId=${app.download2.AccountDbManager.getInstance().getCurrentUserId()}"

        try {
            var response = httpClient?.sendGetForBytes("$baseUrl?$params")
            if (response != null && com.welrafen.kcrypt.KCryptor.isEncrypted(response)) {
                response = com.welrafen.kcrypt.KCryptor.decrypt(response)
            }
            val jsonStr = if (response != null) String(response, Charsets.UTF_8) else null

            val json = JSONObject(jsonStr)
            if (app.util2.JsonUtil.getJsonInt(json, "o") == 0) {
                val channelList = java.util.ArrayList<ChannelInfo>()
                // Because the list is stored before it is filled, an exception partway through
                // leaves the map with both a partly filled "list" and "error".
                resultMap["list"] = channelList

                val channels = app.util2.JsonUtil.getJsonArray(json, "list")
                if (channels != null) {
                    for (i in 0 until channels.length()) {
                        val channelObj = channels.getJSONObject(i)
                        val channel = ChannelInfo()
                        // JSON keys map to ChannelInfo fields exactly as written here: card to
                        // index, bg to iconUrl, icon to name, name to desc, type to pageSize and
                        // rt to total.
                        channel.index = app.util2.JsonUtil.getJsonInt(channelObj, "card")
                        channel.iconUrl = app.util2.JsonUtil.getJsonString(channelObj, "bg")
                        channel.name = app.util2.JsonUtil.getJsonString(channelObj, "icon")
                        channel.desc = app.util2.JsonUtil.getJsonString(channelObj, "name")
                        channel.pageSize = app.util2.JsonUtil.getJsonInt(channelObj, "type")
                        channel.total = app.util2.JsonUtil.getJsonInt(channelObj, "rt")
                        channelList.add(channel)

                        val userList = app.util2.JsonUtil.getJsonArray(channelObj, "users")
                        if (userList != null) {
                            for (j in 0 until userList.length()) {
                                val userObj = userList.getJSONObject(j)
                                val user = Chapter()
                                user.name = app.util2.JsonUtil.getJsonString(userObj, "a1")
                                user.avatar = app.util2.JsonUtil.getJsonString(userObj, "a2")
                                user.school = app.util2.JsonUtil.getJsonString(userObj, "a3")
                                user.signature = app.util2.JsonUtil.getJsonString(userObj, "a4")
                                user.region = app.util2.JsonUtil.getJsonString(userObj, "a5")
                                user.phone = app.util2.JsonUtil.getJsonString(userObj, "a6")
                                user.email = app.util2.JsonUtil.getJsonString(userObj, "a7")
                                user.age = app.util2.JsonUtil.getJsonInt(userObj, "a8")
                                // The fields from a9 onward are read with the app.util2 opt
                                // extensions rather than JsonUtil, as imported under the aliases
                                // above.
                                user.verified = userObj.optBooleanValue("a9")
                                user.level = userObj.optIntValue("a10")
                                user.birthday = userObj.optStringValue("a11")
                                user.isFriend = userObj.optBooleanValue("a12")
                                channel.items.add(user)
                            }
                        }
                    }
                }

                val ruleUrl = app.util2.JsonUtil.getJsonString(json, "rule")
                if (ruleUrl != null) resultMap["ruleUrl"] = ruleUrl
                // cardNum is always written on success, while ruleUrl is added only when "rule"
                // yields a non-null string.
                resultMap["cardNum"] = app.util2.JsonUtil.getJsonInt(json, "cardNum")
            } else {
                var errorMsg = app.util2.JsonUtil.getJsonString(json, "m")
                // A null or empty "m" is replaced by the generic text, so "error" always holds a
                // non-empty string.
                if (errorMsg == null || errorMsg.length == 0) {
                    errorMsg = "获取数据失败"
                }
                resultMap["error"] = errorMsg
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a parse failure on a missing body, ends here and sets the
            // generic error instead of propagating.
            resultMap["error"] = "获取数据失败"
        }

        return resultMap
    }
}
