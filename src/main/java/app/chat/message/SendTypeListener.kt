/*
 * Receives the numeric send type chosen in the send options panel.
 */
package app.chat.message

interface SendTypeListener{
    fun onSendTypeSelected(type: Int)
}
