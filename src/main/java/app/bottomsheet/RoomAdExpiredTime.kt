/*
 * API response carrying a countdown in seconds, plus a local creation timestamp marked @Transient
 * so Gson leaves it out of serialization.
 */
package app.bottomsheet

import com.app.hero.model.ApiResponse
import java.util.concurrent.TimeUnit
import com.google.gson.annotations.SerializedName

data class RoomAdExpiredTime(
    @SerializedName("time") private val _time: Int = 0,
    @Transient private val timestamp: Long = System.currentTimeMillis()
) : ApiResponse() {

    /**
     * Subtracts the whole seconds elapsed since creation on each read: time 30 read 12.5 s later
     * gives 30 - 12 = 18, and the result drops below zero once the elapsed time passes time.
     */
    val remainingTime: Long
        get() = _time - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - timestamp)
}
