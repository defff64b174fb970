/*
 * Renders each Chapter of one ChannelInfo as a mini relation row and sends delete, request and
 * choose-name taps back through OnRelationActionListener. onBindViewHolder chooses one of three
 * layouts by the chapter's type. It then adds an intimacy badge whose colors come from the
 * channel's total, and finally sets the request button label. editMode and listener are the only
 * mutable state, and both are read only when a row is bound or clicked. Because RecyclerView
 * reuses holders, every branch sets or clears the views that other branches change.
 */
package app.hero.adapter

import app.download2.AccountDbManager
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.app.hero.ui.tools.CustomCardView
import app.image.ImageLoader
import app.model4.Chapter
import app.model4.ChannelInfo
import app.util2.AppLog
import util.argbColor
import util.setHidden
import util.withAlpha

/**
 * Binds each entry of one ChannelInfo's items as a mini cell. Channel-wide values (total,
 * iconUrl, name) style every row alike.
 */
class RelationDetailMiniAdapter(
    private val activity: Activity?,
    relationInfo: ChannelInfo,
    private val userId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, yet getItemCount forces items non-null, so items must be set before the list
     * is laid out.
     */
    private var relationInfo: ChannelInfo? = relationInfo
    /**
     * Read only in onBindViewHolder, and setEditMode does not notify, so the caller must refresh
     * rows before delete buttons appear or disappear.
     */
    private var editMode = false
    /**
     * When null, the delete, request and choose-name taps do nothing.
     */
    private var listener: OnRelationActionListener? = null

    /**
     * Each callback gets the whole ChannelInfo and the adapter position rather than the Chapter,
     * so the receiver must look up items[position] itself.
     */
    interface OnRelationActionListener {
        fun onDeleteRelation(relationInfo: ChannelInfo?, position: Int)
        fun onRequest(relationInfo: ChannelInfo?, position: Int)
        fun onChooseName(relationInfo: ChannelInfo?, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.relation_detail_cell_mini_layout, parent, false)
        return MiniViewHolder(view)
    }

    /**
     * Reads the chapter with getOrNull, so a position outside items gives a null chapter and a
     * null type, which falls into the else branch as a content-only row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val miniHolder = holder as MiniViewHolder
        val item = relationInfo
        val chapter = item?.items?.getOrNull(position)
        // The channel-wide total defaults to 0 and is used here only for the button label, where
        // the value 6 picks the other text.
        val level = item?.total?:0
        val interLevel = chapter?.type
        val uid = chapter?.uid
        val nickname = chapter?.name
        val avatar = chapter?.avatar
        val invited = chapter?.invited == true
        val label = chapter?.nicknameLabel
        // intimacyLevel is the text shown in the duration view (defaults to "0"). The numeric
        // intimacy (defaults to 0) decides whether the level badge is shown.
        val intimacyLevel = chapter?.intimacyLevel?:"0"
        val intimacy = chapter?.intimacy?:0
        // Delete button: only show in edit mode if uid > 0
        if (editMode && !uid.isNullOrEmpty() && uid.toInt() > 0) {
            miniHolder.deleteConstraint?.visibility = View.VISIBLE
            // The click handler is rebound on every bind so that it carries this row's current
            // position.
            miniHolder.deleteConstraint?.findViewById<View>(R.id.delRelationBtn)?.setOnClickListener { v -> onDeleteClicked(position, v) }
        } else {
            miniHolder.deleteConstraint?.visibility = View.GONE
        }

        // Left icon
        ImageLoader.loadUrl(miniHolder.iconFrame, item?.iconUrl)

        // UI mode by interLevel
        miniHolder.chooseNameTips?.setHidden(true)
        // Tips are hidden and unhooked before the type switch, because a reused holder may still
        // show tips from an earlier type-3 row. Only the type-3 branch can show them again.
        miniHolder.chooseNameTips?.setOnClickListener(null)
        // Switches on the chapter's type. 3 is a user row with avatar and name, 1 is a row with
        // the request button and content text, and any other value, including null, is the same
        // content row without the button.
        when (interLevel) {
            3 -> {
                // Show user avatar and name
                miniHolder.button?.visibility = View.GONE
                miniHolder.tripText?.visibility = View.GONE
                ImageLoader.loadUrlWithPlaceholder(miniHolder.icon, avatar, R.drawable.user_def_icon2)
                miniHolder.userNameText?.text = nickname
                miniHolder.userNameText?.visibility = View.VISIBLE
                miniHolder.icon?.setOnClickListener { onAvatarClicked(chapter, it) }

                // Choose name tips visibility
                if (userId == AccountDbManager.getInstance()?.currentUserId && invited) {
                    miniHolder.chooseNameTips?.setHidden(false)
                    // The first string is used while a nickname apply is pending, the second when
                    // none is pending.
                    miniHolder.chooseNameTips?.text = if (chapter?.hasPendingNicknameApply == true) {
                        "修改称呼申请中>"
                    } else {
                        "选择对TA的称呼>"
                    }
                    miniHolder.chooseNameTips?.setOnClickListener { v -> onChooseNameClicked(position, v) }
                }

                // Nickname styles
                val hideName = label.isNullOrEmpty()
                miniHolder.nameLevelFrame?.setHidden(true) // initial hidden until level known
                miniHolder.userNameText?.gravity = Gravity.CENTER
                miniHolder.bgIcon?.visibility = if (hideName) View.INVISIBLE else View.VISIBLE
                miniHolder.nameText?.setHidden(hideName)
                miniHolder.nameText?.text = label
                miniHolder.duration?.text = intimacyLevel
                miniHolder.durationLayout?.setHidden(false)

                // With intimacy 0 or less the badge frame stays hidden and the user name stays
                // centered, as set just above.
                if (intimacy > 0) {
                    chapter?.let {
                        if (it.nicknameLabel?.isNotEmpty() == true) {
                            // The name moves to the start only when a label exists. Otherwise it
                            // keeps the centered gravity set earlier.
                            miniHolder.userNameText?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        }
                        miniHolder.nameLevelFrame?.setHidden(false)
                        // The default tag drawable is set first, then ImageLoader is given the
                        // channel's name field for the same view.
                        miniHolder.relationIcon?.setImageResource(R.drawable.intimacy_def_tag)
                        ImageLoader.loadUrl(miniHolder.relationIcon, item?.name)
                        // Example: intimacy 12 shows "12" in the badge, while the duration view
                        // shows the separate intimacyLevel text.
                        miniHolder.levelText?.text = intimacy.toString()
                        AppLog.logChunked("RelationDetailInfoMiniAdapter", "relationInfo?.type ${item?.total}")

                        // Style is keyed on the channel's total (1–6), not the chapter's type.
                        // Other values set no style.
                        when (item?.total) {
                            // Example: total 1 with a non-empty label gets the cp background and a
                            // two-stop gradient. With an empty label the card gets one color
                            // repeated as both stops, so it is flat.
                            1 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_cp)
                                // Branches 1 and 5 use the same level text color. The others each
                                // use their own.
                                miniHolder.levelText?.setTextColor(0xC14D16.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(252, 77, 143, 1.0f),
                                        argbColor(252, 161, 113, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(254, 225, 183, 1.0f),
                                        argbColor(254, 225, 183, 1.0f)
                                    ))
                                }
                            }
                            // Every branch follows the same pattern: a background drawable, a
                            // level text color, and a gradient chosen by hideName.
                            2 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_teacher)
                                miniHolder.levelText?.setTextColor(0x4B96D8.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(67, 163, 247, 1.0f),
                                        argbColor(110, 207, 245, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(209, 226, 253, 1.0f),
                                        argbColor(209, 226, 253, 1.0f)
                                    ))
                                }
                            }
                            3 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_student)
                                miniHolder.levelText?.setTextColor(0x8965F1.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(141, 105, 251, 1.0f),
                                        argbColor(131, 166, 252, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(198, 218, 252, 1.0f),
                                        argbColor(198, 218, 252, 1.0f)
                                    ))
                                }
                            }
                            4 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_brother)
                                miniHolder.levelText?.setTextColor(0x2FB7C8.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(43, 210, 230, 1.0f),
                                        argbColor(76, 240, 203, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(177, 254, 236, 1.0f),
                                        argbColor(177, 254, 236, 1.0f)
                                    ))
                                }
                            }
                            5 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_sister)
                                miniHolder.levelText?.setTextColor(0xC14D16.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(252, 144, 44, 1.0f),
                                        argbColor(253, 223, 148, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(254, 236, 208, 1.0f),
                                        argbColor(254, 236, 208, 1.0f)
                                    ))
                                }
                            }
                            6 -> {
                                miniHolder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_guardian)
                                miniHolder.levelText?.setTextColor(0xED6274.withAlpha(1.0f))
                                if (!hideName) {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(250, 104, 127, 1.0f),
                                        argbColor(253, 142, 172, 1.0f)
                                    ))
                                } else {
                                    miniHolder.colorsCard?.setGradientColors(intArrayOf(
                                        argbColor(251, 216, 236, 1.0f),
                                        argbColor(251, 216, 236, 1.0f)
                                    ))
                                }
                            }
                        }
                    }
                }
                // Shown for every type-3 row, with or without a badge. The text is detailMessage,
                // even when it is null.
                miniHolder.tripNameText?.visibility = View.VISIBLE
                miniHolder.tripNameText?.text = chapter?.detailMessage
            }
            // Differs from the else branch only in showing the button. Both hide the user-row
            // views and clear the avatar tap.
            1 -> {
                miniHolder.userNameText?.visibility = View.GONE
                miniHolder.tripNameText?.visibility = View.GONE
                miniHolder.button?.visibility = View.VISIBLE
                miniHolder.durationLayout?.setHidden(true)
                miniHolder.nameLevelFrame?.setHidden(true)
                // Clears any avatar listener left by a type-3 bind on this reused holder, so the
                // placeholder icon does not open a profile.
                miniHolder.icon?.setOnClickListener(null)
                miniHolder.icon?.setImageResource(R.drawable.user_def_icon2)
                miniHolder.tripText?.text = chapter?.content
                miniHolder.tripText?.visibility = View.VISIBLE
            }
            else -> {
                miniHolder.button?.visibility = View.GONE
                miniHolder.userNameText?.visibility = View.GONE
                miniHolder.tripNameText?.visibility = View.GONE
                miniHolder.durationLayout?.setHidden(true)
                miniHolder.nameLevelFrame?.setHidden(true)
                miniHolder.icon?.setOnClickListener(null)
                miniHolder.icon?.setImageResource(R.drawable.user_def_icon2)
                miniHolder.tripText?.text = chapter?.content
                miniHolder.tripText?.visibility = View.VISIBLE
            }
        }

        // Main (mini) button label
        if (userId != AccountDbManager.getInstance().currentUserId) {
            // level is the channel total, not the chapter's type. Total 6 gets the first label and
            // any other value gets the second.
            if (level == 6) {
                val text = "守护Ta"
                miniHolder.button?.text = text
            } else {
                miniHolder.button?.text = "发送申请"
            }
        }
        // Attached on every row, but type-3 and other-type rows set the button to GONE, so only
        // type-1 rows can fire it.
        miniHolder.button?.setOnClickListener { v -> onSendRequestClicked(position, v) }
    }

    override fun getItemCount(): Int {
        // The row count is the length of the channel's items, one row per Chapter.
        return relationInfo?.items!!.size
    }

    fun setListener(listener: OnRelationActionListener?) {
        this.listener = listener
    }

    fun setEditMode(enable: Boolean) {
        // Only stores the flag. The delete button changes only on rows bound after this call.
        editMode = enable
    }

    // --- Helpers ---
    private fun onDeleteClicked(position: Int, v: View) {
        // Forwards the whole channel and the tapped row's position. Removing the item and
        // refreshing are left to the listener.
        listener?.onDeleteRelation(relationInfo, position)
    }

    private fun onAvatarClicked(chapter: Chapter?, v: View) {
        chapter?.let {
            // Opens the profile for the chapter's uid. A null chapter does nothing, and the
            // nullable activity is passed through as is.
            UserSpaceInfoActivity.launch(activity, it.uid)
        }
    }

    private fun onChooseNameClicked(position: Int, v: View) {
        listener?.onChooseName(relationInfo, position)
    }

    private fun onSendRequestClicked(position: Int, v: View) {
        listener?.onRequest(relationInfo, position)
    }

    // --- ViewHolder (mini) ---
    private inner class MiniViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView? = itemView.findViewById(R.id.icon_mini)
        val iconFrame: ImageView? = itemView.findViewById(R.id.iconFrame_mini)
        val userNameText: TextView? = itemView.findViewById(R.id.relationUserName_mini)
        val button: Button? = itemView.findViewById(R.id.relationBtn_mini)
        val tripText: TextView? = itemView.findViewById(R.id.relationTrip_mini)
        val tripNameText: TextView? = itemView.findViewById(R.id.relationTripName_mini)
        val deleteConstraint: View? = itemView.findViewById(R.id.delConstraint_mini)
        val durationLayout: LinearLayout? = itemView.findViewById(R.id.relation_mini_duration_liner)
        val duration: TextView? = itemView.findViewById(R.id.relation_mini_duration)
        val chooseNameTips: TextView? = itemView.findViewById(R.id.choose_name_tips_mini)
        val nameLevelFrame: FrameLayout? = itemView.findViewById(R.id.relation_name_level_mini)
        val levelText: TextView? = itemView.findViewById(R.id.relation_level_text_mini)
        val colorsCard: CustomCardView? = itemView.findViewById(R.id.relation_colors_card)
        val bgIcon: ImageView? = itemView.findViewById(R.id.relation_bg_icon_mini)
        val nameText: TextView? = itemView.findViewById(R.id.relation_name_text_mini)
        val relationIcon: ImageView? = itemView.findViewById(R.id.relation_icon_mini)
    }

}
