/*
 * Holds an optional model's pid and falls back to the Mandarin model's pid when no model or
 * recognizer is given.
 */
package com.dalravik.speech

class Recognizer(model:RecognitionModel?,sampleRate:Float) {
    private val modelPid:Int? = model?.getPid()
    fun start() {}
    fun stop() {}

    companion object RecognizerCompanion {
        fun getPidOrDefault(recognizer:Recognizer?):Int {
            return recognizer?.modelPid?:RecognitionModel.MandarinModel.getPid()
        }
    }
}
