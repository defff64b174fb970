/*
 * Turns each upstream value into the stage with the given id and forwards it downstream. For stage
 * types 1 and 4, the stage's remote file is loaded and decrypted into a cache file first.
 */
package app.hero.decorate

import app.crypto.StoragePaths
import app.crypto.decryptFile
import com.app.hero.ui.page.live.RoomStageBG
import kotlinx.coroutines.flow.FlowCollector
import java.io.File

class FileCacheFlowCollector(
    private val collector: FlowCollector<RoomStageBG?>,
    private val id: Int,
    private val repository: RoomDecorateRepository,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any value that is not an SCCfg throws ClassCastException here.
        val data = value as RoomDecorateRepository.SCCfg
        var stage = data.findSCById(id)
        // Only types 1 and 4 load a file. Other types, or a missing id (null), pass through
        // unchanged.
        if (stage?.type == 4 || stage?.type == 1) {
            val file =
                repository.loadRemoteResource(
                    stage
                ) as String?

            stage = if (file != null) {
                val outFile = File(
                    StoragePaths.cachePath(
                        "28d7fe0269f74e849d4f2b1bb417102e",
                    )
                )

                File(file).decryptFile(outFile)
                stage.copy(url = outFile.canonicalPath)
            } else {
                // A failed load emits null rather than the stage with its original url.
                null
            }
        }

        collector.emit(stage)
    }

}
