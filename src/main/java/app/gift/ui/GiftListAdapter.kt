/*
 * Shows gift groups as one flat list of selectable gift cells and reports selection, section and
 * scroll-state changes to a GiftSelectListener. The constructor copies the groups, picks the honor
 * gift, and installs a scroll listener and an item-touch listener on the RecyclerView. Both
 * listeners map adapter positions back to (section, row) through indexPathCache, which is filled
 * only as cells are bound. A tap selects a gift; a long press selects it, opens a preview popup
 * and follows the finger across cells until release. setData restores the selection by group index
 * and gift host, not by position, and each view holder listens to NotifyManager broadcasts to
 * redraw pack counts and honor progress in place.
 */
package app.gift.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.NotifyManager
import app.gift2.UserEnjoyInfo
import app.gift3.GiftPackManager
import app.image.ImageLoader
import app.model3.GiftGroup
import app.model3.Response
import app.model3.GiftItem
import android.widget.PopupWindow
import app.util2.AppUtils
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import java.lang.ref.WeakReference

/**
 * Flattens dataList into one row of cells. Each section takes children.size + 1 positions: its
 * gifts at rows 0..size-1, then one trailing cell at row == size. For example, sections of 3 and 2
 * gifts take positions 0-3 and 4-6, so getItemCount is 7. dataList is a shallow copy, so later
 * changes to sortList's membership do not reach the adapter, but the GiftGroup objects are shared.
 */
