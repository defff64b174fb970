/*
 * Sends the user to one of two login screens and forwards caller-supplied extras to both.
 * Construction records whether the account database holds any stored user infos and prepares both
 * intents. putExtra and putExtras then write onto both intents, and start or startForResult pick
 * which one to launch. Extras must therefore be added before a launch call, and the account check
 * is not refreshed after construction.
 */
package app.account.binding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.download2.AccountDbManager
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.RecentLoginStateActivity
import java.io.Serializable

class LoginLauncher(private val activity: Activity) {

    private var recentLoginIntent: Intent? = null
    private var loginDialogIntent: Intent? = null

    /**
     * Computed once in init; true only when getAllUserInfos returns a non-null, non-empty
     * collection.
     */
    private val hasRecentAccounts: Boolean

    init {
        val allInfos =
            AccountDbManager.getInstance().getAllUserInfos()
        hasRecentAccounts =
            (allInfos != null
                    && allInfos.size > 0)

        // Both intents are created here and nothing sets them back to null, which the non-null
        // assertions in the launch methods rely on. Each carries a "requestCode" extra of 200,
        // separate from the requestCode argument of startForResult.
        recentLoginIntent = Intent(
            activity,
            RecentLoginStateActivity::class.java
        ).apply {
            putExtra("requestCode", 200)
        }

        loginDialogIntent = Intent(
            activity,
            LoginShowDialogActivity::class.java
        ).apply {
            putExtra("requestCode", 200)
        }
    }

    /**
     * Copies the value onto both intents, using the putExtra overload for its runtime type. Branch
     * order decides the overload: a String matches before CharSequence, and primitive arrays match
     * before Serializable. An object that is both Parcelable and Serializable is stored as
     * Parcelable. A null, or a value that matches no branch, is dropped without error.
     */
    fun  putExtra(keyWord: String, value: Any?) {
        when (value) {
            is Byte -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Char -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Long -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Float -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Double -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Short -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Boolean -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is IntArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is ByteArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is String -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is CharArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is LongArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is FloatArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Parcelable -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is ShortArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is DoubleArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is BooleanArray -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is CharSequence -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }

            is Serializable -> {
                recentLoginIntent?.putExtra(keyWord, value)
                loginDialogIntent?.putExtra(keyWord, value)
            }
        }
    }

    /**
     * A Bundle has all its mappings copied, and an Intent has its extras copied; any other value,
     * including null, is ignored.
     */
    fun putExtras(value: Any?) {
        when (value) {
            is Bundle -> {
                recentLoginIntent?.putExtras(value)
                loginDialogIntent?.putExtras(value)
            }

            is Intent -> {
                recentLoginIntent?.putExtras(value)
                loginDialogIntent?.putExtras(value)
            }
        }
    }

    /**
     * 仅根据账号状态启动登录界面，不关心回调。
     */
    fun start(immediately: Boolean) {
        // The recent-account screen opens only when three things hold: the current or default user
        // needs activation, recent accounts existed at construction, and immediately is false. For
        // example, with needsActivation and hasRecentAccounts both true, immediately false opens
        // RecentLoginStateActivity, while immediately true opens LoginShowDialogActivity. Every
        // other case opens the dialog.
        if (AccountDbManager.getInstance()
                .needsActivation(AccountDbManager.getInstance().getLoginUserIdOrDefault())
        ) {
            if (hasRecentAccounts && !immediately) {
                activity.startActivity(recentLoginIntent!!)
            } else {
                activity.startActivity(loginDialogIntent!!)
            }
        } else {
            activity.startActivity(loginDialogIntent!!)
        }
    }

    /**
     * 根据账号状态选择不同的登录界面，
     * 由调用者通过 requestCode 处理返回结果。
     */
    fun startForResult(immediately: Boolean, requestCode: Int) {
        // Makes the same choice as start. The requestCode argument comes back in the caller's
        // onActivityResult, while the intent's own "requestCode" extra stays 200.
        if (AccountDbManager.getInstance()
                .needsActivation(AccountDbManager.getInstance().getLoginUserIdOrDefault())
        ) {
            if (hasRecentAccounts && !immediately) {
                activity.startActivityForResult(recentLoginIntent!!, requestCode)
            } else {
                activity.startActivityForResult(loginDialogIntent!!, requestCode)
            }
        } else {
            activity.startActivityForResult(loginDialogIntent!!, requestCode)
        }
    }
}
