/*
 * Writes five integers into a ByteSink in a fixed order. The repository's platform and channel
 * come first, then the account id converted by toIntOrZero, then the two constructor integers.
 */
package app.gift

import app.binding.AppRemoteRepository
import app.crypto.toIntOrZero
import app.network.ByteSink

/**
 * 依次写入旧版查询参数：默认值、账号编号及两个整型字段。
 */
private class LegacyQueryBuilder(
    private val squidAccountHerId: String,
    private val secondFlowingEdgeId: Int,
    private val sideHerId: Int
) : (ByteSink) -> Unit {

    override fun invoke(sink: ByteSink) {
        sink.setLength(AppRemoteRepository.platform)
        sink.setLength(AppRemoteRepository.channelId)
        sink.setLength(squidAccountHerId.toIntOrZero())
        sink.setLength(secondFlowingEdgeId)
        sink.setLength(sideHerId)
    }
}