class GiftListAdapter(
    recyclerView: RecyclerView,
    sortList: ArrayList<GiftGroup>,
    private val liveActivity: FragmentActivity,
    private val honorInfo: UserEnjoyInfo?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 数据源 */
    private val dataList = sortList.clone() as ArrayList<GiftGroup>

    /**
     * Index into dataList of the section treated as visible. It is updated by the scroll listener,
     * scrollToSection and setData, and only this class can write it.
     */
    var currentSection: Int = 0
        private set
    private var previewPopup: PopupWindow? = null
    /**
     * Adapter position of the highlighted gift; Int.MIN_VALUE means none. onItemSelected compares
     * a new position against it to tell a first click from a repeat click.
     */
    private var selectedPosition: Int = Int.MIN_VALUE
    /**
     * Cell whose llGift currently carries the selection background, so the highlight can be
     * cleared when another cell is picked.
     */
    private var selectedView: View? = null
    /**
     * Screen x of the last selected cell. setData reuses it as the scroll offset so the restored
     * selection lands where it was.
     */
    private var itemScreenX: Int = 0

    /**
     * Selection identity that survives setData: the GiftGroup.index and the gift host of the
     * selected gift. Int.MIN_VALUE and an empty host mean nothing is selected.
     */
    private var selectedSectionId: Int = Int.MIN_VALUE
    private var selectedGiftId: String = ""

    /** 背包中的荣耀礼物 */
    private var honorGift: GiftItem? = null

    /**
     * Position to IndexPath map filled lazily in bindHolder. Touch and scroll handlers ignore any
     * position that has not been bound since the last setData or clear.
     */
    private var indexPathCache = HashMap<Int, IndexPath>()
    /**
     * Width in pixels of one gift cell. bindHolder uses it to size the trailing cell that pads a
     * short section.
     */
    private val itemWidth = AppUtils.getDimensionPixels(R.dimen.dimens_size_65)
    /**
     * Weak reference, so the adapter does not keep the RecyclerView alive; setup methods return
     * early if it is gone.
     */
    private val recyclerViewRef = WeakReference(recyclerView)
    /**
     * Position under the finger during a long-press drag; any value of 0 or more means a drag is
     * in progress and the touch listener intercepts every event.
     */
    private var touchedPosition = Int.MIN_VALUE
    /**
     * Cached result of getItemCount; a negative value forces a recount, and setData resets it.
     */
    private var itemCountCache = Int.MIN_VALUE
    /**
     * Read once at construction; stays null if the RecyclerView has no LinearLayoutManager, and
     * every scroll call becomes a no-op.
     */
    private var layoutManager: LinearLayoutManager? = null

    var listener: GiftSelectListener? = null

    /**
     * Property initializers run first, so findHonorGift already sees the copied dataList. The
     * listeners read layoutManager only when events arrive, so assigning it last is enough.
     */
    init {
        findHonorGift()
        setupScrollListener()
        setupGestureListeners()
        recyclerViewRef.get()?.let {
            layoutManager = it.layoutManager as? LinearLayoutManager
        }
    }

    /**
     * Shared by tap, long press and drag. A cell that differs from the current selection always
     * gets reClick false; only a tap on the already selected cell gets true, because
     * isAllowedSendGift is true only for taps.
     */
    private fun onItemSelected(indexPath: IndexPath, view: View, position: Int, isAllowedSendGift: Boolean) {
        val section = dataList[indexPath.section]
        val gift = section.children[indexPath.row]
        // Neither in the pack nor sendable, so the touch is ignored and the selection is
        // unchanged.
        if (!gift.verbose && !gift.strict) return //背包没有 点击无效

        // Moves the highlight from the old cell to this one and records the new identity for
        // setData to restore later.
        val reClick = if (position != selectedPosition) {
            selectedView?.apply { findViewById<View>(R.id.llGift)?.background = null }
            selectedView = view
            selectedPosition = position
            selectedSectionId = section.index
            selectedGiftId = gift.host
            view.findViewById<View>(R.id.llGift).setBackgroundResource(R.drawable.num_sel_giftlist_item_allselect_bg)
            false
        } else {
            isAllowedSendGift
        }
        // The listener gets the horizontal center of the cell on screen. For example, a cell at
        // screen x 300 with width 120 reports 360.
        val location2 = intArrayOf(0, 0)
        view.getLocationOnScreen(location2)
        itemScreenX = location2[0]
        val x = location2[0] + view.width / 2 //礼物图标中心点 x
        listener?.onGiftSelected(gift, x, reClick, isAllowedSendGift)
    }

    /**
     * A GestureDetector classifies taps and long presses. The item-touch listener below feeds it
     * events until a long press starts a drag, then handles the drag itself.
     */
    private fun setupGestureListeners() {
        val recyc = recyclerViewRef.get() ?: return
        val detector = GestureDetector(liveActivity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                // A drag is already running, so a second long press is ignored.
                if (touchedPosition >= 0) return
                val view: View = recyc.findChildViewUnder(e.x, e.y) ?: return
                val position = recyc.getChildLayoutPosition(view)
                val indexPath = indexPathCache[position] ?: return
                // Rejects paths that are out of range and trailing padding cells (row ==
                // children.size), so only real gifts respond.
                if (indexPath.section < 0 || indexPath.row < 0 || indexPath.section >= dataList.size) return
                val section = dataList[indexPath.section]
                if (indexPath.row >= section.children.size) return
                // Selects without sending. Re-selecting the current cell is skipped so its
                // highlight is not redone.
                if (position != selectedPosition) {
                    onItemSelected(indexPath, view, position, false)
                }
                // Setting touchedPosition makes onInterceptTouchEvent claim the rest of the
                // gesture, so later moves reach onTouchEvent and the list does not scroll during
                // the drag.
                showPreviewPopup(indexPath, view, position)
                touchedPosition = position
            }

            // Returning true for a gift cell makes the detector report the event as handled, so
            // the intercept below claims it.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val view: View = recyc.findChildViewUnder(e.x, e.y) ?: return false
                val position = recyc.getChildLayoutPosition(view)
                val indexPath = indexPathCache[position] ?: return false
                if (indexPath.section < 0 || indexPath.row < 0 || indexPath.section >= dataList.size) return false
                val section = dataList[indexPath.section]
                if (indexPath.row >= section.children.size) return false
                // isAllowedSendGift true lets a second tap on the same cell reach the listener as
                // a repeat click.
                onItemSelected(indexPath, view, position, true)
                return true
            }
        })

        recyc.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // While dragging, every event is intercepted so it reaches onTouchEvent below
                // instead of the RecyclerView.
                if (touchedPosition >= 0) return true
                return detector.onTouchEvent(e)
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            // Runs only after interception. On move it re-targets the selection and popup to the
            // cell under the finger; on up or cancel it closes the popup and ends the drag.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                when (e.action) {
                    MotionEvent.ACTION_MOVE -> {
                        val view = recyc.findChildViewUnder(e.x, e.y) ?: return
                        // bindHolder stores each cell's position in its tag, so staying over the
                        // same cell skips the reselect and popup rebuild.
                        if (view.tag == touchedPosition) return
                        val position = recyc.getChildLayoutPosition(view)
                        val indexPath = indexPathCache[position] ?: return
                        if (indexPath.section < 0 || indexPath.row < 0 || indexPath.section >= dataList.size) return
                        val section = dataList[indexPath.section]
                        if (indexPath.row >= section.children.size) return

                        onItemSelected(indexPath, view, position, false)
                        showPreviewPopup(indexPath, view, position)
                        touchedPosition = position
                    }
                    // Resetting touchedPosition to Int.MIN_VALUE hands interception back to the
                    // gesture detector for the next gesture.
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        previewPopup?.dismiss()
                        previewPopup = null
                        touchedPosition = Int.MIN_VALUE
                    }
                }
            }
        })
    }

    /**
     * Keeps currentSection in step with scrolling and, once scrolling stops across a section
     * boundary, snaps so that one section fills the view.
     */
    private fun setupScrollListener() {
        val recyc = recyclerViewRef.get() ?: return
        recyc.addOnScrollListener(object : RecyclerView.OnScrollListener() { //滚动到一半的位置自滚一下
            // Uses the first visible item, and notifies only when its section differs from the
            // stored one. Positions not yet bound have no cached path and are skipped.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = layoutManager ?: return
                val position = manager.findFirstVisibleItemPosition()
                val currentPath = indexPathCache[position]
                if (currentPath != null && currentSection != currentPath.section) {
                    currentSection = currentPath.section
                    listener?.onSectionChanged(currentSection)
                }
            }

            // The state is forwarded on every change, but snapping runs only on SCROLL_STATE_IDLE.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                listener?.onScrollStateChanged(newState)
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val manager = layoutManager ?: return

                val firstPosition = manager.findFirstVisibleItemPosition()
                val lastPosition = manager.findLastVisibleItemPosition()
                val firstIndexPath = indexPathCache[firstPosition]
                val lastIndexPath = indexPathCache[lastPosition]
                // First and last visible cells are in different sections. A path missing from the
                // cache also compares unequal and takes this branch, with its row read as 0.
                if (firstIndexPath?.section != lastIndexPath?.section) {
                    // Position of the trailing cell that ends the section before the last visible
                    // one. With sections of 3 and 2 gifts, a last visible position of 5 has row 1,
                    // giving 5 - 2 = 3, the trailing cell of section 0.
                    val lastHeaderPosition = lastPosition - (((lastIndexPath?.row ?: 0) + 1))
                    val headerView = manager.findViewByPosition(lastHeaderPosition) ?: return
                    val location = intArrayOf(0, 0)
                    headerView.getLocationOnScreen(location)
                    val width = headerView.width
                    // True when that trailing cell's right edge is past the screen middle, meaning
                    // most of the screen still shows the earlier section.
                    val isLeft = location[0] + width > ScreenAdapter.screenWidth / 2
                    if (isLeft) {
                        // An offset of screenWidth - width puts the trailing cell's right edge at
                        // the screen's right edge, so the earlier section fills the view.
                        layoutManager?.scrollToPositionWithOffset(lastHeaderPosition, ScreenAdapter.screenWidth - width)
                        firstIndexPath?.let {
                            currentSection = it.section
                            listener?.onSectionChanged(currentSection)
                        }
                    } else {
                        // Otherwise the first gift of the later section is aligned to the left
                        // edge.
                        layoutManager?.scrollToPositionWithOffset(lastHeaderPosition + 1, 0)
                        lastIndexPath?.let {
                            currentSection = it.section
                            listener?.onSectionChanged(currentSection)
                        }
                    }
                } else {
                    // When both ends are in one section, that section is reported again on every
                    // idle, even if it did not change.
                    lastIndexPath?.let {
                        currentSection = it.section
                        listener?.onSectionChanged(currentSection)
                    }
                }
            }
        })
    }

    /**
     * Jumps to the first gift of the given group index and drops any selection. An index outside
     * dataList makes positionForIndexPath return null, so nothing happens. The listener is not
     * notified here.
     */
    fun scrollToSection(index: Int) {
        val n = positionForIndexPath(IndexPath(index, 0)) ?: return
        currentSection = index
        layoutManager?.scrollToPositionWithOffset(n, 0)
        selectedView?.apply { findViewById<View>(R.id.llGift)?.background = null }
        selectedPosition = Int.MIN_VALUE
        selectedSectionId = Int.MIN_VALUE
        selectedGiftId = ""
        selectedView = null
    }

    /**
     * Walks sections, subtracting children.size + 1 for each. With sizes 3 and 2, position 5 skips
     * 4 positions and becomes (1, 1); position 3 becomes (0, 3), the trailing cell. Positions past
     * the end give null.
     */
    private fun indexPathForPosition(position: Int): IndexPath? {
        var pos = position
        dataList.forEachIndexed { section, group ->
            val count = group.children.size + 1
            if (pos < count) {
                return IndexPath(section, pos)
            }
            pos -= count
        }
        return null
    }

    /**
     * Inverse of indexPathForPosition: sums children.size + 1 for each earlier section and adds
     * the row. With sizes 3 and 2, (1, 0) maps to 4. A section index that is negative or too large
     * gives null.
     */
    private fun positionForIndexPath(indexPath: IndexPath): Int? {
        var position = 0
        dataList.forEachIndexed { section, group ->
            if (indexPath.section > section) {
                position += group.children.size + 1
            } else if (indexPath.section == section) {
                return position + indexPath.row
            }
        }
        return null
    }

    /**
     * Detaches the adapter state. With layoutManager null, the scroll listener and scroll calls do
     * nothing afterwards.
     */
    fun clear() {
        previewPopup?.dismiss()
        previewPopup = null
        dataList.clear()
        indexPathCache.clear()
        layoutManager = null
        honorGift = null
        selectedView = null
    }

    /**
     * Positions may shift, so the path and count caches are dropped, then the selection is
     * searched again by group index and gift host.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(datas: ArrayList<GiftGroup>) {
        indexPathCache.clear()
        itemCountCache = Int.MIN_VALUE
        currentSection = 0
        dataList.clear()
        dataList.addAll(datas)
        selectedPosition = Int.MIN_VALUE
        // merge counts the positions of the sections before the match. If the group is found but
        // the gift is not, currentSection still moves to that group and selectedPosition stays
        // unset.
        if (selectedSectionId != Int.MIN_VALUE && selectedGiftId.length > 0) {
            var merge = 0
            for ((section, group) in dataList.withIndex()) {
                if (selectedSectionId == group.index) {
                    currentSection = section
                    for ((index, gift) in group.children.withIndex()) {
                        if (gift.host == selectedGiftId) {
                            selectedPosition = merge + index
                            break
                        }
                    }
                    break
                }
                merge += group.children.size + 1
            }
        }
        // The notify is posted to the main thread, while the scroll below is issued right away.
        // bindGift later sets selectedView again when it binds selectedPosition.
        HeroApplication.postToMainThread { notifyDataSetChanged() }
        // Only a restored selection triggers a scroll and a section notification.
        if (selectedPosition >= 0) { //滚动
            layoutManager?.scrollToPositionWithOffset(selectedPosition, itemScreenX)
            listener?.onSectionChanged(currentSection)
        }
    }

    /**
     * Takes the first gift with sortOrder 1 in section order; the return inside the lambda leaves
     * the whole function. If none exists, honorGift keeps its value and bindGift may set it later.
     */
    fun findHonorGift() {
        dataList.forEach { group ->
            group.children.forEach { gift ->
                if (gift.sortOrder == 1) {
                    honorGift = gift
                    return
                }
            }
        }
    }

    private fun loadGiftIcon(ivGift: ImageView?, giftInfo: GiftItem, position: Int) {
        val giftIconPath = DataCacheUtil.getGiftIconPath(giftInfo.region)
        ImageLoader.loadUrlOrPath(ivGift, giftInfo.region, giftIconPath)
    }

    /**
     * All cells, gifts and trailing padding cells alike, use one layout; bindHolder switches parts
     * of it on and off.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.newgift_list_dialog_gridview_item_layout
        val view = LayoutInflater.from(liveActivity).inflate(layout, parent, false)
        return GiftViewHolder(view)
    }

    /**
     * The id equals the adapter position, so it changes whenever setData moves items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /**
     * Binding fills indexPathCache, the map that the touch and scroll handlers depend on.
     */
    private fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as? GiftViewHolder ?: return
        // The tag is read in ACTION_MOVE to tell whether the finger is still on the same cell.
        viewHolder.itemView.tag = position
        // The return inside getOrPut leaves bindHolder with the view untouched, for example for
        // the single position getItemCount reports when dataList is empty.
        val indexPath = indexPathCache.getOrPut(position) { indexPathForPosition(position) ?: return }
        val section = dataList[indexPath.section]
        // Rows inside children are gifts; the only other row is the trailing cell at row ==
        // children.size.
        if (indexPath.row >= 0 && indexPath.row < section.children.size) {
            viewHolder.bindGift(section.children[indexPath.row], section, position)
        } else {
            viewHolder.gift = null
            viewHolder.giftRootView.visibility = View.GONE
            // An empty section gets a full-screen-wide text cell, with the bag wording when the
            // group index is -3.
            if (section.children.size <= 0) {
                val isBag = section.index == -3
                viewHolder.loadingText.text = if (isBag) "背包空空哒～" else "礼物空空哒～"
                viewHolder.loadingText.visibility = View.VISIBLE
                viewHolder.loadingText.layoutParams.width = ScreenAdapter.screenWidth
            } else {
                // Pads a short section to one screen width. For example, with a 1080 px screen and
                // 195 px cells, 3 gifts take 585 px and the trailing cell gets 495 px. A section
                // at least a screen wide hides it.
                val itemsWidth = itemWidth * section.children.size
                val screenWidth = ScreenAdapter.screenWidth
                if (itemsWidth < screenWidth) {
                    viewHolder.loadingText.text = ""
                    viewHolder.loadingText.visibility = View.VISIBLE
                    viewHolder.loadingText.layoutParams.width = screenWidth - itemsWidth
                } else {
                    viewHolder.loadingText.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sum of children.size + 1 over all sections, computed once until setData resets the cache. An
     * empty dataList reports 1.
     */
    override fun getItemCount(): Int {
        if (itemCountCache < 0) {
            if (dataList.size > 0) {
                itemCountCache = 0
                dataList.forEach { group ->
                    itemCountCache += group.children.size + 1
                }
            } else {
                itemCountCache = 1
            }
        }
        return itemCountCache
    }

    /**
     * Replaces any open preview with a new one built for the given gift and places it above the
     * cell.
     */
    private fun showPreviewPopup(indexPath: IndexPath, view: View, position: Int) {
        previewPopup?.dismiss()
        previewPopup = null

        val width = AppUtils.getDimensionPixels(R.dimen.gift_preview_popwindow_width)
        val height = AppUtils.getDimensionPixels(R.dimen.gift_preview_popwindow_height)
        previewPopup = PopupWindow(liveActivity)
        previewPopup!!.width = width
        previewPopup!!.height = height
        previewPopup!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val layout = R.layout.gift_preview_popupwindow_layout
        val inflate = LayoutInflater.from(liveActivity).inflate(layout, null)
        previewPopup!!.contentView = inflate
        val rootLayout = inflate.findViewById<LinearLayout>(R.id.rootLayout)
        val giftIv = inflate.findViewById<ImageView>(R.id.gift_iv)
        val giftDescribeView = inflate.findViewById<TextView>(R.id.gift_discribe_tv)
        val section = dataList[indexPath.section]
        val gift = section.children[indexPath.row]

        loadGiftIcon(giftIv, gift, position)
        // Honor gifts (sortOrder 1) use honorDecription2 with #count# replaced by pollInterval; if
        // that text is null, the view gets null.
        var describe = gift.endpoint
        if (gift.sortOrder == 1) {
            describe = gift.honorDecription2
                ?.replace("#count#", gift.pollInterval.toString())
        }
        giftDescribeView.text = describe

        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val x = location[0] + view.width / 2
        // Top of the popup sits one dimens_size_8 gap plus the popup height above the cell's top.
        val y = location[1] - AppUtils.getDimensionPixels(R.dimen.dimens_size_8) - height
        // This holds one third of the screen width, not the full width.
        val screenWidth = ScreenAdapter.screenWidth / 3
        // In the left third the popup's left edge is x - 0.2743 * width, so the cell center falls
        // about 27% across the popup.
        if (x >= 0 && x <= screenWidth) {
            rootLayout.setBackgroundResource(R.drawable.gift_preview_left_bg)
            previewPopup!!.showAtLocation(view, Gravity.LEFT or Gravity.TOP, x - (0.2743f * width).toInt(), y)
        } else if (x >= screenWidth * 2 && x <= Integer.MAX_VALUE) {
            rootLayout.setBackgroundResource(R.drawable.gift_preview_right_bg)
            previewPopup!!.showAtLocation(view, Gravity.LEFT or Gravity.TOP, x - (0.7743f * width).toInt(), y)
        } else {
            // The middle third, and a negative x, center the popup on the cell.
            rootLayout.setBackgroundResource(R.drawable.gift_preview_mid_bg)
            previewPopup!!.showAtLocation(view, Gravity.LEFT or Gravity.TOP, x - width / 2, y)
        }
    }

    /**
     * section indexes dataList; row indexes that section's children, and row == children.size is
     * the trailing cell.
     */
    private class IndexPath(
        val section: Int,
        val row: Int,
    )

    /**
     * Inner class, so binding reads and writes the adapter's selection fields and honorGift
     * directly.
     */
    private inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var gift: GiftItem? = null
        private var section: GiftGroup? = null
        private var imageWidth: Int
        private var imageHeight: Int

        var giftRootView: RelativeLayout = itemView.findViewById(R.id.giftRootView)
        var loadingText: TextView = itemView.findViewById(R.id.loadingInfoTxt)

        private var giftLayout: LinearLayout = itemView.findViewById(R.id.llGift)
        private var vipImage: ImageView = itemView.findViewById(R.id.vipImg)
        private var priceLayout: LinearLayout = itemView.findViewById(R.id.giftPrice_layout)
        private var giftImage: ImageView = itemView.findViewById(R.id.ivGift)
        private var nameText: TextView = itemView.findViewById(R.id.tvName)
        private var priceText: TextView = itemView.findViewById(R.id.tvPrice)

        private var typeImage: ImageView = itemView.findViewById(R.id.ivType)
        private var honorIcon: ImageView = itemView.findViewById(R.id.honorIconImg)
        private var honorCountText: TextView = itemView.findViewById(R.id.honorCountView)
        private var progressLayout: RelativeLayout = itemView.findViewById(R.id.progressLayout)
        private var progressBar: ProgressBar = itemView.findViewById(R.id.honorProgressBar)
        private var progressText: TextView = itemView.findViewById(R.id.honorProgressView)

        private var unlockLayout: RelativeLayout = itemView.findViewById(R.id.unlockLayout)
        private var giftTip: LinearLayout = itemView.findViewById(R.id.gift_Tip)
        private var lockTipsText: TextView = itemView.findViewById(R.id.lockTips)
        private var lockImage: ImageView = itemView.findViewById(R.id.lockImg)

        /**
         * Each holder registers once at creation, so one broadcast reaches every created holder,
         * bound or not.
         */
        init {
            honorIcon.setImageResource(R.drawable.honor)
            loadingText.visibility = View.GONE
            imageWidth = giftImage.layoutParams.width
            imageHeight = giftImage.layoutParams.height
            // The first string in each call is the name of a public method of this holder followed
            // by a colon.
            NotifyManager.getInstance()
                .addListener(this, "liveRoomBottomGiftViewReloadPackGiftCountChange:", "LiveRoomBottomGiftViewReloadPackGiftCountChange")
            NotifyManager.getInstance().addListener(this, "refreshHonorInfo:", "updatehonorGift")
        }

        /**
         * Expects a HashMap keyed by gift host and ignores any other payload.
         */
        private fun onPackCountChanged(obj: Any?) {
            if (obj == null) return
            val gift = gift
            val section = section
            if (gift == null || section == null) return
            val needReloadMap = if (obj is HashMap<*, *>) { obj } else { null }
            // Only the holder whose bound gift is in the map reacts; the values are not read.
            if (needReloadMap?.get(gift.host) == null) return //count key比较
            // The refresh runs only when this gift was already marked as in the pack before the
            // call.
            if (gift.verbose) updateGiftState(gift, section)
        }

        /**
         * Broadcasts may arrive on any thread, so the view work is moved to the UI thread.
         */
        fun liveRoomBottomGiftViewReloadPackGiftCountChange(obj: Any?) {
            liveActivity.runOnUiThread { onPackCountChanged(obj) }
        }

        /**
         * Every visibility is set again on each bind because holders are recycled between gifts
         * and trailing cells.
         */
        fun bindGift(gift: GiftItem, section: GiftGroup, position: Int) {
            this.gift = gift
            this.section = section

            // 默认选中 从背包进来 指定礼物
            if (selectedPosition == position) {
                selectedView = itemView
            }

            giftRootView.visibility = View.VISIBLE
            loadingText.visibility = View.GONE

            if (gift.isEnabled) {
                giftTip.visibility = View.VISIBLE
                unlockLayout.visibility = View.GONE
            } else {
                unlockLayout.visibility = View.VISIBLE
                giftTip.visibility = View.GONE
            }

            // Text that is only whitespace or control characters (all ≤ ' ') hides the tip;
            // otherwise the untrimmed text is shown.
            gift.lockTv?.let {
                val trim = it.trim { c -> c <= ' ' }
                if (trim.isNotEmpty()) {
                    lockTipsText.visibility = View.VISIBLE
                    lockTipsText.text = it
                } else lockTipsText.visibility = View.GONE
            } ?: run { lockTipsText.visibility = View.GONE }

            priceText.visibility = View.VISIBLE
            nameText.visibility = View.VISIBLE
            giftImage.visibility = View.VISIBLE

            // Honor gifts (sortOrder 1) show the honor icon, count and progress bar in place of
            // the image and price.
            if (gift.sortOrder != 1) {
                giftImage.visibility = View.VISIBLE
                loadGiftIcon(giftImage, gift, position)
                honorIcon.visibility = View.GONE
                honorCountText.visibility = View.GONE
                progressLayout.visibility = View.GONE
                priceLayout.visibility = View.VISIBLE
            } else {
                giftImage.visibility = View.GONE
                priceLayout.visibility = View.GONE
                honorIcon.visibility = View.VISIBLE
                honorCountText.visibility = View.VISIBLE
                progressLayout.visibility = View.VISIBLE
            }
            nameText.text = gift.token
            if (gift.sortOrder == 1) { //礼物等级
                typeImage.visibility = View.GONE
                priceText.visibility = View.GONE
                // honorInfo, when given, takes priority over the gift's own pollInterval,
                // timeoutMs and port for the progress display.
                if (honorInfo != null) {
                    progressBar.max = honorInfo.depth
                    progressBar.progress = honorInfo.column
                    progressText.text = honorInfo.column.toString() + "/" + honorInfo.depth
                    honorCountText.text = "x" + honorInfo.row
                } else {
                    // If findHonorGift found none, the first honor gift bound becomes honorGift,
                    // so refreshHonorInfo can target it.
                    if (honorGift == null) honorGift = gift
                    progressBar.max = gift.pollInterval
                    progressBar.progress = gift.timeoutMs
                    progressText.text = ("" + gift.timeoutMs + "/" + gift.pollInterval)
                    honorCountText.text = "x" + gift.port
                }
            } else if (gift.sortOrder == 3) {
                typeImage.visibility = View.GONE
                giftImage.visibility = View.VISIBLE
                priceText.visibility = View.GONE
            } else {
                // With retryCount 0 or -1 the price shows a duration in seconds when timeout is
                // positive, else the free label. Positive prices are set in updateGiftState.
                if (gift.retryCount <= 0) { //0和-1都为免费
                    typeImage.visibility = View.GONE
                    giftImage.visibility = View.VISIBLE
                    val timeout = gift.timeout
                    if (timeout > 0) {
                        priceText.text = timeout.toString() + AppUtils.getStringRes(R.string.second)
                    } else {
                        priceText.text = AppUtils.getStringRes(R.string.free)
                    }
                }
            }
            // Must run after the branch above because it can override the price, icon and count
            // views set there.
            updateGiftState(gift, section)
        }

        /**
         * 更新礼物状态-表示该礼物是否在背包
         * verbose 背包里的礼物（可以用来打赏）
         * strict 背包外但是可以购买的礼物（禁止打赏）
         *
         *
         * @param gift 礼物数据
         */
        private fun updateGiftState(gift: GiftItem, section: GiftGroup) {
            // The pack lookup is keyed by gift host; the wrapper is null when the gift is not in
            // the pack.
            val packDataWrapper = GiftPackManager.getOrCreateInstance().getGiftInfo(gift.host)
            // verbose is true only when the wrapper is non-null, so the later !! reads of the
            // wrapper under verbose cannot fail.
            gift.verbose = packDataWrapper != null && packDataWrapper.count > 0 //从背包里面检查礼物
            // ----------------------------------------------------------------------------
            val canSendGift = listener?.canSendGift(gift.host, section.index) ?: true
            // 检查该礼物 能不能购买
            gift.strict = canSendGift

            //-------------------------------------------------------------------
            //判断礼物是否为限免礼物
            gift.debug = section.tryGiftIds?.let { it.contains("|" + gift.host + "|") } ?: false
            //-----判断礼物是不是点选背包中的礼物---------------------
            if (section.index == selectedSectionId && gift.host == selectedGiftId) {
                // The highlight follows the saved section and host, so a recycled cell does not
                // keep another gift's background.
                giftLayout.setBackgroundResource(R.drawable.num_sel_giftlist_item_allselect_bg)
            } else {
                giftLayout.background = null
            }

            // debug is set when tryGiftIds contains the host between two pipes; for example,
            // "|12|34|" matches host 12 but not host 1.
            if (gift.debug) { //限免物品
                vipImage.visibility = View.VISIBLE
                vipImage.setImageResource(R.drawable.ktv_online_gift_free_icon)
                typeImage.visibility = View.GONE
                honorCountText.visibility = View.GONE
                if (gift.verbose) { //限免物品中存在的
                    // Shows the pack count followed by a unit character.
                    priceText.text = (packDataWrapper!!.count.toString() + "个")
                } else { //限免物品 但是背包不存在的
                    priceText.text = ("0个")
                    giftLayout.background = null //如果从背包选中了 点击商店 背景恢复成默认
                }
            } else {
                when (gift.sortOrder) {
                    2 -> {
                        vipImage.visibility = View.VISIBLE
                        vipImage.setImageResource(R.drawable.new_gift_vip_sign)
                    }
                    else -> vipImage.visibility = View.GONE
                }
                // The gift is neither in the pack nor sendable, so it shows its price, gold icon
                // when version is 0 and diamond otherwise, and a count of x0.
                if (!gift.verbose && !gift.strict) { // !(是背包 || 可购买）
                    priceText.text = ("" + gift.retryCount)
                    typeImage.visibility = View.VISIBLE
                    if (gift.version == 0) {
                        typeImage.setImageResource(R.drawable.gold_small)
                    } else {
                        typeImage.setImageResource(R.drawable.diamond_small)
                    }
                    giftLayout.background = null
                    honorCountText.visibility = View.VISIBLE
                    honorCountText.text = "x0"
                } else { //背包中可购可非
                    //有数量在所有类型中显示
                    if (gift.retryCount > 0 && gift.sortOrder != 1 && gift.sortOrder != 3) { //除了荣耀礼物
                        // Priced gifts other than sortOrder 1 and 3 show price and currency; the
                        // pack count appears only when the gift is in the pack.
                        priceText.text = ("" + gift.retryCount)
                        typeImage.visibility = View.VISIBLE
                        if (gift.version == 0) {
                            typeImage.setImageResource(R.drawable.gold_small)
                        } else {
                            typeImage.setImageResource(R.drawable.diamond_small)
                        }
                        if (gift.verbose) {
                            honorCountText.visibility = View.VISIBLE
                            honorCountText.text = "x" + packDataWrapper!!.count
                        } else {
                            honorCountText.visibility = View.GONE
                        }
                    }
                }
            }
        }

        /**
         * Updates the shared honorGift object and redraws only the holder bound to it.
         */
        fun refreshHonorInfo(`object`: Any?) {
            val gift = gift
            val honorGift = honorGift
            if (gift == null || honorGift == null) return
            if (honorGift.host == gift.host) {
                // A Response replaces all three values. A non-negative Int sets port, and a
                // negative Int changes nothing. Any other payload, null included, lowers port by
                // one but not below zero, so 2 becomes 1 and 0 stays 0.
                val r = `object` as? Response
                when {
                    r != null -> {
                        honorGift.pollInterval = r.hits
                        honorGift.timeoutMs = r.limit
                        honorGift.port = r.size
                    }
                    `object` is Int -> {
                        if (`object` >= 0) honorGift.port = `object`
                    }
                    else -> {
                        if (honorGift.port - 1 >= 0) honorGift.port = honorGift.port - 1
                    }
                }
                // The redraw uses honorGift's own fields even when bindGift drew the values from
                // honorInfo.
                progressBar.max = honorGift.pollInterval
                progressBar.progress = honorGift.timeoutMs
                progressText.text = ("" + honorGift.timeoutMs + "/" + honorGift.pollInterval)
                honorCountText.text = "x" + honorGift.port
            }
        }
    }
}
