/*
 * A two-field holder whose fields can be reassigned. It compares equal by both fields, hashes as
 * 31 × first + second, and prints as (first, second).
 */
package app.crypto

import java.io.Serializable

class MutablePair<A, B>(var first: A, var second: B) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MutablePair<*, *>) return false

        if (first != other.first) return false
        if (second != other.second) return false

        return true
    }

    override fun hashCode(): Int = 31 * first.hashCode() + second.hashCode()

    override fun toString(): String = "($first, $second)"
}
