/*
 * Shows the panel of extra send options and reports each tap as a number to a weakly held
 * SendTypeListener: photo 1, camera 2, gift 3, file 4. The family flag travels in the fragment
 * arguments and hides the gift entry.
 */
package app.chat.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.app.hero.ui.R
import java.lang.ref.WeakReference

/**
 * 加号功能列表
 */
class SendOptionsFragment(): Fragment(), View.OnClickListener {
    /** Callers pass whether the chat is a family chat; kept in the arguments, a re-created copy keeps it. */
    constructor(isFamily: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("isFamily", isFamily) }
    }

    /**
     * Defaults to false when there are no arguments, as happens with the no-argument constructor
     * alone.
     */
    private val isFamily get() = arguments?.getBoolean("isFamily") ?: false

    private var listenerRef: WeakReference<SendTypeListener>? = null
    private var rootView: View? = null

    /**
     * A null view, or any view other than the four option layouts, is ignored; nothing is sent
     * once the listener has been collected.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.send_msg_photo ->{
                    listenerRef?.get()?.onSendTypeSelected(1)
                }
                R.id.send_msg_camera ->{
                    listenerRef?.get()?.onSendTypeSelected(2)
                }
                R.id.send_msg_gift ->{
                    listenerRef?.get()?.onSendTypeSelected(3)
                }
                R.id.send_msg_file ->{
                    listenerRef?.get()?.onSendTypeSelected(4)
                }
            }
        }
    }

    /**
     * Fragment 的视图已经创建并绑定到 Activity 后调用
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.findViewById<LinearLayout>(R.id.send_msg_photo)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.send_msg_camera)?.setOnClickListener(this)
        // 家族群聊时不展示赠送礼物
        if(isFamily){
            // Hidden and given no click listener, so type 3 is never reported in family chats.
            rootView?.findViewById<LinearLayout>(R.id.send_msg_gift)?.visibility = View.GONE
        } else {
            rootView?.findViewById<LinearLayout>(R.id.send_msg_gift)?.setOnClickListener(this)
        }
        rootView?.findViewById<LinearLayout>(R.id.send_msg_file)?.setOnClickListener(this)
    }

    /**
     * Held weakly so the panel does not keep its host alive.
     */
    fun setListener(listener: SendTypeListener){
        this.listenerRef = WeakReference(listener)
    }

    /**
     * 加载视图
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept because onViewCreated looks up the option views through it rather than through the
        // view it is passed.
        rootView =  inflater.inflate(R.layout.msg_content_send_other_layout, container, false)
        return rootView
    }
}
