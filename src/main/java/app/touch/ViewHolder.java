package app.touch;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.imagecache.ImageCache;

/**
 * This class aims to simplify the {@link android.widget.Adapter#getView(int, View, ViewGroup)}
 * where we always have to create a viewHolder for list item .
 * <p/>
 * <P>The following code is a simple utilisation:</P>
 * <code><pre>
 * public View getView(int position, View convertView, ViewGroup parent)
 * {
 * final ViewHolder viewHolder = ViewHolder.get(context,convertView,parent,R.layout.vp_list_item,position);
 * viewHolder.setText(R.id.tvTitle, "title");
 * viewHolder.setText(R.id.tvDescription, "description");
 * viewHolder.loadImage(R.id.ivImage, "http://***.png");
 * viewHolder.setImageResource(R.id.ivImage, R.drawable.huo);
 * return viewHolder.getRootView();
 * }
 * </pre></code>
 * <h5>Easy to use ;-)</h5>
 */
public class ViewHolder {
    private final SparseArray<View> views;
    private int position;
    private View rootView;

    /**
     * The layout is inflated without attaching it, so the adapter returns the root and the list
     * adds it. The tag set below lets get() find this holder again.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        rootView.setTag(this);
    }

    /**
     * This method provides a convenient way to get the current {@link ViewHolder},
     * If the parameter convertView is null,will create one without cached.
     *
     * @param context     Activity or Fragment's context
     * @param convertView Adapter's convertView object
     * @param parent      onCreateViewHolder's parent view group
     * @param layoutId    layout source of List Item
     * @param position    current item's position
     * @return ViewHolder
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        // Any non-null convertView must carry a ViewHolder tag, because the tag is cast without a
        // check. The position is updated because the recycled view now shows another item.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    /**
     * Use this method when you want use current item's view object,
     * You can click on the view object to do something(such as click and longClick)
     * This method will cache the found view object to views's {@link SparseArray},and set the
     * findViewById(viewId) cached next time.
     *
     * @param viewId Item view's layout id
     * @param <T>
     * @return Current item cached view object
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the tree and later ones reuse the cached view. An id
        // that is not found caches null, so it is searched again next time.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This cast is unchecked. If the caller's type does not match the view, the
        // ClassCastException appears at the call site.
        return (T) view;
    }

    /**
     * There are always many textViews in every item,by this,
     * we can set the TextView text attribute's value.And also,you can use the
     * method {@link #getView(int)} to get the textView object ,then do other things.
     *
     * @param viewId Current item's textView layout id
     * @param text   The string of the text you want to set
     * @return its ViewHolder itself
     */
    public ViewHolder setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /** The size is in scaled pixels, as TextView.setTextSize(float) takes it. */
    public ViewHolder setTextSize(int viewId, float size) {
        TextView view = (TextView) getView(viewId);
        view.setTextSize(size);
        return this;
    }

    public ViewHolder clearShadow(int viewId) {
        TextView view = (TextView) getView(viewId);
        view.setShadowLayer(0, 0, 0, 0);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageResource(resId);

        return this;
    }

    /**
     * Get the updated rootView,Maybe you will use this method
     *
     * @return Current convertView
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Get current item's position
     *
     * @return Current item's position
     */
    public int getPosition() {
        return position;
    }

    public ViewHolder loadImage(int viewId, String url) {
        ImageView ivImage = (ImageView) getView(viewId);
        // A new ImageCache loader with LIFO task order is created on every call.
        ImageCache imageCache = ImageCache.createLoader(1, ImageCache.TaskOrder.LIFO);
        imageCache.display(url, ivImage);
        return this;
    }
}
