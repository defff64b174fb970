/*
 * SpeechEngine is a singleton that init reconfigures. Without a key, getLocAuth is false and the
 * params hold only appid and secret. With all three values set, getLocAuth is true and the params
 * gain the key.
 */
package com.dalravik.speech

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechEngineTest {

    @Test
    fun recognitionParamsCarryTheAccountOnceAllThreeValuesAreSet() {
        val engine = SpeechEngine.getInstance()
        engine.init("id", null, "secret")
        assertFalse(engine.getLocAuth())
        assertEquals(mapOf<String, Any>("appid" to "id", "secret" to "secret"), SpeechEngine.getParams())

        engine.init("id", "key", "secret")
        assertTrue(engine.getLocAuth())
        assertEquals("key", SpeechEngine.getParams()["key"])
    }
}
