/*
 * Base fragment for live-room audience pages that turns taps on a user into dialogs and passes the
 * bottom window inset on to subclasses. Its view models are scoped to the activity, so sibling
 * fragments in the same activity share them. Once the view exists, every insets dispatch reaches
 * applyBottomInset. Selecting a user opens a PreviewCarDialog seeded with the car id from live
 * info state. That dialog's callback then opens the user info dialog by id.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.audio.volume.UserInfoDialogs
import app.dialog2.PreviewCarDialog
import app.hero.util.fragmentGlide
import app.hero.util.navigationBarsBottom
import com.app.hero.model.ExtendedSong
import com.app.hero.model.TextProvider
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.bumptech.glide.RequestManager

abstract class BaseAudienceFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so state set here is seen by every audience fragment in it.
     */
    protected val audienceViewModel: AudienceViewModel by activityViewModels()
    protected val bottomSheetViewModel: LiveBottomSheetViewModel by activityViewModels()
    protected val glideManager: RequestManager by fragmentGlide()
    /**
     * Runs on every insets dispatch, not just once, so implementations must be safe to repeat.
     */
    protected abstract fun applyBottomInset(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat)
    private val liveInfoViewModel: LiveInfoViewModel by activityViewModels()

    protected fun ExtendedSong.onUserSelected() = showUserActionDialog(userId)

    protected fun ExtendedSong.openUserProfile() {
        with(UserInfoDialogs) {
            this@BaseAudienceFragment.showUserInfo(this@openUserProfile)
        }
    }

    protected fun TextProvider.showUserActionDialog(userId: String) {
        // Null when live info has no state yet, in which case the dialog gets a null car id.
        val userCarId = liveInfoViewModel.uiState.value?.userCarId
        PreviewCarDialog(
            requireActivity(),
            label,
            title3,
            subtitle,
            hint,
            userCarId,
            userId
        ) { userid, levelNumber, danmuColor ->
            sendAction(userid, levelNumber, danmuColor)
        }.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after the view exists; the listener only forwards the inset and adjusts
        // nothing itself.
        ViewCompat.setOnApplyWindowInsetsListener(view, ::applyWindowInsets)
    }

    private fun applyWindowInsets(v: View, insetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        applyBottomInset(insetsCompat.navigationBarsBottom, insetsCompat)
        // Returns the insets unconsumed so child views still receive them.
        return insetsCompat
    }

    private fun sendAction(userid: String, levelNumber: String?, danmuColor: String?) {
        with(UserInfoDialogs) {
            this@BaseAudienceFragment.showUserInfoById(userid, levelNumber, danmuColor)
        }
    }
}
