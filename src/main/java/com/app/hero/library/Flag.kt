/*
 * Wraps an Int bit set without boxing. Checks test masks against value. addFlags and clearFlags
 * return a new Flag and leave this one unchanged. NONE has no bits set.
 */
package com.app.hero.library

@JvmInline
value class Flag(val value: Int) {

    /**
     * negFlag 为 true 时要求 flagMask 中的标志位全部已设置；
     * 为 false 时只要任一标志位已设置即返回 true。flagMask 为空时返回 false。
     */
    fun checkFlags(vararg flagMask: Int, negFlag: Boolean = true): Boolean {
        // Starts at negFlag and flips at the first mask whose presence differs from it. Example:
        // value 0b0101 and masks 1 and 2 give false with negFlag true (bit 2 is clear), but true
        // with negFlag false.
        var result = negFlag
        for (flag in flagMask) {
            // A multi-bit mask counts as set if any one of its bits is set.
            val hasFlag = (value and flag) != 0
            if (negFlag != hasFlag) {
                result = !negFlag
                break
            }
        }
        if(flagMask.isEmpty()){
            result = false
        }
        return result
    }

    /**
     * Passes the whole value as one mask, so any shared bit is enough. For example, 0b0100 checked
     * against 0b0110 gives true, and NONE always gives false.
     */
    fun checkFlags(flag: Flag) : Boolean {
        return checkFlags(flag.value)
    }


    fun addFlags(vararg flags: Int): Flag {
        return changeFlags(*flags, addFlag = true)
    }


    fun clearFlags(vararg flags: Int): Flag {
        return changeFlags(*flags, addFlag = false)
    }

    /**
     * Masks are applied in order. Clearing uses AND with the inverted mask, so value 0b0111 with
     * 0b0010 cleared becomes 0b0101.
     */
    private fun changeFlags(vararg flags: Int, addFlag: Boolean): Flag {
        var result = value
        for (flag in flags) {
            result = if (addFlag) {
                result or flag
            } else {
                result and flag.inv()
            }
        }
        return Flag(result)
    }


    private fun changeFlags(vararg flagList: Pair<Int, Boolean>): Flag {
        var result = value
        for (item in flagList) {
            val (flag, addFlag) = item
            result = if (addFlag) {
                result or flag
            } else {
                result and flag.inv()
            }
        }
        return Flag(result)
    }

    companion object {

        val NONE = Flag(0)
    }
}
