/*
 * Search screen built on HostMusicHiltFragment. It inflates an input bar, keeps that bar below the
 * status bar, and routes back-button taps to the activity's back dispatcher. Pressing the
 * keyboard's search action sends HostAction.Search with the typed text to the view model and hides
 * the keyboard. Status and navigation bar styling is applied once the view exists.
 */
package app.hero.flow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.hero.util.getInsetsStatusBarHeight
import app.live.databinding.ButtonEditTextBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicHiltFragment
import com.gyf.immersionbar.ImmersionBar

class HostMusicSearchFragment : HostMusicHiltFragment() {
    init {
        // Set at construction, so every instance carries this bundle before it is attached.
        arguments =
            Bundle().apply {
                putInt("class", R.string.live_host_music_21)
            }
    }

    private val inputMethodManager by lazy {
        // The safe cast yields null rather than throwing if the service is not an
        // InputMethodManager; hiding the keyboard is then skipped.
        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        super.onCreateView(inflater, container, savedInstanceState).also {
            // Must come before ButtonEditTextBinding.bind below, because that binding finds the
            // button and input by id under the root, and those views exist only after the stub
            // inflates.
            binding.input.inflate()
            // Applies the status-bar height as the input's top margin each time insets are
            // dispatched, and returns the insets unchanged so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, insetsCompat: WindowInsetsCompat ->
                with(binding.input) {
                    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).let {
                        it.topMargin = insetsCompat.getInsetsStatusBarHeight()
                        it
                    }
                }
                insetsCompat
            }
            ButtonEditTextBinding.bind(binding.root).run {
                button.setOnClickListener { _ ->
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                // Returning true for every action means the editor's default handling never runs,
                // even for actions other than search.
                input.setOnEditorActionListener { view, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        viewModel.handleIntent(HostAction.Search(view.text.toString()))
                        inputMethodManager.let {
                            it?.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                    }
                    true
                }
            }
        }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the base class's view setup is done before the bar styling is
        // applied.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .transparentNavigationBar()
            .navigationBarDarkIcon(true)
            .init()
    }
}
