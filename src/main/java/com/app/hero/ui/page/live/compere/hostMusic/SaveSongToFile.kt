/*
 * Copies the content behind a Uri into the host directory under a name taken from its display
 * name, then calls onDone. If the resolver returns no stream, nothing is deleted or written and
 * onDone is skipped.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import android.net.Uri
import app.util2.CacheKeys
import app.crypto.StoragePaths
import java.io.File

internal class SaveSongToFile(private val model: HostMusicViewModel, private val uri: Uri, private val onDone: () -> Unit) {
    suspend operator fun invoke() {
        val inputStream = model.contentResolver.openInputStream(uri) ?: return
        // The path resolved for null is deleted before the new file is created.
        inputStream.use { input ->
            StoragePaths.deleteFile(File(CacheKeys.FileStorage.pathResolver.resolveHostDir(null)))
            // Falls back to a timestamp when the content provider reports no usable name
            val fileName = model.queryDisplayName(model.contentResolver, uri)?.let(::fileNameOf) ?: System.nanoTime().toString()
            val localFile = File(CacheKeys.FileStorage.pathResolver.resolveHostDir(fileName))
            // Both streams are closed by use even if copyTo throws, and onDone runs only after a
            // full copy.
            localFile.outputStream().use { output -> input.copyTo(output) }
            onDone()
        }
    }

    /**
     * Keeps only the last path segment, so "music/a.mp3" gives "a.mp3"; empty, "." and ".." return
     * null, which triggers the timestamp fallback.
     */
    private fun fileNameOf(displayName: String): String? =
        File(displayName).name.takeUnless { it.isEmpty() || it == "." || it == ".." }
}
