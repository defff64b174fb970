package app.wheel2;

import android.view.View;
import android.widget.LinearLayout;

import com.app.hero.ui.label.wheel.widget.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * 视图回收器
 *
 */
public class ViewRecycler {
    // 超出数据范围的视图集合
    private List<View> emptyItems;
    // 数据范围之内的视图集合
    private List<View> cachedItems;
    // Wheel view
    private WheelView wheelView;

    /**
     * 构造
     * @param wheelView WheelView 对象
     */
    public ViewRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * 回收已缓存的视图
     * @param recycledView 视图对象
     * @param cache 缓存区数组
     * @return the specified cache
     */
    private List<View> addCachedView(View recycledView, List<View> cache) {
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(recycledView);
        return cache;
    }

    /**
     * 清除缓存的视图
     */
    public void clearCache() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (emptyItems != null) {
            emptyItems.clear();
        }
    }

    /**
     * 回收布局中超出范围的视图
     * @param layout LinearLayout 控件显示的数组
     * @param firstItem First item
     * @param range 要显示的范围
     * @return 返回值为内容要改变的起始下标
     */
    public int recycleOutOfRange(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;

        // i moves forward only when a child is kept, because removeViewAt shifts the later
        // children down. index moves for every child visited, so it stays the item number of the
        // current child.
        for (int i = 0; i < layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);

                // Only removals at the head move the first visible item forward. Example:
                // firstItem 5, children 5..9 and range 7..9 remove 5 and 6 and return 7.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }

            index++;
        }

        return firstItem;
    }

    /**
     * 回收视图
     * @param view 需要回收的View
     * @param index The index of the View
     */
    private void recycleView(View view, int index) {
        int count = wheelView.getViewAdapter().getItemsCount();

        // On a non-cyclic wheel or an empty adapter, positions outside 0..count-1 have no data, so
        // their views go to the empty cache. All other views go to the data cache.
        if ((index < 0 || index >= count) && (!wheelView.isCyclic() || count == 0)) {
            // 超出范围时加入空项缓存区
            emptyItems = addCachedView(view, emptyItems);
        } else {
            // Negative cyclic positions wrap by adding count. For example, -2 with count 5 becomes
            // 3.
            while (index < 0) {
                index = count + index;
            }
            // 数据不为空存在该项内容时加入缓存区
            int itemIndex = index % count;
            cachedItems = addCachedView(view, cachedItems);
        }
    }

    /**
     * 取出并移除列表中的第一个视图
     * @return cached视图
     */
    private View pollView(List<View> list) {
        // Returns null when the list was never created or is empty.
        if (list != null && list.size() > 0) {
            View view = list.get(0);
            list.remove(0);
            return view;
        }

        return null;
    }

    /**
     * 从超出范围的缓存区中取出第一项
     */
    public View pollEmptyView() {
        return pollView(emptyItems);
    }

    /**
     * 从数据范围之内的缓存区中取出第一项
     * @return 返回缓存区中的第一项
     */
    public View pollCachedView() {
        return pollView(cachedItems);
    }
}
