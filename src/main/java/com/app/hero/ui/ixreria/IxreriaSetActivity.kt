/*
 * Shows the explanation screen for the mode and offers to turn it on or off. Two phrases in the
 * body text are colored by finding their positions in the string. A stored flag that defaults to
 * off is read once. It decides the button label and whether the forgot-password entry is shown. It
 * also decides whether IxreriaSetPwdActivity opens with a "step" extra of 2.
 */
package com.app.hero.ui.ixreria

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import app.util2.PrefsHelper

class IxreriaSetActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ixreria_set)
        // The top-left area only closes this screen.
        findViewById<View>(R.id.topLeftLayout).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titleTV).text = "青少年模式"
        var builder = SpannableString("\u4e3a\u4fc3\u8fdb\u9752\u5c11\u5e74\u5065\u5eb7\u6210\u957f\uff0cK\u6b4c\u8fbe\u4eba\u7279\u522b\u63a8\u51fa\uf9ba\u9752\u5c11\uf98e\u6a21\u5f0f\uff0c\u8be5\u6a21\u5f0f\u4e0b\u6211\u4eec\u4f18\u5148\u5bf9\u6838\u5fc3\u529f\u80fd\u505a\uf9ba\u9650\u5236\u548c\u4f18\u5316\uff0c\u4e5f\u5c06\u7ee7\u7eed\u81f4\uf98a\u4e8e\u4f18\u5316\u66f4\u591a\u573a\u666f\u3002\n\n\u5728\u2ed8\u5c11\u5e74\u6a21\u5f0f\u4e2d\uff0c\u6211\u4eec\u7cbe\u9009\uf9ba\u2f00\u6279\u7b26\u5408\u9752\u5c11\u5e74\u7684\u5185\u5bb9\u5448\u73b0\u5728\u9996\u9875\uff0c\u540c\u65f6\u9650\u5236\uf9ba\u5145\u503c\u548c\u4f7f\u7528K\u6b4c\u623f\u7b49\u529f\u80fd\u3002\n\n\u5f00\u542f\u9752\u5c11\u5e74\u6a21\u5f0f\u540e\uff0c\u7cfb\u7edf\u5c06\u2f83\u52a8\u5f00\u59cb\u65f6\u95f4\u9501\uff0c\u2ed8\u5c11\u5e74\u9ed8\u8ba4\u9650\u5236\u4f7f\u7528\u65f6\u6bb5\u4e3a\u6bcf\u65e5\u65e9\u4e0a6\u65f6\u81f3\u665a\u4e0a22\u65f6\uff0c\u9ed8\u8ba4\u9650\u5236\u4f7f\u2f64\u65f6\u957f\u4e3a\u6bcf\u65e540\u5206\u949f\uff0c\u5355\u65e5\u4f7f\u7528\u65f6\u95f4\u8d85\u8fc7\u5c06\u2f46\u65e0\u6cd5\u7ee7\u7eed\u4f7f\u7528\u3002\n\n\u5f00\u542f\u2ed8\u5c11\uf98e\u6a21\u5f0f\uff0c\u9700\u5148\u8bbe\u7acb\u72ec\u7acb\u5bc6\u7801\uff0c\u5982\u5fd8\u8bb0\u5bc6\u7801\u53ef\u901a\u8fc7\u53cd\u9988\u91cd\u7f6e\u5bc6\u7801")
        // Span bounds come from indexOf on the literal phrases, and each span covers its phrase's
        // length from that start.
        var stateBegin = builder.indexOf("每日早上6时至晚上22时")
        var stateEnd = builder.indexOf("每日40分钟")
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF9843")), stateBegin, stateBegin + "每日早上6时至晚上22时".length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF9843")), stateEnd, stateEnd + "每日40分钟".length, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.content_txt).text = builder

        val btn = findViewById<Button>(R.id.swith_ixreria_btn)
        // Read once in onCreate, so returning from another screen does not refresh the label or
        // the click behavior.
        val ixreriaModeStatus = PrefsHelper.getBooleanPref("IXRERIA_MODE_STATUS",false) //默认关闭
        if(!ixreriaModeStatus){
            // While the mode is off, the forgot-password entry is hidden and gets no click
            // handler.
            findViewById<View>(R.id.ixreria_forgetPWD).visibility = View.GONE
        }else{
            btn.text ="关闭青少年模式"
            findViewById<View>(R.id.ixreria_forgetPWD).setOnClickListener {
                startActivity(Intent(this,IxreriaForgetPwdActivity::class.java))
            }
        }

        // The click handler captures the value read at creation and sends step 2 only when the
        // mode was on.
        btn.setOnClickListener {
            if(!ixreriaModeStatus){
                startActivity(Intent(this,IxreriaSetPwdActivity::class.java))
            }else{
                var intent = Intent(this,IxreriaSetPwdActivity::class.java)
                intent.putExtra("step", 2)
                startActivity(intent)
            }
        }

    }
}
