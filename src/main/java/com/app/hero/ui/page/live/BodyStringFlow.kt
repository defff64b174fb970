package com.app.hero.ui.page.live

import okhttp3.ResponseBody as Response2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 只读取响应体字符串（map fun(Response2)->String）。

internal class BodyStringFlow(
    private val upstream: Flow<Response2>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(BodyStringCollector(collector))
    }

    private class BodyStringCollector(
        private val collector: FlowCollector<String>,
    ) : FlowCollector<Response2> {
        /**
         * use closes the response even if reading fails; the exception then propagates and nothing
         * is emitted.
         */
        override suspend fun emit(value: Response2) {
            // 读取字符串并关闭响应。
            val text = value.use { it.string() }
            collector.emit(text)
        }
    }
}
