/*
 * Keeps a single process-wide private-chat ban state in one shared ChatBan instance, reached
 * through the Manager companion. update writes the flag, tips and timestamp, isExpired compares
 * that timestamp against a configurable duration, and getTipsOrDefault falls back to built-in text
 * when no tips are stored.
 */
package app.model2

class ChatBan {


    private var timestamp: Long = 0L

    private var banned = false

    private var tips: String = ""


    companion object Manager {


        private val instance = ChatBan()


        private val defaultTips = "根据该用户设定，您无法发送私聊消息"

        /**
         * Fallback of 60,000 ms, used when setDurationSeconds gets a value that is not positive.
         */
        private val defaultDuration = (60 * 1000).toLong()

        private var duration: Long = 60000L


        fun getState(): ChatBan {
            return instance
        }

        fun isBannedNow(): Boolean {
            val state = getState()
            return state.banned
        }


        /**
         * State -1 clears everything; any other value stamps the current time, and only 1 sets
         * banned, so 0 or 2 record an unbanned state that still carries a timestamp.
         */
        fun update(state: Int, tips: String) {
            if (state == -1) {
                getState().timestamp = 0L
                getState().tips = ""
                getState().banned = false
            } else {
                getState().banned = state == 1
                getState().tips = tips
                getState().timestamp = System.currentTimeMillis()
            }
        }


        /**
         * Takes seconds: 30 gives 30000 ms, while 0 or a negative value gives 60000.
         */
        fun setDurationSeconds(pTime: Long) {
            this.duration = if (pTime > 0) pTime * 1000 else defaultDuration
        }

        /**
         * Also true when nothing is recorded (timestamp 0); with 60000 ms, a stamp from 61 s ago
         * is expired and one from 59 s ago is not.
         */
        fun isExpired(): Boolean {
            return getState().timestamp == 0L || ((getState().timestamp > 0L) && (System.currentTimeMillis() - getState().timestamp > duration))
        }


        fun getTipsOrDefault(): String {
            return if (getState().tips.isEmpty()) {
                defaultTips
            } else {
                getState().tips
            }
        }


    }


}
