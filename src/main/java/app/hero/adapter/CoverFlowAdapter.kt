/*
 * Shows a row of theme covers in which only the selected position plays an SVGA animation over its
 * static image. Every bind loads the cover image from the resolved `subtitle`. Rows that are not
 * selected stop and hide their animation view. The selected row opens the resolved `iconUrl` as a
 * local file and decodes it asynchronously; on success it shows the animation and hides the cover.
 * `setSelectedPosition` rebinds every row, and `boundPosition` lets a late decode result notice
 * that its holder was reused.
 */
package app.hero.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.figure.FigureManager
import app.image.ImageLoader
import app.live.theme.Theme
import com.app.hero.ui.R
import com.app.hero.ui.customview.CustomAdapter
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import java.io.FileInputStream

class CoverFlowAdapter(private val context: Context, private var themeList: ArrayList<Theme>) : CustomAdapter<CustomAdapter.CustomViewHolder>() {
    /**
     * Starts at 0, so the first item animates until `setSelectedPosition` picks another row.
     */
    private var selectedPosition = 0


    inner class CoverFlowViewHolder(view: View) : CustomAdapter.CustomViewHolder(view) {
        val coverImage: ImageView = view.findViewById(R.id.figure_cover_flow_item_iv)
        val animView: SVGAImageView = view.findViewById(R.id.figure_cover_flow_item_anim)
        /**
         * -1 means the holder has never been bound; the decode callback compares it with the
         * position it started for.
         */
        var boundPosition = -1
    }


    override fun onBindViewHolder(holder: CustomAdapter.CustomViewHolder?, position: Int) {
        if (holder is CoverFlowViewHolder) {
            // Stored before any async work so the completion callback can detect that this holder
            // was rebound to another row.
            holder.boundPosition = position
            val themeId = themeList[position].subtitle
            val url = FigureManager.getInstance().resolveUrl(themeId)
            ImageLoader.loadUrl(holder.coverImage, url)
            if (position != selectedPosition) {
                //显示静态图
                holder.coverImage.alpha = 1f
                // A reused holder may still be playing the previous row's animation, so it is
                // stopped before being hidden.
                if (holder.animView.isAnimating) {
                    holder.animView.stopAnimation()
                }
                holder.animView.visibility = View.GONE
            } else {
                // This value is resolved to a file path, not an image URL. If the file cannot be
                // opened, the exception is caught below and the row keeps only its static cover.
                val themeId = themeList[position].iconUrl
                val filePath = FigureManager.getInstance().resolveUrl(themeId)
                try {
                    val fis = FileInputStream(filePath)
                    val parser = SVGAParser(context)
                    parser.decodeFromInputStream(fis, filePath, object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            // The stream is closed in both `onComplete` and `onError`, so it is
                            // released whichever way decoding ends.
                            closeQuietly(fis)
                            // For example, decoding starts for row 3 and the holder is then
                            // rebound to row 5, so `boundPosition` is 5 and the result is dropped.
                            // It is also dropped if the selection has moved from 3 to 4 in the
                            // meantime.
                            if (holder.boundPosition != position || position != selectedPosition) {
                                return
                            }
                            val drawable = SVGADrawable(videoItem)
                            holder.animView.setImageDrawable(drawable)
                            holder.animView.visibility = View.VISIBLE
                            holder.animView.startAnimation()
                            // Alpha 0 hides the cover but keeps it in the layout; the unselected
                            // branch restores alpha 1.
                            holder.coverImage.alpha = 0f
                        }

                        override fun onError() {
                            closeQuietly(fis)
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomAdapter.CustomViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.my_figure_show_coverflow_item, parent, false)
        return CoverFlowViewHolder(view)
    }

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
        // A full refresh is needed so the previously selected row stops its animation and the new
        // one starts.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return themeList.size
    }

    /**
     * A failure to close is only logged, so callbacks never throw.
     */
    private fun closeQuietly(fis: FileInputStream) {
        try {
            fis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
