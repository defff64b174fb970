package image

import app.download2.AccountDbManager

/** The image addresses of users, as the account store keeps them. */
class ImageUrls private constructor() {
    /** The user's avatar, or an empty address when the store has none. */
    fun getAvatarUrl(userId: Long): String = AccountDbManager.getInstance().getHeadUrl(userId.toString()) ?: ""

    companion object {
        private val instance = ImageUrls()

        @JvmStatic
        fun getInstance(): ImageUrls = instance
    }
}
