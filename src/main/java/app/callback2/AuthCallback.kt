/*
 * Receives one of two results: a possibly null user profile, or a possibly null error text.
 */
package app.callback2

import app.live.model.UserProfile

interface AuthCallback {
    fun onSuccess(userInfo: UserProfile?)

    fun onError(errorStr: String?)
}
