/*
 * Modal dialog with a title bar, a message and a grid of colored option buttons, all built in code
 * when the dialog is first created. Callers set the tag, listener and options before showing it,
 * because onCreate reads the options list once to lay out the buttons. Each option button reports
 * the tag and its own text to the listener and then dismisses the dialog. The message is measured
 * against the dialog's width and moved into a fixed-height scroll view when it is too tall. The
 * window is sized to 80 percent of the screen width.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import util.argbColor

import com.app.hero.ui.R

class OptionDialog(private val title:String, private val content:String,context:Context): Dialog(context,R.style.myDialogTheme) {
    /**
     * Null is allowed; clicks then only dismiss the dialog.
     */
    private var listener: OptionListener? = null
    /**
     * Each entry is button text and its text color, kept in insertion order, which fixes the
     * button order and how buttons pair into rows.
     */
    private val options = ArrayList<Pair<String, Int>>()
    /**
     * Passed unchanged to onOptionSelected so one listener can tell several dialogs apart;
     * defaults to 0.
     */
    private var tag = 0
    private var showCloseButton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot close the dialog, so it closes only through an
        // option button or the close area.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // 设置对话框的内容
        val baseLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val drawable = GradientDrawable().apply {
            setColor(argbColor(241, 241, 241, 1F))
            cornerRadius = 10F
        }
        // Clipping to the outline needs API 21; it keeps children inside the rounded background
        // corners, and on older versions children may draw over them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            baseLayout.clipToOutline = true
        }
        baseLayout.background = drawable
        baseLayout.setPadding(0, 0, 0, 20)

        val titleLayout = RelativeLayout(context)
        titleLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        baseLayout.addView(titleLayout)

        val titleView = TextView(context).apply {
            text = title
            setBackgroundColor(argbColor(249,102,129,1f))
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView.setPadding(30, 30, 30, 30)
        // The 50 px bottom margin leaves space between the title bar and the message below it.
        layoutParams.setMargins(0, 0, 0, 50)
        titleView.layoutParams = layoutParams
        titleLayout.addView(titleView)

        if(showCloseButton){
            titleView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
            val titleHeight = titleView.measuredHeight
            val closeLayout = RelativeLayout(context)
            val layoutParams1 = RelativeLayout.LayoutParams(160, titleHeight)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END)
            closeLayout.layoutParams = layoutParams1
            closeLayout.setOnClickListener {
                listener?.onClose()
                dismiss()
            }
            titleLayout.addView(closeLayout)

            val closeText = ImageView(context).apply {
                val param = RelativeLayout.LayoutParams(40,40)
                param.addRule(RelativeLayout.CENTER_IN_PARENT)
                this.layoutParams = param
                setImageResource(R.drawable.gdt_ic_express_close)
            }
            closeLayout.addView(closeText)
        }


        val contentView = TextView(context).apply {
            text = content
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            textSize = 15f
            this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 描边使文字加粗
            paint.strokeWidth = 0.5f
            paint.style = Paint.Style.FILL_AND_STROKE
        }
        // Measured at the width the message will actually get: the window is 80 percent of the
        // screen, less the 30 px side margins on each side. On a 1080 px wide screen that is 864 -
        // 60 = 804 px.
        contentView.measure(View.MeasureSpec.makeMeasureSpec((context.resources.displayMetrics.widthPixels * 0.80).toInt() - 60,View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        val contentHeight = contentView.measuredHeight
        // Messages taller than 240 px go into a scroll view capped at 240 px, so a long message
        // cannot push the buttons off the dialog; shorter ones are added directly with the same
        // margins.
        if(contentHeight > 240){
            val scrollView = ScrollView(context).apply {
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,240)
                lp.setMargins(30,0,30,60)
                this.layoutParams = lp
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
            }
            val contentLayout = LinearLayout(scrollView.context)
            contentLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            contentLayout.orientation = LinearLayout.VERTICAL
            contentLayout.addView(contentView)
            scrollView.addView(contentLayout)
            baseLayout.addView(scrollView)
        }else{
            // The params were set as LinearLayout params above, so this cast succeeds and the
            // margins match the scroll-view case.
            val layoutParams1 = contentView.layoutParams as? LinearLayout.LayoutParams
            layoutParams1?.setMargins(30,0,30,60)
            baseLayout.addView(contentView)
        }

        val buttonsLayout = LinearLayout(context)
        buttonsLayout.orientation = LinearLayout.VERTICAL
        buttonsLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        baseLayout.addView(buttonsLayout)
        // Buttons are placed two per row in option order; an even index starts a new row and the
        // following odd index joins it. With three options, one row holds options 0 and 1, and
        // option 2 sits alone in the next row.
        for (index in options.indices) {
            val view = options[index]
            val button = TextView(context)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            button.setPadding(20, 20, 20,20)
            button.layoutParams = lp
            button.text = view.first
            button.gravity = Gravity.CENTER
            button.setTextColor(view.second)
            val drawable = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 10F
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                button.clipToOutline = true
            }
            button.background = drawable
            // The listener is notified before the dialog is dismissed.
            button.setOnClickListener {
                listener?.onOptionSelected(tag,view.first)
                dismiss()
            }
            // A lone option is centered at 60 percent of the row width by empty views weighted 2,
            // 6 and 2.
            if(options.size == 1){
                val viewLayout = LinearLayout(context)
                viewLayout.orientation = LinearLayout.HORIZONTAL
                val lp1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp1.setMargins(20,0,20,10)
                viewLayout.layoutParams = lp1
                viewLayout.addView(View(context),LinearLayout.LayoutParams(0,0,2F))
                viewLayout.addView(button,LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,6F))
                viewLayout.addView(View(context),LinearLayout.LayoutParams(0,0, 2F))
                buttonsLayout.addView(viewLayout)
            } else if(index % 2 == 0){
                val viewLayout = LinearLayout(context)
                viewLayout.orientation = LinearLayout.HORIZONTAL
                val lp1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp1.setMargins(20,0,20,10)
                viewLayout.layoutParams = lp1
                viewLayout.addView(button,LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,10F))
                val line = View(context)
                // A blank view of weight 0.5 leaves a gap before the partner button. It is skipped
                // when this button is the last one, so a trailing odd button spans its whole row.
                if(index < options.size-1){
                    viewLayout.addView(line,LinearLayout.LayoutParams(0,0,0.5F))
                }
                buttonsLayout.addView(viewLayout)
            } else{
                // The last child is the row that the previous even index started, which is a
                // horizontal LinearLayout in every case.
                val viewLayout = (buttonsLayout.getChildAt(buttonsLayout.childCount -1)) as LinearLayout
                viewLayout.addView(button,LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,10F))
            }
        }
        setContentView(baseLayout)

        // 设置对话框的宽度为屏幕宽度的80%
        val displayMetrics = context.resources.displayMetrics
        // Uses the same 80 percent width that the message was measured against.
        val targetWidth = (displayMetrics.widthPixels * 0.80).toInt()
        window?.setLayout(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    /**
     * Only options added before the dialog is first created appear, since the buttons are built in
     * onCreate.
     */
    fun addOption(text: String, textColor: Int) {
        options.add(Pair(text,textColor))
    }

    fun setTag(tag: Int){
        this.tag = tag
    }
}
