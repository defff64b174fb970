package coroutines

/**
 * The suspending pause that the live room's gift and song jobs wait on.
 */
object DelayHelper2 {
    suspend fun delay(timeMillis: Long) = kotlinx.coroutines.delay(timeMillis)
}
