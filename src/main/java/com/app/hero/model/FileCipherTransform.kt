/*
 * Sealed FileCopier that encrypts or decrypts a shadow file into the real file, as fixed by its
 * constructor flag.
 */
package com.app.hero.model

import app.crypto.decryptFile
import app.crypto.encryptFile
import app.download3.FileCopier
import java.io.File

sealed class FileCipherTransform(private val decrypt: Boolean) : FileCopier {

    override fun copy(shadow: File, real: File) {
        if (decrypt) {
            shadow.decryptFile(real)
        } else {
            shadow.encryptFile(real)
        }
        // The shadow is deleted only after the cipher call returns; if that call throws, the
        // shadow file stays.
        shadow.delete()
    }
}
