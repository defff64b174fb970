package util

import android.content.Context
import app.util2.openWebPage
import com.app.hero.ui.page.web.WebParam

object CommonUtils {
    /** Opens the page of a room action (its url, under its title) in the app's web view. */
    fun openWeb(context: Context, param: WebParam) {
        openWebPage(param.url, param.title)
    }
}
