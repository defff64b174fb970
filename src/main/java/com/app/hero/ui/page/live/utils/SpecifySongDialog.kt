/*
 * Wraps a non-cancelable AlertDialog that counts down while waiting for the chosen user to start
 * singing. The first button calls onStart(false) and the second calls onGiveUp; when
 * sptHighDefinition is set, a third button calls onStart(true). The caller moves the countdown
 * along through updateCountdown, and cancel, dismiss and show go straight to the inner dialog.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.hero.util.AvatarLoader
import app.hero.util.buildAlertDialog
import app.hero.util.inflater
import app.live.databinding.LiveCpSpecifySingBinding
import app.model6.ImageConfig
import com.app.hero.ui.R

/**
 * The dialog used for waiting specified user to sing.
 */
class SpecifySongDialog(
    private val figureShow:ImageConfig?,
    private val sptHighDefinition:Boolean,
    private val context: Activity,
    private val remainTime: Int,
    private val onStart: (Boolean) -> Unit,
    private val onGiveUp: () -> Unit
) : DialogInterface{

    /**
     * Assigned at the start of the builder block, before updateCountdown reads it in that same
     * block.
     */
    private lateinit var binding: LiveCpSpecifySingBinding
    private val dialog : AlertDialog = context.buildAlertDialog(R.style.Live_Theme_Dialog_Alert) {
        binding = LiveCpSpecifySingBinding.inflate(this.context.inflater())
        binding.firstButton.setOnClickListener {
            onStart(false)
        }
        binding.secondButton.setOnClickListener {
            onGiveUp()
        }
        // With high definition supported, the first button gets the smooth label and the third
        // button gives the high-definition start.
        if(sptHighDefinition){
            binding.firstButton.setText(R.string.specify_start_song_smooth)
            binding.thirdButton.visibility = View.VISIBLE
            binding.thirdButton.setOnClickListener {
                onStart(true)
            }
        }
        // Sets the starting state: a remainTime of 10 shows "10s", while 0 or less shows the
        // expired state at once.
        updateCountdown(remainTime)

        if(figureShow != null){
            AvatarLoader.load(figureShow, context , binding.figureLayout)
        }

        setView(binding.root)
        // Back presses and outside touches do not close the dialog, so it closes only through
        // cancel or dismiss.
        setCancelable(false)

    }

    override fun cancel() {
        dialog.cancel()
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    fun show(){
        dialog.show()
    }

    /**
     * Any value above zero only updates the title, for example 3 gives "3s". Zero or less hides
     * the title and buttons and shows the subtitle.
     */
    fun updateCountdown(timestamp: Int){
        if(timestamp > 0){
            binding.title.text = "${timestamp}s"
        }else{
            binding.subtitle.visibility = View.VISIBLE
            binding.title.visibility = View.INVISIBLE
            binding.firstButton.visibility = View.INVISIBLE
            binding.secondButton.visibility = View.INVISIBLE
            // The third button is only hidden if it is visible, and INVISIBLE keeps the space it
            // takes in the layout.
            binding.thirdButton.takeIf { it.isVisible }?.visibility =  View.INVISIBLE
        }
    }

}
