package com.dalravik.speech

/**
 * The speech service's account: the app id, key and secret that the server config hands to
 * [init]; every recognition starts with them in its parameters.
 */
class SpeechEngine private constructor() {
    private var appId: String? = null
    private var appKey: String? = null
    private var appSecret: String? = null

    fun init(appId: String?, key: String?, secret: String?) {
        this.appId = appId
        this.appKey = key
        this.appSecret = secret
    }

    /** True once an app id, key and secret are all set. */
    fun getLocAuth(): Boolean = !appId.isNullOrEmpty() && !appKey.isNullOrEmpty() && !appSecret.isNullOrEmpty()

    companion object {
        private val instance = SpeechEngine()

        @JvmStatic
        fun getInstance(): SpeechEngine = instance

        /** A new parameter map holding the account values that are set. */
        @JvmStatic
        fun getParams(): MutableMap<String, Any> {
            val params = LinkedHashMap<String, Any>()
            instance.appId?.let { params["appid"] = it }
            instance.appKey?.let { params["key"] = it }
            instance.appSecret?.let { params["secret"] = it }
            return params
        }
    }
}
