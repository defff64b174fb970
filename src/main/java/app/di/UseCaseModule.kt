/*
 * Wraps the given RoomLogSender in a new LogSenderUseCase per call.
 */
package app.di

import app.factory.LogSenderUseCase
import app.factory.RoomLogSender

object UseCaseModule {
    fun provideUseCase(repository: RoomLogSender): LogSenderUseCase {
        return LogSenderUseCase(repository)
    }
}
