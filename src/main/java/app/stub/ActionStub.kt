/*
 * Groups reset and release calls on a companion object named Holder.
 */
package app.stub

class ActionStub {
    companion object Holder {
        fun reset() {

        }

        fun release() {

        }
    }
}
