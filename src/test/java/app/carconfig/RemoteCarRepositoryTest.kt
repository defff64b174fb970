/*
 * Writes a car animation config JSON to the path CacheKeys.pathProvider reports, reads it back
 * through the first value of RemoteCarRepository's flow, and deletes the file afterwards even if
 * an assert fails. The JSON's v, ru and p fields come back as version, prefix and a car map keyed
 * by each entry's c.
 */
package app.carconfig

import app.util2.CacheKeys
import com.app.hero.model.FirCar
import com.app.hero.model.SVGACar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RemoteCarRepositoryTest {
    @Test
    fun carConfigIsReadFromTheCarAnimationConfigFileAndKeyedByName() = runBlocking {
        val file = File(CacheKeys.pathProvider.configFilePath)
        file.parentFile?.mkdirs()
        // The rocket entries carry an aurl and the tree entry a p list; the asserts check they
        // come back as SVGACar and FirCar, and the repeated rocket name tests duplicate keys.
        file.writeText("""{"v":"4","ru":"http://cdn.test/","p":[{"x":"3","c":"rocket","aurl":"r.svga"},
            {"x":"2","c":"tree","p":["t1.png"]},{"x":"3","c":"rocket","aurl":"r2.svga"}]}""")
        try {
            val cfg = RemoteCarRepository().observeCarCfgs().first()
            assertEquals("4", cfg.version)
            assertEquals("http://cdn.test/", cfg.prefix)
            assertEquals(setOf("rocket", "tree"), cfg.cars.keys)
            // A later car of the same name replaces the earlier one.
            assertEquals("r2.svga", (cfg.cars["rocket"] as SVGACar).data)
            assertTrue(cfg.cars["tree"] is FirCar)
        } finally {
            file.delete()
        }
    }
}
