/*
 * Turns each Pair of strings into one LevelViewHolder row. The row shows first and second joined
 * into a single SpannableString with separate size and color spans for each part.
 */
package com.app.hero.ui.me

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import util.argbColor
import com.app.hero.ui.R
import kotlin.Pair

class LevelAdapter(
    private val activity: Activity,
    private val infoList: List<Pair<String, String>> ) : RecyclerView.Adapter<LevelViewHolder>() {
    /**
     * The first string is drawn at 18dp in black, and the second at 15dp in the color argbColor
     * builds from 104, 101, 101 and 1.0f. Example: Pair("Lv5", " Singer") gives a 10-character
     * text with spans at 0–3 and 3–10.
     */
    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        val info = infoList[position]
        val levelStr = info.first
        val ssBuilder: SpannableString = SpannableString(levelStr + info.second)
        ssBuilder.setSpan(AbsoluteSizeSpan(18, true), 0, info.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssBuilder.setSpan(ForegroundColorSpan(Color.BLACK), 0, info.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssBuilder.setSpan(AbsoluteSizeSpan(15, true),
            info.first.length, ssBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssBuilder.setSpan(
            ForegroundColorSpan(
                argbColor(
                    104,
                    101,
                    101,
                    1.0f
                )
            ),
            info.first.length, ssBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.getLevelText().text = ssBuilder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        // The row is inflated without being attached, so that RecyclerView can attach it itself.
        val convertView: View = LayoutInflater.from(parent.context).inflate(R.layout.level_holder_layout, parent, false)
        return LevelViewHolder(convertView)
    }


    override fun getItemCount(): Int {
        return infoList.size
    }

}
