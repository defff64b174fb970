/*
 * Fixed set of recognition models, each carrying the pid sent to the speech service.
 */
package com.dalravik.speech

sealed class RecognitionModel private constructor(private val pid:Int) {
    object MandarinModel:RecognitionModel(1537)
    object EnglishModel:RecognitionModel(1737)

    fun reset() {}

    fun getPid():Int {
        return pid
    }
}
