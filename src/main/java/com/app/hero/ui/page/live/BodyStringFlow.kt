/*
 * Turns each ResponseBody from the upstream flow into its text, one body at a time, by wrapping
 * the downstream collector; nothing is read until collect is called.
 */
package com.app.hero.ui.page.live

import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 只读取响应体字符串（map fun(ResponseBody)->String）。

internal class BodyStringFlow(
    private val upstream: Flow<ResponseBody>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(BodyStringCollector(collector))
    }

    private class BodyStringCollector(
        private val collector: FlowCollector<String>,
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            // 读取字符串并关闭响应。
            val text = value.use { it.string() }
            // The body is already closed here, so downstream gets only the string.
            collector.emit(text)
        }
    }
}
