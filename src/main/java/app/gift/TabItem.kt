/*
 * Describes a tab by title, ids and index, and the companion reserves the two highest indices.
 */
package app.gift

/**
 * tab item
 */
interface TabItem {
    val title: String
    val ids: List<Int>
    val index: Int

    companion object {
        const val recentIndex: Int = Int.MAX_VALUE - 1

        const val packetIndex = Int.MAX_VALUE
    }
}
