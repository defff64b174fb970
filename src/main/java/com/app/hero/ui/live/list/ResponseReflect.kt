package com.app.hero.ui.live.list

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/** Hands a reply on with its body rewritten. */
object ResponseReflect {
    /**
     * The same reply (status, headers) with a JSON body that holds [value] under [field]; the body's
     * content type stays.
     */
    fun setBodyField(response: Response<ResponseBody>, field: String, value: String): Response<ResponseBody> {
        val json = JsonObject().apply { addProperty(field, value) }.toString()
        return Response.success(json.toResponseBody(response.body()?.contentType()), response.raw())
    }
}
