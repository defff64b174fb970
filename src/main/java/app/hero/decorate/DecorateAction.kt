/*
 * Sealed set of decoration actions, so a when over them can cover all four without an else branch.
 */
package app.hero.decorate

import com.app.hero.ui.page.web.WebCommand

sealed interface DecorateAction {
    class WebCommandAction(val webCommand: WebCommand): DecorateAction
    object ResetAction: DecorateAction
    class LoadUrlAction(val url: String?, val version: Int?): DecorateAction
    object ReloadAction: DecorateAction
}
