/*
 * Shows one of two music fragments, chosen by an integer carried in the launching intent.
 * startContainerActivity writes a Content's value under the "fType" extra. onCreate reads it back,
 * finds the matching Content by reflecting over the companion's properties, and places the
 * matching fragment in android.R.id.content.
 */
package com.app.hero.ui.page.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.flow3.createScaledContext
import app.hero.flow.HostMusicSearchFragment
import app.hero.flow.LiveHostMusicFragment
import com.gyf.immersionbar.ImmersionBar
import kotlin.jvm.JvmInline
import kotlin.reflect.full.companionObject
import kotlin.reflect.full.memberProperties

class ContainerActivity : ContainerActivityBase(){

    companion object ContainerLauncher {
        private const val CONTENT_INTENT_KEY = "fType"

        private fun getContentFromIntent(intent: Intent): Content {
            val type = intent.getIntExtra(CONTENT_INTENT_KEY, 0)
            // A missing extra reads as 0, which matches no Content, so the lookup throws during
            // onCreate.
            return findContentByValue(Content.Companion, type)
        }

        private fun putContentIntoIntent(intent: Intent, content: Content) {
            val type = content.let { it.value}
            intent.putExtra(CONTENT_INTENT_KEY, type)
        }

        // 在 Content 的伴生对象中查找 value 对应的 Content，找不到则抛出异常
        private fun findContentByValue(contentType: Content.Companion, value: Int): Content {
            // Each companion property getter is called with the companion as receiver; e.g. value
            // 2 skips LIVE_HOST_MUSIC_EDIT (1) and returns LIVE_HOST_MUSIC_SEARCH (2). Any
            // non-Content property added there would break the cast.
            Content::class.companionObject!!.memberProperties.forEach {
                val content = it.getter.call(contentType) as Content
                if (content.value == value) {
                    return content
                }
            }
            throw IllegalArgumentException("Invalid value: $value")
        }

        // 启动 ContainerActivity 并展示指定内容
        fun Fragment.startContainerActivity(content: Content) {
            // requireContext throws if the fragment is not attached.
            val intent = Intent(requireContext(), ContainerActivity::class.java)
            putContentIntoIntent(intent, content)
            startActivity(intent, null)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentNavigationBar()
            .navigationBarDarkIcon(true)
            .init()
        // The transaction is committed even when no case matched and nothing was replaced.
        supportFragmentManager.beginTransaction().also {
            when(getContentFromIntent(this.intent)){
                Content.LIVE_HOST_MUSIC_EDIT -> it.replace(android.R.id.content, LiveHostMusicFragment())
                Content.LIVE_HOST_MUSIC_SEARCH -> it.replace(android.R.id.content, HostMusicSearchFragment())
                else -> {}
            }
        }.commit()
    }

    // 定义一个值类来表示不同的内容类型
    @JvmInline
    value class Content(val value: Int) {

        companion object {
            /**
             * Values must stay unique, since only the integer crosses the intent and lookup
             * returns the first match.
             */
            val LIVE_HOST_MUSIC_EDIT = Content(1)
            val LIVE_HOST_MUSIC_SEARCH = Content(2)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.createScaledContext())
    }
}
