/*
 * Full-screen slot machine page. It hides the action bar, colors the status bar, inflates
 * SlotGameBinding, and adds a SlotMachineFragment to the container only on first creation. The
 * close button finishes the activity.
 */
package com.app.hero.common.slot.ui

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.binding.SlotGameBinding
import app.core.DimenIds
import app.core.ViewIds
import app.slot.SlotMachineFragment

/**
 * 老虎机游戏页面
 * 使用Fragment模式实现
 */
class SlotGameActivity : AppCompatActivity() {

    private lateinit var binding: SlotGameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 隐藏默认ActionBar
        supportActionBar?.hide()

        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.statusBarColor exists only from Lollipop on, hence the version check.
            window.statusBarColor = ContextCompat.getColor(this, DimenIds.statusBarColor)
        }

        // 初始化ViewBinding
        binding = SlotGameBinding.inflate(layoutInflater)

        // The content view is set before the transaction so that ViewIds.fragmentContainer is in
        // the hierarchy when the fragment is attached.
        setContentView(binding.root)

        // 添加 SlotMachineFragment
        if (savedInstanceState == null) {
            // On recreation the FragmentManager restores the fragment it already holds, so adding
            // it again here would create a second one.
            supportFragmentManager.beginTransaction()
                .add(ViewIds.fragmentContainer, SlotMachineFragment.newInstance("参数1"))
                .commit()
        }

        // 关闭按钮点击事件
        binding.closeButton.setOnClickListener {
            finish()
        }
    }

    companion object
}
