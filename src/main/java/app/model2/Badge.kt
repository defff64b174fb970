/*
 * Builds a Badge from a JSONObject, copying each of the five fields only when its key is present
 * and not null, so absent keys leave the defaults 0 or the empty string.
 */
package app.model2

import org.json.JSONException
import org.json.JSONObject

class Badge {


    var type = 0

    var level = 0

    var rank = 0

    var label: String = ""

    var iconUrl: String = ""

    companion object Parser {

        /**
         * Throws JSONException when a present value cannot be read as the asked type; for example
         * "a":"x" fails getInt, while "a":"5" gives 5.
         */
        @Throws(JSONException::class)
        fun parse(json: JSONObject): Badge {

            val badge = Badge()

            if (!json.isNull("type")) {
                badge.type = json.getInt("type")
            }

            if (!json.isNull("a")) {
                badge.level = json.getInt("a")
            }

            if (!json.isNull("b")) {
                badge.rank = json.getInt("b")
            }

            if (!json.isNull("c")) {
                badge.label = json.getString("c")
            }

            if (!json.isNull("d")) {
                badge.iconUrl = json.getString("d")
            }

            return badge

        }


    }


}
