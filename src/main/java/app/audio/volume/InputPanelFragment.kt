/*
 * A bottom-sheet dialog for typing a message, where a soft keyboard and an emoji grid share the
 * space below the input field. onCreateView inflates the binding, mounts the emoji panel as a
 * child fragment, seeds the field with the placeholder argument and wires the clicks.
 * onViewCreated then collects IME inset flows from the InsetsHolder to pad the root, swap the
 * emoji/keyboard icon and mask, and dismiss the sheet when the keyboard slides down while the
 * emoji icon is unselected. Non-blank text goes to the activity-scoped InputViewModel, and an
 * EmptyKeyed event from it also closes the sheet.
 */
package app.audio.volume

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.app.hero.ui.R
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.input.InputViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.live.databinding.LiveCpInputPanelBinding
import app.emoji.data.Emoji
import ui.emoji.BaseFragment
import ui.emoji.EmojiPanelFragment
import emotion.EmojiSelectListener
import emotion.EmotionActionListener
import app.live.TextModels
import app.live.Keyed
import app.hero.util.InsetsHolder
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import app.crypto.launchInLifecycleScope
import app.util2.AppLog
import logging.AppLogger
import utils.DimenUtils

class InputPanelFragment : BottomSheetDialogFragment(), View.OnClickListener, EmotionActionListener {

    companion object {
        private const val KEY_PLACE_HOLDER = "input_panel#place_holder"
    }

    /**
     * Assigned in onCreateView from the inflated root; onClick and onViewCreated read it, so they
     * must not run before onCreateView.
     */
    private lateinit var insetsHolder: InsetsHolder

    /**
     * Read once from the arguments; a missing bundle or key gives orEmpty's result, which is
     * appended to the field in onCreateView.
     */
    private val placeHolder: String by lazy {
        arguments?.getString(KEY_PLACE_HOLDER, null).orEmpty()
    }

    /**
     * Scoped to the host activity, so its state and events outlive this dialog.
     */
    private val viewModel by activityViewModels<InputViewModel>()

    private val emotionListener by lazy { EmojiSelectListener() }

    /**
     * Built on first access in onCreateView, which needs an attached fragment for requireContext
     * and requireActivity; it shares emotionListener, whose target registerEmotionListener later
     * sets to this fragment.
     */
    private val emotionMainFragment by lazy {
        (BaseFragment.newInstance(
            EmojiPanelFragment::class.java,
            bundleOf("bind_to_keyType" to 0)
        ) as EmojiPanelFragment).apply { attach(this@InputPanelFragment.requireContext(), this@InputPanelFragment.requireActivity(), emotionListener) }

    }

    /**
     * The as? cast yields null instead of throwing, and then hideKeyboard and showKeyboard do
     * nothing.
     */
    private val inputMethodManager: InputMethodManager? by lazy {
        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    private lateinit var binding: LiveCpInputPanelBinding

    private val inputEditText get() = binding.input

    /**
     * Screen width minus 10dp on each side is split into 7 columns, three are taken, and 110dp is
     * added; e.g. 1080 px wide with 10dp = 30 px and 110dp = 330 px gives (1080 − 60) / 7 × 3 ≈
     * 435–437 plus 330, about 767 px.
     */
    private fun computePanelHeight() =
        (DimenUtils.getScreenWidth(requireActivity()) - DimenUtils.dpToPx(requireContext(), 10F) * 2) / 7 * 3 +
                DimenUtils.dpToPx(requireContext(), 110F)

    /**
     * Called once the emoji child fragment has started, so the grid exists when its height is set.
     */
    private fun showEmojiPanel() {
        val y = computePanelHeight()
        binding.maskView.visibility = View.VISIBLE
        binding.emojiIcon.setImageResource(R.drawable.emojiface)
        emotionMainFragment?.let {
            it.setGridHeight(y)
            AppLogger.log("表情显示")
            registerEmotionListener()
        }
    }

    /**
     * Blank or whitespace-only text is dropped; the field is not cleared after sending.
     */
    private fun sendMessage() {
        if (!inputEditText.text.isNullOrBlank()) {
            viewModel.handleIntent(TextModels.TextModel(inputEditText.text.toString()))
        }
    }

    private fun registerEmotionListener() {

        AppLog.logKlog("emotionListenerUtil ${emotionListener?.toString()}")


        emotionListener
            .setEmotionListener(this)
    }

    /**
     * Type 0 sends a single DEL key-down, so the field deletes as a hardware backspace would; any
     * other type brings the keyboard back.
     */
    override fun onEmotionAction(type: Int) {
        if (type == 0) {
            inputEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        } else {
            showKeyboard()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super builds the dialog, because the theme is read at that
        // point.
        setStyle(STYLE_NORMAL, R.style.Live_Theme_BottomSheetDialog_Input)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clear_word_iv -> {
                inputEditText.text.clear()
            }
            R.id.emojiIv_layout -> {
                // Selected mirrors IME visibility: a visible keyboard is hidden to reveal the
                // grid, and the selected icon keeps the inset collector from dismissing the sheet
                // while the keyboard slides away.
                val selected = insetsHolder.ime.visibleState.value
                binding.emojiIcon.isSelected = selected
                if (selected) {
                    hideKeyboard()
                } else {
                    showKeyboard()
                }
            }
            R.id.send_msg_btn -> {
                sendMessage()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveCpInputPanelBinding.inflate(inflater, container, false)
        insetsHolder = InsetsHolder(null, binding.root)

        // commit is asynchronous, so the child fragment is added after this method returns.
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            replace(R.id.fl_emotionview_main, emotionMainFragment)
        }.commit()

        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clear shows for any non-empty text, but send needs non-blank text, so "  " shows
                // clear while send stays disabled.
                binding.clearWord.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                binding.sendButton.isEnabled = !s.isNullOrBlank()
            }
        })

