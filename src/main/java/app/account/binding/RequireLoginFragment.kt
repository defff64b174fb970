/*
 * Shows the require-login layout and, when login_prompts_tv2 is tapped, starts a login screen for
 * result from the hosting activity.
 */
package app.account.binding

import android.view.View
import app.flow2.ThemedFragment
import app.util2.AppLog
import com.app.hero.ui.R

class RequireLoginFragment: ThemedFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_require_login

    override fun initViews(rootView: View) {
        rootView.findViewById<View>(R.id.login_prompts_tv2).setOnClickListener {
            AppLog.logKlog("RequireLoginFragment   requireActivity()  " + requireActivity())
            val launcher = LoginLauncher(requireActivity())
            launcher.putExtra("start_activity_state", true)
            // Passes false where the adapter's more-accounts button passes true; both use request
            // code 200.
            launcher.startForResult(false, 200)
        }
    }
}
