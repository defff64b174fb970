/*
 * Packs a room id and a flag word into one Long with no object allocation, since a value class is
 * stored as its underlying Long. The room id sits in the high 32 bits and the flags in the low 32.
 * pack builds the value and the getters decode it, so both must agree on this layout.
 */
package com.app.hero.model

import com.app.hero.library.Flag
import kotlin.jvm.JvmInline

@JvmInline
value class Live internal constructor(private val packedValue: Long) : RoomIdHolder {
    companion object {
        private const val FLAG_NONE = 0
        private const val FLAG_LIVE = 1
        private const val FLAG_YOUTUBE = 2
        private val NONE = Live(0)
        /**
         * As a Long literal, this keeps exactly the low 32 bits with no sign extension.
         */
        private const val FLAG_MASK = 0xFFFFFFFF

        fun pack(
            roomId: Int,
            live: Boolean = true,
            ytSupport: Boolean = false
        ): Live {
            val flag = Flag(FLAG_NONE).addFlags(
                if (live) FLAG_LIVE else FLAG_NONE,
                if (ytSupport) FLAG_YOUTUBE else FLAG_NONE
            )
            val bits = 32
            // For example, roomId 5 lands in bits 32 to 63, and roomId reads it back with shr 32.
            return Live((roomId.toLong() shl bits) or flag.value.toLong())
        }

        fun getNone(): Live {
            return NONE
        }

        // The id that LiveIdLambda, the default live factory, builds from: the one of NONE.
        fun currentId(): Long = NONE.packedValue
    }

    override val roomId: Int
        get() {
            val bits = 32
            return (packedValue shr bits).toInt()
        }

    private val flag: Int
        get() {
            return (packedValue and FLAG_MASK).toInt()
        }

    val isLive: Boolean
        get() {
            // True only when the live flag is set; pack(0, live = false) equals NONE.
            return Flag(flag).checkFlags(FLAG_LIVE)
        }

    val ytSupport: Boolean
        get() {
            // This reads false whenever isLive is false, even if the YouTube bit was packed.
            return isLive && Flag(flag).checkFlags(FLAG_YOUTUBE)
        }
}
