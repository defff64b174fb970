/*
 * Mirrors the typed gift count into the input view: the button is enabled only for non-empty text,
 * and empty input shows a hint string instead.
 */
package com.app.hero.ui.page.live.components

import android.content.Context
import com.app.hero.ui.R
import app.live.databinding.LiveGiftCountInputBinding

// 根据输入的礼物数量切换按钮可用状态，输入为空时显示提示文字
internal class GiftCountInputHandler(
    private val binding: LiveGiftCountInputBinding,
    private val context: Context,
) : suspend (String) -> Unit {
    override suspend fun invoke(message: String) = binding.run {
        button.isEnabled = message.isNotEmpty()
        text.text = message.ifEmpty { context.getString(R.string.input_gift_count_tips) }
    }
}
