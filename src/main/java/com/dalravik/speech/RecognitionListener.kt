/*
 * Receives recognition callbacks: partial and final results, completion, and errors.
 */
package com.dalravik.speech

interface RecognitionListener {
    fun onFinalResult(result:String?)
    fun onFinishSuccess(result:String?)
    fun onError(error:Exception?)
    fun onPartialResult(result:String?)
}