        inputEditText.apply {
            // Appended after the watcher is registered, so the watcher also sets the initial clear
            // and send state; the cursor goes to the end.
            text.append(placeHolder)
            setSelection(placeHolder.length)
        }

        listOf(binding.clearWord, binding.emojiLayout, binding.sendButton)
            .forEach { it.setOnClickListener(this) }


        binding.emojiIcon.isSelected = false
        // Returns true only for the send action, consuming it even when the text is blank.
        binding.input.setOnEditorActionListener { v, actionId, event ->
            val result = actionId == EditorInfo.IME_ACTION_SEND
            if (result) {
                if (!v.text.isNullOrBlank())
                    sendMessage()
            }
            return@setOnEditorActionListener result
        }
        // Tied to the child fragment's lifecycle, so the panel setup waits until that fragment
        // starts.
        emotionMainFragment.lifecycleScope.launchWhenStarted {
            showEmojiPanel()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each inner launch collects its flow concurrently within the view lifecycle.
        viewLifecycleOwner.launchInLifecycleScope {
            launchInLifecycleScope {
                insetsHolder
                    .imeAnimationSource
                    .combine(insetsHolder.imeAnimationTarget) { left, right -> left to right }
                    .collect { (left, right) ->
                        AppLogger.e("source $left target $right")

                        if (!binding.emojiIcon.isSelected) {
                            // A lower target bottom than the source means the keyboard is closing,
                            // e.g. source 800 and target 0, which dismisses the sheet unless the
                            // user switched to emoji.
                            if (right.bottom < left.bottom) {
                                this@InputPanelFragment.dismiss()
                            }
                        }

                    }
            }
            launchInLifecycleScope {
                insetsHolder.ime.insetsState.collect {
                    // Pads the root by the IME inset so the panel sits above the keyboard.
                    binding.root.updatePadding(bottom = it.bottom)
                }
            }
            launchInLifecycleScope {
                insetsHolder.ime.visibleState.collect {
                    // When the keyboard hides, the icon turns selected and shows the keyboard
                    // glyph for switching back.
                    binding.emojiIcon.isSelected = !it
                    binding.maskView.visibility = if (it) View.VISIBLE else View.GONE
                    binding.emojiIcon.setImageResource(if (it) R.drawable.emojiface else R.drawable.emojikeyboard)
                }
            }
            launchInLifecycleScope {
                viewModel.eventFlow.collect {
                    if (it == Keyed.EmptyKeyed) {
                        dismiss()
                    }
                }
            }
        }

        collectUiState(viewModel)
    }

    override fun onEmojiPicked(type: Int, emoji: Emoji) {
        // Only type 3 inserts text; other types are ignored.
        if (type == 3) {
            val emojiString = emoji.keyChinese
            // 获取当前光标位置
            val cursorPosition: Int = inputEditText.selectionStart
            // 在光标位置插入表情字符串
            val text = StringBuilder(inputEditText.text.toString())
            text.insert(cursorPosition, emojiString)

            // 设置新的文本并将光标移动到插入表情后的位置
            inputEditText.setText(
                Emoji.replaceWithEmojis(
                    requireContext(),
                    inputEditText,
                    text
                )
            )
            // The cursor moves past the inserted string, offset from where it was before the
            // insert.
            inputEditText.setSelection(cursorPosition + emojiString.length)
        }
    }

    /**
     * Flags 0 request an unconditional hide.
     */
    private fun hideKeyboard() {
        inputMethodManager?.hideSoftInputFromWindow(inputEditText.windowToken, 0)
    }

    private fun showKeyboard() {
        inputMethodManager?.showSoftInput(inputEditText, 0)
    }
}
