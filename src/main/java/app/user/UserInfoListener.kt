/*
 * Callback interface through which an implementer receives a user's ID, avatar URL and nickname.
 */
package app.user

interface UserInfoListener {
    /**
     * 接收用户ID、头像地址和昵称
     */
    fun onUserInfo(userId: String, headUrl: String, userName: String)
}
