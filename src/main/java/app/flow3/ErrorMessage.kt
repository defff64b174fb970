/*
 * Turns any Throwable into a user-facing message. The exception's code picks a server, network,
 * security or unknown-error string; any other code falls back to the exception's localized
 * message.
 */
package app.flow3

import android.content.res.Resources
import com.app.hero.model.toLiveException
import java.net.HttpURLConnection
import com.app.hero.ui.R

fun Throwable.errorMessage(resources: Resources): String {
    val exception = this.toLiveException()
    val message = when (exception.code) {
        HttpURLConnection.HTTP_FORBIDDEN,
        HttpURLConnection.HTTP_NOT_FOUND,
        4008,
        HttpURLConnection.HTTP_INTERNAL_ERROR,
        HttpURLConnection.HTTP_NOT_IMPLEMENTED,
        HttpURLConnection.HTTP_UNAVAILABLE,
        4004 -> resources.getString(R.string.cmp_error_server)
        HttpURLConnection.HTTP_BAD_GATEWAY,
        HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
        4002,
        4003 -> resources.getString(R.string.cmp_error_network)
        4001 -> resources.getString(R.string.cmp_error_security)
        4005 -> resources.getString(R.string.cmp_error_unknown)
        else -> exception.localizedMessage
    }

    // Codes outside the table whose localized message is null or empty end with the generic
    // unknown-error string.
    return if (message.isNullOrEmpty()) resources.getString(R.string.cmp_error_unknown) else message
}
