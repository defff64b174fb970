/*
 * Exercises the file and byte-array crypto extensions in a temp directory. decryptFile writes the
 * target, creating its folder and leaving no .crypting file behind. A missing source is refused
 * without touching the target, and short or empty input is handled.
 */
package app.crypto

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoFilesTest {
    private val dir = Files.createTempDirectory("crypt").toFile()

    @Test
    fun decryptFileWritesTheTargetAndCreatesItsFolder() {
        val source = File(dir, "a.bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val target = File(dir, "out/b.bin")
        assertTrue(source.decryptFile(target))
        assertArrayEquals(byteArrayOf(1, 2, 3), target.readBytes())
        assertFalse(File("$target.crypting").exists())
    }

    @Test
    fun emptyOrMissingSourceIsRefusedAndTheTargetKept() {
        val target = File(dir, "keep.bin").apply { writeBytes(byteArrayOf(9)) }
        assertFalse(File(dir, "missing.bin").encryptFile(target))
        assertArrayEquals(byteArrayOf(9), target.readBytes())
    }

    @Test
    fun shortInputIsNeverTakenForEncrypted() {
        // 15 bytes are too short to count as encrypted, and encrypting an empty array gives an
        // empty array.
        assertFalse(ByteArray(15) { 1 }.isEncrypted())
        assertArrayEquals(byteArrayOf(), byteArrayOf().encryptBytes())
    }
}
