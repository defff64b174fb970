/*
 * Feeds audio from an InputStream into the Baidu speech SDK's "asr" EventManager and turns its
 * events into RecognitionListener calls. The constructor stores the stream in a companion field,
 * which the SDK reads through the static method named in the "infile" parameter. start registers
 * this object as the listener and sends asr.start; stop clears the field, cancels and unregisters.
 * Partial and finish events are parsed through RecogResult. Because the field is shared, the most
 * recently constructed instance's stream is the one returned.
 */
package com.dalravik.speech

import androidx.annotation.Keep
import app.crypto.logInfo
import com.app.hero.model.GSON
import com.app.hero.model.toJsonString
import com.app.hero.ui.context.HeroApplication
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import logging.AppLogger
import com.google.gson.annotations.SerializedName
import java.io.InputStream

class SpeechStreamService(private val recognizer:Recognizer?, speechStream:InputStream?, sampleRate:Float):EventListener {
    companion object {
        /**
         * It is static so the SDK can reach it by method name without an instance. Each new
         * service overwrites it, and stop sets it to null.
         */
        private var speechStream:InputStream? = null

        // Looked up by the speech SDK through the "infile" parameter
        @JvmStatic
        fun speechStream():InputStream? {
            return speechStream
        }
    }

    private var listener:RecognitionListener? = null
    private val asr:EventManager = EventManagerFactory.create(HeroApplication.getInstance(), "asr")

    init {
        Companion.speechStream = speechStream
    }

    fun start(listener: RecognitionListener) {
        this.listener = listener

        val params = SpeechEngine.getParams()
        params["accept-audio-volume"] = false
        // Uses the recognizer's model pid, or the Mandarin pid when the recognizer or its model is
        // null.
        params["pid"] = Recognizer.getPidOrDefault(recognizer)
        params["infile"] = "#com.dalravik.speech.SpeechStreamService.speechStream()"
        val json = params.toJsonString()
        // Registering before asr.start means the first events already reach onEvent.
        asr.registerListener(this)
        asr.send("asr.start",json,null,0,0)

    }

    fun stop() {
        // Cleared first, so any later speechStream() lookup returns null.
        speechStream = null
        asr.send("asr.cancel","{}",null,0,0)
        asr.unregisterListener(this)
    }

    /**
     * Events whose params are null or fail to parse are dropped after parse logs the failure.
     */
    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        AppLogger.logInfo {"onEvent name: $name, params: $params"}
        if("asr.partial" == name) {
            // 识别过程结果
            RecogResult.parse(params)?.let {
                // A final_result becomes onFinalResult with a JSON object keyed "text". A
                // partial_result becomes onPartialResult keyed "partial". Both carry best_result.
                if(it.isFinalResult) {
                    listener?.onFinalResult(Result.Final(it.bestResult).json)
                } else if(it.isPartialResult) {
                    listener?.onPartialResult(Result.Partial(it.bestResult).json)
                }
                else {
                    AppLogger.w("CALLBACK_EVENT_ASR_PARTIAL unknown result_type: ${it.resultType}!!!")
                }
            }
        } else if("asr.finish" == name) {
            RecogResult.parse(params)?.let {
                // Any error value other than 0 is a failure. The message combines locAuth, error,
                // sub_error and desc.
                if(it.hasError) {
                    val error = it.error
                    val subError = it.subError
                    val desc = it.desc
                    val errorMessage = "locAuth:${SpeechEngine.getInstance().getLocAuth()} errorCode: $error, subErrorCode: $subError, desc$: $desc"
                    AppLogger.e("CALLBACK_EVENT_ASR_FINISH asr error $errorMessage")
                    listener?.onError(RuntimeException(errorMessage))
                } else {
                    // Unlike partial events, the best result is passed as plain text, not wrapped
                    // in JSON.
                    listener?.onFinishSuccess(it.bestResult)
                }
            }
            // 最终识别结果
        } else {
            AppLogger.w("onEvent unknown handled event: $name")
        }
    }

    @Keep
    private interface Result {
        val json:String
            get() = this.toJsonString()

        data class Partial(@SerializedName("partial") private val partial:String?):Result

        data class Final(@SerializedName("text") private val text:String?):Result
    }

    @Keep
    private data class RecogResult(
        val error:Int = -1,
        @SerializedName("sub_error")val subError:Int = -1,
        val desc:String = "",
        @SerializedName("result_type")val resultType:String = "",
        @SerializedName("results_recognition")val resultsRecognition:List<String> = listOf(),
        @SerializedName("best_result")val bestResult:String = "",
    ) {
        /**
         * error defaults to -1. Because every parameter has a default, Kotlin generates a
         * no-argument constructor, which Gson uses, so a finish message without an error field
         * still counts as an error.
         */
        val hasError:Boolean
            get() = error != 0
        val isFinalResult:Boolean
            get() = "final_result" == resultType
        val isPartialResult:Boolean
            get() = "partial_result" == resultType

        companion object {
            /**
             * Returns null for null input or malformed JSON, logging the failure instead of
             * throwing.
             */
            fun parse(json: String?):RecogResult? {
                return json?.let { s ->
                    runCatching {
                        val parsed:RecogResult = GSON.fromJson(s, RecogResult::class.java)
                        parsed
                    }.onFailure { e ->
                        AppLogger.e(e, "fromJsonSafely")
                    }.getOrNull()
                }
            }
        }
    }
}
