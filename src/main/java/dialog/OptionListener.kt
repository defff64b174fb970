/*
 * Callbacks from OptionDialog: an option's tag and text, or closing.
 */
package dialog

interface OptionListener {
    /**
     * 按钮点击的回调方法
     */
    fun onOptionSelected(tag:Int, title: String)
    fun onClose()
}
