/*
 * Grid adapter that turns PagedList entries into fixed-size result cells, each with a main image,
 * an optional type badge and one text line. setItems swaps the backing list without notifying, so
 * the caller then calls notifyDataSetChanged. That call reaches the base adapter directly on the
 * main looper thread and through HeroApplication.postToMainThread from any other thread. getView
 * reuses a recycled cell when its tag holds a ResultHolder and inflates a new one otherwise.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.facebook.drawee.view.SimpleDraweeView;

import app.emoji.bean.PagedList;
import app.image.ImageLoader;
import app.util2.AppUtils;

import java.util.ArrayList;

public class DrawResultAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PagedList> items = new ArrayList<>();
    /**
     * Fade-in set built once in the constructor: alpha from 0 to 1 over 800 ms with reverse repeat
     * mode.
     */
    private AnimationSet fadeSet;

    private class ResultHolder {
        private SimpleDraweeView resultImage;
        private SimpleDraweeView resultTypeImage;
        private TextView resultName;

        /**
         * Caches the three child views so getView binds data without repeating findViewById on
         * recycled cells.
         */
        private void bindViews(View view) {
            resultImage = view.findViewById(R.id.itemResultImg);
            resultTypeImage = view.findViewById(R.id.itemResultTypeImg);
            resultName = view.findViewById(R.id.itemResultName);
        }
    }

    public DrawResultAdapter(Context ctx) {
        context = ctx;
        fadeSet =new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(800);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        fadeSet.addAnimation(alphaAnim);
    }

    @Override
    public int getCount() {
        // A null list, possible after setItems(null), reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items == null ? 0 : items.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ResultHolder holder = null;
        if(convertView != null){
            holder = (ResultHolder) convertView.getTag();
        }

        // A recycled view without a ResultHolder tag is treated like no view and replaced by a
        // fresh inflation; a null context yields a null view.
        if (convertView == null || holder == null) {
            if (null == context)
                return null;

            holder = new ResultHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.figure_draw_result_grid_item_layout, null);
            // Each cell is fixed at 63 by 76 dp, converted to pixels for the current context.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.dpToPxWithContext(context,63), AppUtils.dpToPxWithContext(context,76)));
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }

        PagedList typeItem = items.get(position);

        // A null entry is not bound, so the recycled cell keeps whatever it last displayed.
        if(typeItem != null) {
            String headerText;
            // A getCount() of -1 marks an entry without a type badge: the text is getUrl() alone
            // and the badge is hidden. Any other count joins getCover() and getUrl() with + and
            // loads getThumbnail() into the visible badge.
            if (typeItem.getCount() != -1) {
                headerText = typeItem.getCover() + typeItem.getUrl();
                ImageLoader.loadUrl(holder.resultTypeImage, typeItem.getThumbnail());
                holder.resultTypeImage.setVisibility(View.VISIBLE);
            } else {
                headerText = typeItem.getUrl();
                holder.resultTypeImage.setVisibility(View.GONE);
            }

            ImageLoader.loadUrl(holder.resultImage, typeItem.getName());
            holder.resultName.setText(headerText);

        }

        return  convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyDataSetChanged();
        else
            HeroApplication.postToMainThread(this::notifyDataSetChangedInternal);
    }

    /**
     * Calls the base implementation directly, skipping the thread check, for use as the posted
     * callback.
     */
    private void notifyDataSetChangedInternal(){
        super.notifyDataSetChanged();
    }

    public void setItems(ArrayList<PagedList> items) {
        this.items = items;
    }


}
