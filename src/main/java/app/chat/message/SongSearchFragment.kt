/*
 * A panel that slides up over the screen, filters a caller-supplied song list by a typed keyword
 * and forwards the picked song to a listener. setSongList must be called with the songs before a
 * search can find any; setListener sets where picks go. Pressing the keyboard's search action runs
 * filterSongs, which shows matches through a lazily made SongListAdapter or shows an empty-data
 * message. The adapter reports picks back to this fragment, which hides the keyboard and passes
 * them on. The cancel button slides the panel down and removes the fragment.
 */
package app.chat.message

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import app.emoji.bean.SongItem2
import app.util2.AppUtils
import app.util2.DeviceInfo
import app.util2.EditTextUtil
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.CustomListView
import com.app.hero.ui.customview.TopBarView
import java.lang.ref.WeakReference

class SongSearchFragment() : Fragment(), AbsListView.OnScrollListener,
    SongSelectListener {
    /** Callers pass the activity that hosts the panel; a re-created panel reaches its new one. */
    constructor(hostActivity: Activity) : this()

    /**
     * Resolves the attached activity at each use, so reading it while the fragment is detached
     * throws.
     */
    private val hostActivity: Activity get() = requireActivity()
    private var rootView: View? = null
    private var listView: CustomListView? = null
    /**
     * The full list to search; filled only by setSongList.
     */
    private var songList: ArrayList<SongItem2> = ArrayList<SongItem2>()
    private var listener: WeakReference<SongSelectListener>? = null
    /**
     * Matches of the latest search; the adapter gets a copy of them through its setSongList.
     */
    private val searchResults: ArrayList<SongItem2> = ArrayList<SongItem2>()
    /**
     * The running slide animation; starting a new one cancels the previous one first.
     */
    private var animator: ObjectAnimator? = null

    private var adapter: SongListAdapter? = null

    /**
     * A non-null text hides the list and shows that text in the empty-data view; null shows the
     * list and hides that view.
     */
    private fun showEmptyMessage(txt: String?) {
        var txtView: TextView? = null
        if (txt != null) {
            listView?.visibility = View.GONE
            if (rootView != null) {
                txtView = rootView!!.findViewById<TextView?>(R.id.empty_data_layout)
            }
            if (txtView != null) {
                txtView.visibility = View.VISIBLE
            }
            if (null != txtView) {
                txtView.text = txt
            }
        } else {
            listView?.visibility = View.VISIBLE
            if (rootView != null) {
                txtView = rootView!!.findViewById<TextView?>(R.id.empty_data_layout)
            }
            if (txtView != null) {
                txtView.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the keyboard, slides the content down by one screen height over 300 ms and removes the
     * fragment when the slide ends. Without the content view, the fragment is removed at once.
     */
    private fun hideSearchPanel() {
        val searchEt =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_et)) as EditText? else null
        if (null != searchEt) {
            EditTextUtil.hideSoftInput(hostActivity, searchEt)
        }
        if (animator != null) {
            animator!!.cancel()
        }

        val contentLayout = if (rootView != null) rootView!!.findViewById<View?>(R.id.content_Layout) else null
        if (contentLayout != null) {
            animator = ObjectAnimator.ofFloat(
                contentLayout,
                "translationY",
                0f,
                ScreenAdapter.screenHeight.toFloat()
            )
            animator!!.setDuration(300L)
            animator!!.start()
            animator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // isAdded skips a fragment that is already removed. commitAllowingStateLoss
                    // lets the removal go through even if the host has saved its state by the time
                    // the slide ends.
                    if (isAdded) {
                        val fragManager = getParentFragmentManager()
                        val fragmentTransaction = fragManager.beginTransaction()
                        fragmentTransaction.remove(this@SongSearchFragment)
                        fragmentTransaction.commitAllowingStateLoss()
                    }
                    animator?.cancel()
                    animator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        } else {
            val fragManager = getParentFragmentManager()
            val fragmentTransaction = fragManager.beginTransaction()
            fragmentTransaction.remove(this@SongSearchFragment)
            fragmentTransaction.commit()
        }
    }

    /**
     * Case-insensitive substring match on singer, then on album, so each song is added at most
     * once. For example, keyword "Rain" becomes "rain" and matches a song whose singer field is
     * "Rainy Day".
     */
    private fun filterSongs(keyWord: String) {
        val keyWordlower = keyWord.lowercase()
        this.searchResults.clear()
        for (item in songList) {
            var temp = item.singer
            temp = temp.lowercase()
            if (temp.contains(keyWordlower)) {
                this.searchResults.add(item)
            } else {
                temp = item.album
                temp = temp.lowercase()
                if (temp.contains(keyWordlower)) {
                    this.searchResults.add(item)
                }
            }
        }
        // On no match the adapter keeps its old rows, but the list is hidden behind the message.
        if (this.searchResults.size <= 0) {
            this.showEmptyMessage("没有匹配的伴奏")
        } else {
            this.showEmptyMessage(null)
            // The adapter is made on the first search with matches and then kept. This fragment
            // registers as its listener, so picks come back through onSongSelected.
            if (this.adapter == null) {
                this.adapter = SongListAdapter(this.hostActivity)
                listView?.adapter = this.adapter
                adapter!!.setListener(this)
            }
            this.adapter!!.setSongList(searchResults)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.chat_send_local_song_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (rootView != null) {
            // consume clicks so they do not reach the views underneath
            rootView!!.setOnClickListener(View.OnClickListener { v: View? -> })
        }
        //手動固定布局
        val topBarView =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.topbar_layout)) as TopBarView? else null
        topBarView?.visibility = View.GONE
        val bgLayout =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_bar_bg)) as LinearLayout? else null
        // Pads the search bar below the status bar, since the top bar is hidden.
        val paddingTop: Int = DeviceInfo.getStatusBarHeight(this.hostActivity) +
                (AppUtils.getDimensionPixels(R.dimen.dimens_size_6))
        bgLayout?.setPadding(0, paddingTop, 0, AppUtils.getDimensionPixels(R.dimen.dimens_size_8))

        val cancel_btn =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_cancel_btn)) as Button? else null
        if (cancel_btn != null) {
            cancel_btn.visibility = View.VISIBLE
            // Disabling the button keeps a second tap from starting another slide-out.
            cancel_btn.setOnClickListener(View.OnClickListener { v: View? ->
                cancel_btn.setEnabled(false)
                hideSearchPanel()
            })
        }

        val searchEt: EditText?
        searchEt = if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_et)) as EditText? else null
        searchEt?.setFocusableInTouchMode(true)
        if (searchEt != null) {
            searchEt.setOnEditorActionListener(OnEditorActionListener setOnEditorActionListener@{ v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val text = v!!.getText()
                    val keyword = text?.toString()
                    if (keyword == null || keyword.length == 0) {
                        ToastDialogHelper.showFailToast("请输入要搜索的文件名")
                        return@setOnEditorActionListener false
                    }
                    filterSongs(keyword)
                    return@setOnEditorActionListener true
                }
                false
            })
        }

        listView = (if (rootView != null) rootView!!.findViewById<View?>(R.id.song_list_layout) else null) as CustomListView?
        if (listView != null) {
            // Scrolling the results hides the keyboard through onScrollStateChanged.
            listView!!.setOnScrollListener(this)
        }

        val contentLayout = if (rootView != null) rootView!!.findViewById<View?>(R.id.content_Layout) else null
        if (contentLayout != null) {
            if (animator != null) {
                animator!!.cancel()
            }
            // Slides the content in from one screen height below to its resting place, the reverse
            // of hideSearchPanel.
            animator = ObjectAnimator.ofFloat(
                contentLayout,
                "translationY",
                ScreenAdapter.screenHeight.toFloat(),
                0f
            )
            animator!!.setDuration(300L)
            animator!!.start()
        }
        if ((searchEt != null)) {
            // Focuses the search field and asks for the keyboard so typing can start at once.
            searchEt.requestFocus()
            val inputMethodManager: InputMethodManager? =
                searchEt.getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(searchEt, 0)
        }
    }

    /**
     * Runs on every scroll state change, not only when a scroll starts.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        val searchEt =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_et)) as EditText? else null
        if (null != searchEt) {
            EditTextUtil.hideSoftInput(hostActivity, searchEt)
        }
    }

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
    }

    /**
     * Copies the songs to search; the shown results change only at the next search.
     */
    fun setSongList(list: ArrayList<SongItem2>) {
        this.songList.clear()
        if (list.size > 0) {
            this.songList.addAll(list)
        }
    }

    fun setListener(listener: SongSelectListener) {
        this.listener = WeakReference<SongSelectListener>(listener)
    }

    /**
     * Called by the adapter; the panel stays open after a pick.
     */
    override fun onSongSelected(item: SongItem2) {
        val searchEt =
            if (rootView != null) (rootView!!.findViewById<View?>(R.id.search_et)) as EditText? else null
        if (null != searchEt) {
            EditTextUtil.hideSoftInput(hostActivity, searchEt)
        }
        if (null != listener) {
            val listen = listener!!.get()
            listen?.onSongSelected(item)
        }
    }
}
