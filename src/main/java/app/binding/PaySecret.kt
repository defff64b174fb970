/*
 * Models an API response whose one string field Gson reads from the JSON key "a".
 */
package app.binding

import com.app.hero.model.ApiResponse
import com.google.gson.annotations.SerializedName

data class PaySecret(@SerializedName("a") var secret: String) : ApiResponse()
