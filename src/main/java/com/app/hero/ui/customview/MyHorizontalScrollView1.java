/*
 * Fills a horizontal scroller with one tile per HorizontalSongAdapter item inside a single
 * horizontal LinearLayout. Each tile's click is routed to an ItemClickListener with the tile's
 * index. The index rides on the tile as a view tag under a resource-id key, so onClick needs no
 * lookup.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.talent.HorizontalSongAdapter;

/**
 * A horizontal strip of tiles built by a {@link HorizontalSongAdapter}; a tapped tile is reported
 * with its position.
 */
public class MyHorizontalScrollView1 extends HorizontalScrollView implements View.OnClickListener {

    /** Told which tile of the strip was tapped. */
    public interface ItemClickListener {
        void onItemClick(MyHorizontalScrollView1 parent, View view, int position);
    }

    /**
     * The scroller's only direct child, since a HorizontalScrollView takes one; made in init so
     * setAdapter can fill it.
     */
    private LinearLayout container;
    private ItemClickListener itemClickListener;

    public MyHorizontalScrollView1(Context context) {
        super(context);
        init(context);
    }

    public MyHorizontalScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /** Replaces the tiles with one per adapter item, in order. */
    public void setAdapter(HorizontalSongAdapter adapter) {
        // Old tiles go first, so a null adapter leaves an empty strip.
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Tiles are built without convert views and stay until the next setAdapter.
            View tile = adapter.getView(i, null, container);
            tile.setTag(com.app.hero.ui.R.id.myHorizontalScrollView, i);
            tile.setOnClickListener(this);
            container.addView(tile);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        Object position = v.getTag(com.app.hero.ui.R.id.myHorizontalScrollView);
        // The instanceof check skips any view without a position tag.
        if (itemClickListener != null && position instanceof Integer) {
            itemClickListener.onItemClick(this, v, (Integer) position);
        }
    }
}
