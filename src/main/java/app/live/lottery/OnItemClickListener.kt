/*
 * A callback that reports a tapped list row by its adapter position.
 */
package app.live.lottery

interface OnItemClickListener {
    fun onItemClick(pos: Int)
}
