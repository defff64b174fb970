/*
 * Fills a user's ranking view from one JSON response. parseJson is the only writer, since every
 * public field has a private setter: it reads a tips text, a user block under "us", key/value
 * pairs under "list", and a "rank" block with tip entries under "e" and id strings under "f". tips
 * and pairs are reset on every call. The other fields change only when their block or non-empty
 * data is present, so a later response without them keeps the earlier values.
 */
package app.model4

import app.util2.JsonUtil
import app.util2.optJsonArray
import app.util2.optJsonObjectAt
import app.util2.optStringValue
import org.json.JSONException
import org.json.JSONObject

class UserRankInfo {

    /**
     * 用户信息
     */
    var userName = ""
        private set
    var userAvatar = ""
        private set

    var userTag = ""
        private set
    var userLevel = 0
        private set
    /**
     * 提示文字
     */
    var tips = ""
        private set
    /**
     * 排名信息
     */
    var rankName = ""
        private set
    private var rankWidth = 0f
    var rankHeight = 0f
        private set
    var pairs: List<Pair<String,String>> = arrayListOf()
        private set

    /**
     * These stay null until a rank block supplies at least one usable entry.
     */
    private var tagIds: Array<Int>? = null
    private var tipTexts: Array<String>? = null
    private var tipCounts: Array<Int>? = null
    /**
     * Defaults to 7 and is replaced by "d" only when the "f" object is present.
     */
    private var limit: Int = 7

    /**
     * 解析接口
     */
    @Throws(JSONException::class)
    fun parseJson(json: JSONObject) {
        tips = JsonUtil.getJsonString(json, "tips") ?: ""
        val useJson = JsonUtil.getJsonObject(json, "us")
        // Without "us", the user fields keep whatever an earlier call set.
        if (useJson != null) {
            userName = JsonUtil.getJsonString(useJson, "d") ?: ""
            userAvatar = JsonUtil.getJsonString(useJson, "c") ?: ""
           userTag = JsonUtil.getJsonString(useJson, "a") ?: ""
            userLevel = JsonUtil.getJsonInt(useJson, "b")
        }
        // A fresh list is assigned at the end, so a response with no "list" leaves pairs empty
        // rather than stale.
        val pairs = ArrayList<Pair<String,String>>()
        json.optJsonArray("list")?.let { array ->
            for (index in 0 until array.length()) {
                val jobj = array.optJsonObjectAt(index)
                pairs.add(Pair(jobj.optStringValue("k"),jobj.optStringValue("v")))
            }
        }
        this.pairs = pairs

        val rankJson = JsonUtil.getJsonObject(json, "rank")
        if (rankJson != null) {
            rankName = JsonUtil.getJsonString(rankJson, "a") ?: ""
            rankWidth = JsonUtil.getJsonFloat(rankJson, "aw")
            rankHeight = JsonUtil.getJsonFloat(rankJson, "ah")


            val tipsArray = JsonUtil.getJsonArray(rankJson, "e")
            if (tipsArray != null && tipsArray.length() > 0) {
                val tiptextArrays = ArrayList<String>()
                val tipCountArrays = ArrayList<Int>()
                for (index in 0 until tipsArray.length()) {
                    val jsonObj = JsonUtil.getJsonObjectAt(tipsArray, index)
                    val count = JsonUtil.getJsonInt(jsonObj, "r")
                    val tip = JsonUtil.getJsonString(jsonObj, "t")
                    // Texts and counts are added together, so the two arrays stay index-aligned:
                    // entries {r:3,t:"a"} and {r:0,t:"b"} give tipTexts ["a"] and tipCounts [3].
                    if (count > 0 && tip != null && tip.isNotEmpty()) {
                        tiptextArrays.add(tip)
                        tipCountArrays.add(count)
                    }
                }
                // When every entry was filtered out, the previous arrays are left in place.
                if (tiptextArrays.size > 0 && tipCountArrays.size > 0) {
                    tipTexts = tiptextArrays.toTypedArray()
                    tipCounts = tipCountArrays.toTypedArray()
                }
            }

            val flowJson = JsonUtil.getJsonObject(rankJson, "f")
            if (flowJson != null) {
                limit = JsonUtil.getJsonInt(flowJson, "d")
                val intArrayList = arrayListOf<Int>()
                val array = JsonUtil.getJsonArray(flowJson, "y")
                if (array != null) for (index in 0 until array.length()) {
                    // Non-string elements become null and are skipped. A string that is not a
                    // decimal integer makes toInt throw NumberFormatException out of parseJson.
                    // Example: ["1","2","3"] yields tagIds [3, 2, 1].
                    val value = JsonUtil.getJsonValueAt(array, index) as? String
                    val intValue = value?.toInt()
                    intValue?.let {
                        intArrayList.add(intValue)
                    }
                }
                // stored in reverse order of the response
                if (intArrayList.size >0) tagIds = intArrayList.reversed().toTypedArray()
            }
        }
    }
}
