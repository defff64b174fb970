package app.factory

/**
 * Sends one room state report through [repository]; the result is the server's reply or the
 * failure.
 */
class LogSenderUseCase(private val repository: RoomLogSender) {

    suspend operator fun invoke(userId: Long, roomId: Int, code: String, event: LiveStateEvent) =
        repository.postRoomLog(userId, roomId, code, event)
}
