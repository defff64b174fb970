/*
 * Runs a five-reel slot machine animation. Each reel is a vertical RecyclerView that is registered
 * only after layout, because the row height is a third of the reel's measured height. Tapping the
 * spin button picks a random stop symbol for each reel, jumps each reel to a starting row, and
 * starts a Timer whose ticks move to the UI thread to step every reel from its start toward its
 * stop. Reels settle one after another. The timer is cancelled once all reels have stopped or when
 * the fragment is destroyed, and the spinning flag blocks a second spin in the meantime.
 */
package app.slot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.hero.ui.R
import app.factory.AppLog
import com.app.hero.common.slot.ui.SlotRecyclerView
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

/**
 * A simple [Fragment] subclass.
 * Use the [SlotMachineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SlotMachineFragment : Fragment() {
    private var param: String? = null
    private val reels: MutableList<SlotRecyclerView> = mutableListOf()

    /**
     * Holds one random symbol index in 0..14 per reel, chosen when a spin starts.
     */
    private var stopIndexes: MutableList<Int> = mutableListOf()
    private var spinning = false
    private var spinStartTime: Long = System.currentTimeMillis()
    /**
     * Holds, per reel, the pair [start offset, distance to travel] in pixels. The current offset
     * is the start minus the distance times the progress.
     */
    private var reelOffsets: MutableList<DoubleArray> = mutableListOf()
    private val symbolCount = 15
    /**
     * Seconds per step of reel index: reel i spins for decelFactor*(i+2), so reel 0 stops after
     * 0.4 s and reel 4 after 1.2 s.
     */
    private val decelFactor = 0.2
    /**
     * A single row height shared by all reels, set by whichever reel was attached last.
     */
    private var slotHeight = 0.0

    private var spinTimer: Timer? = null
    /**
     * Counts the reels that have come to rest. Reels stop in index order, so the first
     * stoppedCount reels are the finished ones.
     */
    private var stoppedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param = it.getString(ARG_PARAM1)
        }
    }

    override fun onDestroy() {
        spinTimer?.cancel()
        spinTimer = null
        super.onDestroy()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared so that a recreated view does not keep reels from an earlier layout.
        reels.clear()
        val reelIds = intArrayOf(R.id.reel1, R.id.reel2, R.id.reel3, R.id.reel4, R.id.reel5)
        for ((index, reelId) in reelIds.withIndex()) {
            val reel = view.findViewById<SlotRecyclerView>(reelId)
            val adapter = SlotReelAdapter(index)
            reel.adapter = adapter
            val layoutManager = LinearLayoutManager(requireContext())
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            reel.layoutManager = layoutManager
            // A reel's height is zero until layout, so attaching is posted until after it is
            // measured. Until then the reel is not in reels, and a spin skips it.
            reel.post {
                attachReel(reel, adapter)
            }
        }

        view.findViewById<View>(R.id.spin_button).setOnClickListener { onSpinButtonClick(it) }
    }


    private fun attachReel(reel: SlotRecyclerView, adapter: SlotReelAdapter) {
        // The integer division happens first, so a 301-pixel reel gives rows of 100.0.
        slotHeight = (reel.height / 3).toDouble()
        adapter.setItemHeight(slotHeight)
        reels.add(reel)
    }

    private fun onSpinButtonClick(view: View) {
        startSpin()
    }

    fun startSpin() {
        // Ignores taps while a spin is running, so the stop indexes and offsets are not replaced
        // mid-animation.
        if (spinning) return

        spinning = true
        stopIndexes.clear()
        for (i in 0 until reels.size) {
            stopIndexes.add(Random.nextInt(symbolCount))
        }
        stoppedCount = 0

        spinStartTime = System.currentTimeMillis()

        reelOffsets.clear()
        for ((i, reel) in reels.withIndex()) {
            val stopIndex = stopIndexes[i]
            val itemCount = 3
            // This is the offset where the reel should end. With stopIndex 4 and rows of 100, it
            // is (4+15-2)*100 = 1700.
            val endOffset = (stopIndex + symbolCount - 2) * slotHeight
            // Start near the end of the reel's strip, which gets longer for later reels.
            val startOffset = (i + itemCount + itemCount) * symbolCount * slotHeight - (symbolCount + itemCount) * slotHeight

            // For reel 0 with rows of 100, startOffset is 6*15*100 - 18*100 = 7200. The entry is
            // therefore [7200, 5500], and the reel starts at row 72 of its 90.
            reelOffsets.add(doubleArrayOf(startOffset, startOffset - endOffset))
            val pos = ((startOffset) / slotHeight).toInt()
            reel.scrollToPosition(pos)
            AppLog.log("index:$i stopIndex:${stopIndex} pos:$pos")
        }

        // The timer fires first after 30 ms and then every 50 ms on its own thread, so each tick
        // moves onto the UI thread before it touches views or the shared counters.
        if (spinTimer == null) {
            spinTimer = Timer()
            spinTimer?.schedule(object : TimerTask() {
                override fun run() {
                    requireActivity().runOnUiThread {
                        updateReelPositions()
                        // When no reels are attached yet, this is 0 >= 0, so the timer stops on
                        // its first tick.
                        if (stoppedCount >= reels.size) {
                            spinTimer?.cancel()
                            spinTimer = null

                            spinning = false
                            AppLog.log("spin stop")
                        }
                    }
                }
            }, 30, 50)
        }
    }

    private fun updateReelPositions() {
        // Seconds since the spin started.
        val elapsed = (System.currentTimeMillis() - spinStartTime).toDouble() * 0.001

        for ((i, reelView) in reels.withIndex()) {
            // Reels that have already stopped are not moved again.
            if (i < stoppedCount) continue

            // Each later reel takes longer to come to rest.
            var progress = elapsed / (decelFactor * (i + 2))
            // Reel 1 at 0.3 s has progress 0.3/0.6 = 0.5. Once progress reaches 1, it is clamped
            // and the reel is counted as stopped. Later reels have longer durations, so they
            // always finish after earlier ones, which keeps the skip above correct.
            if (progress >= 1) {
                progress = 1.0
                stoppedCount++
            }

            val startOffset = reelOffsets[i][0]
            val travel = reelOffsets[i][1]
            // With [7200, 5500] and progress 0.5, this is 4450, which is row 44.
            val offset = startOffset - (travel * progress)
            val pos = (offset / slotHeight).toInt()

            // On its final tick, the reel scrolls to its stop index itself rather than to the
            // computed row.
            if (progress == 1.0) {
                reelView.scrollToPosition(stopIndexes[i])
            } else {
                reelView.scrollToPosition(pos)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the layout holding reel1 to reel5 and spin_button, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.layout_fragment_slot_machine, container, false)
    }

    companion object {
        const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(param1: String): SlotMachineFragment {
            return SlotMachineFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
        }
    }
}
