/*
 * Paging footer that shows a progress area while the next page loads and a tappable retry text
 * when loading fails. Each footer is inflated from one layout, and taps on its retry text are
 * routed to the adapter itself. onClick then runs the retry callback supplied by the owner.
 */
package loadmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

import app.paging2.PlaceholderViewHolder

import com.app.hero.ui.R

class FooterAdapter(private val retryCallback: () -> Unit):LoadStateAdapter<RecyclerView.ViewHolder>(),View.OnClickListener {
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.footer_more_view,parent,false)
        val moreTxt = view.findViewById<View>(R.id.moreTxt)
        moreTxt.setOnClickListener(this)
        return PlaceholderViewHolder(view)
    }

    /**
     * Visibility is reset on every bind, so a reused holder hides the view for the state that no
     * longer applies; NotLoading hides both.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        holder.itemView.findViewById<View>(R.id.moreLayout).visibility =
            if (loadState is LoadState.Loading) View.VISIBLE else View.GONE
        holder.itemView.findViewById<View>(R.id.moreTxt).visibility =
            if (loadState is LoadState.Error) View.VISIBLE else View.GONE
    }

    /**
     * Only the retry text has this listener, so the clicked view need not be checked.
     */
    override fun onClick(v: View) {
        retryCallback()
    }
}
