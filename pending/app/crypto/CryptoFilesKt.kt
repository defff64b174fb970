package app.crypto

import com.welrafen.kcrypt.KCryptor

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

import logging.AppLogger

import okio.BufferedSource
import app.io.f_2
import okio.buffer
import okio.source

private fun File.cryptFile(file: File, encrypt: Boolean, check: Boolean): Boolean {
    // A missing or empty source returns false before the target is touched.
    if (this.length() <= 0) return false
    var ok = true
    val t0 = System.currentTimeMillis()
    try {
        // A separate target is deleted so the rename can take its path; when target and source are
        // the same file, it must survive to be read.
        if (this != file) {
            if (file.exists() && !file.isDirectory) {
                file.delete()
            }
        }
        file.parentFile?.run {
            if (!exists()) {
                mkdirs()
            }
        }
        var data = readBytes()
        val encrypted = data.isEncrypted()
        // With check on, data already in the wanted state is written back unchanged.
        if (encrypt && !(check && encrypted)) {
            data = data.encryptBytes()
        } else if (!encrypt && !(check && !encrypted)) {
            data = data.decryptBytes()
        }
        // 先写入临时文件，再重命名为目标文件
        val temp = File("${file}.crypting")
        // Writing a ".crypting" side file first keeps a partial write away from the target path.
        temp.writeBytes(data)
        temp.renameTo(file)
    } catch (e: Exception) {
        ok = false
        if (AppLogger.level() > 0) AppLogger.e(e, "$this encrypt[$encrypt] to [$file] error")
    }
    if (AppLogger.level() > 0) AppLogger.i("$this encrypt[$encrypt] to [$file] took: ${System.currentTimeMillis() - t0}ms")
    return ok
}

/**
 * InputStream操作
 */
@Throws(IOException::class)
fun InputStream.decryptStream(): InputStream {
    val input = this.source().buffer()
    // Peeking keeps the header check from consuming bytes of the returned stream.
    val encrypted = input.peek().use { it.isEncryptedSource() }
    if (encrypted) {
        return input.use {
            ByteArrayInputStream(it.readByteArray().decryptBytes())
        }
    }
    return input.inputStream()
}

/**
 * BufferedSource操作
 */
@Throws(IOException::class)
fun BufferedSource.decryptSource(): BufferedSource {
    var source = this
    val encrypted = source.peek().use {
        it.isEncryptedSource()
    }
    if (encrypted) {
        source.also { source = it.use {
            ByteArrayInputStream(it.readByteArray().decryptBytes())
        }.source().buffer() }
    }
    return source
}

private fun BufferedSource.isEncryptedSource(): Boolean {
    var encrypted = false
    try {
        encrypted = readByteArray(16L).isEncrypted()
    } catch (e: Exception) {
        // Any failure here counts as not encrypted.
        AppLogger.e(e, "BufferedSource.isEncrypted()")
    }
    return encrypted
}

/**
 * ByteArray操作
 */
fun ByteArray.encryptBytes(): ByteArray {
    var bytes = this
    // Empty or already encrypted input comes back as the same array, so encrypting twice changes
    // nothing.
    if (bytes.isNotEmpty() && !bytes.isEncrypted()) {
        bytes = KCryptor.encrypt(bytes)
    }
    return bytes
}

fun ByteArray.decryptBytes(checkEncrypted: Boolean = true): ByteArray {
    var bytes = this
    // checkEncrypted = false decrypts any non-empty input.
    if (bytes.isNotEmpty() && (!checkEncrypted || bytes.isEncrypted())) {
        bytes = KCryptor.decrypt(bytes)
    }
    return bytes
}

fun ByteArray.decryptToString(checkEncrypted: Boolean = true): String {
    return when {
        this.isEmpty() -> ""
        checkEncrypted && !this.isEncrypted() -> String(this)
        else -> {
            val decrypted = String(KCryptor.decrypt(this))
            // Only the length is logged, never the text.
            if (AppLogger.level() > 0) AppLogger.i("decryptToString: ${decrypted.length} chars")
            decrypted
        }
    }
}

// 根据前16字节判断是否已加密
fun ByteArray.isEncrypted(): Boolean {
    // Under 16 bytes is never treated as encrypted; only the first 16 bytes are inspected.
    return if (this.isEmpty() || this.size < 16) false else KCryptor.isEncrypted(this.copyOf(16))
}

/**
 * File文件操作
 */
fun File.decryptFile(file: File = this, check: Boolean = true): Boolean {
    return cryptFile(file, false, check)
}

fun File.encryptFile(file: File = this, check: Boolean = true): Boolean {
    return cryptFile(file, true, check)
}

/**
 * String操作
 */
fun String.decryptString(): String {
    return f_2.d.b(this).u().decryptToString()
}
