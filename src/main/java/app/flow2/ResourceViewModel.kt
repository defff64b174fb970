/*
 * Gives the base view model the application's resources and exposes loading by id, the shared UI
 * state flow, and the current user's id as text or number.
 */
package app.flow2

import android.content.res.Resources
import app.core.CurrentUser
import com.app.hero.ui.context.HeroApplication

abstract class ResourceViewModel<V, I, E : UiEvent> : ViewModelBase<V, I, E>() {
    protected final override val resources2: Resources
        get() {
            return HeroApplication.getInstance().getResources()
        }

    fun loadById(id: Long) {
        onLoadById(id)
    }

    fun observeUiState() = uiEventFlow

    protected fun findLocalString(): String {
        return CurrentUser.userId
    }

    protected fun findLocalLong(): Long {
        return CurrentUser.userIdLong
    }
}
