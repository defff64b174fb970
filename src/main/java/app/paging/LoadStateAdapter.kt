/*
 * Adapts a Paging LoadState into a list holding zero or one row. setLoadState compares old and new
 * visibility to send the matching RecyclerView notification for position 0. Subclasses supply
 * visibility, view type, holder creation and binding, while the final overrides route
 * RecyclerView's callbacks to those hooks using the stored state.
 */
package app.paging

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView

/**
 * 适配器抽象基类，专门用于展示分页加载状态（例如：加载中、加载失败、加载完成）。
 * 自动管理一个额外的条目，根据当前加载状态更新视图。
 */
public abstract class LoadStateAdapter<VH : RecyclerView.ViewHolder> :
  RecyclerView.Adapter<VH>() {

  /** 当前的加载状态 */
  private var loadState: LoadState = LoadState.NotLoading(endOfPaginationReached = false)

  /**
   * 更新加载状态并刷新列表项（添加或移除加载状态视图）。
   *
   * @param loadState 最新的加载状态
   */
  public fun setLoadState(loadState: LoadState) {
    if (this.loadState != loadState) {
      val wasAdded: Boolean = isLoadStateVisible(this.loadState)
      val willAdd = isLoadStateVisible(loadState)
      // Example: Loading to Error notifies a change; Error to NotLoading removes the row;
      // NotLoading to NotLoading with a different endOfPaginationReached notifies nothing.
      if (wasAdded && !willAdd) notifyItemRemoved(0)
      else if (willAdd && !wasAdded) notifyItemInserted(0)
      else if (wasAdded && willAdd) notifyItemChanged(0)
      // The state is saved even when no notification fires, so later binds see the newest value.
      this.loadState = loadState
    }
  }

  /**
   * 判断某个加载状态是否需要显示为一个条目。
   *
   * @param loadState 当前加载状态
   */
  public open fun isLoadStateVisible(loadState: LoadState): Boolean =
    loadState is LoadState.Loading || loadState is LoadState.Error

  /**
   * 返回描述当前加载状态的视图类型，默认为 0。
   * 可用于支持多种加载状态视图。
   *
   * @param loadState 当前加载状态
   */
  public open fun getLoadStateViewType(loadState: LoadState): Int = 0

  /**
   * 将加载状态绑定到 ViewHolder 上。
   *
   * @param holder ViewHolder 实例
   * @param loadState 当前加载状态
   */
  public abstract fun bindLoadState(holder: VH, loadState: LoadState)

  /**
   * 根据加载状态创建对应的 ViewHolder。
   *
   * @param parent 父容器
   * @param loadState 当前加载状态
   */
  public abstract fun createLoadStateViewHolder(
    parent: ViewGroup, loadState: LoadState
  ): VH

  /**
   * position is unused because the only row is index 0.
   */
  public final override fun onBindViewHolder(holder: VH, position: Int) {
    bindLoadState(holder, loadState)
  }

  /**
   * viewType is ignored; the holder is chosen from the current stored state.
   */
  public final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
    return createLoadStateViewHolder(parent, loadState)
  }

  /**
   * The count must match what setLoadState notified, or RecyclerView sees inconsistent updates.
   */
  public final override fun getItemCount(): Int =
    if (isLoadStateVisible(loadState)) 1 else 0

  public final override fun getItemViewType(position: Int): Int =
    getLoadStateViewType(loadState)
}
