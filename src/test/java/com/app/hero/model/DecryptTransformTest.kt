/*
 * Checks that DecryptTransform.copy writes the source file's bytes to the target and then deletes
 * the source, working in a fresh temp directory.
 */
package com.app.hero.model

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecryptTransformTest {

    @Test
    fun copyWritesTheRealFileAndDeletesTheShadow() {
        val dir = Files.createTempDirectory("shadow").toFile()
        val shadow = File(dir, "a.tmp").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        val real = File(dir, "a.bin")

        DecryptTransform.copy(shadow, real)

        assertArrayEquals(byteArrayOf(4, 5, 6), real.readBytes())
        assertFalse(shadow.exists())
    }
}
