/*
 * Keeps the mutable state of one seat, which is created with its position index. The userId and
 * nickname setters turn empty input into the "-1" and "空席" markers, and isEmpty tests for "-1", so
 * passing empty values leaves the seat vacant.
 */
package app.seat

/**
 * 麦位信息
 */
class SeatInfo(idx:Int) {
    //麦位位置索引
    private var index = idx
        private set
    //用户id
    var userId: String = "-1"
        set(value) {
            // Storing "-1" rather than "" gives isEmpty and isUser a single vacancy marker.
            field = if (value.isEmpty()) "-1" else value
        }
    //昵称
    var nickname: String = "空席"
        set(value) {
            field = if (value.isEmpty()) "空席" else value
        }
    //头像
    var headUrl: String = ""
    //头像框
    var frameUrl: String = ""
    //金币
    var coins: Long = 0L
    //状态
    var state:Int = -1

    /**
     * 克隆一个麦位
     */
    fun copy(): SeatInfo {
        // The clone gets the same index and then every other field, so it can be changed without
        // affecting this seat.
        val seatInfo = SeatInfo(index)
        seatInfo.userId = userId
        seatInfo.nickname = nickname
        seatInfo.headUrl = headUrl
        seatInfo.frameUrl = frameUrl
        seatInfo.coins = coins
        seatInfo.state = state
        return seatInfo
    }

    /**
     * 是否包含当前的用户
     */
    fun isUser(userId:String): Boolean {
        // A vacant seat matches no one, even when the caller passes "-1".
        if (isEmpty()) return false
        return this.userId == userId
    }

    /**
     * 重置麦位信息
     */
    fun reset() {
        this.index = -1
        this.userId = "-1"
        this.nickname = "空席"
        this.frameUrl = ""
        this.headUrl = ""
    }

    /**
     * 更新麦位信息
     */
    fun update(userId:String, nickname:String, headUrl:String) {
        // This goes through the setters, so an empty userId makes the seat vacant.
        this.userId = userId
        this.nickname = nickname
        this.headUrl = headUrl
    }


    /**
     * 判断麦位信息是否为空
     */
    fun isEmpty(): Boolean {
        return userId.isEmpty() || userId == "-1"
    }
}
