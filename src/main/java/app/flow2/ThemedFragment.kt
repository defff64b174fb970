/*
 * Inflates each subclass's layout through a scaled, AppCompat-themed inflater and passes the root
 * to initViews before returning it. onCreateView is final, so subclasses supply only the layout id
 * and the view setup.
 */
package app.flow2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.flow3.createScaledContext
import androidx.appcompat.view.ContextThemeWrapper
import com.app.hero.ui.R

abstract class ThemedFragment : Fragment() {
    abstract fun getLayoutId(): Int
    abstract fun initViews(rootView: View)

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate through a density-adjusted context wrapped in the AppCompat light theme
        val themeWrapper = ContextThemeWrapper(inflater.context.createScaledContext(), R.style.Theme_AppCompat_Light_NoActionBar)
        val themedInflater = inflater.cloneInContext(themeWrapper)

        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies layout params.
        val view = themedInflater.inflate(getLayoutId(), container, false)
        initViews(view)
        return view
    }
}
